/*
 * Turns location data into GPX 1.1 XML text and writes it to a content URI. The companion builders
 * only produce strings. buildGpx takes stored PozCore points plus a display name, and
 * buildTrackGpx takes one TrackDto with its TrackPointDto list. Both sort the points with
 * PointComparator and emit one trk holding one trkseg. The instance export methods do the I/O:
 * first must hold an Android Context for its content resolver, and for exportGpx second must also
 * hold a LocationRepository. Each export builds the whole document in memory, writes it as UTF-8
 * and reports the outcome as a Boolean instead of throwing.
 */
package app.export

import android.content.Context
import android.net.Uri
import com.calvivan.xopoz.dto.TrackDto
import com.calvivan.xopoz.dto.TrackPointDto
import com.calvivan.xopoz.model.MainUser
import com.calvivan.xopoz.model.PozCore
import data.AppContainer
import data.LocationRepository
import java.io.OutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ordering.PointComparator
import timber.log.Timber

/**
 * Exports location history to GPX format
 */
@Suppress("UNCHECKED_CAST")
class GpxExporter {
    /**
     * Cast to Context by both export methods when they open the output stream; a value of another
     * type makes the cast throw, which the surrounding catch turns into a false result.
     */
    @JvmField
    var first: Any? = null

    /**
     * Cast to LocationRepository only by exportGpx, before any other work there; exportTrackToUri
     * never reads it.
     */
    @JvmField
    var second: Any? = null

    /**
     * Stores both values unchecked, so a wrong type only shows up as a failed export later.
     */
    constructor(first: Any?, second: Any?) {
        this.first = first
        this.second = second
    }

    /**
     * Takes the repository from the AppContainer singleton, which must already be available when
     * this runs.
     */
    constructor(context: Context) {
        first = context
        second = AppContainer.getInstance().locationRepository
    }


    /**
     * Leaves both fields null, so exportGpx returns false at its first cast, and exportTrackToUri
     * does too unless it finds no points and returns false before reaching the cast.
     */
    constructor()

    companion object {
        /**
         * Generate default filename for GPX export
         */
        @JvmStatic
        fun getGpxFileName(): String {
            // Any exception from formatting falls back to a name built from epoch milliseconds, so
            // a file name is always returned.
            return try {
                // Uses the device's default time zone, unlike the UTC timestamps inside the GPX
                // body.
                val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
                val date = dateFormat.format(Date())
                "xopoz_locations_$date.gpx"
            } catch (e: Exception) {
                Timber.e(e, "Error generating GPX filename")
                "xopoz_locations_${System.currentTimeMillis()}.gpx"
            }
        }

        @JvmStatic
        fun buildGpx(displayName: String, points: List<PozCore>): String {
            // A fresh SimpleDateFormat per call, since instances are not thread-safe; UTC makes
            // the literal Z suffix accurate.
            val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply {
                timeZone = TimeZone.getTimeZone("UTC")
            }
            val now = dateFormat.format(Date())
            // The author name comes from the current user, while the track description uses the
            // displayName argument, so the two can differ.
            val currentUser = MainUser.currentUser

            val sb = StringBuilder()

            sb.append("""<?xml version="1.0" encoding="UTF-8"?>
""")
            sb.append("""<gpx version="1.1" creator="Xopoz" xmlns="http://www.topografix.com/GPX/1/1" """)
            sb.append("""xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance" """)
            sb.append("""xsi:schemaLocation="http://www.topografix.com/GPX/1/1 http://www.topografix.com/GPX/1/1/gpx.xsd">
""")

            // Metadata
            sb.append("""  <metadata>
""")
            sb.append("""    <name>Xopoz Location History</name>
""")
            sb.append("""    <desc>Location track exported from Xopoz app</desc>
""")
            sb.append("""    <author>
""")
            sb.append("""      <name>${escapeXml(currentUser.displayName.toString())}</name>""")
            sb.append("""
    </author>
""")
            sb.append("""    <time>$now</time>""")
            sb.append("""
    <keywords>xopoz,location,tracking</keywords>
  </metadata>
""")

            sb.append("""  <trk>
""")
            sb.append("""    <name>Xopoz Location History</name>
""")
            sb.append("""    <desc>User: ${escapeXml(displayName)}</desc>""")
            sb.append("""
    <trkseg>
""")

            // sortedWith returns a new sorted list and leaves the caller's list untouched; an
            // empty list yields an empty trkseg that is still well formed.
            points.sortedWith(PointComparator(12)).forEach { poz ->
                val timeStr = poz.timestamp.toIsoDateTime()
                sb.append("""      <trkpt lat="${poz.latitude}" lon="${poz.longitude}">""")
                sb.append('\n')
                sb.append("""        <time>$timeStr</time>""")
                sb.append('\n')
                // Zero or negative accuracy is left out entirely rather than written as a value.
                if (poz.accuracy > 0) {
                    sb.append("""        <extensions>
""")
                    sb.append("""          <accuracy>${poz.accuracy}</accuracy>""")
                    sb.append("""
        </extensions>
""")
                }
                sb.append("""      </trkpt>
""")
            }

            sb.append("""    </trkseg>
  </trk>
</gpx>
""")

            return sb.toString()
        }

        @JvmStatic
        fun buildTrackGpx(dto: TrackDto, points: List<TrackPointDto>): String {
            val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply {
                timeZone = TimeZone.getTimeZone("UTC")
            }
            val now = dateFormat.format(Date())
            // Sorted once up front so the loop below emits points in comparator order.
            val sortedPoints = points.sortedWith(PointComparator(13))

            val sb = StringBuilder()

            sb.append("""<?xml version="1.0" encoding="UTF-8"?>
""")
            sb.append("""<gpx version="1.1" creator="Xopoz" xmlns="http://www.topografix.com/GPX/1/1" """)
            sb.append("""xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance" """)
            sb.append("""xsi:schemaLocation="http://www.topografix.com/GPX/1/1 http://www.topografix.com/GPX/1/1/gpx.xsd">
""")

            sb.append("""  <metadata>
""")
            sb.append("""    <name>${escapeXml(dto.name)}</name>""")
            sb.append('\n')
            sb.append("""    <time>$now</time>""")
            sb.append("""
  </metadata>
""")

            sb.append("""  <trk>
""")
            sb.append("""    <name>${escapeXml(dto.name)}</name>""")
            sb.append("""
    <trkseg>
""")

            sortedPoints.forEach { pt ->
                sb.append("""      <trkpt lat="${pt.lat}" lon="${pt.lon}">""")
                sb.append('\n')

                // Elevation is optional per point, and the ele element is omitted when it is null.
                if (pt.altitude != null) {
                    sb.append("""        <ele>${pt.altitude}</ele>""")
                    sb.append('\n')
                }

                val gpxTime = pt.gpxTime
                // A null or empty time string drops the time element; the value is escaped because
                // it is free text, not a formatted date.
                if (!gpxTime.isNullOrEmpty()) {
                    sb.append("""        <time>${escapeXml(gpxTime)}</time>""")
                    sb.append('\n')
                }

                sb.append("""      </trkpt>
""")
            }

            sb.append("""    </trkseg>
  </trk>
</gpx>
""")

            return sb.toString()
        }

        // For example, a<b & 'c' becomes a&lt;b &amp; &apos;c&apos;, which is safe inside both
        // element text and quoted attributes.
        @JvmStatic
        fun escapeXml(text: String): String {
            // The ampersand must be replaced first. Otherwise the entities added by the later
            // replacements would be escaped again, so "<" would become "&amp;lt;" instead of
            // "&lt;".
            return text
                .replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("\"", "&quot;")
                .replace("'", "&apos;")
        }
    }


