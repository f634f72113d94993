package broadcast

/** The Kotlin callers' name of the in-app broadcast bus. */
typealias BroadcastHelper = androidx.localbroadcastmanager.content.LocalBroadcastManager
