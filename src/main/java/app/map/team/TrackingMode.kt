package app.map.team

/** How the map camera behaves: following a user (me or a tracked member), panning freely, or measuring. */
enum class TrackingMode { TrackingUser, FreeNav, Measurement }

/** The name the touch and search listeners use for [TrackingMode]. */
typealias MapMode = TrackingMode
