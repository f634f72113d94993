/*
 * Turns each ApiService operation into one HTTP request against baseUrl, sent through the shared
 * httpClient and decoded with the json configuration held by the same instance. Each method reads
 * MainUser.INSTANCE.authToken at call time and, where the endpoint needs it, the active device sec
 * id from deviceIdSource, then attaches them as a bearer token and a header before sending.
 * Because httpClient has expectSuccess turned off, error statuses come back as ordinary responses,
 * and each method decides its own outcome: some throw on a wrong status, some return false, some
 * decode the body without checking. Login and token refresh pass the returned access token through
 * JWTValidator.decodeJWT before returning it. The two push methods are not suspending: one blocks
 * its caller with runBlocking, the other launches a detached coroutine and returns at once.
 */
package app.remote

import app.location.DeviceStore
import app.location.SecureKeyStore
import app.logging.AppLogger
import app.nav.menu.DeviceIdGenerator
import com.calvivan.xopoz.BuildConfig
import com.calvivan.xopoz.model.AddCommentRequest
import com.calvivan.xopoz.model.AuthData
import com.calvivan.xopoz.model.Credentials
import com.calvivan.xopoz.model.DateTime
import com.calvivan.xopoz.model.DeviceDetails
import com.calvivan.xopoz.model.DeviceStats
import com.calvivan.xopoz.model.License
import com.calvivan.xopoz.model.MainUser
import com.calvivan.xopoz.model.MsgSec
import com.calvivan.xopoz.model.PagedResult
import com.calvivan.xopoz.model.PasswordResetConfirmRequest
import com.calvivan.xopoz.model.Poi
import com.calvivan.xopoz.model.PoiGroup
import com.calvivan.xopoz.model.PoiMoveRequest
import com.calvivan.xopoz.model.PoiRoot
import com.calvivan.xopoz.model.Pong
import com.calvivan.xopoz.model.PozSec
import com.calvivan.xopoz.model.SupportTicket
import com.calvivan.xopoz.model.TeamDeviceSec
import com.calvivan.xopoz.model.TeamInfo
import com.calvivan.xopoz.model.TicketAttachmentDto
import com.calvivan.xopoz.model.TicketDetails
import com.calvivan.xopoz.model.TicketSummary
import com.calvivan.xopoz.model.UserDetails
import com.calvivan.xopoz.model.UserProfile
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logger
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.accept
import io.ktor.client.request.bearerAuth
import io.ktor.client.request.delete
import io.ktor.client.request.forms.MultiPartFormDataContent
import io.ktor.client.request.forms.formData
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.HttpStatement
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.Headers
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.content.NullBody
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import io.ktor.util.reflect.TypeInfo
import io.ktor.utils.io.InternalAPI
import java.util.Base64
import java.util.concurrent.TimeUnit
import kotlin.reflect.typeOf
import kotlin.time.ExperimentalTime
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.modules.SerializersModule
import kotlinx.serialization.modules.contextual
import okhttp3.OkHttpClient

/**
 * The HTTP backend: one ktor call per server operation, over the OkHttp engine (HttpClientConfigLambda sets its
 * timeouts and AuthInterceptor). Every call logs its failure and rethrows it, so callers always see the exception.
 * Each call reads the current token from MainUser, so a token change applies to the next request.
 */
