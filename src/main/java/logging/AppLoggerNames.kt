package logging

/** Names the Kotlin callers use for the one logging facade, app.logging.AppLogger. */
typealias AppLogger = app.logging.AppLogger
typealias Logger = app.logging.AppLogger

val logger: app.logging.AppLogger get() = app.logging.AppLogger
