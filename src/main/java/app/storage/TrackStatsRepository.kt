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
        trackName: String,
        trackGroupId: Int,
        startTime: DateTime,
        endTime: DateTime,
        isPublic: Boolean
    ): Int? = withContext(Dispatchers.IO) {
        // Cuts the track out of the own trail off the caller's thread; null when too few points.
        StorageHubProvider.get().createTrackFromTrail(startTime, endTime, trackGroupId, trackName, isPublic)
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
                name = name, createdAt = DateTime.nowIsoUtc()
            )
            // The id returned by insert is narrowed to Int.
            dao.insert(group).toInt()
        }
    }
}
