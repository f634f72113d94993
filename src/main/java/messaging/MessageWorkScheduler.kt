package messaging

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import com.calvivan.xopoz.worker.FlushPendingMessagesWorker

/**
 * Sends what waits in the outbox: one FlushPendingMessagesWorker run as soon as a network is there
 * (unique work "FlushPendingMessages"; a request made while one runs is chained after it, so a message
 * queued during a flush is sent too).
 */
object MessageWorkScheduler {
    @JvmStatic
    fun scheduleFlush(context: Context) {
        val request = OneTimeWorkRequestBuilder<FlushPendingMessagesWorker>()
            .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
            .build()
        WorkManager.getInstance(context).enqueueUniqueWork("FlushPendingMessages", ExistingWorkPolicy.APPEND_OR_REPLACE, request)
    }
}

/** The name the screens use to send the messages they queued. */
object MessageDispatch {
    @JvmStatic
    fun triggerMessageSending(context: Context) = MessageWorkScheduler.scheduleFlush(context)
}
