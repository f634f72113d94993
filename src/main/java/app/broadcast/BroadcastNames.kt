package app.broadcast

/** The name the code uses for androidx's LocalBroadcastManager (getInstance, registerReceiver, sendBroadcast). */
typealias BroadcastHelper = androidx.localbroadcastmanager.content.LocalBroadcastManager
