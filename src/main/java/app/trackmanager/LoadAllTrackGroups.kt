/*
 * Reads track groups through the group DAO's getAll, and loadAndDisplayTracks calls it on IO.
 */
package app.trackmanager

internal suspend fun loadAllTrackGroups(fragment: TrackManagerFragment) = fragment._database.trackGroupDao().getAll()
