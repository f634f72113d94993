/*
 * Checks the Room database from XopozDatabase on its own, without the app's start-up. Each test
 * opens it through getDatabase in the cache directory and uses its DAOs inside runBlocking. The
 * tests cover the per-device positions, the team devices joined with their positions, and opening
 * a version 4 file built by hand. Because getDatabase hands out one shared instance, the @After
 * step closes that instance and clears it by reflection. This lets the next test open a fresh
 * database.
 */
package com.calvivan.xopoz.dto

import org.robolectric.annotation.Config
import android.app.Application
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import org.robolectric.RuntimeEnvironment
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class) // the layers alone, without the app's start
class XopozDatabaseTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    // getDatabase keeps one instance per process: close it and forget it after each test
    @After
    fun forgetInstance() {
        // INSTANCE is read and written with a null receiver, so it is a static field, and
        // reflection is the only way the test can reset it.
        val field = XopozDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }
        (field.get(null) as XopozDatabase?)?.close()
        // Without this, the next test's getDatabase would return the closed instance.
        field.set(null, null)
    }

    /**
     * The migration test depends on this call finding the file xopoz_data.db that it places in the
     * same cache directory.
     */
    private fun open() = XopozDatabase.getDatabase(context, context.cacheDir)

    @Test
    fun opensAtVersion5AndKeepsOwnPositionsPerDevice() = runBlocking {
        val db = open()
        assertEquals(5, db.openHelper.readableDatabase.version)
        // The returned row id becomes the localDeviceId that every position below is stored under.
        val id = db.localDeviceDao().insert(LocalDeviceDto(deviceSecId = "dev-1", isActive = false))
        db.localDeviceDao().setActive("dev-1")
        assertEquals(id, db.localDeviceDao().getActiveId())
        val dao = db.mainUserPozSecDao()
        for (t in listOf("2025-01-01T10:00:00Z", "2025-01-01T11:00:00Z", "2025-01-01T12:00:00Z")) {
            // The arguments follow the column order of main_user_pozsec: device id, timestamp,
            // blob, battery 80, accuracy null, provider "GPS", not pushed. This gives three rows
            // at 10:00, 11:00 and 12:00.
            dao.insertPosition(MainUserPozSecDto(id, t, "blob$t", 80, null, "GPS", false))
        }
        // the start bound is exclusive, the end bound inclusive
        val between = dao.getPositionsBetween(id, "2025-01-01T10:00:00Z", "2025-01-01T12:00:00Z")
        // With the range 10:00 to 12:00, the 10:00 row falls on the excluded start and is dropped,
        // which leaves 11:00 and 12:00 in ascending order.
        assertEquals(listOf("2025-01-01T11:00:00Z", "2025-01-01T12:00:00Z"), between.map { it.timestamp })
        // Comparing the whole DTO checks that every column, including the null accuracy, reads
        // back as written.
        assertEquals(MainUserPozSecDto(id, "2025-01-01T11:00:00Z", "blob2025-01-01T11:00:00Z", 80, null, "GPS", false), between[0])
        // Marking 10:00 and 12:00 as pushed leaves only 11:00 unpushed.
        dao.markMultipleAsPushed(id, listOf("2025-01-01T10:00:00Z", "2025-01-01T12:00:00Z"))
        assertEquals(listOf("2025-01-01T11:00:00Z"), dao.getUnpushedPositions(id).map { it.timestamp })
        // The latest position is picked by timestamp alone, so 12:00 is returned even though it is
        // already pushed.
        assertEquals("2025-01-01T12:00:00Z", dao.getLatestPosition(id)?.timestamp)
        // The return value is the number of rows rewritten: all 3 of the device's positions.
        assertEquals(3, dao.overwriteAllWithFakeData(id, "fake"))
        assertTrue(dao.getAllPositions(id).all { it.xordb64 == "fake" })
        // deleting the device cascades to its positions
        db.localDeviceDao().deleteByDeviceSecId("dev-1")
        assertEquals(0, dao.getPositionCount(id))
    }

    @Test
    fun teamDeviceUpsertReplacesAndJoinsWithPositions() = runBlocking {
        val dao = open().teamDeviceDao()
        // Both devices share the key ("team", "dev") and differ only in display name and
        // last-active time.
        fun device(name: String, last: Long) =
            TeamDeviceDto("team", "dev", "Acme", "X1", name, "TK", 7, "owner", "Owner", "OW", last)
        dao.upsertDevice(device("old", 1))
        // Because the key is the same, the second upsert replaces the first row instead of adding
        // one, so exactly one row with "new" and 2 remains.
        dao.upsertDevice(device("new", 2))
        assertEquals(listOf(device("new", 2)), dao.getAllDevices())
        // A second open() returns the same shared instance, so these positions land in the same
        // database as the devices.
        open().teamPozSecDao().insertPositions(listOf(
            TeamPozSecDto("team", "dev", "10", "a", 5f, null),
            TeamPozSecDto("team", "dev", "20", "b", 6f, 50)))
        // no position since 30: the newest one stands in
        val rows = dao.getDevicesWithPositionsSinceRaw("30")
        // Timestamps are compared as text: "10" and "20" both sort before "30". The joined row
        // therefore carries the newest position "20", with blob "b", accuracy 6 and battery 50,
        // next to the device's current fields.
        assertEquals(listOf(DevicePositionJoin("dev", "team", "Acme", "X1", "new", "TK", 7, "owner", "Owner", "OW", 2, "b", 6f, 50, "20")), rows)
    }

    @Test
    fun version4FileMigratesTo5KeepingRows() = runBlocking {
        // Room finds this file through getDatabase, so the file must be fully built and closed
        // before open() runs.
        val file = File(context.cacheDir, "xopoz_data.db")
        SQLiteDatabase.openOrCreateDatabase(file, null).use { v4 ->
            V4_SCHEMA.forEach { v4.execSQL(it) }
            // The values follow the version 4 columns, which have no isActive, in the order id,
            // requester, team, lat 1.5, lon 2.5, radius 100, trigger, createdAt.
            v4.execSQL("INSERT INTO geofence_monitor VALUES ('g1', 'req', 'team', 1.5, 2.5, 100, 'ENTER', '2025-01-01')")
            // The second-to-last pair, 1 and 1, is isActive and isDenied. isDenied is checked
            // after the migration.
            v4.execSQL("INSERT INTO geofence_request VALUES ('r1', 'dev', 1.0, 2.0, 50, 'EXIT', 'target', 'team', 1, 1, 'c', 'u')")
            v4.execSQL("INSERT INTO track_groups VALUES (1, 'walks', '2025-01-01')")
            // SQLite's user_version is what Room reads as the schema version, so setting it to 4
            // makes the next open run the migration to 5.
            v4.version = 4
        }
        val db = open()
        assertEquals(5, db.openHelper.readableDatabase.version)
        // After the migration, the monitor row keeps its values and reads back with isActive true,
        // which sits between triggerType and createdAt in the DTO.
        assertEquals(listOf(GeoFenceMonitorDto("g1", "req", "team", 1.5, 2.5, 100, "ENTER", true, "2025-01-01")),
            db.geoFenceMonitorDao().getAllMonitors())
        assertTrue(db.geoFenceRequestDao().getGeoFenceRequestById("r1")!!.isDenied)
        // track_groups has no changes of its own here; its row must simply survive the upgrade.
        assertEquals(listOf("walks"), db.trackGroupDao().getAll().map { it.name })
    }

    /**
     * Each statement gives a table or index the same shape the version 5 database expects, so only
     * the geofence_monitor difference is left for the migration to handle.
     */
    private companion object {
        // the v5 schema with geofence_monitor as it was before MIGRATION_4_5 added isActive
        val V4_SCHEMA = listOf(
            "CREATE TABLE `local_devices` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `deviceSecId` TEXT NOT NULL, `isActive` INTEGER NOT NULL)",
            "CREATE UNIQUE INDEX `index_local_devices_deviceSecId` ON `local_devices` (`deviceSecId`)",
            "CREATE TABLE `main_user_pozsec` (`localDeviceId` INTEGER NOT NULL, `timestamp` TEXT NOT NULL, `xordb64` TEXT NOT NULL, `batteryLevel` INTEGER, `accuracy` REAL, `provider` TEXT NOT NULL, `isPushed` INTEGER NOT NULL, PRIMARY KEY(`localDeviceId`, `timestamp`), FOREIGN KEY(`localDeviceId`) REFERENCES `local_devices`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )",
            "CREATE INDEX `index_main_user_pozsec_localDeviceId` ON `main_user_pozsec` (`localDeviceId`)",
            "CREATE TABLE `msg_sec` (`secId` TEXT NOT NULL, `secIdFrom` TEXT NOT NULL, `secIdTo` TEXT, `teamSecId` TEXT NOT NULL, `msgType` TEXT NOT NULL, `b64Payload` TEXT NOT NULL, `timestamp` TEXT NOT NULL, `direction` TEXT NOT NULL, `isSent` INTEGER NOT NULL, `isAcked` INTEGER NOT NULL, PRIMARY KEY(`secId`))",
            "CREATE TABLE `geofence_request` (`geofenceId` TEXT NOT NULL, `monitoredDeviceId` TEXT, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `radius` INTEGER NOT NULL, `triggerType` TEXT NOT NULL, `targetDeviceId` TEXT NOT NULL, `teamSecId` TEXT NOT NULL, `isActive` INTEGER NOT NULL, `isDenied` INTEGER NOT NULL, `createdAt` TEXT NOT NULL, `updatedAt` TEXT NOT NULL, PRIMARY KEY(`geofenceId`))",
            "CREATE TABLE `geofence_monitor` (`geofenceId` TEXT NOT NULL, `requesterDeviceSecId` TEXT NOT NULL, `teamSecId` TEXT NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `radius` INTEGER NOT NULL, `triggerType` TEXT NOT NULL, `createdAt` TEXT NOT NULL, PRIMARY KEY(`geofenceId`))",
            "CREATE TABLE `team_devices` (`teamSecId` TEXT NOT NULL, `deviceSecId` TEXT NOT NULL, `manufacturerName` TEXT NOT NULL, `modelName` TEXT NOT NULL, `displayName` TEXT NOT NULL, `ticker` TEXT NOT NULL, `color` INTEGER NOT NULL, `ownerSecId` TEXT NOT NULL, `ownerDisplayName` TEXT NOT NULL, `ownerTicker` TEXT NOT NULL, `lastActiveTimestamp` INTEGER NOT NULL, PRIMARY KEY(`teamSecId`, `deviceSecId`))",
            "CREATE INDEX `index_team_devices_deviceSecId` ON `team_devices` (`deviceSecId`)",
            "CREATE INDEX `index_team_devices_teamSecId` ON `team_devices` (`teamSecId`)",
            "CREATE TABLE `team_pozsec` (`teamSecId` TEXT NOT NULL, `deviceSecId` TEXT NOT NULL, `timestamp` TEXT NOT NULL, `xordb64` TEXT NOT NULL, `accuracy` REAL NOT NULL, `batteryLevel` INTEGER, PRIMARY KEY(`teamSecId`, `deviceSecId`, `timestamp`), FOREIGN KEY(`teamSecId`, `deviceSecId`) REFERENCES `team_devices`(`teamSecId`, `deviceSecId`) ON UPDATE NO ACTION ON DELETE CASCADE )",
            "CREATE INDEX `index_team_pozsec_deviceSecId` ON `team_pozsec` (`deviceSecId`)",
            "CREATE INDEX `index_team_pozsec_timestamp` ON `team_pozsec` (`timestamp`)",
            "CREATE INDEX `index_team_pozsec_teamSecId` ON `team_pozsec` (`teamSecId`)",
            "CREATE TABLE `track_groups` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `createdAt` TEXT NOT NULL)",
            "CREATE TABLE `tracks` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `groupId` INTEGER NOT NULL, `name` TEXT NOT NULL, `color` INTEGER NOT NULL, `opacity` INTEGER NOT NULL, `thickness` REAL NOT NULL, `lineStyle` TEXT NOT NULL, `isVisible` INTEGER NOT NULL, `pointCount` INTEGER NOT NULL, `distance` REAL NOT NULL, `bboxMinLat` REAL NOT NULL, `bboxMaxLat` REAL NOT NULL, `bboxMinLon` REAL NOT NULL, `bboxMaxLon` REAL NOT NULL, `importedAt` TEXT NOT NULL, `durationSec` INTEGER, FOREIGN KEY(`groupId`) REFERENCES `track_groups`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )",
            "CREATE INDEX `index_tracks_groupId` ON `tracks` (`groupId`)",
            "CREATE TABLE `track_points` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `trackId` INTEGER NOT NULL, `lat` REAL NOT NULL, `lon` REAL NOT NULL, `altitude` REAL, `gpxTime` TEXT, `seq` INTEGER NOT NULL, FOREIGN KEY(`trackId`) REFERENCES `tracks`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )",
            "CREATE INDEX `index_track_points_trackId_seq` ON `track_points` (`trackId`, `seq`)",
            "CREATE TABLE `poi_groups` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `secId` TEXT NOT NULL, `ownerSecId` TEXT NOT NULL, `name` TEXT NOT NULL, `isPrivate` INTEGER NOT NULL, `teamSecId` TEXT, `htmlColor` TEXT NOT NULL, `updatedAt` INTEGER NOT NULL, `isSent` INTEGER NOT NULL)",
            "CREATE UNIQUE INDEX `index_poi_groups_ownerSecId_secId` ON `poi_groups` (`ownerSecId`, `secId`)",
            "CREATE TABLE `poi_points` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `secId` TEXT NOT NULL, `groupLocalId` INTEGER NOT NULL, `name` TEXT NOT NULL, `description` TEXT NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `radius` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `updatedBy` TEXT NOT NULL, `isSent` INTEGER NOT NULL, FOREIGN KEY(`groupLocalId`) REFERENCES `poi_groups`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )",
            "CREATE UNIQUE INDEX `index_poi_points_groupLocalId_secId` ON `poi_points` (`groupLocalId`, `secId`)",
            "CREATE INDEX `index_poi_points_groupLocalId` ON `poi_points` (`groupLocalId`)",
            "CREATE TABLE `device_stats` (`dayUtc` TEXT NOT NULL, `nbPoz` INTEGER NOT NULL, `nbCrash` INTEGER NOT NULL, `foregroundSec` INTEGER NOT NULL, `appVersion` TEXT NOT NULL, `os` TEXT NOT NULL, `isSent` INTEGER NOT NULL, `updatedAt` TEXT NOT NULL, PRIMARY KEY(`dayUtc`))",
        )
    }
}
