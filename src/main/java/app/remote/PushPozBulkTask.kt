/*
 * Posts a whole list of positions as a single JSON body to the team's bulk endpoint under baseUrl.
 * It adds the Bearer and device-id headers only when they are non-null. The outcome is only
 * logged, never returned, and any exception from the client goes to the caller.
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

suspend fun XopozApiClient.pushPozBulkToTeam(teamId: String, positions: ArrayList<PozSec>, authToken: String?, deviceSecId: String?) {
    httpClient.post("$baseUrl/v1/positions/team/$teamId/bulk") {
        contentType(ContentType.Application.Json)
        if (authToken != null) {
            header(HttpHeaders.Authorization, "Bearer $authToken")
        }
        if (deviceSecId != null) {
            header("Xopoz-Device-SecId", deviceSecId)
        }
        // The explicit List<PozSec> type argument tells Ktor to serialize the body as a list of
        // positions.
        setBody<List<PozSec>>(positions)
    }.let { response ->
        if (response.status == HttpStatusCode.OK) {
            AppLogger.debug("pushPozBulkToTeam success for team $teamId (${positions.size} positions)")
        } else {
            // Any status other than exactly 200, including other 2xx codes, is treated as a
            // failure and its body is read for the log.
            val body = response.bodyAsText()
            AppLogger.error("pushPozBulkToTeam failed: ${response.status}, body: [$body]")
        }
    }
}
