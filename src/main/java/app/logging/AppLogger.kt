package app.logging

import timber.log.Timber

/**
 * The app's one logging facade, over Timber: every AppLogger and Logger name in the code points here.
 * Java reaches it as `AppLogger.logger.x(..)`, `AppLogger.INSTANCE.x(..)` or `AppLogger.x(..)`; the
 * several names the callers use for one level are kept as one-line aliases.
 */
object AppLogger {
    @JvmField
    val logger: AppLogger = this

    @JvmField
    val instance: AppLogger = this

    @JvmField
    val Companion: AppLogger = this

    /** `AppLogger.log.d(..)` (the map's DialogClickListener). */
    @JvmField
    val log: AppLogger = this

    /** `Logger.tree.warnCaught(e, msg)` / `errorCaught(msg, args, e)` (the map's Java code). */
    @JvmStatic
    fun warnCaught(throwable: Throwable?, message: String) = warn(throwable, message)

    @JvmStatic
    fun errorCaught(message: String, args: Array<out Any?>, throwable: Throwable?) = error(message, args, throwable)

    /** Format-string levels: `info("radius=%.1f", r)`. */
    @JvmStatic
    fun info(message: String, vararg args: Any?) = Timber.i(message, *args)

    @JvmStatic
    fun defaultLogger(): AppLogger = this

    @JvmStatic
    fun verbose(message: String) = Timber.v(message)

    @JvmStatic
    fun debug(message: String) = Timber.d(message)

    @JvmStatic
    fun d(message: String) = debug(message)

    @JvmStatic
    fun log(message: String) = debug(message)

    @JvmStatic
    fun log(tag: String, message: String) = debug("$tag $message")

    @JvmStatic
    fun info(message: String) = Timber.i(message)

    @JvmStatic
    fun i(message: String) = info(message)

    @JvmStatic
    fun notice(message: String) = info(message)

    @JvmStatic
    fun warn(message: String) = Timber.w(message)

    /** A format message with its arguments (SubmitTicketLambda). */
    @JvmStatic
    fun warn(message: String, args: Array<out Any?>) = Timber.w(message, *args)

    @JvmStatic
    fun w(message: String) = warn(message)

    @JvmStatic
    fun warning(message: String) = warn(message)

    @JvmStatic
    fun warn(throwable: Throwable?, message: String) = Timber.w(throwable, message)

    @JvmStatic
    fun warnException(throwable: Throwable?, message: String) = warn(throwable, message)

    @JvmStatic
    fun warnWithCause(throwable: Throwable?, message: String) = warn(throwable, message)

    @JvmStatic
    fun warnWithThrowable(throwable: Throwable?, message: String) = warn(throwable, message)

    @JvmStatic
    fun warnWithError(throwable: Throwable?, message: String) = warn(throwable, message)

    @JvmStatic
    fun warning(throwable: Throwable?, message: String) = warn(throwable, message)

    @JvmStatic
    fun h(message: String) = warn(message)

    /** Timber's minified info (`a`) and error-with-message (`b`) names, as the jobs call them. */
    @JvmStatic
    fun a(message: String) = info(message)

    @JvmStatic
    fun b(message: String) = error(message)

    @JvmStatic
    @JvmOverloads
    fun error(message: String, throwable: Throwable? = null) = Timber.e(throwable, message)

    @JvmStatic
    @JvmOverloads
    fun e(message: String, throwable: Throwable? = null) = error(message, throwable)

    @JvmStatic
    fun e(message: String, args: Array<out Any?>, throwable: Throwable?) = Timber.e(throwable, message, *args)

    @JvmStatic
    @JvmOverloads
    fun severe(message: String, throwable: Throwable? = null) = error(message, throwable)

    @JvmStatic
    fun logError(message: String, throwable: Throwable?) = error(message, throwable)

    @JvmStatic
    fun logException(message: String, throwable: Throwable?) = error(message, throwable)

    @JvmStatic
    fun exception(message: String, throwable: Throwable?) = error(message, throwable)

    @JvmStatic
    fun exception(throwable: Throwable?, message: String) = error(message, throwable)

    @JvmStatic
    fun errorWith(throwable: Throwable?, message: String) = error(message, throwable)

    @JvmStatic
    fun error(message: String, args: Array<out Any?>, throwable: Throwable?) = Timber.e(throwable, message, *args)

    @JvmStatic
    fun exception(message: String, args: Array<out Any?>, throwable: Throwable?) = error(message, args, throwable)

    /** The shape `exception(message, e = e)` / `error(message, e = e)` that Kotlin callers use. */
    @JvmStatic
    fun exception(message: String, e: Throwable?, vararg args: Any?) = error(message, args, e)

    @JvmStatic
    fun error(message: String, e: Throwable?, vararg args: Any?) = error(message, args, e)

    /** The shape `error(message, exception = e)` that Kotlin callers use (the unused last parameter keeps its JVM signature apart). */
    @JvmStatic
    fun error(message: String, exception: Throwable?, unused: Nothing? = null) = Timber.e(exception, message)

    /** `error(message, t = e)` (LocationService). */
    fun error(message: String, t: Throwable?, unused: Unit? = null) = Timber.e(t, message)

    @JvmStatic
    fun errorWithCause(message: String, args: Array<out Any?>, throwable: Throwable?) = error(message, args, throwable)

    @JvmStatic
    fun errorWithThrowable(message: String, args: Array<out Any?>, throwable: Throwable?) = error(message, args, throwable)

    @JvmStatic
    fun c(message: String, args: Array<out Any?>, throwable: Throwable?) = error(message, args, throwable)

    /** Plants a tree in Timber, which every level above writes to. */
    @JvmStatic
    fun plant(tree: Timber.Tree) = Timber.plant(tree)
}