    /**
     * Export location history to GPX file
     * @param uri Target URI (file or content URI)
     * @return true if export successful, false otherwise
     */
    suspend fun exportGpx(
        uri: Uri,
        userName: String
    ): Boolean {
        return try {
            val repository = second as LocationRepository
            // Only the repository read is moved to the IO dispatcher; building and writing the XML
            // run on the caller's dispatcher.
            val locations = withContext(Dispatchers.IO) { repository.getAllLocations() }

            // Returning before opening the stream means no output is written for an empty history.
            if (locations.isEmpty()) {
                Timber.w("No location history to export")
                return false
            }

            val gpxXml = buildGpx(userName, locations)

            val outputStream: OutputStream? = (first as Context).contentResolver.openOutputStream(uri)
            // use closes the stream even if the write throws, and that exception then reaches the
            // catch below.
            outputStream?.use { stream ->
                stream.write(gpxXml.toByteArray(Charsets.UTF_8))
                stream.flush()
            }

            Timber.d("Successfully exported ${locations.size} locations to GPX")
            true
        } catch (e: Exception) {
            Timber.e(e, "Failed to export GPX file")
            false
        }
    }

    /**
     * Writes one track as GPX to [outputUri]; false when the track has no points or the write
     * fails.
     */
    suspend fun exportTrackToUri(track: TrackDto, points: List<TrackPointDto>, outputUri: Uri): Boolean = withContext(Dispatchers.IO) {
        // Unlike exportGpx, the whole body, including building the string, runs on the IO
        // dispatcher.
        try {
            if (points.isEmpty()) {
                Timber.w("GpxExporter.exportTrack: no points for track '${track.name}'")
                // Labeled return leaves only the withContext block, whose value becomes the
                // function's result.
                return@withContext false
            }
            val gpx = buildTrackGpx(track, points)
            (first as Context).contentResolver.openOutputStream(outputUri)?.use { stream ->
                stream.write(gpx.toByteArray(Charsets.UTF_8))
                stream.flush()
            }
            Timber.d("GpxExporter.exportTrack: wrote ${points.size} points for '${track.name}'")
            true
        } catch (e: Exception) {
            Timber.e(e, "GpxExporter.exportTrack: failed for '${track.name}'")
            false
        }
    }
}
