package app.remote

import com.calvivan.xopoz.model.License
import com.calvivan.xopoz.model.MainUser
import com.calvivan.xopoz.model.Poi
import com.calvivan.xopoz.model.TicketDetails
import app.location.DeviceStore
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.engine.cio.CIO
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logger
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.request.bearerAuth
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import io.ktor.serialization.kotlinx.json.json
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

// API client requests: leaving and deleting teams, licence and ticket lookups, creating and deleting POIs,
// pushing bulk POZ data to a team, and reading error messages.

class XopozApiClient(
    val deviceIdSource: DeviceStore,
    private val baseUrl: String = "https://api.example",
    private val json: kotlinx.serialization.json.Json = kotlinx.serialization.json.Json {
        /**
         * Extra fields from the server do not fail decoding.
         */
        ignoreUnknownKeys = true
        isLenient = true
        /**
         * Properties left at their default values are still written into request bodies.
         */
        encodeDefaults = true
    },
    val httpClient: HttpClient = HttpClient(CIO) {
        // Non-2xx responses do not throw here, so each method checks the status itself; only
        // transport and decoding failures reach the catch blocks.
        expectSuccess = false
        install(ContentNegotiation) {
            // Use the configured Json instance for (de)serialization
            json(json)
        }
        // Use Ktor Logging plugin only for debug builds
        if (BuildConfig.DEBUG) {
            install(Logging) {
                level = LogLevel.BODY
                logger = object : Logger {
                    override fun log(message: String) {
                        AppLogger.logger.a(message)
                    }
                }
                // Keep the auth token out of the logs
                sanitizeHeader { name -> name == HttpHeaders.Authorization }
            }
        }
    }
) : ApiService {

    // Used only for the background scopes that send bulk pushes.
    private val dispatcher = Dispatchers.Default

    override suspend fun leaveTeam(teamId: String): Boolean = try {
        val auth = MainUser.authToken
        val deviceSecId = deviceIdSource.getActiveDevSecId()
        val response = httpClient.delete("$baseUrl/v1/teams/$teamId/leave") {
            // With no token the request goes out without an Authorization header.
            auth?.let { token -> bearerAuth(token) }
            // The device header is omitted when there is no active device id.
            deviceSecId?.let { id -> header("Xopoz-Device-SecId", id) }
        }
        // Only 200 means success; 204 or any other status yields false, while network errors are
        // logged and rethrown.
        response.status == HttpStatusCode.OK
    } catch (e: Exception) {
        AppLogger.logger.b("LeaveTeam error: ${e.message}")
        throw e
    }

    override suspend fun deleteTeam(teamId: String): Boolean = try {
        val auth = MainUser.authToken
        val deviceSecId = deviceIdSource.getActiveDevSecId()
        val response = httpClient.delete("$baseUrl/v1/teams/$teamId") {
            auth?.let { token -> bearerAuth(token) }
            deviceSecId?.let { id -> header("Xopoz-Device-SecId", id) }
        }
        response.status == HttpStatusCode.OK
    } catch (e: Exception) {
        AppLogger.logger.b("DeleteTeam error: ${e.message}")
        throw e
    }

    override suspend fun getLicense(): License = try {
        val auth = MainUser.authToken
        AppLogger.logger.a("getLicense")
        val response = httpClient.get("$baseUrl/v1/license") {
            auth?.let { token -> bearerAuth(token) }
        }
        // Any non-200 status throws, so callers never receive a partial or empty licence.
        if (response.status == HttpStatusCode.OK) {
            val license = response.body<License>()
            AppLogger.logger.a("getLicense success: ${license.licenseType}")
            license
        } else {
            val body = response.bodyAsText()
            AppLogger.logger.b("getLicense failed: ${response.status}, body: [$body]")
            throw Exception("getLicense failed: ${response.status}")
        }
    } catch (e: Exception) {
        AppLogger.logger.b("getLicense error: ${e.message}")
        throw e
    }

    override suspend fun getTicketById(ticketSecId: String): TicketDetails = try {
        val auth = MainUser.authToken
        AppLogger.logger.a("getTicketById: ticketSecId=$ticketSecId")
        val response = httpClient.get("$baseUrl/v1/support/customer/tickets/$ticketSecId") {
            auth?.let { token -> bearerAuth(token) }
        }
        if (response.status == HttpStatusCode.OK) {
            val ticket = response.body<TicketDetails>()
            AppLogger.logger.a("getTicketById success: ${ticket.subject}")
            ticket
        } else {
            val body = response.bodyAsText()
            AppLogger.logger.b("getTicketById failed: ${response.status}, body: [$body]")
            throw Exception("getTicketById failed: ${response.status}")
        }
    } catch (e: Exception) {
        AppLogger.logger.b("getTicketById error: ${e.message}")
        throw e
    }

    override suspend fun updatePoi(groupSecId: String, poi: Poi): Boolean =
        try {
            val auth = MainUser.authToken
            AppLogger.logger.a("createPoi: groupSecId=$groupSecId, poiSecId=${poi.secId}")
            val response = httpClient.post("$baseUrl/v1/pois?groupSecId=$groupSecId") {
                contentType(ContentType.Application.Json)
                auth?.let { token -> bearerAuth(token) }
                setBody(poi)
            }
            // A non-200 status gives false after logging the body; transport or encoding errors
            // are rethrown.
            if (response.status == HttpStatusCode.OK) {
                AppLogger.logger.a("createPoi success: ${poi.secId}")
                true
            } else {
                val body = response.bodyAsText()
                AppLogger.logger.b("createPoi failed: ${response.status}, body: [$body]")
                false
            }
        } catch (e: Exception) {
            AppLogger.logger.b("createPoi error: ${e.message}")
            throw e
        }

    override suspend fun getComments(poiId: String): Boolean = try {
        val auth = MainUser.authToken
        AppLogger.logger.a("deletePoi: poiId=$poiId")
        val response = httpClient.delete("$baseUrl/v1/pois/$poiId") {
            auth?.let { token -> bearerAuth(token) }
        }
        // A non-200 status gives false after logging the body; transport errors are rethrown.
        if (response.status == HttpStatusCode.OK) {
            AppLogger.logger.a("deletePoi success: $poiId")
            true
        } else {
            val body = response.bodyAsText()
            AppLogger.logger.b("deletePoi failed: ${response.status}, body: [$body]")
            false
        }
    } catch (e: Exception) {
        AppLogger.logger.b("deletePoi error: ${e.message}")
        throw e
    }

    override fun storeTicketIds(teamId: String, ticketIds: ArrayList<*>) {
        try {
            // Token and device id are read before launching, so the request uses the values
            // current at call time, not at send time.
            val auth = MainUser.authToken
            val deviceSecId = deviceIdSource.getActiveDevSecId()
            AppLogger.logger.a("pushPozBulkToTeam: teamId=$teamId, count=${ticketIds.size}, deviceSecId=$deviceSecId")
            // Fire-and-forget: the call returns before the request runs, each call gets a new
            // scope that is not cancelled with the caller, and a failed push is only logged, never
            // reported back.
            CoroutineScope(dispatcher).launch {
                try {
                    val response = httpClient.put("$baseUrl/v1/teams/$teamId/bulk") {
                        contentType(ContentType.Application.Json)
                        auth?.let { token -> bearerAuth(token) }
                        deviceSecId?.let { id -> header("Xopoz-Device-SecId", id) }
                        setBody(ticketIds)
                    }
                    // Any 2xx counts as success here, while the other methods accept only 200.
                    if (response.status.isSuccess()) {
                        AppLogger.logger.a("pushPozBulkToTeam success for team $teamId, status=${response.status}")
                    } else {
                        val body = response.bodyAsText()
                        AppLogger.logger.b("pushPozBulkToTeam failed for team $teamId: status=${response.status}, body=[$body]")
                    }
                } catch (e: Exception) {
                    AppLogger.logger.c("pushPozBulkToTeam error for team $teamId", e = e)
                }
            }
        } catch (e: Exception) {
            AppLogger.logger.c("pushPozBulkToTeam error for team $teamId", e = e)
        }
    }

    /**
     * Parses a potential JSON error response body and extracts a human-friendly message.
     * Expected backend shape: { "error": "message" }
     * Fallbacks:
     * - If JSON parse fails, returns the original text if non-blank.
     * - If "error" key missing, returns the original text if non-blank.
     */
    fun parseErrorMessage(bodyText: String): String? {
        // Whitespace-only bodies also give null, so callers can treat null as "no message".
        if (bodyText.isBlank()) return null
        return try {
            // jsonObject throws for a non-object top level, such as an array, and jsonPrimitive
            // throws when "error" is an object or array; both fall to the catch and return the raw
            // text. For {"error":"Bad id"} the result is "Bad id"; for "<html>" the text comes
            // back unchanged.
            val obj = json.parseToJsonElement(bodyText).jsonObject
            val errVal = obj["error"]?.jsonPrimitive?.content
            errVal ?: bodyText
        } catch (_: Exception) {
            bodyText
        }
    }

}
