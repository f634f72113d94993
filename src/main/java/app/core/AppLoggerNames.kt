package app.core

/** The name some Kotlin callers use for the one logging facade, app.logging.AppLogger. */
typealias AppLogger = app.logging.AppLogger
