/*
 * Posts one position as JSON to the team's single-position endpoint under baseUrl, with an
 * optional Bearer token and device-id header. It returns true only for HTTP 200. For any other
 * status it logs the response body and returns false, and exceptions thrown by the client are not
 * caught here.
 */
package app.remote

import app.logging.AppLogger
import com.calvivan.xopoz.model.PozSec
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType

suspend fun XopozApiClient.pushPozToTeam(teamId: String, authToken: String?, deviceSecId: String?, pozSec: PozSec): Boolean {
    val response = httpClient.post("$baseUrl/v1/positions/team/$teamId") {
        contentType(ContentType.Application.Json)
        if (authToken != null) {
            header(HttpHeaders.Authorization, "Bearer $authToken")
        }
        if (deviceSecId != null) {
            header("Xopoz-Device-SecId", deviceSecId)
        }
        setBody(pozSec)
    }
    if (response.status == HttpStatusCode.OK) {
        AppLogger.debug("pushPozToTeam success for team $teamId")
        return true
    }
    // The response body is read only on this failure path, just for logging.
    val body = response.bodyAsText()
    AppLogger.error("pushPozToTeam failed: ${response.status}, body: [$body]")
    return false
}
