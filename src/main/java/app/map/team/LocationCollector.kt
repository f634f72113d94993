package app.map.team

import com.calvivan.xopoz.ui.map.MapFragment
import kotlinx.coroutines.CoroutineScope

/**
 * The coroutine block of MapFragment.startLocationCollect: loads the own location history into
 * the fragment, then draws it as the own trail with the own marker on top.
 */
class LocationCollector(private val fragment: MapFragment) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        fragment.loadLocHistoryCoroutine()
        fragment.bringUserMarkerToFront()
    }
}
