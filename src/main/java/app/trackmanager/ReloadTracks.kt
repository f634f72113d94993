package app.trackmanager

internal suspend fun reloadTracks(fragment: TrackManagerFragment) {
    // Only opens the create-track dialog through the fragment.
    fragment.showCreateTrackDialog()
}
