package testsupport

import keystore.AndroidKeyStoreProvider

/** Registers the in-memory "AndroidKeyStore" provider (stubs/java) before a test touches keys. */
object KeyStoreStandIn {
    fun install() = AndroidKeyStoreProvider.install()
}
