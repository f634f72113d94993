package app.remote

import com.calvivan.xopoz.model.AddCommentRequest
import com.calvivan.xopoz.model.DateTime
import com.calvivan.xopoz.model.MainUser
import com.calvivan.xopoz.model.Pong
import com.calvivan.xopoz.model.TeamDeviceSec
import com.calvivan.xopoz.model.TicketAttachmentDto
import com.calvivan.xopoz.model.TicketDetails
import com.calvivan.xopoz.model.UserProfile

import device.DefaultDeviceIdProvider
import device.DeviceIdProvider
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.bearerAuth
import io.ktor.client.request.forms.MultiPartFormDataContent
import io.ktor.client.request.forms.formData
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.Headers
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import logging.AppLogger

/**
 * Each call reads the current token from MainUser, so a token change applies to the next request.
 */
class XopozApiClient(val deviceIdProvider: DeviceIdProvider, val baseUrl: String, val httpClient: HttpClient) : ApiService {

    override suspend fun getDeviceHistory(teamSecId: String, ifModifiedSince: DateTime?
    ): List<TeamDeviceSec> {
        return try {
            val authToken = MainUser.authToken
            // Requires the provider to be a DefaultDeviceIdProvider. Any other type throws
            // ClassCastException here, before a request is sent, and the catch below logs and
            // rethrows it.
            val deviceId = (deviceIdProvider as DefaultDeviceIdProvider).getDeviceSecId()
            // The since filter is added only when ifModifiedSince is given. Without it the whole
            // device list is requested.
            val url = if (ifModifiedSince != null) "${baseUrl}/v1/teams/${teamSecId}/devices?since=${ifModifiedSince.toIsoDateTime()}"
            else "${baseUrl}/v1/teams/${teamSecId}/devices"

            val response = httpClient.get(url) {
                // With no token the request goes out without an Authorization header.
                authToken?.let { bearerAuth(it) }
                deviceId?.let { header("Xopoz-Device-SecId", it) }
            }
            // Any 2xx status is accepted for this call.
            if (!response.status.isSuccess()) {
                val errorText = response.bodyAsText()
                AppLogger.logger.error("GetDevicesOfTeam failed: ${response.status}, body: [$errorText]")
                throw Exception("GetDevicesOfTeam failed: ${response.status}")
            }
            response.body()
        } catch (e: Exception) {
            AppLogger.logger.error("GetDevicesOfTeam error: ${e.message}")
            throw e
        }
    }

    override suspend fun addComment(
        ticketSecId: String,
        addCommentRequest: AddCommentRequest?
    ): TicketDetails {
        try {
            val authToken = MainUser.authToken
            AppLogger.logger.debug("addComment: ticketSecId=${ticketSecId}")

            val response = httpClient.post(
                "${baseUrl}/v1/support/customer/tickets/${ticketSecId}/comments"
            ) {
                contentType(ContentType.Application.Json)
                authToken?.let { bearerAuth(it) }
                setBody(addCommentRequest)
            }

            // Only 201 Created counts as success here. Any other status, including 200, is logged
            // with its body and thrown.
            if (response.status != HttpStatusCode.Created) {
                val errorText = response.bodyAsText()
                AppLogger.logger.error("addComment failed: ${response.status}, body: [$errorText]")
                throw Exception("addComment failed: ${response.status}")
            }

            val details = response.body<TicketDetails>()
            AppLogger.logger.debug("addComment success: ${details.comments.size} comments")
            return details
        } catch (e: Exception) {
            AppLogger.logger.error("addComment error: ${e.message}")
            throw e
        }
    }

    override suspend fun uploadAttachment(
        ticketSecId: String,
        fileName: String,
        contentType: String,
        bytes: ByteArray
    ): TicketAttachmentDto {
        try {
            val authToken = MainUser.authToken
            AppLogger.logger.debug("attachFile: ticketSecId=${ticketSecId}, fileName=$fileName, size=${bytes.size}")

            val response = httpClient.post("${baseUrl}/v1/support/customer/tickets/${ticketSecId}/attachments") {
                authToken?.let { bearerAuth(it) }
                setBody(MultiPartFormDataContent(formData {
                    append("file", bytes, Headers.build {
                        append(HttpHeaders.ContentType, contentType)
                        // The part is named "file" and carries the caller's content type and
                        // quoted file name.
                        append(HttpHeaders.ContentDisposition, "filename=\"$fileName\"")
                    })
                }))
            }

            if (response.status != HttpStatusCode.Created) {
                val text = response.bodyAsText()
                AppLogger.logger.error("attachFile failed: ${response.status}, body: [$text]")
                // Unlike the other calls, this exception message carries the server's response
                // text, so callers can show it.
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

    override suspend fun fetchPage(timeoutMilliSec: Int
    ): Pong {
        return try {
            val authToken = MainUser.authToken
            val deviceId = (deviceIdProvider as DefaultDeviceIdProvider).getDeviceSecId()
            val response = httpClient.get("${baseUrl}/v1/ping?timeoutMilliSec=${timeoutMilliSec}") {
                authToken?.let { bearerAuth(it) }
                deviceId?.let { header("Xopoz-Device-SecId", it) }
            }
            // The status is not checked here, so the body is decoded whatever the server returns.
            response.body()
        } catch (e: Exception) {
            AppLogger.logger.error("Ping error: ${e.message}")
            throw e
        }
    }

    override suspend fun getProfile(): UserProfile {
        return try {
            val authToken = MainUser.authToken
            val response = httpClient.get(baseUrl + "/v1/auth/profile") {
                authToken?.let { bearerAuth(it) }
            }
            response.body()
        } catch (e: Exception) {
            AppLogger.logger.error("GetUserProfile error: ${e.message}")
            throw e
        }
    }
}
