package app.remote

import com.calvivan.xopoz.model.AuthData
import com.calvivan.xopoz.model.DeviceStats
import com.calvivan.xopoz.model.MainUser
import com.calvivan.xopoz.model.PagedResult
import com.calvivan.xopoz.model.PoiMoveRequest
import com.calvivan.xopoz.model.PoiRoot
import com.calvivan.xopoz.model.TicketSummary
import app.gpx.AppLogger
import app.storage.DeviceInfo
import app.location.DeviceStore
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.request.accept
import io.ktor.client.request.bearerAuth
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json

class XopozApiClient(
    private val deviceInfo: DeviceInfo,
    private val baseUrl: String,
) : XopozApi {
    /**
     * Shared with ContentNegotiation below, so these flags shape every request body sent and every
     * response decoded by this client.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        isLenient = true
        encodeDefaults = true // This should include default values
        coerceInputValues = true // This converts invalid values to defaults instead of error
        explicitNulls = false // This omits null values in serialization
        allowSpecialFloatingPointValues = true // This allows NaN, Infinity if needed
        allowStructuredMapKeys = true // This allows non-primitive map keys
        allowTrailingComma = true // This allows trailing commas in JSON
        useAlternativeNames = false // This prevents alternative field names
    }

    // ktor client with JSON content negotiation
    private val httpClient = HttpClient {
        install(ContentNegotiation) {
            json(json)
        }

        defaultRequest {
            accept(ContentType.Application.Json)
        }
    }

    // Pushing stats back to server
    override suspend fun pushStatsToBackend(stats: DeviceStats): Boolean {
        return try {
            val token = MainUser.authToken
            // The cast throws if deviceInfo is not a DeviceStore; the catch below logs that and
            // rethrows it.
            val devSecId = (deviceInfo as DeviceStore).getDeviceSecId()

            AppLogger.d("pushDeviceStats: deviceSecId=$devSecId day=${stats.dayUtc}")

            val response: HttpResponse = httpClient.post("$baseUrl/v1/devices/stats") {
                contentType(ContentType.Application.Json)
                // Without a token the request is still sent, just with no Authorization header.
                if (token != null) {
                    bearerAuth(token)
                }

                // add device id
                if (devSecId != null) {
                    header("Xopoz-Device-SecId", devSecId)
                }

                setBody(stats)

            }
            // Only 204 counts as success. Any other status returns false rather than throwing,
            // while transport and decode errors are rethrown.
            response.status.value == 204
        } catch (e: Exception) {
            AppLogger.e("PushDeviceStats error: ${e.message}")
            throw e
        }
    }


    // Fetches the user's support tickets
    override suspend fun listUserTickets(
        page: Int,
        pageSize: Int,
        sortBy: String?,
        sortDir: String
    ): PagedResult<TicketSummary> {
        return try {
            val token = MainUser.authToken // use token from MainUser

            AppLogger.d("getUserTickets: page=$page, pageSize=$pageSize")

            val response = httpClient.get("$baseUrl/v1/support/customer/tickets") {
                token?.let { bearerAuth(it) }

                parameter("page", page)
                parameter("pageSize", pageSize)
                // ktor drops a parameter whose value is null, so a null sortBy leaves it out of
                // the query.
                parameter("sortBy", sortBy)
                parameter("sortDirection", sortDir)
            }

            // Only 200 is accepted. Any other status, including other 2xx codes, throws after the
            // raw body is logged.
            if (response.status == HttpStatusCode.OK) {
                // This local shadows the page argument inside this branch.
                val page: PagedResult<TicketSummary> = response.body()
                AppLogger.d("getUserTickets success: ${page.items.size} tickets")
                page
            } else {
                val body = response.bodyAsText()
                AppLogger.e("getUserTickets failed: ${response.status}, body: [$body]")
                throw Exception("getUserTickets failed: ${response.status}")
            }
        } catch (e: Exception) {
            // Failures are logged twice, once with status and body and once here, then rethrown so
            // callers always see them.
            AppLogger.e("getUserTickets error: ${e.message}")
            throw e
        }
    }

    /** POST /v1/auth/refresh - Refresh access token using refresh token */
    override suspend fun refreshToken(token: String): AuthData {
        try {
            val url = "$baseUrl/v1/auth/refresh"

            val response: HttpResponse = httpClient.post(url) {
                contentType(ContentType.Application.Json)
                // the body must be a JSON string, so the token is sent in quotes
                setBody(""""$token"""")
            }

            // The status is not checked first. A reply that does not decode as AuthData throws
            // here and is rethrown by the catch.
            val authData = response.body<AuthData>()

            // checks signature, issuer and audience of the returned access token
            val log = io.ktor.utils.io.q_2.I(deviceInfo, authData.access_token)

            // A null result rejects the whole refresh. The decoded AuthData is dropped and never
            // returned.
            if (log == null) {
                AppLogger.e("JWT validation FAILED - Invalid signature, issuer, or audience from backend")
                throw Exception("Backend returned invalid JWT token - signature/issuer/audience verification failed")
            }

            AppLogger.i("JWT validation passed: issuer=${log["iss"]}, audience=${log["aud"]}")

            return authData
        } catch (e: Exception) {
            AppLogger.e("RefreshToken error: ${e.message}")
            throw e
        }
    }

    /** GET /v1/pois/root - Get POI root */
    override suspend fun getPoiRoot(): PoiRoot {
        try {
            val token = MainUser.authToken

            AppLogger.d("getPoiRoot")

            val response = httpClient.get("$baseUrl/v1/pois/root") {
                token?.let { bearerAuth(it) }
            }

            if (response.status == HttpStatusCode.OK) {
                val root = response.body<PoiRoot>()
                AppLogger.d("getPoiRoot success: ${root.groups.size} groups")
                return root
            } else {
                // Read raw body for diagnostics
                val body = response.bodyAsText()
                AppLogger.e("getPoiRoot failed: ${response.status}, body: [$body]")
                throw Exception("getPoiRoot failed: ${response.status}")
            }
        } catch (e: Exception) {
            AppLogger.e("getPoiRoot error: ${e.message}")
            throw e
        }
    }

    /** POST /v1/pois/move - Move POI to another group */
    override suspend fun movePoi(poiSecId: String, toGroupSecId: String): Boolean {
        try {
            val token = MainUser.authToken

            AppLogger.d("movePoi: poiSecId=$poiSecId toGroupSecId=$toGroupSecId")

            val response = httpClient.post("$baseUrl/v1/pois/move") {
                contentType(ContentType.Application.Json)
                token?.let { bearerAuth(it) }
                setBody(PoiMoveRequest(poiSecId, toGroupSecId))
            }

            // This never returns false: 200 yields true and every other outcome throws.
            if (response.status == HttpStatusCode.OK) {
                AppLogger.d("movePoi success: poiSecId=$poiSecId toGroupSecId=$toGroupSecId")
                return true
            } else {
                val body = response.bodyAsText()
                AppLogger.e("movePoi failed: status=${response.status} poiSecId=$poiSecId toGroupSecId=$toGroupSecId body=[$body]")
                throw Exception("movePoi failed: status=${response.status} poiSecId=$poiSecId toGroupSecId=$toGroupSecId")
            }
        } catch (e: Exception) {
            AppLogger.e("movePoi error: poiSecId=$poiSecId toGroupSecId=$toGroupSecId - ${e.message}")
            throw e
        }
    }

}
