package app.auth

import app.storage.StorageHub
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/** Acknowledge the received message with this secId. */
internal suspend fun clearStoredKeyJob(key: String) {
    // Any exception from ackMessage reaches the caller; nothing is caught here.
    StorageHub.Companion.getInstance().geoFenceStore.ackMessage(key)
}

/** [clearStoredKeyJob] as the coroutine block that the alarm popup's OK launches. */
class ClearStoredKeyJob(private val key: String, completion: Continuation<*>?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = clearStoredKeyJob(key)
}
