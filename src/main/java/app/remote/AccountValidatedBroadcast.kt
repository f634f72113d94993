/*
 * After a suspended three-second wait, sends an in-process local broadcast that announces account
 * validation, adding the token as the "payload" extra when one is given. The service's envData
 * must be a SecureKeyStore, because the cast runs outside the try block and would throw there.
 */
package app.remote

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.location.SecureKeyStore
import app.logging.AppLogger
import com.calvivan.xopoz.api.FakeApiService
import kotlinx.coroutines.delay

/**
 * After 3-sec delay sends ACCOUNT_VALIDATED local broadcast.
 */
suspend fun FakeApiService.validateAccount(validationToken: String?) {
    delay(3000)
    val ctx = (envData as SecureKeyStore).context
    try {
        val intent = Intent("com.calvivan.xopoz.ACCOUNT_VALIDATED").apply {
            if (validationToken != null) putExtra("payload", validationToken)
        }
        LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent)
    } catch (e: Exception) {
        AppLogger.exception(e, "Failed to send local broadcast: com.calvivan.xopoz.ACCOUNT_VALIDATED")
    }
    // This line runs even after the catch above, whether or not the send succeeded.
    AppLogger.info("FakeApiService: ACCOUNT_VALIDATED broadcast sent with token after 3s delay")
}
