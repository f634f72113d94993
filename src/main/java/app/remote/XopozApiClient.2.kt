package app.remote

import app.location.DeviceStore
import app.location.SecureKeyStore
import com.calvivan.xopoz.model.AuthData
import com.calvivan.xopoz.model.MainUser
import com.calvivan.xopoz.model.MsgSec
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.bearerAuth
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType

// Remote calls for email verification, messages, support tickets,
// device history and password changes.
class XopozApiClient(
    private val httpClient: HttpClient,
    private val deviceIdSource: DeviceStore,
    private val baseUrl: String,
) : ApiService {

    override suspend fun getMessages(): List<MsgSec> {
        return try {
            val token = MainUser.authToken
            // The cast throws ClassCastException unless deviceIdSource is a SecureKeyStore; the
            // catch logs and rethrows it. A null id just omits the header.
            val actualDeviceSecId = (deviceIdSource as SecureKeyStore).getActiveDevSecId()
            val url = "$baseUrl/v1/messages"
            AppLogger.logger.info("getMessages: url=$url, deviceSecId=$actualDeviceSecId")
            val response = httpClient.get(url) {
                // With no auth token, the request goes out without an Authorization header.
                token?.let { bearerAuth(it) }
                actualDeviceSecId?.let { header("Xopoz-Device-SecId", it) }
            }
            if (response.status == HttpStatusCode.OK) {
                val messages = response.body<List<MsgSec>>()
                AppLogger.logger.info("getMessages success: ${messages.size} messages")
                messages
            } else {
                val body = response.bodyAsText()
                AppLogger.logger.error("getMessages failed: ${response.status}, body: [$body]")
                throw Exception("getMessages failed: ${response.status}")
            }
        } catch (e: Exception) {
            AppLogger.logger.error("getMessages error: ${e.message}")
            // Exceptions thrown inside the try are logged again here before rethrowing, so one
            // failure logs twice.
            throw e
        }
    }

    override suspend fun deleteTicket(ticketSecId: String) {
        return try {
            val token = MainUser.authToken
            AppLogger.logger.info("deleteTicket: ticketSecId=$ticketSecId")
            val response = httpClient.delete("$baseUrl/v1/support/customer/tickets/$ticketSecId") {
                token?.let { bearerAuth(it) }
            }
            // Only exactly 200 counts as success, so 204 No Content also throws.
            if (response.status != HttpStatusCode.OK) {
                val body = response.bodyAsText()
                AppLogger.logger.error("deleteTicket failed: ${response.status}, body: [$body]")
                throw Exception("deleteTicket failed: ${response.status}")
            }
            AppLogger.logger.info("deleteTicket success")
        } catch (e: Exception) {
            AppLogger.logger.error("deleteTicket error: ${e.message}")
            throw e
        }
    }

    override suspend fun changePassword(newPassword: String) {
        try {
            val token = MainUser.authToken
            val response = httpClient.post("$baseUrl/v1/auth/password/change") {
                contentType(ContentType.Application.Json)
                header("Xopoz-Knok", DeviceIdGenerator.knockHeaderValue())
                token?.let { bearerAuth(it) }
                // The body is the password as a bare JSON string literal, not a JSON object.
                setBody("\"$newPassword\"")
            }
            if (response.status != HttpStatusCode.OK) {
                val body = response.bodyAsText()
                val errorMessage = parseErrorMessage(body) ?: "${response.status}"
                AppLogger.logger.error("ChangePassword failed: $errorMessage")
                throw Exception("ChangePassword failed: $errorMessage")
            }
        } catch (e: Exception) {
            AppLogger.logger.error("ChangePassword error: ${e.message}")
            throw e
        }
    }

    override suspend fun deleteHistoryOfDevice(): Boolean {
        return try {
            val token = MainUser.authToken
            // Same cast as in getMessages: a non-SecureKeyStore source fails here, and a null id
            // leaves the request without the device header.
            val actualDeviceSecId = (deviceIdSource as SecureKeyStore).getActiveDevSecId()
            AppLogger.logger.info("deleteHistoryOfDevice: deviceSecId=$actualDeviceSecId")
            val response = httpClient.delete("$baseUrl/v1/positions/history") {
                token?.let { bearerAuth(it) }
                actualDeviceSecId?.let { header("Xopoz-Device-SecId", it) }
            }
            // Any non-200 status returns false instead of throwing, so only transport, cast or
            // parsing errors reach the catch block.
            response.status == HttpStatusCode.OK
        } catch (e: Exception) {
            AppLogger.logger.error("DeletePositionHistory error: ${e.message}")
            throw e
        }
    }

    override suspend fun verifyEmailWithPassword(token: String): AuthData {
        return try {
            val response = httpClient.post("$baseUrl/v1/auth/verify") {

                contentType(ContentType.Application.Json)
                // This request carries no bearer token; the verification token travels only as a
                // JSON string body.
                setBody("\"$token\"")
            }

            if (response.status == HttpStatusCode.OK) {
                val authData = response.body<AuthData>()
                AppLogger.logger.debug("Email verification successful, user logged in: ${authData.user.displayName}")
                authData
            } else {
                val errorText = response.bodyAsText()
                // When the error body yields no message, the HTTP status is used instead.
                val pb = parseErrorMessage(errorText)?:response.status
                AppLogger.logger.error("Verification failed: $pb")
                throw Exception("Verification failed: $pb")
            }
        } catch (e: Exception) {
            AppLogger.logger.error("Verification error: ${e.message}")
            throw e
        }
    }
}
