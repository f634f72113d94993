package app.storage

import app.trail.ProximityCleanup
import com.calvivan.xopoz.dto.TrackDto
import com.calvivan.xopoz.dto.TrackPointDto
import com.calvivan.xopoz.model.DateTime
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Creates a track from cached trail points within a given time range.
 * Uses StorageHub for data access.
 *
 * Steps:
 *   1. Query trail points for the time range
 *   2. Filter the points (ProximityCleanup)
 *   3. If < 10 points remain → do not save
 *   4. Otherwise: Save TrackDto + TrackPointDto
 *
 * @param fromTime    start time
 * @param toTime      end time
 * @param ownerId     id of the track group the track is stored in
 * @param trackName   track name
 * @param visible     track visibility
 * @return trackId    Room database ID, or null if nothing was saved
 */
suspend fun StorageHub.createTrackFromTrail(
    fromTime: com.calvivan.xopoz.model.DateTime,
    toTime: com.calvivan.xopoz.model.DateTime,
    ownerId: Int,
    trackName: String,
    visible: Boolean
): Int? = withContext(Dispatchers.IO) {

    // These locals come from StorageHub.get(), not from the receiver, and they shadow the
    // receiver's members here.
    val hub = StorageHub.get()
    val logger = hub.logger
    val database = hub.database

    // ── 1. Get trail points, filter by time ───────────────────────────────────

    val fromMs = fromTime.toTimestamp()
    val toMs   = toTime.toTimestamp()

    // Keeps only points whose timestamp lies in the inclusive millisecond range, so points on both
    // ends are kept.
    val allPoints = LoadTrailBetweenTask(hub.syncStore, fromTime, toTime)().filter {
        val ts = it.timestamp.toTimestamp()
        ts in fromMs..toMs
    }

    // Returns null before filtering when the range holds no points.
    if (allPoints.isEmpty()) {
        logger.info("TrackCreator.createTrackFromTrail: no trail data in [$fromTime .. $toTime]")
        return@withContext null
    }

    // ── 2. Filter (drop fixes at the place of the fix before) ─────────────────────────────────────────────────────────────

    val filtered = ProximityCleanup.cleanup(allPoints)

    // ── 3. If < 10 points → do not save ───────────────────────────────────────

    if (filtered.size < 10) {
        logger.info("TrackCreator.createTrackFromTrail: fewer than 10 kept points => do not save")
        return@withContext null
    }

    // ── 4. Create track ─────────────────────────────────────────────────────────

    val tracksColor = hub.tokenStore.loadDeviceDetails()?.color ?: 0xFF2196F3.toInt()

    // Calculate track statistics
    var totalDistance = 0.0
    // Sums the distances between consecutive kept points. For 10 points this adds 9 segments.
    for (i in 1 until filtered.size) {
        totalDistance += filtered[i].distanceTo(filtered[i - 1]).average
    }
    // The bounding box covers only the points that survived filtering.
    val minLat = filtered.minOf { it.latitude }
    val maxLat = filtered.maxOf { it.latitude }
    val minLon = filtered.minOf { it.longitude }
    val maxLon = filtered.maxOf { it.longitude }

    // Uses the requested range, not the first and last point times. Integer division truncates, so
    // 90 500 ms gives 90 s.
    val durationSec = (toMs - fromMs) / 1000

    val trackDto = TrackDto(
        groupId             = ownerId,
        name                = trackName,
        color               = tracksColor,
        opacity             = -1,
        thickness           = 3f,
        lineStyle           = "solid",
        isVisible           = visible,
        pointCount          = filtered.size,
        distance            = totalDistance,
        bboxMinLat          = minLat,
        bboxMaxLat          = maxLat,
        bboxMinLon          = minLon,
        bboxMaxLon          = maxLon,
        importedAt          = DateTime.nowIsoUtc(),
        durationSec         = durationSec
    )

    // The insert must come first because every point row stores this id. The returned Long row id
    // is narrowed to Int.
    val trackId = database.trackDao().insert(trackDto).toInt()

    // ── 5. Save track points ────────────────────────────────────────────────────

    val pointDtos = filtered.mapIndexed { index, point ->
        TrackPointDto(
            trackId      = trackId,
            lat          = point.latitude,
            lon          = point.longitude,
            altitude     = null,
            gpxTime      = point.getTimestampGmt(),
            seq          = index
        )
    }
    // Each point's seq is its index in the filtered list.
    database.trackPointDao().insertAll(pointDtos)

    logger.info("TrackCreator.createTrackFromTrail: '$trackName' — ${allPoints.size} in range -> ${filtered.size} kept, ${totalDistance.toInt()}m")

    return@withContext trackId
}
