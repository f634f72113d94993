/*
 * Reads tracks through the track DAO's getAll, and loadAndDisplayTracks buckets the result by
 * groupId.
 */
package app.trackmanager

internal suspend fun loadAllTracks(fragment: TrackManagerFragment) = fragment._database.trackDao().getAll()
