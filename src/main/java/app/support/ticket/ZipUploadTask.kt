/*
 * Packs one file into an in-memory ZIP archive and uploads it as an attachment to a support
 * ticket. The archive holds a single entry named after the original file. The upload name adds
 * ".zip" to the file name, so report.txt becomes report.txt.zip, and the bytes go to
 * RemoteApiClient.attachFile with content type application/zip. The ApiResult of the upload is
 * returned to the caller as it is.
 */
package app.support.ticket

import api.RemoteApiClient
import com.calvivan.xopoz.ui.support.SupportFragment
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * Small task to zip a file and upload it to a ticket.
 */
class ZipUploadTask(private val fragment: SupportFragment, private val file: File, private val ticketId: String) {
    /** The form the submit job (SubmitTicketLambda) calls. */
    suspend fun run() = invoke()

    suspend operator fun invoke(): api.ApiResult<com.calvivan.xopoz.model.TicketAttachmentDto> {
        val originalName = file.name

                // The whole file is read into memory and then compressed into a second in-memory
                // buffer, so memory use grows with the file's size.
                val data = file.readBytes()
                val bos = ByteArrayOutputStream()
                ZipOutputStream(bos).use { zos ->
            val entry = ZipEntry(originalName)
                    zos.putNextEntry(entry)
                    zos.write(data)
                    zos.closeEntry()
                }
                // The bytes are read only after use has closed the ZipOutputStream, because
                // closing is what writes the archive's central directory; reading earlier would
                // give an incomplete ZIP.
                val zippedBytes = bos.toByteArray()
        val zippedFileName = "${file.name}.zip"
                val zipContentType = "application/zip"
        // The cast requires _apiGate to be a RemoteApiClient; a failed cast or read error
        // propagates to the caller rather than becoming an ApiResult.
        return (fragment._apiGate as RemoteApiClient).attachFile(ticketId, zippedFileName, zipContentType, zippedBytes)
            }
        }
