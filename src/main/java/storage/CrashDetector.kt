package storage

import app.location.DeviceStore
import app.location.ServiceLifecycleTracker

/** MainActivity's name of the crash / OS-kill detector, with the names it calls it by. */
typealias CrashDetector = ServiceLifecycleTracker

val CrashDetector.store: DeviceStore get() = env
fun CrashDetector.deleteRunningFlag() = clearRunningFlag()
fun CrashDetector.shouldShowOsKillWarning(): Boolean = detectOsKill()
