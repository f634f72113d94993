package maps

/** What the map screen shows: not decided yet, waiting for a first fix, the map, or the permission notice. */
enum class LocationState { UNDEF, LOADING, MAP_READY, PERMISSION_DENIED }
