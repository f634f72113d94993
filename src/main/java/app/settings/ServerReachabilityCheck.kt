package app.settings

import android.widget.TextView
import com.calvivan.xopoz.model.MapAuthLocation
import com.calvivan.xopoz.model.MapServerAuth
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber
import java.net.HttpURLConnection
import java.net.URL

/**
 * Pings the supplied server URL with a 5-second timeout and updates the given [statusView] with the result.
 * Must be called from a coroutine context.
 *
 * @param url full URL of the server
 * @param auth [MapServerAuth] describing the auth method (optional)
 * @param statusView [TextView] to update
 */
internal class ServerReachabilityCheck(
    private val url: String,
    private val auth: MapServerAuth?,
    private val statusView: TextView
) {
    /**
     * The network calls block the current thread; only the status update moves to Main, so run
     * this off the main thread.
     */
    suspend fun check() {
        var reachable = false
        // Stays -1 when the request fails before a response arrives.
        var latencyMs = -1L
        try {
            Timber.i("Checking server URL: $url")
            val urlObj = URL(url)
            val connection = urlObj.openConnection() as HttpURLConnection
            connection.connectTimeout = 5_000
            connection.readTimeout = 5_000
            // HEAD fetches only headers, so no body is downloaded.
            connection.requestMethod = "HEAD"   // very light ping

            // Add APIKEY header if present
            auth?.let { auth ->
                if (auth.location == MapAuthLocation.HEADER) {
                    // Only header auth is applied here; other auth locations add nothing to the
                    // request.
                    connection.setRequestProperty(auth.keyName, auth.keyValue)
                }
            }

            // Using a monotonic timer to measure latency
            val startElapsedRealtime = android.os.SystemClock.elapsedRealtime()
            try {
                connection.connect()
                val responseCode = connection.responseCode
                val endElapsedRealtime = android.os.SystemClock.elapsedRealtime()
                // Covers connect plus waiting for the status line; for example, 1200 to 1530 ms gives
                // 330.
                latencyMs = endElapsedRealtime - startElapsedRealtime

                // Both 2xx and 3xx codes count as reachable.
                reachable = responseCode in 200..399
            } finally {
                connection.disconnect()
            }
        } catch (e: Exception) {
            // A bad URL, a timeout or a refused connection all leave reachable false.
            Timber.w(e, "Server check failed for $url")
        }

        withContext(Dispatchers.Main) {
            LatencyResultUpdater(reachable, statusView, latencyMs).update()
        }
    }
}

/** The server check as the coroutine block the check button launches (on the IO dispatcher). */
internal class ServerCheckCoroutine(
    private val url: String,
    private val auth: MapServerAuth?,
    private val statusView: TextView,
    completion: kotlin.coroutines.Continuation<*>?
) : suspend (kotlinx.coroutines.CoroutineScope) -> Unit {
    override suspend fun invoke(scope: kotlinx.coroutines.CoroutineScope) = ServerReachabilityCheck(url, auth, statusView).check()
}
