/*
 * Forwards the Uri, group id and file name to GpxImportService.importFromUri, and importTrackFile
 * runs it on IO.
 */
package app.trackmanager

import android.net.Uri
import app.gpx.GpxImportService

internal suspend fun writePointsToGpx(
    gpxExporter: GpxImportService,
    uri: Uri,
    groupId: Int,
    fileName: String
) = gpxExporter.importFromUri(uri, groupId, fileName)
