/*
 * Tests each store the way the app reaches it, through one StorageHub built over a SecureKeyStore
 * and a Room database in the cache directory. Setup activates device "dev-1" and signs in user
 * u-1; the stores use these as owner, sender and target. Teardown closes the database and clears
 * both singletons, so each test starts empty. Many tests build a second instance of a store, or
 * call a reset, to check that data comes back from disk or Room rather than from memory. Others
 * check what the account wipe and the logout each remove.
 */
package app.storage

import org.robolectric.annotation.Config
import android.app.Application
import app.location.SecureKeyStore
import app.storage2.CacheClearJob
import com.calvivan.xopoz.dto.XopozDatabase
import com.calvivan.xopoz.model.DateTime
import com.calvivan.xopoz.model.GeoFenceEvent
import com.calvivan.xopoz.model.GeoZone
import com.calvivan.xopoz.model.License
import com.calvivan.xopoz.model.Krypto
import com.calvivan.xopoz.model.MainUser
import com.calvivan.xopoz.model.MsgSec
import com.calvivan.xopoz.model.MsgType
import com.calvivan.xopoz.model.PozCore
import com.calvivan.xopoz.model.TeamInfo
import com.calvivan.xopoz.model.TeamDeviceSec
import com.calvivan.xopoz.model.User
import app.export.VisibilityManager
import com.calvivan.xopoz.model.AuthData
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import keystore.AndroidKeyStoreProvider

