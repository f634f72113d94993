package app.storage

import com.calvivan.xopoz.dto.TrackGroupDto
import com.calvivan.xopoz.model.DateTime
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Track statistics and track group lookup, run on the IO dispatcher.
 */
internal object TrackStatsRepository {
    suspend fun countVisits(
        urlToWholePolygon: String,
        trackId: Int,
        trackStart: DateTime,
        trackEnd: DateTime,
        checkOnGpsPoints: Boolean
    ): Int = withContext(Dispatchers.IO) {
        // Runs the visit count off the caller's thread and returns its result.
        TrackFromTrailCreator(trackStart, trackEnd, trackId, urlToWholePolygon, checkOnGpsPoints).run()
    }

    /**
     * Returns the id of the first group whose name matches exactly, or inserts a new group with
     * that name and returns its new id.
     */
    suspend fun getTrackGroupId(name: String): Int = withContext(Dispatchers.IO) {
        val dao = StorageHubProvider.get().database.trackGroupDao()
        val existing = dao.getAll().find { it.name == name }
        if (existing != null) {
            existing.id
        } else {
            val group = TrackGroupDto(
                name = name, createDt = DateTime.nowIsoUtc()
            )
            // The id returned by insert is narrowed to Int.
            dao.insert(group).toInt()
        }
    }
}
