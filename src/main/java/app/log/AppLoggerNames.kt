package app.log

/** Names the Kotlin callers use for the one logging facade, app.logging.AppLogger. */
typealias AppLogger = app.logging.AppLogger

val logger: app.logging.AppLogger get() = app.logging.AppLogger
