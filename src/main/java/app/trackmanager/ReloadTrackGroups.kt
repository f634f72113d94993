package app.trackmanager

internal suspend fun reloadTrackGroups(fragment: TrackManagerFragment) {
    // Only opens the export dialog through the fragment.
    fragment.showExportDialog()
}
