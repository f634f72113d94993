package app.remote

import app.location.DeviceStore
import app.location.SecureKeyStore
import com.calvivan.xopoz.json.Json
import com.calvivan.xopoz.log.AppLogger
import com.calvivan.xopoz.model.AuthData
import com.calvivan.xopoz.model.DeviceDetails
import com.calvivan.xopoz.model.MainUser
import com.calvivan.xopoz.model.MsgSec
import com.calvivan.xopoz.model.PasswordResetConfirmRequest
import com.calvivan.xopoz.model.TeamInfo
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.bearerAuth
import io.ktor.client.request.delete
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType

class XopozApiClient(
    private val deviceIdSource: DeviceStore,
    private val baseUrl: String,
    private val json: Json = DefaultJson,
    private val httpClient: HttpClient = XopozHttpClient.client,
) : ApiService {

    override suspend fun getAttachment(secId: String): TeamInfo {
        try {
            val token = MainUser.authToken
            // The store must be a SecureKeyStore. Otherwise the cast throws, which is logged and
            // rethrown like any request failure.
            val teamSecId = (deviceIdSource as SecureKeyStore).getActiveDevSecId()
            val response = httpClient.post("$baseUrl/v1/teams") {
                contentType(ContentType.Application.Json)
                // With no token, the request goes out with no Authorization header and the server
                // decides the outcome.
                token?.let { bearerAuth(it) }
                // The device header is left out entirely when there is no active device id.
                if (teamSecId != null) header("Xopoz-Device-SecId", teamSecId)
                // The body is hand-built as a bare JSON string literal, so abc is sent as "abc".
                setBody("\"$secId\"")
            }
            // The response is decoded without a status check, so an error reply fails here during
            // decoding.
            return response.body<TeamInfo>()
        } catch (e: Exception) {
            AppLogger.logger.error("CreateTeam error: ${e.message}")
            throw e
        }
    }

    override suspend fun heartbeat(deviceDtls: DeviceDetails): Boolean {
        try {
            val token = MainUser.authToken
            val response = httpClient.delete("$baseUrl/v1/devices") {
                contentType(ContentType.Application.Json)
                token?.let { bearerAuth(it) }
                setBody(deviceDtls)
            }
            // Only 200 returns true. Any other status returns false, while transport and
            // serialization errors are rethrown.
            return response.status == HttpStatusCode.OK
        } catch (e: Exception) {
            AppLogger.logger.error("DeleteDevice error: ${e.message}")
            throw e
        }
    }

    override suspend fun sendMessage(message: MsgSec): Boolean {
        try {
            val token = MainUser.authToken
            val teamSecId = (deviceIdSource as SecureKeyStore).getActiveDevSecId()

            AppLogger.logger.info("sendMessage: msgId=${message.secId}, from=${message.secIdFrom}, deviceSecId=${teamSecId}")

            val response = httpClient.post("$baseUrl/v1/messages") {
                contentType(ContentType.Application.Json)
                token?.let { bearerAuth(it) }
                if (teamSecId != null) header("Xopoz-Device-SecId", teamSecId)
                setBody(message)
            }

            if (response.status == HttpStatusCode.OK) {
                AppLogger.logger.info("sendMessage success: ${message.secId}")
                return true
            } else {
                // The error body is read only for logging, and the caller just gets false.
                val errorBody = response.bodyAsText()
                AppLogger.logger.error("sendMessage failed: ${response.status}, body: [$errorBody]")
                return false
            }
        } catch (e: Exception) {
            AppLogger.logger.error("sendMessage error: ${e.message}")
            throw e
        }
    }

    override suspend fun getMessages(groupSecId: String): Boolean {
        try {
            val token = MainUser.authToken
            AppLogger.logger.info("deletePoiGroup: groupSecId=${groupSecId}")
            val response = httpClient.delete("$baseUrl/v1/pois/groups/$groupSecId") {
                token?.let { bearerAuth(it) }
            }
            if (response.status == HttpStatusCode.OK) {
                AppLogger.logger.info("deletePoiGroup success: ${groupSecId}")
                return true
            } else {
                val errorBody = response.bodyAsText()
                AppLogger.logger.error("deletePoiGroup failed: ${response.status}, body: [$errorBody]")
                return false
            }
        } catch (e: Exception) {
            AppLogger.logger.error("deletePoiGroup error: ${e.message}")
            throw e
        }
    }

    override suspend fun joinTeam(token: String, newPassword: String): AuthData {
        try {
            val response = httpClient.post("$baseUrl/v1/auth/password/reset/confirm") {
                contentType(ContentType.Application.Json)
                setBody(PasswordResetConfirmRequest(token, newPassword))
            }
            if (response.status != HttpStatusCode.OK) {
                val body = response.bodyAsText()
                // The parsed server message is preferred, falling back to the status text, e.g.
                // "400 Bad Request".
                val msg = parseErrorMessage(body) ?: response.status.toString()
                AppLogger.logger.error("ConfirmPasswordReset failed: $msg")
                // This exception also passes through the catch below, so the failure is logged
                // twice.
                throw Exception("ConfirmPasswordReset failed: $msg")
            }
            // The body is decoded only after a 200, so any AuthData returned comes from a
            // successful reset.
            val authData = response.body<AuthData>()
            AppLogger.logger.debug("Password reset confirmed, user logged in: ${authData.user.displayName}")
            return authData
        } catch (e: Exception) {
            AppLogger.logger.error("ConfirmPasswordReset error: ${e.message}")
            throw e
        }
    }

}