/** The stores as the app reaches them: through the one StorageHub over the key store and the Room database. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class) // the layers alone, without the app's start
class StorageHubTest {
    private val ctx = RuntimeEnvironment.getApplication()
    private lateinit var store: SecureKeyStore
    private lateinit var hub: StorageHub

    @Before
    fun setUp() = runBlocking {
        AndroidKeyStoreProvider.install()
        store = SecureKeyStore(ctx)
        // The hub is built over the Room database in the cache directory before the device is
        // activated.
        hub = StorageHub.getInstance(store, XopozDatabase.getDatabase(ctx, ctx.cacheDir))
        store.activateDevice("dev-1")
        MainUser.INSTANCE.setAuthenticatedUser(User("u-1", "ann", "Ann", "AN", createdAt = DateTime.now()), "token")
    }

    @After
    fun forget() {
        hub.database.close()
        XopozDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        StorageHub.instance = null
    }

    // Room keeps ISO times to the second
    private fun now() = DateTime.fromTimestamp(System.currentTimeMillis() / 1000 * 1000)

    /**
     * Builds a message for team-a with a fixed payload and the current time; tests vary only the
     * message id and the sending device.
     */
    private fun message(secId: String, from: String) =
        MsgSec(secId, from, null, "team-a", MsgType.TEAM_MEMBER_MOVING, "cGF5bG9hZA==", DateTime.now())

    @Test
    fun poiSavedInAGroupIsFoundAndMovedToAnotherFolder() = runBlocking {
        // Reaching the store through StorageHubProvider checks that the provider hands back the
        // hub built in setUp.
        val pois = StorageHubProvider.get().mapStore
        val poi = pois.savePoi(45.0, 7.0, 20, "Huts", "Upper hut")
        assertTrue(pois.createPrivateGroup("Springs"))
        // A second creation with the same name returns false instead of making a duplicate.
        assertFalse(pois.createPrivateGroup("Springs")) // a private group name is taken once per owner

        assertEquals(listOf(poi), pois.getAllGroups().single { it.name == "Huts" }.points)
        // movePoiToFolder returns the target group's secId, which is compared with the listed
        // Springs group below.
        val target = pois.movePoiToFolder(poi.secId, "Springs")

        val groups = pois.getAllGroups()
        assertEquals(groups.single { it.name == "Springs" }.secId, target)
        assertEquals(listOf(poi.secId), groups.single { it.name == "Springs" }.points.map { it.secId })
        assertTrue(groups.single { it.name == "Huts" }.points.isEmpty())
        // Both the group the POI was saved into and the new private group stay unsent, because
        // nothing was pushed.
        assertEquals(setOf("Huts", "Springs"), pois.getUnsentGroups().map { it.name }.toSet())
    }

    @Test
    fun lastLocationAndTrailAreSavedEncryptedReadBackAndWiped() = runBlocking {
        val fix = PozCore(48.8566, 2.3522, 5f, now())
        hub.syncStore.saveLocation(fix, false)
        // The file must hold no plain latitude; "48.85" would show up in any plain decimal form of
        // the fix.
        assertFalse(hub.syncStore.getStorageFile().readText().contains("48.85"))

        // a new storage, as after a restart, decrypts the file and the stored trail
        val restarted = LocalLocationStorage(store, hub.database, hub.tripStore)
        // One save feeds three reads: the last position, the history and the unpushed positions
        // all return the same fix after the restart.
        assertEquals(fix, restarted.getMainPosition())
        assertEquals(listOf(fix), restarted.loadHistory())
        assertEquals(listOf(fix), restarted.getUnpushedPositions())

        // Deleting the trail file also clears the main position, and a further new storage finds
        // no history.
        restarted.deleteTrailFile()
        assertFalse(restarted.historyFileExists())
        assertNull(restarted.getMainPosition())
        assertTrue(LocalLocationStorage(store, hub.database, hub.tripStore).loadHistory().isEmpty())
    }

    @Test
    fun outboxMessageIsListedUnsentThenSentAndAnAlarmIsAcked() = runBlocking {
        val messages = hub.geoFenceStore
        // An outgoing and an incoming message are saved; only the outgoing one can be unsent, and
        // only the incoming one can be unacked.
        messages.saveTxMessage(message("m-1", "dev-1"))
        messages.saveRxMessage(message("m-2", "dev-2"))

        assertEquals(listOf("m-1"), messages.getUnsentMessages().map { it.secId })
        // markAsSent moves m-1 from the unsent list to the sent list.
        messages.markAsSent("m-1")
        assertTrue(messages.getUnsentMessages().isEmpty())
        assertEquals(listOf("m-1"), messages.getSentMessages().map { it.secId })

        assertEquals(listOf("m-2"), messages.getUnackedRxMessages().map { it.secId })
        // Running the job with the message's id acks it, so the message leaves the unacked list.
        CacheClearJob("m-2").execute() // the ring screen stopped
        assertTrue(messages.getUnackedRxMessages().isEmpty())
    }

    @Test
    fun teamPositionsSyncedAreCachedDecryptedAndReloadedFromRoom() = runBlocking {
        // Positions arrive sealed with the team key, as another member's device would send them.
        store.generateTeamKey("team-a")
        val key = store.getTeamKey("team-a")
        val start = now().addMinutes(-10)
        val fixes = listOf(PozCore(45.0, 7.0, 5f, start), PozCore(45.01, 7.0, 5f, start.addMinutes(5)))
        val bob = TeamDeviceSec("dev-2", "Acme", "One", "Bob's phone", "BOB", 7, fixes.map { Krypto.encrypt(it, key) },
            start.addMinutes(5), "u-2", "Bob", "BO", "team-a")

        // The sync opens each sealed fix with the team key, so the cached device holds the plain
        // positions.
        hub.memberStore.syncDifferential(listOf(bob), DateTime.now())
        assertEquals(fixes, hub.memberStore.getDevicesForTeam("team-a").single().pozCores)

        // reset drops the in-memory devices; getCachedDevices then reloads them from Room, with
        // names, tickers and opened fixes intact.
        hub.memberStore.reset()
        val reloaded = hub.memberStore.getCachedDevices().single()
        assertEquals(listOf("Bob's phone", "BO"), listOf(reloaded.displayName, reloaded.ownerTicker))
        assertEquals(fixes, reloaded.pozCores)

        // a reader part-way through the devices and a trail while the next sync adds to both
        val reading = hub.memberStore.getCachedDevices().iterator()
        // This iterator is already past the first fix, so after the sync it must yield the second
        // one.
        val trail = reloaded.pozCores.iterator().apply { next() }
        val later = PozCore(45.02, 7.0, 5f, start.addMinutes(8))
        val carol = bob.copy(deviceSecId = "dev-3", displayName = "Carol's phone")
        // The second sync brings only Bob's later fix and adds Carol. The iterators taken before
        // it must still run without a ConcurrentModificationException and yield the contents from
        // before the sync.
        hub.memberStore.syncDifferential(listOf(bob.copy(pozSecs = listOf(Krypto.encrypt(later, key))), carol), DateTime.now())
        assertEquals(fixes[1], trail.next())
        assertEquals("Bob's phone", reading.next().displayName)
        // The sync is differential: Bob's new fix is added to his two stored ones, giving three,
        // and Carol becomes a second device.
        assertEquals(fixes + later, hub.memberStore.findDevice("dev-2")!!.pozCores)
        assertEquals(2, hub.memberStore.getCachedDevices().size)
    }

    @Test
    fun trackIsCutFromTheTrailOnlyWithTenPoints() = runBlocking {
        val start = DateTime.now().addMinutes(-30)
        // one fix a minute, about 110 m apart
        val trail = (0 until 12).map { PozCore(45.0 + it * 0.001, 7.0, 5f, start.addMinutes(it.toLong())) }
        // Twelve fixes are stored in the trail, at minutes 0 to 11 and about 0.001° of latitude
        // apart.
        trail.forEach { hub.syncStore.saveLocation(it, true) }
        val group = TrackStatsRepository.getTrackGroupId("my Runs")
        // Asking twice for the same name returns the same id, so the call finds the existing group
        // instead of making another.
        assertEquals(group, TrackStatsRepository.getTrackGroupId("my Runs"))

        // The first five minutes hold at most six fixes, fewer than ten, so no track is made and
        // null comes back.
        assertNull(TrackStatsRepository.countVisits("short", group, start, start.addMinutes(5), false))
        // The window runs from a minute before the first fix to twenty minutes after it and covers
        // all twelve, so the track gets 12 points.
        val trackId = TrackStatsRepository.countVisits("run", group, start.addMinutes(-1), start.addMinutes(20), false)!!

        val track = hub.database.trackDao().getById(trackId)!!
        assertEquals(listOf("run", group, 12), listOf(track.name, track.groupId, track.pointCount))
        val points = hub.database.trackPointDao().getByTrackOrdered(trackId)
        assertEquals(trail.map { it.latitude }, points.map { it.lat })
        // Points are stored in trail order with seq numbered 0 to 11, matching the latitudes above
        // one for one.
        assertEquals((0 until 12).toList(), points.map { it.seq })
    }

    @Test
    fun geofenceRequestKeepsItsDevicesAndIsDenied() = runBlocking {
        val requests = hub.positionStore
        // The returned id starts with the target device's id, "dev-1", followed by a dash.
        val id = requests.saveConfig(GeoFenceEvent.ENTER, GeoZone(45.0, 7.0, 150), "dev-2", "dev-1", "team-a")
        requests.denyRequest(id)
        // Denying and then deactivating leaves isDenied true and isActive false on the same saved
        // row.
        requests.deactivate(id)

        val saved = requests.getAll().single()
        assertTrue(id.startsWith("dev-1-"))
        assertEquals(listOf<Any?>(id, "dev-2", "dev-1", "team-a", "ENTER", true, false),
            listOf(saved.geofenceId, saved.monitoredDeviceId, saved.targetDeviceId, saved.teamSecId, saved.triggerType, saved.isDenied, saved.isActive))
    }

    @Test
    fun oldMapServerFileMigratesToTileTemplatesAndDefaultsWin() {
        // Writes a version 1 server file: one entry under the default server's id with a stale
        // name, and one custom server with a zyx scheme and a .png ending.
        File(ctx.filesDir, "map_servers.json").writeText("""{"version":1,"servers":[{"id":"tiritix","name":"old"},
            {"id":"club","name":"Club","minZoom":1,"maxZoom":17,"tileSize":256,"availableStyles":["topo"],
             "baseUrls":["https://tiles.club.example/${'$'}{style}/"],"tileScheme":"zyx","imageFileEnding":".png"}]}""")

        // Loading migrates the file. The default server's entry takes the built-in definition, so
        // its styles become europe-basic. The custom base URL is turned into a tile template:
        // "{style}/" gains "{z}/{y}/{x}" in the scheme's order, plus the file ending.
        val servers = MapServerStore(store).loadServers()
        assertEquals(listOf("tiritix", "club"), servers.map { it.id })
        assertEquals(listOf("europe-basic"), servers[0].availableStyles)
        assertEquals(listOf("https://tiles.club.example/{style}/{z}/{y}/{x}.png"), servers[1].baseUrls)
        assertEquals(servers, MapServerStore(store).loadServers()) // saved at the current version
    }

    @Test
    fun deviceStatsCountTodayAndHandOnOnlyPastDays() = runBlocking {
        hub.routeStore.recordPoz()
        hub.routeStore.recordPoz()
        // Foreground time is kept in whole seconds: 1999 ms counts as 1, as the next assertion
        // shows.
        hub.routeStore.recordForegroundMillis(1999)

        // Stats are keyed by the UTC day as an ISO date string, so the lookup must use the same
        // zone.
        val today = hub.database.deviceStatsDao().getByDay(java.time.LocalDate.now(java.time.ZoneOffset.UTC).toString())!!
        assertEquals(listOf(2, 0, 1), listOf(today.nbPoz, today.nbCrash, today.foregroundSec))
        // Only past days are handed on, so today's row is not among the unsent stats.
        assertTrue(hub.routeStore.loadUnsentStats().isEmpty())
    }

    @Test
    fun profileEditIsPendingUntilMarkedSynced() {
        val profiles = hub.teamStore
        // The first load is built from the signed-in user's id and name and is not yet synced.
        assertEquals(listOf("u-1", "Ann", "GU", false), profiles.load().let { listOf(it.userSecId, it.displayName, it.ticker, it.syncedToServer) })
        profiles.save(profiles.load().copy(ticker = "AN"))
        // markSynced sets syncedToServer and keeps the edited ticker.
        profiles.markSynced(profiles.load())
        assertEquals(listOf("AN", true), profiles.load().let { listOf(it.ticker, it.syncedToServer) })
    }

    @Test
    fun accountWipeLeavesNoPoiPositionOrMessage() = runBlocking {
        hub.mapStore.savePoi(45.0, 7.0, 20, "Huts", "Upper hut")
        hub.syncStore.saveLocation(PozCore(45.0, 7.0, 5f), false)
        hub.geoFenceStore.saveTxMessage(message("m-1", "dev-1"))

        // clearAllData runs on the IO dispatcher, off the test's own thread.
        withContext(Dispatchers.IO) { hub.clearAllData() }

        assertTrue(hub.mapStore.getAllPois().isEmpty())
        assertFalse(hub.syncStore.getStorageFile().exists())
        assertEquals(0L, hub.geoFenceStore.getMessageCount())
        // The wipe also leaves no active local device.
        assertNull(hub.database.localDeviceDao().getActiveId())
    }

    @Test
    fun logoutDropsSessionLicenceAndDevicesButKeepsData() = runBlocking {
        hub.sessionStore.saveAuthData(AuthData(User("u-1", "ann", "Ann", "AN"), "access", "Bearer", 3600, "refresh", 7200))
        val now = DateTime.now()
        hub.deviceStore.writeCache(License("key", "Team", now, now.addMinutes(60), 5, true, "yearly", null, false))
        hub.mapStore.savePoi(45.0, 7.0, 20, "Huts", "Upper hut")

        // Logout goes through the provider's hub and clears the session, the cached licence and
        // the active device, while the POI stays.
        StorageHubProvider.get().clearSession()

        assertNull(hub.sessionStore.loadAuthData())
        assertNull(hub.deviceStore.readCache())
        assertNull(hub.database.localDeviceDao().getActiveId())
        assertEquals(1, hub.mapStore.getAllPois().size)
    }

    @Test
    fun teamListAndLicenceCachesAreReadOnlyWhileFresh() {
        val teams = listOf(TeamInfo("t-1", "Climbers", true, 7))
        hub.prefStore.saveTeams(teams)
        // The bytes are read as ISO-8859-1 so that any byte maps to a character; the team name
        // must not appear anywhere in the encrypted cache.
        assertFalse(String(hub.prefStore.cacheFile.readBytes(), Charsets.ISO_8859_1).contains("Climbers"))
        assertEquals(teams, TeamCache(store).loadTeams())
        assertTrue(hub.prefStore.isFresh())
        // Freshness is judged by the file's modified time: backdating it two hours makes the cache
        // stale.
        hub.prefStore.cacheFile.setLastModified(System.currentTimeMillis() - 2 * 3600_000L)
        assertFalse(hub.prefStore.isFresh())

        val now = DateTime.now()
        val licence = License("key", "Team", now, now.addMinutes(60), 5, true, "yearly", null, false)
        hub.deviceStore.writeCache(licence)
        assertEquals(licence.licenseKey, LicenseCache(store).readCache()?.licenseKey)
        // A licence file backdated 31 days is too old: readCache returns null.
        File(ctx.filesDir, "license.json").setLastModified(System.currentTimeMillis() - 31 * 86_400_000L)
        assertNull(LicenseCache(store).readCache())
    }

    @Test
    fun pausedGeofenceMonitorIsNotActive() = runBlocking {
        val monitors = hub.alertStore
        monitors.saveMonitor(GeoFenceEvent.LEAVE, GeoZone(45.0, 7.0, 150), "g-1", "dev-2", "team-a")
        assertEquals(listOf("g-1"), monitors.getActiveMonitors().map { it.geofenceId })
        // setMonitorActive returns the number of rows it changed: one.
        assertEquals(1, monitors.setMonitorActive("g-1", false))
        assertTrue(monitors.getActiveMonitors().isEmpty())
        // A paused monitor is still listed among all monitors, with its trigger type stored as the
        // enum's name.
        assertEquals(listOf("LEAVE"), monitors.getAllMonitors().map { it.triggerType })
    }

    @Test
    fun hiddenPoiGroupStaysHiddenAfterRestartUntilTheFileIsCleared() {
        // The hidden state is kept on disk: a new VisibilityManager reads it back, and a group it
        // has never seen counts as visible.
        hub.cacheStore.setPoiGroupVisibility("g-1", false)
        val restarted = VisibilityManager(store)
        assertFalse(restarted.isPoiGroupVisible("g-1"))
        assertTrue(restarted.isPoiGroupVisible("g-2"))
        restarted.clearVisibilityFile()
        assertTrue(restarted.isPoiGroupVisible("g-1"))
    }
}
