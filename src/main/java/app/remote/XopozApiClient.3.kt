package app.remote

import app.location.DeviceIdSource
import app.location.SecureKeyStore
import app.log.AppLogger
import app.nav.menu.DeviceIdGenerator
import app.util.readBodyText
import com.calvivan.xopoz.model.AuthData
import com.calvivan.xopoz.model.Credentials
import com.calvivan.xopoz.model.MainUser
import com.calvivan.xopoz.model.PoiRoot
import com.calvivan.xopoz.model.TeamInfo
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.engine.cio.CIO
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.bearerAuth
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import io.ktor.serialization.kotlinx.json.json
import java.util.Base64
import kotlinx.serialization.json.JsonPrimitive

/**
 * Every call logs its failure and rethrows it, so callers always see the exception. The one
 * exception is syncPois, which reports a non-200 status as false instead.
 */
class XopozApiClient(private val baseUrl: String, private val deviceIdSource: DeviceIdSource) : ApiService {

    /**
     * ignoreUnknownKeys lets responses carry fields the models lack. encodeDefaults sends
     * default-valued properties in request bodies, which kotlinx would otherwise drop.
     */
    private val json = kotlinx.serialization.json.Json {
        ignoreUnknownKeys = true
        encodeDefaults = true
    }

    private val httpClient = HttpClient(CIO) {

        install(ContentNegotiation) {
            json(json)
        }
    }

    override suspend fun authenticate(c: Credentials): AuthData {
        try {
            // The password goes out as Base64 of its UTF-8 bytes, for example "abc" becomes
            // "YWJj". The login is sent unchanged.
            val encodedBytes = Base64.getEncoder().encodeToString(c.password.toByteArray(Charsets.UTF_8))
            val encodedC = Credentials(c.login, encodedBytes)
            val response = httpClient.post("$baseUrl/v1/auth/login") {
                contentType(ContentType.Application.Json)
                // generate() is called per request, so each call builds its own header value.
                header("Xopoz-Knok", DeviceIdGenerator.generate())
                setBody(encodedC)
            }

            when (response.status) {
                HttpStatusCode.OK -> {
                    val authResponse = response.body<AuthData>()

                    AppLogger.info("Login successful for user: ${authResponse.user.login}")

                    // A 200 is returned only when decodeJWT yields claims. A null result throws
                    // here, and the outer catch logs it a second time.
                    val jwtClaims = JWTValidator.decodeJWT(deviceIdSource, authResponse.access_token)
                    if (jwtClaims != null) {
                        val issuer = jwtClaims["iss"]
                        val audience = jwtClaims["aud"]
                        AppLogger.debug("JWT validation passed: issuer=$issuer, audience=$audience")
                    } else {
                        val message = "JWT validation FAILED - Invalid signature, issuer, or audience from backend"
                        AppLogger.error(message)
                        throw Exception("Backend returned invalid JWT token - signature/issuer/audience verification failed")
                    }

                    return authResponse
                }
                else -> {
                    val errorBody = response.readBodyText()
                    // This falls back to the status text, for example "401 Unauthorized", when the
                    // body gives no message.
                    val errorMessage = parseErrorMessage(errorBody) ?: response.status.toString()
                    val fullMessage = "Login failed: $errorMessage"
                    AppLogger.error(fullMessage)
                    throw Exception(fullMessage)
                }
            }
        } catch (e: Exception) {
            AppLogger.error("Login error: ${e.message}")
            throw e
        }
    }

    override suspend fun resetPassword(email: String) {
        try {
            val response = httpClient.post("$baseUrl/v1/auth/password/reset/request") {
                contentType(ContentType.Application.Json)
                header("Xopoz-Knok", DeviceIdGenerator.generate())
                // The body is the e-mail as a raw JSON string literal
                setBody(JsonPrimitive(email).toString())
            }

            // Only exactly 200 counts as success here, as in closeTicket and syncPois, so a 204
            // throws. getTeams accepts any 2xx.
            if (response.status != HttpStatusCode.OK) {
                val errorBody = response.readBodyText()
                val errorMessage = parseErrorMessage(errorBody) ?: response.status.toString()
                val fullMessage = "ResetPassword failed: $errorMessage"
                AppLogger.error(fullMessage)
                throw Exception(fullMessage)
            }

        } catch (e: Exception) {
            AppLogger.error("ResetPassword error: ${e.message}")
            throw e
        }
    }

    override suspend fun closeTicket(ticketSecId: String) {
        try {
            val bearerToken = MainUser.getAuthToken()

            AppLogger.info("closeTicket: ticketSecId=$ticketSecId")

            val response = httpClient.post("$baseUrl/v1/support/customer/tickets/$ticketSecId/close") {
                // With no stored token the request is still sent, just without an Authorization
                // header.
                if (bearerToken != null) {
                    bearerAuth(bearerToken)
                }
                contentType(ContentType.Application.Json)
            }

            if (response.status == HttpStatusCode.OK) {
                AppLogger.info("closeTicket success")
            } else {
                val bodyText = response.readBodyText()
                AppLogger.error("closeTicket failed: ${response.status}, body: [$bodyText]")
                throw Exception("closeTicket failed: ${response.status}")
            }
        } catch (e: Exception) {
            AppLogger.error("closeTicket error: ${e.message}")
            throw e
        }
    }

    override suspend fun getTeams(): List<TeamInfo> {
        try {
            val bearerToken = MainUser.getAuthToken()
            // deviceIdSource must be a SecureKeyStore here. Any other implementation throws
            // ClassCastException, which is logged and rethrown.
            val deviceSecId = (deviceIdSource as SecureKeyStore).getActiveDevSecId()

            val response = httpClient.get("$baseUrl/v1/teams") {
                if (bearerToken != null) {
                    bearerAuth(bearerToken)
                }
                // The header is omitted when there is no active device id.
                deviceSecId?.let { header("Xopoz-Device-SecId", it) }
            }

            when {
                response.status.isSuccess() -> {
                    return response.body<List<TeamInfo>>()
                }
                else -> {
                    val bodyText = response.readBodyText()
                    AppLogger.error("GetTeams failed: ${response.status}, body: [$bodyText]")
                    throw Exception("GetTeams failed: ${response.status}")
                }
            }
        } catch (e: Exception) {
            AppLogger.error("GetTeams error: ${e.message}")
            throw e
        }
    }

    override suspend fun syncPois(poiRoot: PoiRoot): Boolean {
        try {
            val bearerToken = MainUser.getAuthToken()

            AppLogger.info("updatePoiRoot: ${poiRoot.groups.size} groups")

            val response = httpClient.put("$baseUrl/v1/pois/root") {
                contentType(ContentType.Application.Json)
                if (bearerToken != null) {
                    bearerAuth(bearerToken)
                }
                setBody(poiRoot)
            }

            // A non-200 status returns false, while network or serialization errors still throw.
            if (response.status == HttpStatusCode.OK) {
                AppLogger.info("updatePoiRoot success")
                return true
            } else {
                val bodyText = response.readBodyText()
                AppLogger.error("updatePoiRoot failed: ${response.status}, body: [$bodyText]")
                return false
            }
        } catch (e: Exception) {
            AppLogger.error("updatePoiRoot error: ${e.message}")
            throw e
        }
    }

}
