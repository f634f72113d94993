package app.logging

/** The Java callers' `Logger.logger.x(..)` (`import app.logging.Logger;`): the one facade, [AppLogger]. */
object Logger {
    @JvmField
    val logger: AppLogger = AppLogger
}
