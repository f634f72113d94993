package app.map.team

import app.core.RunMeter
import com.calvivan.xopoz.ui.map.MapFragment
import java.util.Locale
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * One refresh of the run panel's distance, average speed and run trail (the drawer's run cell,
 * right after a run stops; [runSpeedUpdates] does the same every 2 s while it runs).
 */
class UpdateSpeedCoroutine(private val fragment: MapFragment, completion: Continuation<*>?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val snap = RunMeter.snapshot()
        if (!fragment.isAdded || !fragment.isViewReady()) return
        fragment.binding.tvDistance.text = fragment.formatDistance(snap.distanceMeters)
        fragment.binding.tvSpeed.text = String.format(Locale.US, "%.1f km/h", snap.avgSpeedMps * 3.6)
        fragment.drawRunTrail(snap.points)
    }
}
