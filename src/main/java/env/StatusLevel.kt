package env

import app.location.ColorRole

/** The settings screen's names of the key store's status colours (SecureKeyStore.statusColor). */
object StatusLevel {
    @JvmField val SUCCESS = ColorRole.GREEN
    @JvmField val ERROR = ColorRole.RED
    @JvmField val WARNING = ColorRole.BLUE
}
