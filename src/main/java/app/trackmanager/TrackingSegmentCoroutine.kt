package app.trackmanager

suspend fun trackingSegmentCoroutine( repository: TrackManagerFragment, trackNameStart: String,
                                  pointsCount :Int,startTimestamp :Long, endTimestamp: Long) {
    // Runs on the caller's context; no dispatcher switch is made here.
    repository.createTrack(trackNameStart, pointsCount, startTimestamp,endTimestamp)
}
