package app.remote

import app.location.DeviceStore
import app.location.SecureKeyStore
import com.calvivan.xopoz.model.DateTime
import com.calvivan.xopoz.model.DeviceDetails
import com.calvivan.xopoz.model.MainUser
import com.calvivan.xopoz.model.PoiGroup
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.bearerAuth
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.modules.SerializersModule
import kotlinx.serialization.modules.contextual
import kotlin.time.ExperimentalTime
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid

@OptIn(ExperimentalUuidApi::class, ExperimentalTime::class)
class XopozApiClient(
    private val _envData: DeviceStore,
    private val baseUrl: String
) : ApiService {

    /**
     * Unknown server fields are skipped rather than failing decoding. Uuid values marked
     * contextual use UuidSerializer.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        serializersModule = SerializersModule {
            contextual(Uuid::class, UuidSerializer)
        }
    }

    private val httpClient: HttpClient = HttpClient {
        install(ContentNegotiation) {
            json(json)
        }
    }

    override suspend fun getAuthStatus(): List<DeviceDetails> {
        return try {
            // With no token the request still goes out, just without an Authorization header.
            val authToken = MainUser.authToken

            val response: HttpResponse = httpClient.get("$baseUrl/v1/devices") {
                if (authToken != null) {
                    bearerAuth(authToken)
                }
            }
            // The status is not checked. A body that is not a device list makes body() throw, and
            // that error is logged and rethrown.
            response.body<List<DeviceDetails>>()
        } catch (e: Exception) {
            AppLogger.logger.error("GetMyDevices error: ${e.message}")
            throw e
        }
    }

    override suspend fun registerDevice(device: DeviceDetails?): DeviceDetails {
        return try {
            val authToken = MainUser.authToken

            val response: HttpResponse = httpClient.put("$baseUrl/v1/devices") {
                contentType(ContentType.Application.Json)

                if (authToken != null) {
                    bearerAuth(authToken)
                }

                setBody(device)
            }

            // Any 2xx status is accepted here, while the other calls want exactly 200.
            if (response.status.isSuccess()) {
                response.body<DeviceDetails>()
            } else {
                val errorBody = response.bodyAsText()
                AppLogger.logger.error("[WebApi] << ERROR ${response.status.value}  | body: [$errorBody]")
                throw Exception("UpdateDevice failed: status=${response.status.value}, body=[$errorBody]")
            }
        } catch (e: Exception) {
            AppLogger.logger.error("UpdateDevice error: ${e.message}")
            throw e
        }
    }

    override suspend fun createPoiGroup(poiGroup: PoiGroup): Boolean {
        return try {
            val authToken = MainUser.authToken

            AppLogger.logger.info("createPoiGroup: groupSecId=${poiGroup.secId}, name=${poiGroup.name}")

            val response: HttpResponse = httpClient.post("$baseUrl/v1/pois/groups") {
                contentType(ContentType.Application.Json)

                if (authToken != null) {
                    bearerAuth(authToken)
                }

                setBody(poiGroup)
            }

            // Only 200 counts as success, so a 201 or 204 returns false. A non-success status
            // returns false instead of throwing; only transport or decoding errors propagate.
            val success = response.status == HttpStatusCode.OK

            if (success) {
                AppLogger.logger.info("createPoiGroup success: ${poiGroup.secId}")
            } else {
                val errorBody = response.bodyAsText()
                AppLogger.logger.error("createPoiGroup failed: ${response.status}, body: [$errorBody]")
            }

            success
        } catch (e: Exception) {
            AppLogger.logger.error("createPoiGroup error: ${e.message}")
            throw e
        }
    }

    override suspend fun joinTeam(groupSecId: String, challengeMessage: String): Boolean {
        try {
            val authToken = MainUser.authToken
            // _envData must also be a SecureKeyStore, or this cast throws and the join fails.
            val activeMac = (_envData as SecureKeyStore).getActiveDevSecId()

            AppLogger.logger.info(
                "JoinTeam: teamId=${groupSecId}, challenge=${challengeMessage}, deviceSecId=${activeMac}"
            )
            val response: HttpResponse = httpClient.post("$baseUrl/v1/teams/${groupSecId}/join") {
                contentType(ContentType.Application.Json)
                if (authToken != null) {
                    bearerAuth(authToken)
                }
                // With no active device SecId, the header is omitted.
                if (activeMac != null) {
                    header("Xopoz-Device-SecId", activeMac)
                }
                // Send the challenge message as a JSON string
                setBody("\"$challengeMessage\"")
            }

            if (response.status == HttpStatusCode.OK) {
                AppLogger.logger.info("JoinTeam successful: teamId=${groupSecId}")
                return true
            } else {
                val errorBody = response.bodyAsText()
                AppLogger.logger.error(
                    "JoinTeam failed: status=${response.status}, body=[$errorBody]"
                )
                // The thrown message comes from the body's "error" field. It falls back to the
                // status when the body is not a JSON object or lacks that field.
                val message = try {
                    json.parseToJsonElement(errorBody).jsonObject["error"]?.jsonPrimitive?.content
                        ?: "Join team failed: ${response.status}"
                } catch (_: Exception) {
                    "Join team failed: ${response.status}"
                }
                throw Exception(message)
            }

        } catch (e: Exception) {
            // A non-200 reply is logged twice: once above and again here with the thrown
            // exception.
            AppLogger.logger.exception("JoinTeam error: teamId=$groupSecId", throwable = e)
            throw e
        }
    }

    override suspend fun hasRootUpdateSince(since: DateTime): Boolean {
        return try {
            val authToken = MainUser.authToken

            AppLogger.logger.info("hasRootUpdateSince: since=${since.toIsoDateTime()}")

            val response: HttpResponse =
                httpClient.get("$baseUrl/v1/pois/root/updates?since=${since.toIsoDateTime()}") {
                    if (authToken != null) bearerAuth(authToken)
                }

            if (response.status == HttpStatusCode.OK) {
                val body = response.bodyAsText()
                // This uses the default Json, not the configured one. The body must be a bare JSON
                // boolean such as true; anything else throws and is rethrown.
                val jsonElement = Json.parseToJsonElement(body)

                val hasUpdate = jsonElement.jsonPrimitive.boolean

                AppLogger.logger.info("hasRootUpdateSince: $hasUpdate")
                hasUpdate
            } else {
                val errorBody = response.bodyAsText()
                AppLogger.logger.error(
                    "hasRootUpdateSince failed: ${response.status}, body: [$errorBody]"
                )
                // A failed check returns false, which callers cannot tell apart from "no update".
                false
            }

        } catch (e: Exception) {
            AppLogger.logger.error("hasRootUpdateSince error: ${e.message}")
            throw e
        }
    }

}
