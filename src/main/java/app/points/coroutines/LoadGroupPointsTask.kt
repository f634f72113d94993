/*
 * Deletes a group from the local repository, matched by name rather than secId.
 */
package app.points.coroutines

import com.calvivan.xopoz.model.PoiGroup
import com.calvivan.xopoz.ui.points.PointsFragment

suspend fun loadGroupPointsTask(group: PoiGroup, fragment: PointsFragment) = fragment._poiLocalRepo.deleteGroup(group.name)
