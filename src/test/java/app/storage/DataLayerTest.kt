/*
 * Exercises the storage layer directly, with no app start-up: team keys from SecureKeyStore
 * sealing positions and messages, the auth cache tied to the local device key, device activation,
 * and the settings defaults. Each test installs the key store provider and builds a new
 * SecureKeyStore. After each test, reflection closes and clears the Room singleton in
 * XopozDatabase's INSTANCE field, and StorageHub.instance is dropped, so the next test opens its
 * own database. Several tests build a second SecureKeyStore over the same application to show that
 * what one instance wrote, another reads back, as after a restart.
 */
package app.storage

import org.robolectric.annotation.Config
import android.app.Application
import org.robolectric.RuntimeEnvironment
import app.location.SecureKeyStore
import com.calvivan.xopoz.dto.XopozDatabase
import com.calvivan.xopoz.model.AuthData
import com.calvivan.xopoz.model.DateTime
import com.calvivan.xopoz.model.Krypto
import com.calvivan.xopoz.model.PozCore
import com.calvivan.xopoz.model.TrailSpan
import com.calvivan.xopoz.model.User
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import keystore.AndroidKeyStoreProvider

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class) // the layers alone, without the app's start
class DataLayerTest {
    private lateinit var store: SecureKeyStore

    @Before
    fun setUp() {
        // Installed before the store is built, so the store's keys have a key store provider to be
        // kept in.
        AndroidKeyStoreProvider.install()
        store = SecureKeyStore(RuntimeEnvironment.getApplication())
    }

    // the key store opens the process-wide database: close it and forget it after each test
    @After
    fun forgetDatabase() {
        // Reflection reaches the static INSTANCE field; closing and then nulling it makes the next
        // getDatabase call build a new database rather than hand back a closed one.
        val field = XopozDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }
        (field.get(null) as XopozDatabase?)?.close()
        field.set(null, null)
        // The hub also refers to the database, so it is dropped too, or the next test would get a
        // hub over the closed one.
        StorageHub.instance = null
    }

    @Test
    fun teamKeyDecryptsPositionsAndMessagesAndAnotherKeyFails() {
        store.generateTeamKey("team-a")
        store.generateTeamKey("team-b")
        // a fresh store unwraps the stored key with the master key
        val keyA = SecureKeyStore(RuntimeEnvironment.getApplication()).getTeamKey("team-a")
        val keyB = store.getTeamKey("team-b")
        val position = PozCore(48.8566, 2.3522, 5f)

        // The key is fetched again here, so sealing and opening go through separate lookups of the
        // same stored key.
        val sealed = Krypto.encrypt(position, store.getTeamKey("team-a"))
        assertEquals(position, Krypto.decrypt(sealed, keyA))
        // Team-b's key is a different key; opening with it must fail with IllegalArgumentException
        // rather than return some other position.
        assertThrows(IllegalArgumentException::class.java) { Krypto.decrypt(sealed, keyB) }

        val message = "meet at the gate".toByteArray()
        // The message path is checked the same way: it round-trips with team-a's key and is
        // refused with team-b's key.
        val box = Krypto.encryptMessage(message, keyA)
        assertArrayEquals(message, Krypto.decryptMessage(box, keyA))
        assertThrows(IllegalArgumentException::class.java) { Krypto.decryptMessage(box, keyB) }
    }

    @Test
    fun authCacheSurvivesReloadAndIsDroppedOnWrongKey() {
        runBlocking { store.activateDevice("dev-1") }
        val auth = AuthData(User("u-1", "ann", "Ann", "AN", createdAt = DateTime.fromIsoString("2026-01-01T00:00:00Z")), "access", "Bearer", 3600, "refresh", 7200)
        AuthDataCache(store).saveAuthData(auth)

        // A second cache over a second store reads the file the first one wrote, so the device key
        // behind it must outlast a single store instance.
        assertEquals(auth, AuthDataCache(SecureKeyStore(RuntimeEnvironment.getApplication())).loadAuthData())

        store.clearLocalDeviceKey() // the next device key is a new one
        val cache = AuthDataCache(store)
        // Once the device key is cleared, the old file no longer opens; loadAuthData gives null,
        // and the next line checks that the file is gone as well.
        assertNull(cache.loadAuthData())
        assertEquals(false, cache.cacheFile.exists())
    }

    @Test
    fun anotherDeviceActivatedGetsItsOwnKey() {
        runBlocking { store.activateDevice("dev-1") }
        val first = store.getLocalDeviceKey()
        runBlocking { store.activateDevice("dev-2") }
        val second = store.getLocalDeviceKey()
        // Activating a second device id replaces the local device key with a different one, and a
        // fresh store reads back the latest key, not the first.
        assertFalse(first.contentEquals(second))
        assertArrayEquals(second, SecureKeyStore(RuntimeEnvironment.getApplication()).getLocalDeviceKey())
    }

    @Test
    fun settingsDefaultsHoldAfterReset() {
        val settings = AppSettings(store)
        settings.setSelectedMapServerId("other")
        settings.setSelectedMapStyle("night")
        settings.setTrailSpan(TrailSpan(2, 0))

        // The reset must restore every default, including refreshPeriodMinutes, which the test
        // never changed.
        settings.resetToDefaults()

        assertEquals(1, settings.refreshPeriodMinutes)
        assertEquals("tiritix", settings.selectedMapServerId)
        assertEquals("europe-basic", settings.selectedMapStyle)
        assertEquals(TrailSpan(0, 12), settings.trailSpan)
        // trailDurationHours is checked against the default span: TrailSpan(0, 12) must yield 12.
        assertEquals(12, settings.trailDurationHours)
    }
}
