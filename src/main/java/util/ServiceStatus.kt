package util

/** The map's name for the run meter (`ServiceStatus.isRunning`: a run is going on). */
typealias ServiceStatus = app.core.RunMeter
