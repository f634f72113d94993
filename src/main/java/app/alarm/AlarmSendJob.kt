package app.alarm

import android.util.Base64
import android.widget.Toast
import app.location.SecureKeyStore
import app.logging.AppLogger
import app.storage.StorageHubProvider
import com.calvivan.xopoz.MainActivity
import com.calvivan.xopoz.model.AlarmParam
import com.calvivan.xopoz.model.DateTime
import com.calvivan.xopoz.model.Krypto
import com.calvivan.xopoz.model.MsgSec
import com.calvivan.xopoz.model.MsgType
import com.calvivan.xopoz.model.PozCore
import com.calvivan.xopoz.model.TeamInfo
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import messaging.MessageDispatch
import kotlin.coroutines.Continuation

/**
 * Sends the SOS of the alarm composition screen: for each selected team an EMERGENCY_ALERT to the
 * whole team, its AlarmParam (message and the last own position, encrypted on its own) encrypted
 * with the team key, queued in the outbox and handed to the flush worker. The screen then closes;
 * on failure the send button comes back.
 */
suspend fun alarmSendJob(fragment: AlarmCompositionFragment, message: String) {
    val context = fragment.requireContext()
    try {
        val teams = fragment.selectedTeams.filterIsInstance<TeamInfo>()
        val sent = withContext(Dispatchers.IO) {
            val hub = StorageHubProvider.get()
            val keyStore = SecureKeyStore(context)
            val deviceSecId = hub.tokenStore.loadDeviceDetails()?.secId ?: keyStore.getActiveDevSecId()
                ?: throw IllegalStateException("local device secId not found")
            // The last own position; an alert without one still goes out, at 0,0.
            val position = hub.syncStore.getLastLocation3() ?: PozCore.create(0.0, 0.0, 0f)
            var count = 0
            for (team in teams) {
                if (!keyStore.hasTeamKey(team.secId)) {
                    AppLogger.warn("SOS: no key for team ${team.secId}, skipped")
                    continue
                }
                val teamKey = keyStore.getTeamKey(team.secId)
                val param = AlarmParam(message, Krypto.encrypt(position, teamKey))
                val payload = Krypto.encryptMessage(Json.encodeToString(AlarmParam.serializer(), param).toByteArray(Charsets.UTF_8), teamKey)
                hub.geoFenceStore.saveTxMessage(
                    MsgSec(
                        secId = MsgSec.createId(deviceSecId),
                        secIdFrom = deviceSecId,
                        secIdTo = null,
                        teamSecId = team.secId,
                        msgType = MsgType.EMERGENCY_ALERT,
                        b64Payload = Base64.encodeToString(payload, Base64.NO_WRAP),
                        timestamp = DateTime.now(),
                    )
                )
                count++
            }
            count
        }
        if (sent == 0) throw IllegalStateException("no team could be reached")
        MessageDispatch.triggerMessageSending(context)
        AppLogger.info("SOS queued for $sent team(s)")
        Toast.makeText(context, "Emergency alert sent", Toast.LENGTH_LONG).show()
        (fragment.activity as? MainActivity)?.closeDrawerFragment()
    } catch (e: CancellationException) {
        MessageDispatch.triggerMessageSending(context)
        throw e
    } catch (e: Exception) {
        AppLogger.error("Error sending emergency alert", e)
        Toast.makeText(context, "Emergency alert failed: ${e.message}", Toast.LENGTH_LONG).show()
        fragment.sendButton?.apply {
            isEnabled = true
            text = "SEND EMERGENCY"
        }
    }
}

/** [alarmSendJob] as the block the send button launches (Java passes a trailing null completion). */
class AlarmSendJob(
    private val fragment: AlarmCompositionFragment,
    private val message: String,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = alarmSendJob(fragment, message)
}
