package app.events

import app.logging.AppLogger
import app.storage.StorageHub
import com.calvivan.xopoz.MainActivity
import com.calvivan.xopoz.dto.MsgSecDto
import com.calvivan.xopoz.ui.events.EventViewerFragment
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/*
 * The event viewer's jobs, as the coroutine blocks its Java listeners launch: acknowledge one
 * received message, delete or acknowledge all of them. Each then refreshes the bell of the main
 * screen (its unread state); the bulk jobs also reload the list.
 */

class AckEventTask(
    private val fragment: EventViewerFragment,
    private val msg: MsgSecDto,
    private val activity: MainActivity,
    completion: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        StorageHub.getInstance().geoFenceStore.ackMessage(msg.secId)
        AppLogger.logger.debug("Event ${msg.secId} acknowledged")
        activity.updateMessageMenuIcon()
    }
}

class DeleteAllEventsTask(private val fragment: EventViewerFragment, completion: Continuation<*>?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        StorageHub.getInstance().geoFenceStore.deleteAllReceived()
        refresh(fragment)
    }
}

class AckAllEventsTask(private val fragment: EventViewerFragment, completion: Continuation<*>?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        StorageHub.getInstance().geoFenceStore.ackAllReceived()
        refresh(fragment)
    }
}

private fun refresh(fragment: EventViewerFragment) {
    fragment.restartEventJob()
    (fragment.activity as? MainActivity)?.updateMessageMenuIcon()
}
