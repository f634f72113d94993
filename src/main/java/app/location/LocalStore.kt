package app.location

/** The clock that the movement detector, the power modes and the geofence monitor read. */
class LocalStore {
    fun currentTimeMillis(): Long = System.currentTimeMillis()
}
