/*
 * Loads groups and then tracks on the IO dispatcher, buckets the tracks by groupId and passes both
 * to the fragment for display.
 */
package app.trackmanager

import app.log.AppLogger
import com.calvivan.xopoz.dto.TrackDto
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun loadAndDisplayTracks(fragment: TrackManagerFragment) {
    try {
        val groups = withContext(Dispatchers.IO) { loadAllTrackGroups(fragment) }
        val tracks = withContext(Dispatchers.IO) { loadAllTracks(fragment) }
        val byGroup = mutableMapOf<Int, MutableList<TrackDto>>()
        // A group with no tracks gets no map entry, so tracks in groups 1, 1 and 3 give only the
        // keys 1 and 3.
        tracks.forEach { byGroup.getOrPut(it.groupId) { mutableListOf() }.add(it) }
        fragment.populateGroups(groups, byGroup)
    } catch (e: Exception) {
        AppLogger.logger.error("TrackManagerFragment.loadAndDisplay() error", e)
    }
}
