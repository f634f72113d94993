package app.map.team

/** The shape of a device marker (AppUtils.createInitialsDrawable): a circle when still, an arrow with the bearing when moving. */
enum class MarkerMode { STATIC, DYNAMIC }

/** The name AppUtils.createInitialsDrawable uses for [MarkerMode]. */
typealias InitialsStyle = MarkerMode
