/*
 * Imports a GPX document from a content URI into track, track point and POI storage. importFromUri
 * opens the stream and hands a pull parser to GpxParser. For each segment it filters and
 * transforms the points with PointFilter, maps the kept positions back to raw points, and derives
 * distance, bounding box, duration and rebased timestamps with the companion helpers. It then
 * inserts a track row followed by its point rows, and saves waypoints as POIs. Exceptions are
 * logged and turned into fallback values or a zeroed GpxImportResult instead of being thrown.
 */
package app.gpx

import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.util.Xml
import app.core.ColorPalette
import app.logging.AppLogger
import app.storage.PoiRepository
import com.calvivan.xopoz.dto.ITrackDao
import com.calvivan.xopoz.dto.ITrackGroupDao
import com.calvivan.xopoz.dto.ITrackPointDao
import com.calvivan.xopoz.dto.TrackDto
import com.calvivan.xopoz.dto.TrackPointDto
import com.calvivan.xopoz.model.DateTime
import com.calvivan.xopoz.model.PozCore
import java.util.Calendar
import java.util.TimeZone
import kotlin.random.Random
import org.xmlpull.v1.XmlPullParser

class GpxImportService(
    private val context: Context,
    private val _trackGroupDao: ITrackGroupDao,
    private val _trackDao: ITrackDao,
    private val _trackPointDao: ITrackPointDao,
    private val _poiLocalRepo: PoiRepository
) {

    /**
     * Returns counts in the order: tracks inserted, kept points, raw points read and waypoints
     * saved. If the resolver returns no stream, all four counts are zero.
     */
    suspend fun importFromUri(uri: Uri, groupId: Int, fileName: String): GpxImportResult = try {
        val input = context.contentResolver.openInputStream(uri) ?: return GpxImportResult(0, 0, 0, 0)

        val parseResult = input.use { stream ->
            try {
                val parser = Xml.newPullParser()
                // With namespace processing off, element names keep any prefix exactly as written
                // in the file.
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false)
                // A null encoding lets the parser detect it from the XML declaration.
                parser.setInput(stream, null)
                GpxParser.parse(parser, fileName.removeSuffix(".gpx"))
            } catch (e: Exception) {
                val name = fileName.removeSuffix(".gpx")
                AppLogger.error("GpxParser.parse() failed for '$name'", throwable = e)
                GpxParseResult(name, emptyList(), emptyList())
            }
        }

        if (parseResult.segments.isEmpty()) {
            AppLogger.warn("GpxImportService: no segments found in '$fileName'")
            return GpxImportResult(0, 0, 0, 0)
        }

        var totalImported = 0
        var totalPoints = 0
        var totalRawPoints = 0
        var waypointCount = 0

        for ((segmentIndex, segment) in parseResult.segments.withIndex()) {
            // A lone segment keeps the track name, while several get a 1-based suffix: "run" with
            // three segments gives run_1, run_2 and run_3. Empty segments still use up a suffix
            // number.
            val trackName = if (parseResult.segments.size == 1) {
                parseResult.trackName
            } else {
                "${parseResult.trackName}_${segmentIndex + 1}"
            }

            val rawPoints = segment.points
            // Raw points are counted before the empty check, so the total includes segments that
            // are skipped later.
            totalRawPoints += rawPoints.size
            if (rawPoints.isEmpty()) continue

            val pozCores = rawPoints.map { PozCore(it.lat, it.lon) }
            val filteredPozCores = PointFilter.filter(pozCores)
            if (filteredPozCores.isEmpty()) continue
            val cleanedPoints = PointFilter.transform(filteredPozCores)

            // Map the kept positions back to their original raw points, in order
            val cleanedRawPoints = try {
                val result = ArrayList<GpxRawPoint>()
                var cleanedIndex = 0
                // Walks both lists in one pass, matching with == against the next expected cleaned
                // point. This relies on the transform output being an in-order subsequence of
                // pozCores. Raw A B C D with cleaned A C D keeps A, C and D. A cleaned point that
                // equals no remaining original stops all later matches.
                for (i in pozCores.indices) {
                    if (cleanedIndex < cleanedPoints.size && pozCores[i] == cleanedPoints[cleanedIndex]) {
                        result += rawPoints[i]
                        cleanedIndex++
                    }
                }
                result
            } catch (e: Exception) {
                AppLogger.error("GpxImportService.reconstructRaw() error", throwable = e)
                // If reconstruction fails, only the first raw point is kept.
                rawPoints.take(1)
            }
            totalPoints += cleanedRawPoints.size

            val totalDistance = computeDistance(cleanedRawPoints)
            val bbox = computeBbox(cleanedRawPoints)
            // The full raw list is passed so the time anchor is the first original point, even
            // when the filter dropped that point.
            val cleanedIso = rebaseTimestamps(rawPoints, cleanedRawPoints)
            val gpxDurationSec = try {
                val firstMs = cleanedRawPoints.firstOrNull()?.originalTimeMs
                val lastMs = cleanedRawPoints.lastOrNull()?.originalTimeMs
                // Whole seconds between the kept endpoints, truncated by integer division. For
                // example, 0 ms to 125400 ms gives 125. The result is null when either end has no
                // time or the times do not increase.
                if (firstMs != null && lastMs != null && lastMs > firstMs) (lastMs - firstMs) / 1000L else null
            } catch (e: Exception) {
                null
            }
            val distinctColor = try {
                // The palette index is random, so two segments can get the same colour.
                val idx = Random.nextInt(ColorPalette.hexColors.size)
                Color.parseColor(ColorPalette.hexColors[idx] as String)
            } catch (e: Exception) {
                Color.BLUE
            }

            val trackDto = TrackDto(
                groupId = groupId,
                name = trackName,
                color = distinctColor,
                opacity = -1,
                thickness = 5.0f,
                lineStyle = "solid",
                isVisible = true,
                pointCount = cleanedRawPoints.size,
                distance = totalDistance,
                bboxMinLat = bbox.minLat,
                bboxMaxLat = bbox.maxLat,
                bboxMinLon = bbox.minLon,
                bboxMaxLon = bbox.maxLon,
                importedAt = DateTime.nowIsoUtc(),
                durationSec = gpxDurationSec
            )

            // The returned row id is narrowed to Int and used as the foreign key, so the track
            // must be inserted before its points.
            val trackId = _trackDao.insert(trackDto).toInt()

            // seq is the position in the kept list. cleanedIso has one entry per kept point, so
            // the same index i is always in range.
            val pointDtos = cleanedRawPoints.mapIndexed { i, rawPt ->
                TrackPointDto(
                    trackId = trackId,
                    lat = rawPt.lat,
                    lon = rawPt.lon,
                    altitude = rawPt.altitude,
                    gpxTime = cleanedIso[i],
                    seq = i
                )
            }
            _trackPointDao.insertAll(pointDtos)

            totalImported++
            AppLogger.debug("[CLEANUP] GpxImport: segment '$trackName' - ${rawPoints.size} raw -> ${cleanedRawPoints.size} kept, ${totalDistance.toInt()}m total")
        }

        if (parseResult.waypoints.isNotEmpty()) {
            // All waypoints go into one POI group named after the track. Unnamed waypoints get
            // 1-based names such as wpt_1.
            val poiGroupName = "trk_${parseResult.trackName}"
            for ((i, wpt) in parseResult.waypoints.withIndex()) {
                val poiName = wpt.name ?: "wpt_${i + 1}"
                _poiLocalRepo.savePoi(
                    wpt.lat,
                    wpt.lon,
                    50,
                    poiGroupName,
                    poiName,
                    true,
                    null
                )
                waypointCount++
            }
            AppLogger.debug("GpxImportService: imported $waypointCount waypoints into POI group '$poiGroupName'")
        }

        GpxImportResult(totalImported, totalPoints, totalRawPoints, waypointCount)
    } catch (e: Exception) {
        AppLogger.error("GpxImportService.importFromUri() failed for '$fileName'", throwable = e)
        GpxImportResult(0, 0, 0, 0)
    }

    companion object {

        /**
         * Sums the average of distanceTo over each consecutive pair. Lists with fewer than two
         * points give 0.0.
         */
        fun computeDistance(points: List<GpxRawPoint>): Double = try {
            var total = 0.0
            for (i in 1 until points.size) {
                val a = PozCore(points[i - 1].lat, points[i - 1].lon)
                val b = PozCore(points[i].lat, points[i].lon)
                total += b.distanceTo(a).average
            }
            total
        } catch (e: Exception) {
            AppLogger.error("GpxImportService.computeDistance() error", throwable = e)
            0.0
        }

        /**
         * An empty list makes minOf throw, and that case is caught and returns an all-zero box.
         */
        fun computeBbox(points: List<GpxRawPoint>): BoundingBox2 = try {
            BoundingBox2(
                points.minOf { it.lat },
                points.maxOf { it.lat },
                points.minOf { it.lon },
                points.maxOf { it.lon }
            )
        } catch (e: Exception) {
            AppLogger.error("GpxImportService.computeBbox() error", throwable = e)
            BoundingBox2(0.0, 0.0, 0.0, 0.0)
        }

        // Shifts the original times so the first original point falls on today's UTC midnight
        fun rebaseTimestamps(
            originalPoints: List<GpxRawPoint>,
            cleanedPoints: List<GpxRawPoint>
        ): ArrayList<String?> = try {
            // If the first original point has no time, every output is null, even when later
            // points do have times.
            val firstOriginalMs = originalPoints.firstOrNull()?.originalTimeMs
            if (firstOriginalMs != null) {
                // Midnight of the current UTC day. For example, if the first point was at 08:00
                // and a later one at 08:30, the later one becomes 00:30 today UTC.
                val recodingCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
                recodingCalendar.set(Calendar.HOUR_OF_DAY, 0)
                recodingCalendar.set(Calendar.MINUTE, 0)
                recodingCalendar.set(Calendar.SECOND, 0)
                recodingCalendar.set(Calendar.MILLISECOND, 0)
                val recodingDayStartMs = recodingCalendar.timeInMillis
                // Points without their own time stay null, so the output keeps one entry per
                // cleaned point.
                ArrayList(cleanedPoints.map { pt ->
                    pt.originalTimeMs?.let { originalMs ->
                        DateTime.fromTimestamp(recodingDayStartMs + (originalMs - firstOriginalMs)).toIsoDateTime()
                    }
                })
            } else ArrayList(cleanedPoints.map { null })
        } catch (e: Exception) {
            AppLogger.error("GpxImportService.rebaseTimestamps() error", throwable = e)
            // On error, nulls are still produced at the cleaned list's length, so the caller's
            // index lookups stay in range.
            ArrayList(cleanedPoints.map { null })
        }
    }
}
