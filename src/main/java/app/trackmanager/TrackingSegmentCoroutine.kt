/*
 * Asks the track manager fragment to create a track from a name, a count and start and end
 * timestamps. The class is the coroutine-block form of that call and ignores its trailing
 * continuation argument.
 */
package app.trackmanager

import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

suspend fun trackingSegmentCoroutine( repository: TrackManagerFragment, trackNameStart: String,
                                  pointsCount :Int,startTimestamp :Long, endTimestamp: Long) {
    // No dispatcher switch happens here, so createTrack runs in the context of the coroutine that
    // launched this block.
    repository.createTrack(trackNameStart, pointsCount, startTimestamp,endTimestamp)
}

/** The launch block of the Java create-track dialog (its trailing continuation argument is unused). */
class TrackingSegmentCoroutine(
    private val fragment: TrackManagerFragment, private val name: String, private val groupId: Int,
    private val startMillis: Long, private val endMillis: Long, completion: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = trackingSegmentCoroutine(fragment, name, groupId, startMillis, endMillis)
}
