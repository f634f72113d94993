package mapui

import app.map.team.centerMapOnMember
import app.map.team.refreshPoisCoroutine
import com.calvivan.xopoz.model.PozCore
import com.calvivan.xopoz.ui.map.MapFragment
import kotlinx.coroutines.CoroutineScope

/** The activity that hosts the map (MainActivity): the drawer screens reach the map through it. */
interface MapHost

/** Centres the live map on a position (its tracking mode becomes free navigation). */
class CenterOnLocationTask(private val map: MapFragment, private val location: PozCore) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = map.centerOnLocation(location)
}

/** Centres the live map on a team member and follows it. */
class CenterOnMemberTask(private val map: MapFragment, private val memberId: String) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = centerMapOnMember(map, memberId)
}

/** Reloads the POIs shown on the map after their visibility changed. */
class RefreshPoiDisplayTask(private val map: MapFragment) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = map.refreshPoisCoroutine()
}
