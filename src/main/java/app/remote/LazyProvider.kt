package app.remote

import android.app.NotificationManager
import androidx.fragment.app.FragmentActivity
import app.location.NotificationHelper
import app.location.SecureKeyStore
import okhttp3.OkHttpClient
import java.io.File
import java.util.concurrent.TimeUnit

/** Lazy initializers; [kind] selects which value is built from [target]. */
class LazyProvider(val kind: Int, val target: Any) : () -> Any? {
    /**
     * target is cast to the type each kind expects, and a mismatched type throws
     * ClassCastException.
     */
    override fun invoke(): Any? = when (kind) {
        0 -> {
            val client = target as XopozApiClient
            // The 12 seconds applies separately to connect, read and write.
            val timeout = 12L
            OkHttpClient.Builder()
                .connectTimeout(timeout, TimeUnit.SECONDS)
                .readTimeout(timeout, TimeUnit.SECONDS)
                .writeTimeout(timeout, TimeUnit.SECONDS)
                .addInterceptor(ClientVersionInterceptor(client))
                .build()
        }
        // This kind has no value to return, so it yields null.
        1 -> {
            (target as FragmentActivity).reportFullyDrawn()
            null
        }
        // "notification" is the value of Context.NOTIFICATION_SERVICE.
        2 -> (target as NotificationHelper).service.getSystemService("notification") as NotificationManager
        // The last kind built the file of a last-position cache that no code has any more.
        else -> null
    }
}
