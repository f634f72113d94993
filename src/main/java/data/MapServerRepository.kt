package data

/** MainActivity's name of the map server store (getServers = the stored server list). */
typealias MapServerRepository = app.storage.MapServerStore
