/*
 * Attaches a screenshot to a ticket. It takes the provider's display name, or a timestamped
 * fallback, and resolves the MIME type with a JPEG default. It then reads the whole file into
 * memory and calls attachFile. UploadScreenshotCoroutine only stores the arguments for run.
 */
package app.support.ticket

import android.content.ContentResolver
import android.net.Uri
import android.provider.OpenableColumns
import api.ApiFailure
import api.ApiResult
import api.RemoteApiClient
import com.calvivan.xopoz.ui.support.SupportFragment

suspend fun uploadScreenshot(
    fragment: SupportFragment,
    uri: Uri,
    resolver: ContentResolver,
    ticketId: String
): ApiResult<Any?> {
    // Queries through the activity's resolver rather than the resolver parameter; requireActivity
    // throws when the fragment is detached.
    val cursor = fragment.requireActivity().contentResolver.query(uri, null, null, null, null)
    var filename: String?
    if (cursor != null && cursor.moveToFirst()) {
        val nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
        // getColumnIndex gives -1 when DISPLAY_NAME is missing, and the guard turns that into
        // null.
        filename = if (nameIndex >= 0) cursor.getString(nameIndex) else null
        if (filename == null) {
            filename = "screenshot_${System.currentTimeMillis()}.jpg"
        }
        cursor.close()
    } else {
        filename = "screenshot_${System.currentTimeMillis()}.jpg"
        cursor?.close()
    }
    val mimeType = resolver.getType(uri) ?: "image/jpeg"
    // use closes the stream even if reading fails; a null stream leads to the failure result
    // below.
    val fileBytes = resolver.openInputStream(uri)?.use { it.readBytes() }
    if (fileBytes == null) {
        return ApiFailure("Failed to read screenshot")
    }
    return (fragment._apiGate as RemoteApiClient).attachFile(ticketId, filename, mimeType, fileBytes)
}

/** The screenshot upload step of the submit job (SubmitTicketLambda). */
class UploadScreenshotCoroutine(private val fragment: SupportFragment, private val uri: Uri, private val resolver: ContentResolver, private val ticketId: String) {
    suspend fun run() = uploadScreenshot(fragment, uri, resolver, ticketId)
}
