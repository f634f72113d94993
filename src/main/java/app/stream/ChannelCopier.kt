package app.stream

import X2.b_2
import io.ktor.utils.io.t_2
import io.ktor.utils.io.x_2

/**
 * Copies [channel] into the writer scope's channel through a pooled buffer,
 * reporting the running byte count and [maxBytes] (or -1) to [callback].
 */
class ChannelCopier(
    private val maxBytes: Long?,
    private val channel: t_2,
    private val callback: suspend (Long, Long) -> Unit
) {
    suspend fun copy(scope: x_2) {
        val buffer = b_2.a.y()

        try {
            // The cast throws if the buffer is not a ByteArray, and the finally block below still
            // runs.
            val bytes = buffer as ByteArray
            var totalBytes = 0L
            // A null maxBytes is reported to the callback as -1.
            val limit = maxBytes ?: -1L
            while (!channel.o()) {
                val count = channel.t(bytes, 0, bytes.size)
                scope.d.O(bytes, count)
                totalBytes += count
                callback(totalBytes, limit)
            }

            val error = channel.n()
            scope.d.i(error)

            // An empty source that closed normally still gets one progress report
            if (error == null && totalBytes == 0L) {
                callback(totalBytes, limit)
            }
        } finally {
            // This runs even when the cast, a read, a write or the callback throws, so the buffer
            // from b_2.a.y() always goes to b_2.a.n.
            b_2.a.n(buffer)
        }
    }
}
