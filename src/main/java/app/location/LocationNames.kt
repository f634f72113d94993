package app.location

/** The names the location code gives the classes of this package. */
typealias GpsEngine = LocationEngine
typealias PowerModeController = PowerModeManager
typealias TimeProvider = LocalStore
typealias GeoFence = GeoFenceEntry