@OptIn(ExperimentalUuidApi::class, ExperimentalTime::class, InternalAPI::class)
class XopozApiClient(
    @JvmField val deviceIdSource: DeviceStore,
    @JvmField val baseUrl: String = "https://api.example",
) : ApiService {

    /**
     * Shared with ContentNegotiation, so these flags shape every request body sent and every
     * response decoded by this client. Unknown server fields are skipped rather than failing decoding.
     */
    @JvmField
    val json = Json {
        // Because unknown keys are ignored, a server that adds fields needs no client change, but
        // a renamed field is silently dropped and the property falls back to its default or fails
        // only if it has none.
        ignoreUnknownKeys = true
        // Lenient mode also accepts unquoted keys and string values, so loosely formed server JSON
        // still decodes instead of throwing.
        isLenient = true
        encodeDefaults = true // This should include default values
        // For example, a null sent for a non-null property that has a default, or an enum name the
        // client does not know, yields that property's default rather than a decoding exception.
        coerceInputValues = true // This converts invalid values to defaults instead of error
        // On decoding, this also lets a missing nullable property without a default read as null
        // instead of failing.
        explicitNulls = false // This omits null values in serialization
        allowSpecialFloatingPointValues = true // This allows NaN, Infinity if needed
        allowStructuredMapKeys = true // This allows non-primitive map keys
        allowTrailingComma = true // This allows trailing commas in JSON
        useAlternativeNames = false // This prevents alternative field names
        // Only properties annotated @Contextual of type Uuid use UuidSerializer; a Uuid property
        // without that annotation is not routed through this module.
        serializersModule = SerializersModule {
            contextual(Uuid::class, UuidSerializer)
        }
    }

    /** The plain OkHttp client AuthInterceptor uses for its synchronous token refresh. */
    @JvmField
    val dispatcher: Lazy<Any?> = lazy {
        // The 12 seconds apply separately to connecting, reading and writing, so one slow call can
        // take longer than 12 seconds in total before any of them fires.
        val timeout = 12L
        // The client is built on first access to dispatcher.value, not when XopozApiClient is
        // constructed; its declared type is Any?, so readers must cast it to OkHttpClient.
        OkHttpClient.Builder()
            .connectTimeout(timeout, TimeUnit.SECONDS)
            .readTimeout(timeout, TimeUnit.SECONDS)
            .writeTimeout(timeout, TimeUnit.SECONDS)
            .addInterceptor(ClientVersionInterceptor(this))
            .build()
    }

    /**
     * Used only by pushPozesToTeam, whose fire-and-forget coroutine runs on this pool instead of
     * on the caller's thread.
     */
    private val backgroundDispatcher = Dispatchers.Default

    @JvmField
    val httpClient: HttpClient = HttpClient(OkHttp) {
        // ContentNegotiation with json, the OkHttp timeouts and AuthInterceptor
        HttpClientConfigLambda(this@XopozApiClient, 0).invoke(this)
        // With this off, ktor does not throw on 4xx or 5xx responses; every method relies on
        // reading response.status itself, and without this line the error-body parsing below would
        // never run because the call would throw first.
        expectSuccess = false
        // Use Ktor Logging plugin only for debug builds
        if (BuildConfig.DEBUG) {
            // The Logging plugin is installed in debug builds only, so release builds produce no
            // HTTP traffic logs at all.
            install(Logging) {
                // BODY level logs request and response bodies in full, not just the method, URL
                // and headers.
                level = LogLevel.BODY
                logger = object : Logger {
                    override fun log(message: String) {
                        // Every ktor log line goes to AppLogger at info level, whatever its
                        // content.
                        AppLogger.logger.info(message)
                    }
                }
                // Keep the auth token out of the logs
                sanitizeHeader { name -> name == HttpHeaders.Authorization }
            }
        }
        // Every request sends Accept: application/json unless a call overrides it.
        defaultRequest {
            accept(ContentType.Application.Json)
        }
    }

    /**
     * Takes any response to body() without checking its status: a non-success reply decodes only
     * if its JSON happens to form a device list, otherwise the decoding exception is logged and
     * rethrown.
     */
    override suspend fun getDevices(): List<DeviceDetails> {
        return try {
            val authToken = MainUser.INSTANCE.authToken

            val response: HttpResponse = httpClient.get("$baseUrl/v1/devices") {
                // A null token means the request goes out without an Authorization header; the
                // server decides the result.
                if (authToken != null) {
                    bearerAuth(authToken)
                }
            }
            response.body<List<DeviceDetails>>()
        } catch (e: Exception) {
            AppLogger.logger.error("GetMyDevices error: ${e.message}")
            throw e
        }
    }

    /**
     * The device parameter is nullable and is passed to setBody unchanged.
     */
    override suspend fun updateDevice(device: DeviceDetails?): DeviceDetails {
        return try {
            val authToken = MainUser.INSTANCE.authToken

            val response: HttpResponse = httpClient.put("$baseUrl/v1/devices") {
                contentType(ContentType.Application.Json)

                if (authToken != null) {
                    bearerAuth(authToken)
                }

                setBody(device)
            }

            // Any 2xx status counts as success here, unlike the many methods below that accept
            // exactly 200.
            if (response.status.isSuccess()) {
                response.body<DeviceDetails>()
            } else {
                val errorBody = response.bodyAsText()
                AppLogger.logger.error("[WebApi] << ERROR ${response.status.value}  | body: [$errorBody]")
                // The thrown message carries both status and raw body, for example "UpdateDevice
                // failed: status=400, body=[...]"; the catch below then logs it a second time
                // before rethrowing.
                throw Exception("UpdateDevice failed: status=${response.status.value}, body=[$errorBody]")
            }
        } catch (e: Exception) {
            AppLogger.logger.error("UpdateDevice error: ${e.message}")
            throw e
        }
    }

    /**
     * Only exactly 200 counts as success: a 201 or 204 from the server makes this return false,
     * and only transport or decoding failures throw.
     */
    override suspend fun createPoiGroup(poiGroup: PoiGroup): Boolean {
        return try {
            val authToken = MainUser.INSTANCE.authToken

            // Logs the group's secId and name before the request is sent, so a failing call still
            // leaves a trace of what was attempted.
            AppLogger.logger.info("createPoiGroup: groupSecId=${poiGroup.secId}, name=${poiGroup.name}")

            val response: HttpResponse = httpClient.post("$baseUrl/v1/pois/groups") {
                contentType(ContentType.Application.Json)

                if (authToken != null) {
                    bearerAuth(authToken)
                }

                setBody(poiGroup)
            }

            // The status is compared with HttpStatusCode.OK, so any other 2xx code gives false.
            val success = response.status == HttpStatusCode.OK

            if (success) {
                AppLogger.logger.info("createPoiGroup success: ${poiGroup.secId}")
            } else {
                // The error body is read only for logging; the caller gets only false.
                val errorBody = response.bodyAsText()
                AppLogger.logger.error("createPoiGroup failed: ${response.status}, body: [$errorBody]")
            }

            success
        } catch (e: Exception) {
            AppLogger.logger.error("createPoiGroup error: ${e.message}")
            throw e
        }
    }

    /**
     * Succeeds only on exactly 200; every other status becomes an exception whose message comes
     * from the server's "error" field when present.
     */
    override suspend fun joinTeam(groupSecId: String, challengeMessage: String): Boolean {
        try {
            val authToken = MainUser.INSTANCE.authToken
            // deviceIdSource must also be a SecureKeyStore, or this cast throws and the join fails.
            val activeMac = (deviceIdSource as SecureKeyStore).getActiveDevSecId()

            AppLogger.logger.info(
                "JoinTeam: teamId=${groupSecId}, challenge=${challengeMessage}, deviceSecId=${activeMac}"
            )
            // The team id is placed into the path as given, so it must not contain characters that
            // change the URL's meaning, such as a slash.
            val response: HttpResponse = httpClient.post("$baseUrl/v1/teams/${groupSecId}/join") {
                contentType(ContentType.Application.Json)
                if (authToken != null) {
                    bearerAuth(authToken)
                }
                // When no active device sec id exists the header is left out entirely rather than
                // sent empty.
                if (activeMac != null) {
                    header("Xopoz-Device-SecId", activeMac)
                }
                // Send the challenge message as a JSON string
                setBody("\"$challengeMessage\"")
            }

            // The success branch returns true directly from inside the try; there is no path that
            // returns false.
            if (response.status == HttpStatusCode.OK) {
                AppLogger.logger.info("JoinTeam successful: teamId=${groupSecId}")
                return true
            } else {
                val errorBody = response.bodyAsText()
                AppLogger.logger.error(
                    "JoinTeam failed: status=${response.status}, body=[$errorBody]"
                )
                // For a body {"error":"Team full"} the exception message becomes "Team full"; for
                // a non-JSON body, or JSON without an "error" key, it becomes "Join team failed: "
                // followed by the status, unlike parseErrorMessage, which would return the raw
                // text.
                val message = try {
                    json.parseToJsonElement(errorBody).jsonObject["error"]?.jsonPrimitive?.content
                        ?: "Join team failed: ${response.status}"
                } catch (_: Exception) {
                    "Join team failed: ${response.status}"
                }
                // This exception is caught by the outer catch, which logs it with its stack trace
                // and rethrows it unchanged.
                throw Exception(message)
            }

        } catch (e: Exception) {
            // Unlike most methods here, this logs the full throwable rather than only its message.
            AppLogger.logger.exception("JoinTeam error: teamId=$groupSecId", throwable = e)
            throw e
        }
    }

    /**
     * Returns true or false only from a 200 response whose body is a bare JSON boolean; any other
     * status returns false, so "no update" and "server error" look the same to the caller.
     */
    override suspend fun hasRootUpdateSince(since: DateTime): Boolean {
        return try {
            val authToken = MainUser.INSTANCE.authToken

            AppLogger.logger.info("hasRootUpdateSince: since=${since.toIsoDateTime()}")

            // The ISO timestamp from toIsoDateTime goes into the query string as written; it is
            // not added through parameter().
            val response: HttpResponse =
                httpClient.get("$baseUrl/v1/pois/root/updates?since=${since.toIsoDateTime()}") {
                    if (authToken != null) bearerAuth(authToken)
                }

            if (response.status == HttpStatusCode.OK) {
                val body = response.bodyAsText()
                // This parses with the library's default Json instance, not the configured json
                // field, so the lenient flags above do not apply to this body.
                val jsonElement = Json.parseToJsonElement(body)

                // jsonPrimitive throws if the body is an object or array, and boolean throws if
                // the primitive is not true or false; for example a body of true yields true,
                // while {"changed":true} throws and is rethrown.
                val hasUpdate = jsonElement.jsonPrimitive.boolean

                AppLogger.logger.info("hasRootUpdateSince: $hasUpdate")
                hasUpdate
            } else {
                val errorBody = response.bodyAsText()
                AppLogger.logger.error(
                    "hasRootUpdateSince failed: ${response.status}, body: [$errorBody]"
                )
                // Non-200 statuses are logged and reported as false instead of raising.
                false
            }

        } catch (e: Exception) {
            AppLogger.logger.error("hasRootUpdateSince error: ${e.message}")
            throw e
        }
    }


    /**
     * Requires exactly 200; any other status throws after logging the raw body.
     */
    override suspend fun getMessages(): List<MsgSec> {
        return try {
            val token = MainUser.INSTANCE.authToken
            // Like joinTeam, this casts deviceIdSource to SecureKeyStore, so a DeviceStore that is
            // not one throws a ClassCastException, which the catch logs and rethrows.
            val actualDeviceSecId = (deviceIdSource as SecureKeyStore).getActiveDevSecId()
            val url = "$baseUrl/v1/messages"
            AppLogger.logger.info("getMessages: url=$url, deviceSecId=$actualDeviceSecId")
            // The message list is scoped by the device sec id header as well as the bearer token.
            val response = httpClient.get(url) {
                token?.let { bearerAuth(it) }
                actualDeviceSecId?.let { header("Xopoz-Device-SecId", it) }
            }
            if (response.status == HttpStatusCode.OK) {
                // An empty JSON array decodes to an empty list and is logged as "0 messages".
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
            throw e
        }
    }

    /**
     * The try is an expression of type Unit, so the method either completes normally or throws;
     * there is no boolean result.
     */
    override suspend fun deleteTicket(ticketSecId: String) {
        return try {
            val token = MainUser.INSTANCE.authToken
            AppLogger.logger.info("deleteTicket: ticketSecId=$ticketSecId")
            val response = httpClient.delete("$baseUrl/v1/support/customer/tickets/$ticketSecId") {
                token?.let { bearerAuth(it) }
            }
            // Any status other than 200, including 204, is treated as a failure.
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

    /**
     * Sends the new password as a JSON string literal in plain form, not Base64-encoded as
     * authenticate and register do.
     */
    override suspend fun changePassword(newPassword: String) {
        try {
            val token = MainUser.INSTANCE.authToken
            val response = httpClient.post("$baseUrl/v1/auth/password/change") {
                contentType(ContentType.Application.Json)
                // This call uses knockHeaderValue() for the knock header, while login, register
                // and reset use generate() and registerDevice uses getCurrentId().
                header("Xopoz-Knok", DeviceIdGenerator.knockHeaderValue())
                token?.let { bearerAuth(it) }
                setBody("\"$newPassword\"")
            }
            if (response.status != HttpStatusCode.OK) {
                val body = response.bodyAsText()
                // parseErrorMessage returns the raw body when it has no "error" field, so the
                // message may be the whole body; the status text is used only when the body is
                // blank.
                val errorMessage = parseErrorMessage(body) ?: "${response.status}"
                AppLogger.logger.error("ChangePassword failed: $errorMessage")
                throw Exception("ChangePassword failed: $errorMessage")
            }
        } catch (e: Exception) {
            AppLogger.logger.error("ChangePassword error: ${e.message}")
            throw e
        }
    }

    /**
     * Returns true only on 200; other statuses return false without logging the body.
     */
    override suspend fun deleteHistoryOfDevice(): Boolean {
        return try {
            val token = MainUser.INSTANCE.authToken
            val actualDeviceSecId = (deviceIdSource as SecureKeyStore).getActiveDevSecId()
            AppLogger.logger.info("deleteHistoryOfDevice: deviceSecId=$actualDeviceSecId")
            // The history to delete is chosen by the device sec id header, not by anything in the
            // URL.
            val response = httpClient.delete("$baseUrl/v1/positions/history") {
                token?.let { bearerAuth(it) }
                actualDeviceSecId?.let { header("Xopoz-Device-SecId", it) }
            }
            response.status == HttpStatusCode.OK
        } catch (e: Exception) {
            AppLogger.logger.error("DeletePositionHistory error: ${e.message}")
            throw e
        }
    }

    /**
     * Sends no bearer token; the verification token travels in the body as a JSON string literal.
     */
    override suspend fun verifyEmailWithPassword(token: String): AuthData {
        return try {
            val response = httpClient.post("$baseUrl/v1/auth/verify") {

                contentType(ContentType.Application.Json)
                setBody("\"$token\"")
            }

            if (response.status == HttpStatusCode.OK) {
                // On success the decoded AuthData is returned; storing its tokens is up to the
                // caller.
                val authData = response.body<AuthData>()
                AppLogger.logger.debug("Email verification successful, user logged in: ${authData.user.displayName}")
                authData
            } else {
                val errorText = response.bodyAsText()
                // pb is either the parsed message string or the HttpStatusCode itself; both render
                // through toString in the log and in the exception text.
                val pb = parseErrorMessage(errorText)?:response.status
                AppLogger.logger.error("Verification failed: $pb")
                throw Exception("Verification failed: $pb")
            }
        } catch (e: Exception) {
            AppLogger.logger.error("Verification error: ${e.message}")
            throw e
        }
    }

    /**
     * Succeeds only when the server returns 200 and the returned access token passes decodeJWT;
     * either failure becomes an exception.
     */
    override suspend fun authenticate(c: Credentials): AuthData {
        try {
            // The password is sent as Base64 of its UTF-8 bytes, for example "abc" becomes "YWJj";
            // the login name is sent unchanged.
            val encodedBytes = Base64.getEncoder().encodeToString(c.password.toByteArray(Charsets.UTF_8))
            val encodedC = Credentials(c.login, encodedBytes)
            val response = httpClient.post("$baseUrl/v1/auth/login") {
                contentType(ContentType.Application.Json)
                // The knock header value here comes from DeviceIdGenerator.generate().
                header("Xopoz-Knok", DeviceIdGenerator.generate())
                setBody(encodedC)
            }

            when (response.status) {
                HttpStatusCode.OK -> {
                    // AuthData is decoded before the JWT check, so a malformed body fails here
                    // with a decoding exception.
                    val authResponse = response.body<AuthData>()

                    AppLogger.info("Login successful for user: ${authResponse.user.login}")

                    // decodeJWT is given deviceIdSource and the access token; a null result is
                    // treated as a failed check and the login is rejected even though the server
                    // answered 200.
                    val jwtClaims = JWTValidator.decodeJWT(deviceIdSource, authResponse.access_token)
                    if (jwtClaims != null) {
                        // The issuer and audience claims are only logged; no further decision uses
                        // them in this method.
                        val issuer = jwtClaims["iss"]
                        val audience = jwtClaims["aud"]
                        AppLogger.debug("JWT validation passed: issuer=$issuer, audience=$audience")
                    } else {
                        val message = "JWT validation FAILED - Invalid signature, issuer, or audience from backend"
                        AppLogger.error(message)
                        // This exception is logged once here and once more by the catch below
                        // before reaching the caller.
                        throw Exception("Backend returned invalid JWT token - signature/issuer/audience verification failed")
                    }

                    return authResponse
                }
                else -> {
                    val errorBody = response.bodyAsText()
                    // When the error body is blank the status text, such as "401 Unauthorized",
                    // becomes the message.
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

    /**
     * Returns normally only on 200; every other status throws with the server's message when one
     * can be parsed.
     */
    override suspend fun resetPassword(email: String) {
        try {
            // The e-mail body is built with JsonPrimitive, which escapes it: an address containing
            // a quote is sent with that quote escaped, so the body stays a single JSON string.
            val response = httpClient.post("$baseUrl/v1/auth/password/reset/request") {
                contentType(ContentType.Application.Json)
                // No bearer token is sent; the request is identified only by the knock header and
                // the e-mail.
                header("Xopoz-Knok", DeviceIdGenerator.generate())
                // The body is the e-mail as a raw JSON string literal
                setBody(JsonPrimitive(email).toString())
            }

            if (response.status != HttpStatusCode.OK) {
                val errorBody = response.bodyAsText()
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

    /**
     * Sends a POST with a JSON content type but no body; the ticket is identified only by the
     * path.
     */
    override suspend fun closeTicket(ticketSecId: String) {
        try {
            val bearerToken = MainUser.INSTANCE.authToken

            AppLogger.info("closeTicket: ticketSecId=$ticketSecId")

            val response = httpClient.post("$baseUrl/v1/support/customer/tickets/$ticketSecId/close") {
                if (bearerToken != null) {
                    bearerAuth(bearerToken)
                }
                contentType(ContentType.Application.Json)
            }

            // Exactly 200 is success; anything else throws after logging the body.
            if (response.status == HttpStatusCode.OK) {
                AppLogger.info("closeTicket success")
            } else {
                val bodyText = response.bodyAsText()
                AppLogger.error("closeTicket failed: ${response.status}, body: [$bodyText]")
                throw Exception("closeTicket failed: ${response.status}")
            }
        } catch (e: Exception) {
            AppLogger.error("closeTicket error: ${e.message}")
            throw e
        }
    }

    /**
     * Accepts any 2xx status and decodes the body as a list of teams; other statuses throw.
     */
    override suspend fun getTeams(): List<TeamInfo> {
        try {
            val bearerToken = MainUser.INSTANCE.authToken
            // Here the device sec id is read straight from DeviceStore with no cast, so this call
            // works with any DeviceStore implementation.
            val deviceSecId = deviceIdSource.getActiveDevSecId()

            val response = httpClient.get("$baseUrl/v1/teams") {
                if (bearerToken != null) {
                    bearerAuth(bearerToken)
                }
                deviceSecId?.let { header("Xopoz-Device-SecId", it) }
            }

            when {
                response.status.isSuccess() -> {
                    return response.body<List<TeamInfo>>()
                }
                else -> {
                    val bodyText = response.bodyAsText()
                    AppLogger.error("GetTeams failed: ${response.status}, body: [$bodyText]")
                    throw Exception("GetTeams failed: ${response.status}")
                }
            }
        } catch (e: Exception) {
            AppLogger.error("GetTeams error: ${e.message}")
            throw e
        }
    }

    /**
     * Replaces the whole POI root with a PUT; exactly 200 gives true, any other status false.
     */
    override suspend fun updatePoiRoot(poiRoot: PoiRoot): Boolean {
        try {
            val bearerToken = MainUser.INSTANCE.authToken

            // Logs the group count only, not group contents.
            AppLogger.info("updatePoiRoot: ${poiRoot.groups.size} groups")

            val response = httpClient.put("$baseUrl/v1/pois/root") {
                contentType(ContentType.Application.Json)
                if (bearerToken != null) {
                    bearerAuth(bearerToken)
                }
                setBody(poiRoot)
            }

            if (response.status == HttpStatusCode.OK) {
                AppLogger.info("updatePoiRoot success")
                return true
            } else {
                val bodyText = response.bodyAsText()
                AppLogger.error("updatePoiRoot failed: ${response.status}, body: [$bodyText]")
                return false
            }
        } catch (e: Exception) {
            AppLogger.error("updatePoiRoot error: ${e.message}")
            throw e
        }
    }

    /**
     * Expression-bodied try: the value is true only on 200, other statuses give false without
     * logging, and exceptions are logged at warn level and rethrown.
     */
    override suspend fun leaveTeam(teamId: String): Boolean = try {
        val auth = MainUser.INSTANCE.authToken
        val deviceSecId = deviceIdSource.getActiveDevSecId()
        val response = httpClient.delete("$baseUrl/v1/teams/$teamId/leave") {
            auth?.let { token -> bearerAuth(token) }
            deviceSecId?.let { id -> header("Xopoz-Device-SecId", id) }
        }
        response.status == HttpStatusCode.OK
    } catch (e: Exception) {
        AppLogger.logger.warn("LeaveTeam error: ${e.message}")
        throw e
    }

    /**
     * Same shape as leaveTeam but deletes the team itself; the device header is attached when an
     * active sec id exists.
     */
    override suspend fun deleteTeam(teamId: String): Boolean = try {
        val auth = MainUser.INSTANCE.authToken
        val deviceSecId = deviceIdSource.getActiveDevSecId()
        val response = httpClient.delete("$baseUrl/v1/teams/$teamId") {
            auth?.let { token -> bearerAuth(token) }
            deviceSecId?.let { id -> header("Xopoz-Device-SecId", id) }
        }
        response.status == HttpStatusCode.OK
    } catch (e: Exception) {
        AppLogger.logger.warn("DeleteTeam error: ${e.message}")
        throw e
    }

    /**
     * Returns the decoded License only on 200; any other status throws.
     */
    override suspend fun getLicense(): License = try {
        val auth = MainUser.INSTANCE.authToken
        AppLogger.logger.info("getLicense")
        val response = httpClient.get("$baseUrl/v1/license") {
            auth?.let { token -> bearerAuth(token) }
        }
        if (response.status == HttpStatusCode.OK) {
            val license = response.body<License>()
            // licenseType is logged for tracing; the License object is returned as decoded.
            AppLogger.logger.info("getLicense success: ${license.licenseType}")
            license
        } else {
            val body = response.bodyAsText()
            AppLogger.logger.warn("getLicense failed: ${response.status}, body: [$body]")
            throw Exception("getLicense failed: ${response.status}")
        }
    } catch (e: Exception) {
        AppLogger.logger.warn("getLicense error: ${e.message}")
        throw e
    }

    /**
     * Returns full ticket details on 200; other statuses throw.
     */
    override suspend fun getTicketById(ticketSecId: String): TicketDetails = try {
        val auth = MainUser.INSTANCE.authToken
        AppLogger.logger.info("getTicketById: ticketSecId=$ticketSecId")
        val response = httpClient.get("$baseUrl/v1/support/customer/tickets/$ticketSecId") {
            auth?.let { token -> bearerAuth(token) }
        }
        if (response.status == HttpStatusCode.OK) {
            val ticket = response.body<TicketDetails>()
            AppLogger.logger.info("getTicketById success: ${ticket.subject}")
            ticket
        } else {
            val body = response.bodyAsText()
            AppLogger.logger.warn("getTicketById failed: ${response.status}, body: [$body]")
            throw Exception("getTicketById failed: ${response.status}")
        }
    } catch (e: Exception) {
        AppLogger.logger.warn("getTicketById error: ${e.message}")
        throw e
    }

    /**
     * The target group is passed in the query string while the POI itself is the JSON body.
     */
    override suspend fun createPoi(groupSecId: String, poi: Poi): Boolean =
        try {
            val auth = MainUser.INSTANCE.authToken
            AppLogger.logger.info("createPoi: groupSecId=$groupSecId, poiSecId=${poi.secId}")
            // groupSecId is interpolated directly into the query, so it is sent as given.
            val response = httpClient.post("$baseUrl/v1/pois?groupSecId=$groupSecId") {
                contentType(ContentType.Application.Json)
                auth?.let { token -> bearerAuth(token) }
                setBody(poi)
            }
            if (response.status == HttpStatusCode.OK) {
                AppLogger.logger.info("createPoi success: ${poi.secId}")
                true
            } else {
                val body = response.bodyAsText()
                AppLogger.logger.warn("createPoi failed: ${response.status}, body: [$body]")
                false
            }
        } catch (e: Exception) {
            AppLogger.logger.warn("createPoi error: ${e.message}")
            throw e
        }

    /**
     * Returns true on 200 and false on any other status; the response body is read only for
     * logging.
     */
    override suspend fun deletePoi(poiId: String): Boolean = try {
        val auth = MainUser.INSTANCE.authToken
        AppLogger.logger.info("deletePoi: poiId=$poiId")
        val response = httpClient.delete("$baseUrl/v1/pois/$poiId") {
            auth?.let { token -> bearerAuth(token) }
        }
        if (response.status == HttpStatusCode.OK) {
            AppLogger.logger.info("deletePoi success: $poiId")
            true
        } else {
            val body = response.bodyAsText()
            AppLogger.logger.warn("deletePoi failed: ${response.status}, body: [$body]")
            false
        }
    } catch (e: Exception) {
        AppLogger.logger.warn("deletePoi error: ${e.message}")
        throw e
    }

    /**
     * Not a suspend function: it captures the token and device sec id, launches the request in a
     * new coroutine on Dispatchers.Default and returns at once, so the caller cannot await the
     * result or see its failure.
     */
    override fun pushPozesToTeam(teamId: String, ticketIds: List<PozSec>) {
        try {
            // Token and device id are read before launch, so the request uses the values current
            // at call time even if they change before the coroutine runs.
            val auth = MainUser.INSTANCE.authToken
            val deviceSecId = deviceIdSource.getActiveDevSecId()
            AppLogger.logger.info("pushPozBulkToTeam: teamId=$teamId, count=${ticketIds.size}, deviceSecId=$deviceSecId")
            // Each call creates its own CoroutineScope that is not tied to any lifecycle, so the
            // request keeps running after the caller's scope ends.
            CoroutineScope(backgroundDispatcher).launch {
                try {
                    val response = httpClient.put("$baseUrl/v1/teams/$teamId/bulk") {
                        contentType(ContentType.Application.Json)
                        auth?.let { token -> bearerAuth(token) }
                        deviceSecId?.let { id -> header("Xopoz-Device-SecId", id) }
                        // The list passed as ticketIds is serialized as the JSON array body.
                        setBody(ticketIds)
                    }
                    // Any 2xx counts as success; failures are only logged.
                    if (response.status.isSuccess()) {
                        AppLogger.logger.info("pushPozBulkToTeam success for team $teamId, status=${response.status}")
                    } else {
                        val body = response.bodyAsText()
                        AppLogger.logger.warn("pushPozBulkToTeam failed for team $teamId: status=${response.status}, body=[$body]")
                    }
                } catch (e: Exception) {
                    // Errors inside the coroutine are logged with their stack trace and go no
                    // further.
                    AppLogger.logger.error("pushPozBulkToTeam error for team $teamId", throwable = e)
                }
            }
        } catch (e: Exception) {
            // This outer catch covers only reading the device id and launching; it logs and does
            // not rethrow.
            AppLogger.logger.error("pushPozBulkToTeam error for team $teamId", throwable = e)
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
        // A blank or whitespace-only body yields null, which lets callers fall back to the status
        // text.
        if (bodyText.isBlank()) return null
        return try {
            // jsonObject throws for arrays and primitives, so a body like [1,2] falls to the catch
            // and returns the raw text.
            val obj = json.parseToJsonElement(bodyText).jsonObject
            // An "error" holding JSON null yields the text "null"; an "error" holding an object
            // makes jsonPrimitive throw, so the raw body is returned.
            val errVal = obj["error"]?.jsonPrimitive?.content
            errVal ?: bodyText
        } catch (_: Exception) {
            bodyText
        }
    }

    // region ==================== User Account ====================
    override suspend fun registerDevice(device: DeviceDetails?): DeviceDetails {
        // Builds the request by hand with HttpRequestBuilder and runs it with HttpStatement, which
        // still passes through httpClient's plugins and default request settings.
        try {
            val authToken = MainUser.INSTANCE.authToken
            val url = "$baseUrl/v1/devices/register"
            val request = HttpRequestBuilder()
            request.url(url)
            request.contentType(ContentType.Application.Json)
            // The knock header value here is DeviceIdGenerator.getCurrentId(), not a freshly
            // generated one.
            request.header("Xopoz-Knok", DeviceIdGenerator.getCurrentId())
            if (authToken != null) {
                request.bearerAuth(authToken)
            }
            // Both branches set the body type to DeviceDetails so content negotiation can pick the
            // serializer; a null device is sent as NullBody.
            if (device == null) {
                request.body = NullBody
                val kType = typeOf<DeviceDetails>()
                request.bodyType = TypeInfo(DeviceDetails::class, kType)
            } else {
                request.body = device
                val kType = typeOf<DeviceDetails>()
                request.bodyType = TypeInfo(DeviceDetails::class, kType)
            }
            // The method must be set explicitly because a bare HttpRequestBuilder defaults to GET.
            request.method = HttpMethod.Post
            val response = HttpStatement(request, httpClient).execute()
            val responseKType = typeOf<DeviceDetails>()
            // No status check is made; the body is decoded as DeviceDetails whatever the status,
            // and a null decoded body makes the cast throw, which the catch logs and rethrows.
            return response.call.bodyNullable(TypeInfo(DeviceDetails::class, responseKType)) as DeviceDetails
        } catch (e: Exception) {
            AppLogger.e("RegisterDevice error: ${e.message}")
            throw e
        }
    }

    // endregion ==================== User Account ====================

    // region ==================== Teams ====================
    override suspend fun updateTeam(teamId: String, team: TeamInfo): Boolean {
        // Sends the team as the body of a PATCH and returns true only on exactly 200; the response
        // body is not read.
        try {
            val authToken = MainUser.INSTANCE.authToken
            val activeDevskey = deviceIdSource.getActiveDevSecId()
            val url = "$baseUrl/v1/teams/$teamId"
            val request = HttpRequestBuilder()
            request.url(url)
            request.contentType(ContentType.Application.Json)
            if (authToken != null) {
                request.bearerAuth(authToken)
            }
            if (activeDevskey != null) {
                // The device sec id header is added only when one is active.
                request.header("Xopoz-Device-SecId", activeDevskey)
            }
            if (team == null) {
                request.body = NullBody
                val kType = typeOf<TeamInfo>()
                request.bodyType = TypeInfo(TeamInfo::class, kType)
            } else {
                request.body = team
                val kType = typeOf<TeamInfo>()
                request.bodyType = TypeInfo(TeamInfo::class, kType)
            }
            // PATCH is used here, so the server is given the TeamInfo fields as an update to the
            // existing team.
            request.method = HttpMethod.Patch
            val response = HttpStatement(request, httpClient).execute()
            return response.status == HttpStatusCode.OK
        } catch (e: Exception) {
            AppLogger.e("UpdateTeam error: ${e.message}")
            throw e
        }
    }

    // endregion ==================== Teams ====================

    override suspend fun deleteAccount(): Boolean {
        // Sends a DELETE with only the bearer token; true on 200, false on any other status
        // without logging.
        try {
            val authToken = MainUser.INSTANCE.authToken
            val url = "$baseUrl/v1/auth/account"
            val request = HttpRequestBuilder()
            request.url(url)
            if (authToken != null) {
                request.bearerAuth(authToken)
            }
            request.method = HttpMethod.Delete
            val response = HttpStatement(request, httpClient).execute()
            return response.status == HttpStatusCode.OK
        } catch (e: Exception) {
            AppLogger.e("DeleteAccount error: ${e.message}")
            throw e
        }
    }

    // region ==================== Markers ====================

    override suspend fun updatePoiGroup(group: PoiGroup): Boolean {
        // Uses PUT on the same path that createPoiGroup posts to; only the method tells the server
        // whether to create or update.
        try {
            val authToken = MainUser.INSTANCE.authToken
            
            AppLogger.d("updatePoiGroup: groupSecId=${group.secId}")
            
            val url = "$baseUrl/v1/pois/groups"
            val request = HttpRequestBuilder()
            request.url(url)
            request.contentType(ContentType.Application.Json)
            if (authToken != null) {
                request.bearerAuth(authToken)
            }
            request.body = group
            val kType = typeOf<PoiGroup>()
            request.bodyType = TypeInfo(PoiGroup::class, kType)
            request.method = HttpMethod.Put
            val response = HttpStatement(request, httpClient).execute()
            
            // Only exactly 200 counts; every other status is logged and returned as false.
            val isSuccess = response.status == HttpStatusCode.OK
            
            if (isSuccess) {
                AppLogger.d("updatePoiGroup success: ${group.secId}")
                return isSuccess
            } else {
                // UTF-8 is the fallback charset used when the response does not declare one.
                val errorBody = response.bodyAsText(Charsets.UTF_8)
                AppLogger.e("updatePoiGroup failed: ${response.status}, body: [$errorBody]")
                return isSuccess
            }
        } catch (e: Exception) {
            AppLogger.e("updatePoiGroup error: ${e.message}")
            throw e
        }
    }

    /**
     * Sets the team's challenge; returns true only on 200 and false otherwise, throwing only on
     * transport or decoding errors.
     */
    override suspend fun setTeamChallenge(teamId: String, challenge: String): Boolean {
        try {
            val authToken = MainUser.INSTANCE.authToken
            val activeDevskey = deviceIdSource.getActiveDevSecId()
            
            // The challenge value is masked in the log, while the team id and device sec id are
            // logged as given.
            AppLogger.d("SetTeamChallenge: teamId=$teamId, challenge=***, deviceSecId=$activeDevskey")
            
            val url = "$baseUrl/v1/teams/$teamId/challenge"
            val request = HttpRequestBuilder()
            request.url(url)
            request.contentType(ContentType.Application.Json)
            if (authToken != null) {
                request.bearerAuth(authToken)
            }
            if (activeDevskey != null) {
                request.header("Xopoz-Device-SecId", activeDevskey)
            }
            // Send challenge as raw JSON string
            val body = "\"${challenge}\""
            if (body == null) {
                request.body = NullBody
                val kType = typeOf<String>()
                request.bodyType = TypeInfo(String::class, kType)
            } else {
                // The quoted challenge is sent as a String body with a JSON content type.
                request.body = body
                val kType = typeOf<String>()
                request.bodyType = TypeInfo(String::class, kType)
            }
            request.method = HttpMethod.Post
            val response = HttpStatement(request, httpClient).execute()
            
            // Status and result are logged at debug level whether the call succeeded or not.
            val isSuccess = response.status == HttpStatusCode.OK
            AppLogger.d("SetTeamChallenge response: status=${response.status}, success=$isSuccess")
            
            if (isSuccess) {
                return isSuccess
            } else {
                val errorBody = response.bodyAsText(Charsets.UTF_8)
                AppLogger.e("SetTeamChallenge failed: status=${response.status}, body=[$errorBody]")
                return isSuccess
            }
        } catch (e: Exception) {
            AppLogger.e("SetTeamChallenge error: ${e.message}")
            throw e
        }
    }

    // endregion ==================== Markers ====================


    override suspend fun getTeamDevices(teamSecId: String, ifModifiedSince: DateTime?
    ): List<TeamDeviceSec> {
        // Adds since to the query only when ifModifiedSince is given, so a null returns the team's
        // full device list.
        return try {
            val authToken = MainUser.INSTANCE.authToken
            val deviceId = deviceIdSource.getActiveDevSecId()
            val url = if (ifModifiedSince != null) "${baseUrl}/v1/teams/${teamSecId}/devices?since=${ifModifiedSince.toIsoDateTime()}"
            else "${baseUrl}/v1/teams/${teamSecId}/devices"

            val response = httpClient.get(url) {
                authToken?.let { bearerAuth(it) }
                deviceId?.let { header("Xopoz-Device-SecId", it) }
            }
            // Any 2xx is accepted; other statuses throw after logging the body.
            if (!response.status.isSuccess()) {
                val errorText = response.bodyAsText()
                AppLogger.logger.error("GetDevicesOfTeam failed: ${response.status}, body: [$errorText]")
                throw Exception("GetDevicesOfTeam failed: ${response.status}")
            }
            // The target type comes from the declared return type, List<TeamDeviceSec>.
            response.body()
        } catch (e: Exception) {
            AppLogger.logger.error("GetDevicesOfTeam error: ${e.message}")
            throw e
        }
    }

    /**
     * Posts a comment and returns the whole updated ticket; success is exactly 201 Created, so a
     * 200 from the server is treated as a failure.
     */
    override suspend fun addComment(
        ticketSecId: String,
        addCommentRequest: AddCommentRequest?
    ): TicketDetails {
        try {
            val authToken = MainUser.INSTANCE.authToken
            AppLogger.logger.debug("addComment: ticketSecId=${ticketSecId}")

            val response = httpClient.post(
                "${baseUrl}/v1/support/customer/tickets/${ticketSecId}/comments"
            ) {
                contentType(ContentType.Application.Json)
                authToken?.let { bearerAuth(it) }
                // The request object is nullable and is passed to setBody as given.
                setBody(addCommentRequest)
            }

            if (response.status != HttpStatusCode.Created) {
                val errorText = response.bodyAsText()
                AppLogger.logger.error("addComment failed: ${response.status}, body: [$errorText]")
                throw Exception("addComment failed: ${response.status}")
            }

            val details = response.body<TicketDetails>()
            // Logs the comment count of the returned ticket, which includes the newly added
            // comment.
            AppLogger.logger.debug("addComment success: ${details.comments.size} comments")
            return details
        } catch (e: Exception) {
            AppLogger.logger.error("addComment error: ${e.message}")
            throw e
        }
    }

    /**
     * Uploads one multipart part named "file" holding the given bytes, with the given content type
     * and the file name in its Content-Disposition.
     */
    override suspend fun uploadAttachment(
        ticketSecId: String,
        fileName: String,
        contentType: String,
        bytes: ByteArray
    ): TicketAttachmentDto {
        try {
            val authToken = MainUser.INSTANCE.authToken
            AppLogger.logger.debug("attachFile: ticketSecId=${ticketSecId}, fileName=$fileName, size=${bytes.size}")

            // No content type is set on the request itself; MultiPartFormDataContent supplies
            // multipart/form-data with its boundary.
            val response = httpClient.post("${baseUrl}/v1/support/customer/tickets/${ticketSecId}/attachments") {
                authToken?.let { bearerAuth(it) }
                setBody(MultiPartFormDataContent(formData {
                    append("file", bytes, Headers.build {
                        append(HttpHeaders.ContentType, contentType)
                        // The file name is placed between quotes in the header as given.
                        append(HttpHeaders.ContentDisposition, "filename=\"$fileName\"")
                    })
                }))
            }

            // Only 201 Created is success; the exception message holds the raw server text after a
            // line break.
            if (response.status != HttpStatusCode.Created) {
                val text = response.bodyAsText()
                AppLogger.logger.error("attachFile failed: ${response.status}, body: [$text]")
                throw Exception("Attachment failed\n$text")
            }

            val dto = response.body<TicketAttachmentDto>()
            AppLogger.logger.debug("attachFile success: ${dto.attachmentSecId}")
            return dto
        } catch (e: Exception) {
            AppLogger.logger.error("attachFile error: ${e.message}")
            throw e
        }
    }

    /**
     * timeoutMilliSec is only sent to the server as a query value; the client's own timeouts still
     * come from the shared configuration.
     */
    override suspend fun ping(timeoutMilliSec: Int
    ): Pong {
        return try {
            val authToken = MainUser.INSTANCE.authToken
            val deviceId = deviceIdSource.getActiveDevSecId()
            val response = httpClient.get("${baseUrl}/v1/ping?timeoutMilliSec=${timeoutMilliSec}") {
                authToken?.let { bearerAuth(it) }
                deviceId?.let { header("Xopoz-Device-SecId", it) }
            }
            // No status check: the body is decoded as Pong, and a body that does not decode
            // throws.
            response.body()
        } catch (e: Exception) {
            AppLogger.logger.error("Ping error: ${e.message}")
            throw e
        }
    }

    /**
     * Decodes the body as UserProfile without a status check; an error body that does not decode
     * surfaces as an exception.
     */
    override suspend fun getProfile(): UserProfile {
        return try {
            val authToken = MainUser.INSTANCE.authToken
            val response = httpClient.get(baseUrl + "/v1/auth/profile") {
                authToken?.let { bearerAuth(it) }
            }
            response.body()
        } catch (e: Exception) {
            AppLogger.logger.error("GetUserProfile error: ${e.message}")
            throw e
        }
    }


    /**
     * Also decodes the response without checking the status, so a failed update is seen only if
     * its body cannot be read as UserProfile.
     */
    override suspend fun updateProfile(details: UserDetails): UserProfile {
        try {
            val secToken = MainUser.INSTANCE.authToken
            val response = httpClient.put("$baseUrl/v1/auth/profile") {
                contentType(ContentType.Application.Json)
                if (secToken != null) bearerAuth(secToken)
                setBody(details)
            }
            return response.body()
        } catch (e: Exception) {
            AppLogger.error("UpdateUser error: ${e.message}")
            throw e
        }
    }

    /**
     * The return type is nullable, but every path either returns the decoded Poi from a 200
     * response or throws.
     */
    override suspend fun updatePoi(poi: Poi): Poi? {
        try {
            val secToken = MainUser.INSTANCE.authToken
            AppLogger.debug("updatePoi: poiSecId=${poi.secId}")
            val response = httpClient.put("$baseUrl/v1/pois") {
                contentType(ContentType.Application.Json)
                if (secToken != null) bearerAuth(secToken)
                setBody(poi)
            }
            // Returns the server's version of the POI, which may differ from the one sent.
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

    /**
     * True only on 200; the local token is not cleared here.
     */
    override suspend fun logout(): Boolean {
        try {
            val secToken = MainUser.INSTANCE.authToken
            val response = httpClient.post("$baseUrl/v1/auth/logout") {
                contentType(ContentType.Application.Json)
                if (secToken != null) bearerAuth(secToken)
            }
            return response.status == HttpStatusCode.OK
        } catch (e: Exception) {
            AppLogger.error("Logout error: ${e.message}")
            throw e
        }
    }

    /**
     * Not suspending: runBlocking holds the calling thread until the POST completes, and any
     * exception becomes false instead of being rethrown.
     */
    override fun pushPozToTeam(teamId: String, sec: PozSec): Boolean {
        return try {
            val secToken: String? = MainUser.INSTANCE.authToken
            val deviceSecId = deviceIdSource.getActiveDevSecId()
            AppLogger.debug("pushPozToTeam: teamId=$teamId, deviceSecId=$deviceSecId")
            runBlocking {
                httpClient.post("$baseUrl/v1/teams/$teamId/secrets") {
                    contentType(ContentType.Application.Json)
                    if (secToken != null) bearerAuth(secToken)
                    // The active device sec id goes out as the query parameter named teamSecId;
                    // when it is null, parameter adds nothing, so the query is left out.
                    parameter("teamSecId", deviceSecId)
                    // The PozSec is wrapped so the body is a JSON object with a single pozSec
                    // field.
                    setBody(PushPozToTeamRequest(sec))
                }.status == HttpStatusCode.OK
            }
        } catch (e: Exception) {
            AppLogger.error("pushPozToTeam error for team $teamId", e)
            // Both transport errors and other exceptions end here and yield false, so a non-200
            // status and a thrown error look the same to the caller.
            false
        }
    }

    /**
     * Success means exactly 200 with a ticketSecId field in the body; the id is returned as a
     * string.
     */
    override suspend fun createTicket(ticket: SupportTicket): String? {
        try {
            val secToken = MainUser.INSTANCE.authToken
            AppLogger.debug("createTicket: subject=${ticket.subject}")
            val response = httpClient.post("$baseUrl/v1/support/customer/tickets") {
                contentType(ContentType.Application.Json)
                if (secToken != null) bearerAuth(secToken)
                setBody(ticket)
            }
            if (response.status == HttpStatusCode.OK) {
                val bodyText = response.bodyAsText()
                // For a body {"ticketSecId":"t1"} this yields "t1"; a body that is not a JSON
                // object makes jsonObject throw, and that exception reaches the catch and is
                // rethrown.
                val id = json.parseToJsonElement(bodyText).jsonObject["ticketSecId"]
                    ?.jsonPrimitive?.content
                if (id != null) {
                    AppLogger.debug("createTicket success: $id")
                    return id
                }
                // A 200 without the id is still reported as a failure.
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
            // Kotlin's toByteArray defaults to UTF-8, so this produces the same Base64 text as
            // authenticate does for the same password.
            val encodedCredentials = Credentials(
                login = credentials.login,
                password = encodedPassword
            )
            val response = httpClient.post("$baseUrl/v1/auth/register") {
                contentType(ContentType.Application.Json)
                // Registration sends a freshly generated knock value, like login and password
                // reset.
                header("Xopoz-Knok", DeviceIdGenerator.generate())
                setBody(encodedCredentials)
            }
            // Only 201 Created is success; 200 from the server is reported as a failure.
            if (response.status != HttpStatusCode.Created) {
                val bodyText = response.bodyAsText()
                val serverMessage = parseErrorMessage(bodyText)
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


    /**
     * Posts secId as a JSON string literal and decodes the response as TeamInfo without checking
     * the status.
     */
    override suspend fun createTeam(secId: String): TeamInfo {
        try {
            val token = MainUser.INSTANCE.authToken
            // The cast to SecureKeyStore is required here; a DeviceStore that is not one makes
            // this call throw.
            val teamSecId = (deviceIdSource as SecureKeyStore).getActiveDevSecId()
            val response = httpClient.post("$baseUrl/v1/teams") {
                contentType(ContentType.Application.Json)
                token?.let { bearerAuth(it) }
                if (teamSecId != null) header("Xopoz-Device-SecId", teamSecId)
                setBody("\"$secId\"")
            }
            return response.body<TeamInfo>()
        } catch (e: Exception) {
            AppLogger.logger.error("CreateTeam error: ${e.message}")
            throw e
        }
    }

    /**
     * DELETE with a JSON body carrying the device details; true only on 200, other statuses give
     * false without logging.
     */
    override suspend fun deleteDevice(deviceDtls: DeviceDetails): Boolean {
        try {
            val token = MainUser.INSTANCE.authToken
            val response = httpClient.delete("$baseUrl/v1/devices") {
                contentType(ContentType.Application.Json)
                token?.let { bearerAuth(it) }
                setBody(deviceDtls)
            }
            return response.status == HttpStatusCode.OK
        } catch (e: Exception) {
            AppLogger.logger.error("DeleteDevice error: ${e.message}")
            throw e
        }
    }

    /**
     * Exactly 200 returns true; other statuses are logged and return false, and only exceptions
     * are rethrown.
     */
    override suspend fun sendMessage(message: MsgSec): Boolean {
        try {
            val token = MainUser.INSTANCE.authToken
            // As in joinTeam and getMessages, the device sec id is read through a cast to
            // SecureKeyStore.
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
                val errorBody = response.bodyAsText()
                AppLogger.logger.error("sendMessage failed: ${response.status}, body: [$errorBody]")
                return false
            }
        } catch (e: Exception) {
            AppLogger.logger.error("sendMessage error: ${e.message}")
            throw e
        }
    }

    /**
     * Deletes a group by sec id in the path; 200 gives true, other statuses are logged and give
     * false.
     */
    override suspend fun deletePoiGroup(groupSecId: String): Boolean {
        try {
            val token = MainUser.INSTANCE.authToken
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

    /**
     * Sends the reset token and new password in one JSON object with no bearer token; on 200 the
     * server's AuthData is returned.
     */
    override suspend fun confirmPasswordReset(token: String, newPassword: String): AuthData {
        try {
            val response = httpClient.post("$baseUrl/v1/auth/password/reset/confirm") {
                contentType(ContentType.Application.Json)
                setBody(PasswordResetConfirmRequest(token, newPassword))
            }
            // Any status but 200 throws with the server's message, or with the status text for a
            // blank body.
            if (response.status != HttpStatusCode.OK) {
                val body = response.bodyAsText()
                val msg = parseErrorMessage(body) ?: response.status.toString()
                AppLogger.logger.error("ConfirmPasswordReset failed: $msg")
                throw Exception("ConfirmPasswordReset failed: $msg")
            }
            val authData = response.body<AuthData>()
            AppLogger.logger.debug("Password reset confirmed, user logged in: ${authData.user.displayName}")
            return authData
        } catch (e: Exception) {
            AppLogger.logger.error("ConfirmPasswordReset error: ${e.message}")
            throw e
        }
    }

    // Pushing stats back to server
    override suspend fun pushStatsToBackend(stats: DeviceStats): Boolean {
        // Success is judged by status 204 only, so a 200 from this endpoint returns false.
        return try {
            val token = MainUser.INSTANCE.authToken
            val devSecId = deviceIdSource.getActiveDevSecId()

            // dayUtc identifies which day the stats belong to in the log line.
            AppLogger.d("pushDeviceStats: deviceSecId=$devSecId day=${stats.dayUtc}")

            val response: HttpResponse = httpClient.post("$baseUrl/v1/devices/stats") {
                contentType(ContentType.Application.Json)
                if (token != null) {
                    bearerAuth(token)
                }

                // add device id
                if (devSecId != null) {
                    header("Xopoz-Device-SecId", devSecId)
                }

                // The stats object is serialized as the JSON body.
                setBody(stats)

            }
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
        // Sends paging and sorting as query parameters; the sort direction goes out under the name
        // sortDirection.
        return try {
            val token = MainUser.INSTANCE.authToken // use token from MainUser

            AppLogger.d("getUserTickets: page=$page, pageSize=$pageSize")

            val response = httpClient.get("$baseUrl/v1/support/customer/tickets") {
                token?.let { bearerAuth(it) }

                parameter("page", page)
                parameter("pageSize", pageSize)
                // A null sortBy is skipped by parameter(), so the query then carries no sortBy at
                // all.
                parameter("sortBy", sortBy)
                parameter("sortDirection", sortDir)
            }

            // Only 200 is decoded; any other status throws after logging the body.
            if (response.status == HttpStatusCode.OK) {
                val page: PagedResult<TicketSummary> = response.body()
                // items.size counts only the tickets on this page, not the total.
                AppLogger.d("getUserTickets success: ${page.items.size} tickets")
                page
            } else {
                val body = response.bodyAsText()
                AppLogger.e("getUserTickets failed: ${response.status}, body: [$body]")
                throw Exception("getUserTickets failed: ${response.status}")
            }
        } catch (e: Exception) {
            AppLogger.e("getUserTickets error: ${e.message}")
            throw e
        }
    }

    /** POST /v1/auth/refresh - Refresh access token using refresh token */
    override suspend fun refreshToken(token: String): AuthData {
        // Sends no bearer token; the refresh token in the body is the only credential.
        try {
            val url = "$baseUrl/v1/auth/refresh"

            val response: HttpResponse = httpClient.post(url) {
                contentType(ContentType.Application.Json)
                // the body must be a JSON string, so the token is sent in quotes
                setBody(""""$token"""")
            }

            // No status check precedes decoding, so an error reply fails here with a decoding
            // exception unless it happens to be shaped like AuthData.
            val authData = response.body<AuthData>()

            // checks signature, issuer and audience of the returned access token
            val log = JWTValidator.decodeJWT(deviceIdSource, authData.access_token)

            if (log == null) {
                AppLogger.e("JWT validation FAILED - Invalid signature, issuer, or audience from backend")
                throw Exception("Backend returned invalid JWT token - signature/issuer/audience verification failed")
            }

            // Issuer and audience are only logged; the caller receives the AuthData unchanged.
            AppLogger.i("JWT validation passed: issuer=${log["iss"]}, audience=${log["aud"]}")

            return authData
        } catch (e: Exception) {
            AppLogger.e("RefreshToken error: ${e.message}")
            throw e
        }
    }

    /** GET /v1/pois/root - Get POI root */
    override suspend fun getPoiRoot(): PoiRoot {
        // Returns the decoded root only on 200; other statuses throw.
        try {
            val token = MainUser.INSTANCE.authToken

            AppLogger.d("getPoiRoot")

            val response = httpClient.get("$baseUrl/v1/pois/root") {
                token?.let { bearerAuth(it) }
            }

            if (response.status == HttpStatusCode.OK) {
                val root = response.body<PoiRoot>()
                // groups.size counts top-level groups only.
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
        // Unlike createPoi and deletePoi, which return false on a bad status, this throws on
        // anything but 200, so its Boolean result is true whenever it returns.
        try {
            val token = MainUser.INSTANCE.authToken

            AppLogger.d("movePoi: poiSecId=$poiSecId toGroupSecId=$toGroupSecId")

            val response = httpClient.post("$baseUrl/v1/pois/move") {
                contentType(ContentType.Application.Json)
                token?.let { bearerAuth(it) }
                // The source POI and target group go in one JSON object body.
                setBody(PoiMoveRequest(poiSecId, toGroupSecId))
            }

            if (response.status == HttpStatusCode.OK) {
                AppLogger.d("movePoi success: poiSecId=$poiSecId toGroupSecId=$toGroupSecId")
                return true
            } else {
                val body = response.bodyAsText()
                AppLogger.e("movePoi failed: status=${response.status} poiSecId=$poiSecId toGroupSecId=$toGroupSecId body=[$body]")
                throw Exception("movePoi failed: status=${response.status} poiSecId=$poiSecId toGroupSecId=$toGroupSecId")
            }
        } catch (e: Exception) {
            // The log line repeats both ids so the failed move can be traced even when the
            // exception message lacks them.
            AppLogger.e("movePoi error: poiSecId=$poiSecId toGroupSecId=$toGroupSecId - ${e.message}")
            throw e
        }
    }
}

/** Body of the team secret push: the team-encrypted position. */
@Serializable
data class PushPozToTeamRequest(val pozSec: PozSec)

/** Uuid values marked contextual travel as their standard string form. */
@OptIn(ExperimentalUuidApi::class)
object UuidSerializer : KSerializer<Uuid> {
    /**
     * The descriptor declares a primitive string, so a Uuid appears in JSON as a plain string
     * value, not as an object.
     */
    override val descriptor = PrimitiveSerialDescriptor("Uuid", PrimitiveKind.STRING)
    /**
     * toString gives the standard 36-character form of hex digits and hyphens.
     */
    override fun serialize(encoder: Encoder, value: Uuid) = encoder.encodeString(value.toString())
    /**
     * Uuid.parse throws IllegalArgumentException for text not in the hex-and-hyphen format, which
     * ends decoding of the whole response.
     */
    override fun deserialize(decoder: Decoder): Uuid = Uuid.parse(decoder.decodeString())
}
