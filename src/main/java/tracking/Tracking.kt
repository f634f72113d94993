package tracking

/** MainActivity's name of the run meter (RunMeter.isRunning is its running flag). */
typealias RunTracker = app.core.RunMeter

/** The tracking state MainActivity loads before its set-up: the run meter. */
typealias TrackingState = app.core.RunMeter
