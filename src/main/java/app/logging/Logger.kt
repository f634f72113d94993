package app.logging

/** The Java callers' `Logger.logger.x(..)` (`import app.logging.Logger;`): the one facade, [AppLogger]. */
object Logger {
    @JvmField
    val logger: AppLogger = AppLogger

    /** `Logger.tree.x(..)` (the map's Java code). */
    @JvmField
    val tree: AppLogger = AppLogger
}
