package app.remote

import com.calvivan.xopoz.model.Credentials
import com.calvivan.xopoz.model.MainUser
import com.calvivan.xopoz.model.Poi
import com.calvivan.xopoz.model.PozSec
import com.calvivan.xopoz.model.SupportTicket
import com.calvivan.xopoz.model.UserDetails
import com.calvivan.xopoz.model.UserProfile
import app.location.DeviceStore
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.bearerAuth
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import java.util.Base64
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Each call reads MainUser.authToken when it runs, so a token change applies to the next request.
 */
class XopozApiClient(
    private val baseUrl: String,
    private val deviceIdSource: DeviceStore,
    private val json: Json,
    private val httpClient: HttpClient,
    private val dispatcher: CoroutineDispatcher
) : ApiService {

    override suspend fun updateProfile(details: UserDetails): UserProfile {
        try {
            val secToken = MainUser.authToken
            val response = httpClient.put("$baseUrl/v1/auth/profile") {
                contentType(ContentType.Application.Json)
                // With no stored token the request is sent without an Authorization header.
                if (secToken != null) bearerAuth(secToken)
                setBody(details)
            }
            return response.body()
        } catch (e: Exception) {
            AppLogger.error("UpdateUser error: ${e.message}")
            throw e
        }
    }

    override suspend fun addPoi(poi: Poi): Poi? {
        try {
            val secToken = MainUser.authToken
            AppLogger.debug("updatePoi: poiSecId=${poi.secId}")
            val response = httpClient.put("$baseUrl/v1/pois") {
                contentType(ContentType.Application.Json)
                if (secToken != null) bearerAuth(secToken)
                setBody(poi)
            }
            // Only 200 is accepted. This path never returns null: other statuses throw after the
            // body is logged.
            if (response.status == HttpStatusCode.OK) {
                val result = response.body<Poi>()
                AppLogger.debug("updatePoi success: ${poi.secId}")
                return result
            }
            val bodyText = response.bodyAsText()
            AppLogger.error("updatePoi failed: ${response.status}, body: [$bodyText]")
            throw Exception("updatePoi failed: ${response.status}")
        } catch (e: Exception) {
            AppLogger.error("updatePoi error: ${e.message}")
            throw e
        }
    }

    override suspend fun getTeams(): Boolean {
        try {
            val secToken = MainUser.authToken
            val response = httpClient.post("$baseUrl/v1/auth/logout") {
                contentType(ContentType.Application.Json)
                if (secToken != null) bearerAuth(secToken)
            }
            // Returns false for any status other than 200. Transport errors are rethrown instead.
            return response.status == HttpStatusCode.OK
        } catch (e: Exception) {
            AppLogger.error("Logout error: ${e.message}")
            throw e
        }
    }

    override fun verifySecret(teamId: String, sec: PozSec): Boolean {
        // Any failure, including a network error, is logged and turned into false instead of being
        // thrown.
        return try {
            val secToken: String? = MainUser.authToken
            val deviceSecId = deviceIdSource.getActiveDevSecId()
            AppLogger.debug("pushPozToTeam: teamId=$teamId, deviceSecId=$deviceSecId")
            // The function is not suspending, so runBlocking holds the calling thread until the
            // request finishes.
            runBlocking {
                httpClient.post("$baseUrl/v1/teams/$teamId/secrets") {
                    contentType(ContentType.Application.Json)
                    if (secToken != null) bearerAuth(secToken)
                    // The active device id goes in the query string as teamSecId, separately from
                    // the JSON body.
                    parameter("teamSecId", deviceSecId)
                    setBody(PushPozToTeamRequest(sec))
                }.status == HttpStatusCode.OK
            }
        } catch (e: Exception) {
            AppLogger.error("pushPozToTeam error for team $teamId", e)
            false
        }
    }

    override suspend fun createTicket(ticket: SupportTicket): String? {
        try {
            val secToken = MainUser.authToken
            AppLogger.debug("createTicket: subject=${ticket.subject}")
            val response = httpClient.post("$baseUrl/v1/support/customer/tickets") {
                contentType(ContentType.Application.Json)
                if (secToken != null) bearerAuth(secToken)
                setBody(ticket)
            }
            if (response.status == HttpStatusCode.OK) {
                val bodyText = response.bodyAsText()
                // The id comes only from the top-level "ticketSecId" field. A non-object body
                // throws here and is logged and rethrown below.
                val id = json.parseToJsonElement(bodyText).jsonObject["ticketSecId"]
                    ?.jsonPrimitive?.content
                if (id != null) {
                    AppLogger.debug("createTicket success: $id")
                    return id
                }
                // A 200 reply without that field still counts as a failure.
                throw Exception("createTicket: missing ticketSecId in response")
            }
            val bodyText = response.bodyAsText()
            AppLogger.error("createTicket failed: ${response.status}, body: [$bodyText]")
            throw Exception("createTicket failed: ${response.status}")
        } catch (e: Exception) {
            AppLogger.error("createTicket error: ${e.message}")
            throw e
        }
    }

    override suspend fun register(credentials: Credentials) {
        try {
            // The password is sent Base64-encoded
            val encodedPassword = Base64.getEncoder().encodeToString(credentials.password.toByteArray())
            // toByteArray() uses UTF-8, so "abc" is sent as "YWJj".
            val encodedCredentials = Credentials(
                login = credentials.login,
                password = encodedPassword
            )
            val response = httpClient.post("$baseUrl/v1/auth/register") {
                contentType(ContentType.Application.Json)
                header("Xopoz-Knok", DeviceIdGenerator.generate())
                setBody(encodedCredentials)
            }
            // Only 201 Created counts as success. A 200 reply here still throws.
            if (response.status != HttpStatusCode.Created) {
                val bodyText = response.bodyAsText()
                val serverMessage = parseErrorMessage(bodyText)
                // Falls back to the HTTP status when no message can be parsed from the body.
                val errorMessage = "Registration failed: ${serverMessage ?: response.status}"
                AppLogger.error(errorMessage)
                throw Exception(errorMessage)
            }
            AppLogger.info("Registration successful for user: ${credentials.login}")
        } catch (e: Exception) {
            AppLogger.error("Registration error: ${e.message}")
            throw e
        }
    }

}
