package app.logging

import timber.log.Timber

/**
 * The app's one logging facade, over Timber: every AppLogger and Logger name in the code points here.
 * Java reaches it as `AppLogger.logger.x(..)` or `AppLogger.x(..)`.
 */
object AppLogger {
    @JvmField
    val logger: AppLogger = this

    @JvmStatic
    fun debug(message: String) = Timber.d(message)

    @JvmStatic
    fun info(message: String) = Timber.i(message)

    @JvmStatic
    fun warn(message: String) = Timber.w(message)

    @JvmStatic
    @JvmOverloads
    fun error(message: String, throwable: Throwable? = null) = Timber.e(throwable, message)

    @JvmStatic
    fun error(message: String, args: Array<Any?>, throwable: Throwable?) = Timber.e(throwable, message, *args)
}
