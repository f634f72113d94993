package app.map.team

import com.calvivan.xopoz.model.Poi
import com.calvivan.xopoz.model.PozCore
import com.calvivan.xopoz.model.TeamInfo
import com.calvivan.xopoz.ui.map.MapFragment

/**
 * Call out to the local POI repository to persist a new POI at the
 * dialog's fixed lat/lon, tagged with the chosen collection and the
 * team's secId.
 */
suspend fun createPoiAtLocation(
    fragment: MapFragment,
    core: PozCore,
    type: Int,
    collection: String,
    poiName: String,
    team: TeamInfo
): Poi =
    fragment._poiLocalRepo.savePoi(
        core.latitude,
        core.longitude,
        type,
        collection,
        poiName,
        false,
        team.secId
    )
