package app.points.coroutines

import com.calvivan.xopoz.model.PoiGroup
import com.calvivan.xopoz.ui.points.PointsFragment

/**
 * Refreshes local groups from the database.
 */
suspend fun PointsFragment.refreshLocalGroups(): List<PoiGroup> =
    _poiLocalRepo.getAllGroups()
