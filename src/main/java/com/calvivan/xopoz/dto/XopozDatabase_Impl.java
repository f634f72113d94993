/*
 * Builds and checks the SQLite schema behind XopozDatabase and hands out its DAOs.
 * createOpenHelper wraps a RoomOpenHelper whose delegate does four jobs: it creates the thirteen
 * data tables with their indexes and cascading foreign keys, drops them on a destructive
 * migration, turns foreign-key enforcement on at every open, and compares the on-disk schema with
 * the expected one before first use. createInvalidationTracker registers the same table names so
 * that observed queries are told when those tables change. clearAllTables empties all of them in
 * one transaction. Each DAO accessor builds its implementation at most once per database instance
 * and shares it between threads.
 */
package com.calvivan.xopoz.dto;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.TableInfo;

import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;



/**
 * The unchecked warning comes from casting the raw mCallbacks list to List<RoomDatabase.Callback>
 * in the delegate hooks below. Each volatile field caches one DAO. A null field means that DAO has
 * not been built yet, and the matching accessor at the end of the class fills it on first use.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class XopozDatabase_Impl extends XopozDatabase {
    // Declared volatile so the double-checked accessor can read it without taking the lock and
    // still never see a DAO that another thread has only half constructed. The remaining twelve
    // fields follow the same rule.
    private volatile ILocalDeviceDao _iLocalDeviceDao;
    private volatile IMainUserPozSecDao _iMainUserPozSecDao;
    private volatile IMsgSecDao _iMsgSecDao;
    private volatile IGeoFenceRequestDao _iGeoFenceRequestDao;
    private volatile IGeoFenceMonitorDao _iGeoFenceMonitorDao;
    private volatile ITeamDeviceDao _iTeamDeviceDao;
    private volatile ITeamPozSecDao _iTeamPozSecDao;
    private volatile ITrackGroupDao _iTrackGroupDao;
    private volatile ITrackDao _iTrackDao;
    private volatile ITrackPointDao _iTrackPointDao;
    private volatile IPoiGroupDao _iPoiGroupDao;
    private volatile IPoiDao _iPoiDao;
    private volatile IDeviceStatsDao _iDeviceStatsDao;

    // RoomDatabase calls this while initialising, passing the builder's configuration. It pairs
    // the schema delegate with the two hash strings, wraps the result in a SupportSQLiteOpenHelper
    // configuration and lets the configured factory build the helper. No file is opened here;
    // opening waits until a readable or writable database is first requested.
    @Override
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // The 5 passed to the Delegate is the schema version. RoomOpenHelper compares it with the
        // version stored in the file. When they differ, it runs matching migrations, or falls back
        // to dropAllTables followed by createAllTables if the configuration allows destructive
        // migration; otherwise the open fails.
        final RoomOpenHelper _openHelper = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(5) {
            // Runs on a newly created file and again after a destructive drop. Every statement
            // uses IF NOT EXISTS, so a table or index that is already present is left untouched
            // instead of raising an error. The DDL here must stay identical to what
            // onValidateSchema expects, or the next open fails validation.
            @Override
            public void createAllTables(final SupportSQLiteDatabase db) {
                // AUTOINCREMENT makes SQLite issue ids above the largest one ever used, so the id
                // of a deleted device is never given to a new row. main_user_pozsec rows refer to
                // this id.
                db.execSQL("CREATE TABLE IF NOT EXISTS `local_devices` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `deviceSecId` TEXT NOT NULL, `isActive` INTEGER NOT NULL)");
                // Because this index is unique, no two rows can share a deviceSecId. Inserting a
                // duplicate raises a constraint error unless the DAO's conflict strategy handles
                // it.
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_local_devices_deviceSecId` ON `local_devices` (`deviceSecId`)");
                // The key is the pair (localDeviceId, timestamp), so one device can have many rows
                // but only one per timestamp string. ON DELETE CASCADE removes a device's rows
                // when its local_devices row is deleted. This only happens while foreign_keys is
                // on, which onOpen sets.
                db.execSQL("CREATE TABLE IF NOT EXISTS `main_user_pozsec` (`localDeviceId` INTEGER NOT NULL, `timestamp` TEXT NOT NULL, `xordb64` TEXT NOT NULL, `batteryLevel` INTEGER, `accuracy` REAL, `provider` TEXT NOT NULL, `isPushed` INTEGER NOT NULL, PRIMARY KEY(`localDeviceId`, `timestamp`), FOREIGN KEY(`localDeviceId`) REFERENCES `local_devices`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_main_user_pozsec_localDeviceId` ON `main_user_pozsec` (`localDeviceId`)");
                // secId alone is the key, so storing a message with an existing secId collides
                // with the stored row. secIdTo is the only column that may be NULL. The table has
                // no foreign keys and no secondary index, so a lookup by any column other than
                // secId scans the table.
                db.execSQL("CREATE TABLE IF NOT EXISTS `msg_sec` (`secId` TEXT NOT NULL, `secIdFrom` TEXT NOT NULL, `secIdTo` TEXT, `teamSecId` TEXT NOT NULL, `msgType` TEXT NOT NULL, `b64Payload` TEXT NOT NULL, `timestamp` TEXT NOT NULL, `direction` TEXT NOT NULL, `isSent` INTEGER NOT NULL, `isAcked` INTEGER NOT NULL, PRIMARY KEY(`secId`))");
                // Stands alone, with no foreign key and no index beyond the geofenceId key.
                // monitoredDeviceId is the only column that may be NULL.
                db.execSQL("CREATE TABLE IF NOT EXISTS `geofence_request` (`geofenceId` TEXT NOT NULL, `monitoredDeviceId` TEXT, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `radius` INTEGER NOT NULL, `triggerType` TEXT NOT NULL, `targetDeviceId` TEXT NOT NULL, `teamSecId` TEXT NOT NULL, `isActive` INTEGER NOT NULL, `isDenied` INTEGER NOT NULL, `createdAt` TEXT NOT NULL, `updatedAt` TEXT NOT NULL, PRIMARY KEY(`geofenceId`))");
                // Uses geofenceId as its key and has the same latitude, longitude, radius and
                // triggerType columns as geofence_request. The two tables are not linked, so
                // deleting a row from one never touches the other.
                db.execSQL("CREATE TABLE IF NOT EXISTS `geofence_monitor` (`geofenceId` TEXT NOT NULL, `requesterDeviceSecId` TEXT NOT NULL, `teamSecId` TEXT NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `radius` INTEGER NOT NULL, `triggerType` TEXT NOT NULL, `isActive` INTEGER NOT NULL, `createdAt` TEXT NOT NULL, PRIMARY KEY(`geofenceId`))");
                // The composite key (teamSecId, deviceSecId) lets the same device appear once per
                // team. team_pozsec's two-column foreign key points at this key. SQLite requires a
                // parent key to be a primary key or a unique index, so changing this key breaks
                // the child table.
                db.execSQL("CREATE TABLE IF NOT EXISTS `team_devices` (`teamSecId` TEXT NOT NULL, `deviceSecId` TEXT NOT NULL, `manufacturerName` TEXT NOT NULL, `modelName` TEXT NOT NULL, `displayName` TEXT NOT NULL, `ticker` TEXT NOT NULL, `color` INTEGER NOT NULL, `ownerSecId` TEXT NOT NULL, `ownerDisplayName` TEXT NOT NULL, `ownerTicker` TEXT NOT NULL, `lastActiveTimestamp` INTEGER NOT NULL, PRIMARY KEY(`teamSecId`, `deviceSecId`))");
                // Lets queries filter on deviceSecId alone. The composite key index cannot serve
                // such a filter because deviceSecId is its second column.
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_team_devices_deviceSecId` ON `team_devices` (`deviceSecId`)");
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_team_devices_teamSecId` ON `team_devices` (`teamSecId`)");
                // Rows are keyed by team, device and timestamp, so a repeated timestamp for the
                // same team and device collides with the stored row. The foreign key lists its
                // columns in the same order as the parent key, and deleting a team_devices row
                // cascades to every matching row here. Unlike main_user_pozsec, accuracy is NOT
                // NULL in this table.
                db.execSQL("CREATE TABLE IF NOT EXISTS `team_pozsec` (`teamSecId` TEXT NOT NULL, `deviceSecId` TEXT NOT NULL, `timestamp` TEXT NOT NULL, `xordb64` TEXT NOT NULL, `accuracy` REAL NOT NULL, `batteryLevel` INTEGER, PRIMARY KEY(`teamSecId`, `deviceSecId`, `timestamp`), FOREIGN KEY(`teamSecId`, `deviceSecId`) REFERENCES `team_devices`(`teamSecId`, `deviceSecId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_team_pozsec_deviceSecId` ON `team_pozsec` (`deviceSecId`)");
                // Serves ordering and range filters on timestamp across all teams and devices. The
                // column is TEXT, so values compare as strings and sort in time order only when
                // they are written in a fixed-width format.
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_team_pozsec_timestamp` ON `team_pozsec` (`timestamp`)");
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_team_pozsec_teamSecId` ON `team_pozsec` (`teamSecId`)");
                // Top of a three-level cascade. Deleting a group removes its tracks, and each
                // removed track removes its track_points in turn.
                db.execSQL("CREATE TABLE IF NOT EXISTS `track_groups` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `createdAt` TEXT NOT NULL)");
                // Once foreign keys are enforced, groupId must match an existing track_groups id
                // or the insert fails. pointCount, distance and the four bbox columns are plain
                // stored values, and nothing in the schema keeps them in step with track_points.
                // durationSec is the only nullable column.
                db.execSQL("CREATE TABLE IF NOT EXISTS `tracks` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `groupId` INTEGER NOT NULL, `name` TEXT NOT NULL, `color` INTEGER NOT NULL, `opacity` INTEGER NOT NULL, `thickness` REAL NOT NULL, `lineStyle` TEXT NOT NULL, `isVisible` INTEGER NOT NULL, `pointCount` INTEGER NOT NULL, `distance` REAL NOT NULL, `bboxMinLat` REAL NOT NULL, `bboxMaxLat` REAL NOT NULL, `bboxMinLon` REAL NOT NULL, `bboxMaxLon` REAL NOT NULL, `importedAt` TEXT NOT NULL, `durationSec` INTEGER, FOREIGN KEY(`groupId`) REFERENCES `track_groups`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_tracks_groupId` ON `tracks` (`groupId`)");
                // altitude and gpxTime may be NULL. seq is NOT NULL but has no uniqueness
                // constraint, so two points of the same track can share a seq value.
                db.execSQL("CREATE TABLE IF NOT EXISTS `track_points` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `trackId` INTEGER NOT NULL, `lat` REAL NOT NULL, `lon` REAL NOT NULL, `altitude` REAL, `gpxTime` TEXT, `seq` INTEGER NOT NULL, FOREIGN KEY(`trackId`) REFERENCES `tracks`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
                // The (trackId, seq) index lets a track's points be read already ordered by seq.
                // Because trackId is its leading column, it also serves the cascade from tracks,
                // which finds child rows by trackId.
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_track_points_trackId_seq` ON `track_points` (`trackId`, `seq`)");
                // id is a local AUTOINCREMENT key, and it is the column poi_points refers to.
                // secId is a separate text id with no uniqueness of its own. teamSecId is the only
                // nullable column.
                db.execSQL("CREATE TABLE IF NOT EXISTS `poi_groups` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `secId` TEXT NOT NULL, `ownerSecId` TEXT NOT NULL, `name` TEXT NOT NULL, `isPrivate` INTEGER NOT NULL, `teamSecId` TEXT, `htmlColor` TEXT NOT NULL, `updatedAt` INTEGER NOT NULL, `isSent` INTEGER NOT NULL)");
                // Uniqueness covers the pair, not secId alone. For example, (A, g1) and (B, g1)
                // can both exist, but a second (A, g1) is rejected.
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_poi_groups_ownerSecId_secId` ON `poi_groups` (`ownerSecId`, `secId`)");
                // A point belongs to a group through the group's local id, not its secId. Deleting
                // the poi_groups row cascades to all of its points.
                db.execSQL("CREATE TABLE IF NOT EXISTS `poi_points` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `secId` TEXT NOT NULL, `groupLocalId` INTEGER NOT NULL, `name` TEXT NOT NULL, `description` TEXT NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `radius` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `updatedBy` TEXT NOT NULL, `isSent` INTEGER NOT NULL, FOREIGN KEY(`groupLocalId`) REFERENCES `poi_groups`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
                // A secId is unique only within one group: rows (1, p1) and (2, p1) can both
                // exist, but a second (1, p1) is rejected.
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_poi_points_groupLocalId_secId` ON `poi_points` (`groupLocalId`, `secId`)");
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_poi_points_groupLocalId` ON `poi_points` (`groupLocalId`)");
                // dayUtc is the whole key, so the table holds at most one row per day string.
                // Writing a second row for the same day collides with the first.
                db.execSQL("CREATE TABLE IF NOT EXISTS `device_stats` (`dayUtc` TEXT NOT NULL, `nbPoz` INTEGER NOT NULL, `nbCrash` INTEGER NOT NULL, `foregroundSec` INTEGER NOT NULL, `appVersion` TEXT NOT NULL, `os` TEXT NOT NULL, `isSent` INTEGER NOT NULL, `updatedAt` TEXT NOT NULL, PRIMARY KEY(`dayUtc`))");
                // room_master_table holds a single row with id 42. On open, RoomOpenHelper reads
                // its identity_hash and compares it with the first hash string passed to its
                // constructor below. The literal inserted here and that argument must therefore
                // stay equal.
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE keeps exactly one row with id 42 even when createAllTables
                // runs again after a destructive drop, because dropAllTables leaves
                // room_master_table in place.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '61a6a24a57795ff39f7782509fad88ea')");
            }

            // Used when a version change is handled destructively. It drops all thirteen data
            // tables, so their rows are lost for good. It then notifies each registered callback
            // through onDestructiveMigration, and RoomOpenHelper rebuilds the schema afterwards
            // with createAllTables.
            @Override
            public void dropAllTables(final SupportSQLiteDatabase db) {
                // Each DROP uses IF EXISTS, so a table missing from an older file is skipped
                // instead of aborting the step.
                db.execSQL("DROP TABLE IF EXISTS `local_devices`");
                db.execSQL("DROP TABLE IF EXISTS `main_user_pozsec`");
                db.execSQL("DROP TABLE IF EXISTS `msg_sec`");
                db.execSQL("DROP TABLE IF EXISTS `geofence_request`");
                db.execSQL("DROP TABLE IF EXISTS `geofence_monitor`");
                db.execSQL("DROP TABLE IF EXISTS `team_devices`");
                db.execSQL("DROP TABLE IF EXISTS `team_pozsec`");
                db.execSQL("DROP TABLE IF EXISTS `track_groups`");
                db.execSQL("DROP TABLE IF EXISTS `tracks`");
                db.execSQL("DROP TABLE IF EXISTS `track_points`");
                db.execSQL("DROP TABLE IF EXISTS `poi_groups`");
                db.execSQL("DROP TABLE IF EXISTS `poi_points`");
                db.execSQL("DROP TABLE IF EXISTS `device_stats`");
                // mCallbacks is the callback list from the builder and stays null when none was
                // added, which is why every hook checks for null before looping.
                List _callbacks = XopozDatabase_Impl.this.mCallbacks;
                if (_callbacks != null) {
                    for (RoomDatabase.Callback _callback : (List<RoomDatabase.Callback>) _callbacks) {
                        _callback.onDestructiveMigration(db);
                    }
                }
            }

            // Runs once, when the file is first created and after createAllTables has built the
            // schema, so callbacks can insert initial rows into tables that already exist.
            @Override
            public void onCreate(final SupportSQLiteDatabase db) {
                List _callbacks = XopozDatabase_Impl.this.mCallbacks;
                if (_callbacks != null) {
                    for (RoomDatabase.Callback _callback : (List<RoomDatabase.Callback>) _callbacks) {
                        _callback.onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(final SupportSQLiteDatabase db) {
                XopozDatabase_Impl.this.mDatabase = db;
                db.execSQL("PRAGMA foreign_keys = ON");
                // Prepares the invalidation tracker on this connection, so that later writes to
                // the registered tables can be detected and reported to observers.
                XopozDatabase_Impl.this.internalInitInvalidationTracker(db);
                final List _callbacks = XopozDatabase_Impl.this.mCallbacks;
                if (_callbacks != null) {
                    for (RoomDatabase.Callback _callback : (List<RoomDatabase.Callback>) _callbacks) {
                        _callback.onOpen(db);
                    }
                }
            }

            // Runs before any migration and removes Room's FTS content-sync triggers so that a
            // migration can rebuild tables. None of these tables is an FTS table, so onPostMigrate
            // has nothing to restore and stays empty.
            @Override
            public void onPreMigrate(final SupportSQLiteDatabase db) {
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override
            public void onPostMigrate(final SupportSQLiteDatabase db) {
            }

            // Called after creation or migration. For each table it builds the expected TableInfo,
            // reads the live one with TableInfo.read and compares the two with equals. The first
            // mismatch returns false with an Expected/Found message, which RoomOpenHelper raises
            // as an exception, so later tables are not checked.
            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(final SupportSQLiteDatabase db) {
                // Column arguments are the name, the SQLite type, the not-null flag, the position
                // in the primary key (0 when the column is not part of it), the default value and
                // the origin. The HashMap capacity is only a size hint.
                final HashMap<String, TableInfo.Column> _columnsLocalDevices = new HashMap<String, TableInfo.Column>(3);
                _columnsLocalDevices.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsLocalDevices.put("deviceSecId", new TableInfo.Column("deviceSecId", "TEXT", true, 0, null, 1));
                _columnsLocalDevices.put("isActive", new TableInfo.Column("isActive", "INTEGER", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysLocalDevices = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesLocalDevices = new HashSet<TableInfo.Index>(1);
                // Index arguments are the name, the unique flag, the column list and one sort
                // order per column. This entry must match the unique index that createAllTables
                // builds on deviceSecId.
                _indicesLocalDevices.add(new TableInfo.Index("index_local_devices_deviceSecId", true, Arrays.asList("deviceSecId"), Arrays.asList("ASC")));
                final TableInfo _infoLocalDevices = new TableInfo("local_devices", _columnsLocalDevices, _foreignKeysLocalDevices, _indicesLocalDevices);
                // TableInfo.read takes the live table's columns, foreign keys and indexes from the
                // file. A missing table yields an info with no columns, which never equals the
                // expected one.
                final TableInfo _existingLocalDevices = TableInfo.read(db, "local_devices");
                if (!_infoLocalDevices.equals(_existingLocalDevices)) {
                    return new RoomOpenHelper.ValidationResult(false, ("local_devices(com.calvivan.xopoz.dto.LocalDeviceDto).\n"
                            + " Expected:\n" + _infoLocalDevices + "\n"
                            + " Found:\n" + _existingLocalDevices));
                }
                final HashMap<String, TableInfo.Column> _columnsMainUserPozsec = new HashMap<String, TableInfo.Column>(7);
                // Positions 1 and 2 mirror PRIMARY KEY(localDeviceId, timestamp) in
                // createAllTables. Reordering the key there without changing it here makes
                // validation fail.
                _columnsMainUserPozsec.put("localDeviceId", new TableInfo.Column("localDeviceId", "INTEGER", true, 1, null, 1));
                _columnsMainUserPozsec.put("timestamp", new TableInfo.Column("timestamp", "TEXT", true, 2, null, 1));
                _columnsMainUserPozsec.put("xordb64", new TableInfo.Column("xordb64", "TEXT", true, 0, null, 1));
                // batteryLevel and accuracy pass false for not-null, matching the two columns
                // declared without NOT NULL.
                _columnsMainUserPozsec.put("batteryLevel", new TableInfo.Column("batteryLevel", "INTEGER", false, 0, null, 1));
                _columnsMainUserPozsec.put("accuracy", new TableInfo.Column("accuracy", "REAL", false, 0, null, 1));
                _columnsMainUserPozsec.put("provider", new TableInfo.Column("provider", "TEXT", true, 0, null, 1));
                _columnsMainUserPozsec.put("isPushed", new TableInfo.Column("isPushed", "INTEGER", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysMainUserPozsec = new HashSet<TableInfo.ForeignKey>(1);
                // ForeignKey arguments are the parent table, the ON DELETE action, the ON UPDATE
                // action, the child columns and the parent columns, in the same order as the
                // REFERENCES clause that creates main_user_pozsec.
                _foreignKeysMainUserPozsec.add(new TableInfo.ForeignKey("local_devices", "CASCADE", "NO ACTION", Arrays.asList("localDeviceId"), Arrays.asList("id")));
                final HashSet<TableInfo.Index> _indicesMainUserPozsec = new HashSet<TableInfo.Index>(1);
                _indicesMainUserPozsec.add(new TableInfo.Index("index_main_user_pozsec_localDeviceId", false, Arrays.asList("localDeviceId"), Arrays.asList("ASC")));
                final TableInfo _infoMainUserPozsec = new TableInfo("main_user_pozsec", _columnsMainUserPozsec, _foreignKeysMainUserPozsec, _indicesMainUserPozsec);
                final TableInfo _existingMainUserPozsec = TableInfo.read(db, "main_user_pozsec");
                if (!_infoMainUserPozsec.equals(_existingMainUserPozsec)) {
                    return new RoomOpenHelper.ValidationResult(false, ("main_user_pozsec(com.calvivan.xopoz.dto.MainUserPozSecDto).\n"
                            + " Expected:\n" + _infoMainUserPozsec + "\n"
                            + " Found:\n" + _existingMainUserPozsec));
                }
                final HashMap<String, TableInfo.Column> _columnsMsgSec = new HashMap<String, TableInfo.Column>(10);
                _columnsMsgSec.put("secId", new TableInfo.Column("secId", "TEXT", true, 1, null, 1));
                _columnsMsgSec.put("secIdFrom", new TableInfo.Column("secIdFrom", "TEXT", true, 0, null, 1));
                // secIdTo passes false for not-null, the one optional column of msg_sec.
                _columnsMsgSec.put("secIdTo", new TableInfo.Column("secIdTo", "TEXT", false, 0, null, 1));
                _columnsMsgSec.put("teamSecId", new TableInfo.Column("teamSecId", "TEXT", true, 0, null, 1));
                _columnsMsgSec.put("msgType", new TableInfo.Column("msgType", "TEXT", true, 0, null, 1));
                _columnsMsgSec.put("b64Payload", new TableInfo.Column("b64Payload", "TEXT", true, 0, null, 1));
                _columnsMsgSec.put("timestamp", new TableInfo.Column("timestamp", "TEXT", true, 0, null, 1));
                _columnsMsgSec.put("direction", new TableInfo.Column("direction", "TEXT", true, 0, null, 1));
                _columnsMsgSec.put("isSent", new TableInfo.Column("isSent", "INTEGER", true, 0, null, 1));
                _columnsMsgSec.put("isAcked", new TableInfo.Column("isAcked", "INTEGER", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysMsgSec = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesMsgSec = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoMsgSec = new TableInfo("msg_sec", _columnsMsgSec, _foreignKeysMsgSec, _indicesMsgSec);
                final TableInfo _existingMsgSec = TableInfo.read(db, "msg_sec");
                if (!_infoMsgSec.equals(_existingMsgSec)) {
                    return new RoomOpenHelper.ValidationResult(false, ("msg_sec(com.calvivan.xopoz.dto.MsgSecDto).\n"
                            + " Expected:\n" + _infoMsgSec + "\n"
                            + " Found:\n" + _existingMsgSec));
                }
                final HashMap<String, TableInfo.Column> _columnsGeofenceRequest = new HashMap<String, TableInfo.Column>(12);
                _columnsGeofenceRequest.put("geofenceId", new TableInfo.Column("geofenceId", "TEXT", true, 1, null, 1));
                // monitoredDeviceId is the only entry here with false for not-null, matching its
                // DDL.
                _columnsGeofenceRequest.put("monitoredDeviceId", new TableInfo.Column("monitoredDeviceId", "TEXT", false, 0, null, 1));
                _columnsGeofenceRequest.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0, null, 1));
                _columnsGeofenceRequest.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0, null, 1));
                _columnsGeofenceRequest.put("radius", new TableInfo.Column("radius", "INTEGER", true, 0, null, 1));
                _columnsGeofenceRequest.put("triggerType", new TableInfo.Column("triggerType", "TEXT", true, 0, null, 1));
                _columnsGeofenceRequest.put("targetDeviceId", new TableInfo.Column("targetDeviceId", "TEXT", true, 0, null, 1));
                _columnsGeofenceRequest.put("teamSecId", new TableInfo.Column("teamSecId", "TEXT", true, 0, null, 1));
                _columnsGeofenceRequest.put("isActive", new TableInfo.Column("isActive", "INTEGER", true, 0, null, 1));
                _columnsGeofenceRequest.put("isDenied", new TableInfo.Column("isDenied", "INTEGER", true, 0, null, 1));
                _columnsGeofenceRequest.put("createdAt", new TableInfo.Column("createdAt", "TEXT", true, 0, null, 1));
                _columnsGeofenceRequest.put("updatedAt", new TableInfo.Column("updatedAt", "TEXT", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysGeofenceRequest = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesGeofenceRequest = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoGeofenceRequest = new TableInfo("geofence_request", _columnsGeofenceRequest, _foreignKeysGeofenceRequest, _indicesGeofenceRequest);
                final TableInfo _existingGeofenceRequest = TableInfo.read(db, "geofence_request");
                if (!_infoGeofenceRequest.equals(_existingGeofenceRequest)) {
                    return new RoomOpenHelper.ValidationResult(false, ("geofence_request(com.calvivan.xopoz.dto.GeoFenceRequestDto).\n"
                            + " Expected:\n" + _infoGeofenceRequest + "\n"
                            + " Found:\n" + _existingGeofenceRequest));
                }
                final HashMap<String, TableInfo.Column> _columnsGeofenceMonitor = new HashMap<String, TableInfo.Column>(9);
                _columnsGeofenceMonitor.put("geofenceId", new TableInfo.Column("geofenceId", "TEXT", true, 1, null, 1));
                _columnsGeofenceMonitor.put("requesterDeviceSecId", new TableInfo.Column("requesterDeviceSecId", "TEXT", true, 0, null, 1));
                _columnsGeofenceMonitor.put("teamSecId", new TableInfo.Column("teamSecId", "TEXT", true, 0, null, 1));
                _columnsGeofenceMonitor.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0, null, 1));
                _columnsGeofenceMonitor.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0, null, 1));
                _columnsGeofenceMonitor.put("radius", new TableInfo.Column("radius", "INTEGER", true, 0, null, 1));
                _columnsGeofenceMonitor.put("triggerType", new TableInfo.Column("triggerType", "TEXT", true, 0, null, 1));
                _columnsGeofenceMonitor.put("isActive", new TableInfo.Column("isActive", "INTEGER", true, 0, null, 1));
                _columnsGeofenceMonitor.put("createdAt", new TableInfo.Column("createdAt", "TEXT", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysGeofenceMonitor = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesGeofenceMonitor = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoGeofenceMonitor = new TableInfo("geofence_monitor", _columnsGeofenceMonitor, _foreignKeysGeofenceMonitor, _indicesGeofenceMonitor);
                final TableInfo _existingGeofenceMonitor = TableInfo.read(db, "geofence_monitor");
                if (!_infoGeofenceMonitor.equals(_existingGeofenceMonitor)) {
                    return new RoomOpenHelper.ValidationResult(false, ("geofence_monitor(com.calvivan.xopoz.dto.GeoFenceMonitorDto).\n"
                            + " Expected:\n" + _infoGeofenceMonitor + "\n"
                            + " Found:\n" + _existingGeofenceMonitor));
                }
                final HashMap<String, TableInfo.Column> _columnsTeamDevices = new HashMap<String, TableInfo.Column>(11);
                // teamSecId at position 1 and deviceSecId at position 2 give the order of the
                // composite key that team_pozsec's foreign key depends on.
                _columnsTeamDevices.put("teamSecId", new TableInfo.Column("teamSecId", "TEXT", true, 1, null, 1));
                _columnsTeamDevices.put("deviceSecId", new TableInfo.Column("deviceSecId", "TEXT", true, 2, null, 1));
                _columnsTeamDevices.put("manufacturerName", new TableInfo.Column("manufacturerName", "TEXT", true, 0, null, 1));
                _columnsTeamDevices.put("modelName", new TableInfo.Column("modelName", "TEXT", true, 0, null, 1));
                _columnsTeamDevices.put("displayName", new TableInfo.Column("displayName", "TEXT", true, 0, null, 1));
                _columnsTeamDevices.put("ticker", new TableInfo.Column("ticker", "TEXT", true, 0, null, 1));
                _columnsTeamDevices.put("color", new TableInfo.Column("color", "INTEGER", true, 0, null, 1));
                _columnsTeamDevices.put("ownerSecId", new TableInfo.Column("ownerSecId", "TEXT", true, 0, null, 1));
                _columnsTeamDevices.put("ownerDisplayName", new TableInfo.Column("ownerDisplayName", "TEXT", true, 0, null, 1));
                _columnsTeamDevices.put("ownerTicker", new TableInfo.Column("ownerTicker", "TEXT", true, 0, null, 1));
                _columnsTeamDevices.put("lastActiveTimestamp", new TableInfo.Column("lastActiveTimestamp", "INTEGER", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysTeamDevices = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesTeamDevices = new HashSet<TableInfo.Index>(2);
                _indicesTeamDevices.add(new TableInfo.Index("index_team_devices_deviceSecId", false, Arrays.asList("deviceSecId"), Arrays.asList("ASC")));
                _indicesTeamDevices.add(new TableInfo.Index("index_team_devices_teamSecId", false, Arrays.asList("teamSecId"), Arrays.asList("ASC")));
                final TableInfo _infoTeamDevices = new TableInfo("team_devices", _columnsTeamDevices, _foreignKeysTeamDevices, _indicesTeamDevices);
                final TableInfo _existingTeamDevices = TableInfo.read(db, "team_devices");
                if (!_infoTeamDevices.equals(_existingTeamDevices)) {
                    return new RoomOpenHelper.ValidationResult(false, ("team_devices(com.calvivan.xopoz.dto.TeamDeviceDto).\n"
                            + " Expected:\n" + _infoTeamDevices + "\n"
                            + " Found:\n" + _existingTeamDevices));
                }
                final HashMap<String, TableInfo.Column> _columnsTeamPozsec = new HashMap<String, TableInfo.Column>(6);
                _columnsTeamPozsec.put("teamSecId", new TableInfo.Column("teamSecId", "TEXT", true, 1, null, 1));
                _columnsTeamPozsec.put("deviceSecId", new TableInfo.Column("deviceSecId", "TEXT", true, 2, null, 1));
                // timestamp at position 3 completes the three-column key of team_pozsec.
                _columnsTeamPozsec.put("timestamp", new TableInfo.Column("timestamp", "TEXT", true, 3, null, 1));
                _columnsTeamPozsec.put("xordb64", new TableInfo.Column("xordb64", "TEXT", true, 0, null, 1));
                _columnsTeamPozsec.put("accuracy", new TableInfo.Column("accuracy", "REAL", true, 0, null, 1));
                _columnsTeamPozsec.put("batteryLevel", new TableInfo.Column("batteryLevel", "INTEGER", false, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysTeamPozsec = new HashSet<TableInfo.ForeignKey>(1);
                // Both column lists keep the order (teamSecId, deviceSecId). Listing them in
                // another order would not equal what the file reports, and validation would fail.
                _foreignKeysTeamPozsec.add(new TableInfo.ForeignKey("team_devices", "CASCADE", "NO ACTION", Arrays.asList("teamSecId", "deviceSecId"), Arrays.asList("teamSecId", "deviceSecId")));
                final HashSet<TableInfo.Index> _indicesTeamPozsec = new HashSet<TableInfo.Index>(3);
                _indicesTeamPozsec.add(new TableInfo.Index("index_team_pozsec_deviceSecId", false, Arrays.asList("deviceSecId"), Arrays.asList("ASC")));
                _indicesTeamPozsec.add(new TableInfo.Index("index_team_pozsec_timestamp", false, Arrays.asList("timestamp"), Arrays.asList("ASC")));
                _indicesTeamPozsec.add(new TableInfo.Index("index_team_pozsec_teamSecId", false, Arrays.asList("teamSecId"), Arrays.asList("ASC")));
                final TableInfo _infoTeamPozsec = new TableInfo("team_pozsec", _columnsTeamPozsec, _foreignKeysTeamPozsec, _indicesTeamPozsec);
                final TableInfo _existingTeamPozsec = TableInfo.read(db, "team_pozsec");
                if (!_infoTeamPozsec.equals(_existingTeamPozsec)) {
                    return new RoomOpenHelper.ValidationResult(false, ("team_pozsec(com.calvivan.xopoz.dto.TeamPozSecDto).\n"
                            + " Expected:\n" + _infoTeamPozsec + "\n"
                            + " Found:\n" + _existingTeamPozsec));
                }
                final HashMap<String, TableInfo.Column> _columnsTrackGroups = new HashMap<String, TableInfo.Column>(3);
                _columnsTrackGroups.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsTrackGroups.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
                _columnsTrackGroups.put("createdAt", new TableInfo.Column("createdAt", "TEXT", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysTrackGroups = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesTrackGroups = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoTrackGroups = new TableInfo("track_groups", _columnsTrackGroups, _foreignKeysTrackGroups, _indicesTrackGroups);
                final TableInfo _existingTrackGroups = TableInfo.read(db, "track_groups");
                if (!_infoTrackGroups.equals(_existingTrackGroups)) {
                    return new RoomOpenHelper.ValidationResult(false, ("track_groups(com.calvivan.xopoz.dto.TrackGroupDto).\n"
                            + " Expected:\n" + _infoTrackGroups + "\n"
                            + " Found:\n" + _existingTrackGroups));
                }
                final HashMap<String, TableInfo.Column> _columnsTracks = new HashMap<String, TableInfo.Column>(16);
                // id reports position 1 even though it is AUTOINCREMENT. The AUTOINCREMENT keyword
                // is not part of what TableInfo compares.
                _columnsTracks.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsTracks.put("groupId", new TableInfo.Column("groupId", "INTEGER", true, 0, null, 1));
                _columnsTracks.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
                _columnsTracks.put("color", new TableInfo.Column("color", "INTEGER", true, 0, null, 1));
                _columnsTracks.put("opacity", new TableInfo.Column("opacity", "INTEGER", true, 0, null, 1));
                _columnsTracks.put("thickness", new TableInfo.Column("thickness", "REAL", true, 0, null, 1));
                _columnsTracks.put("lineStyle", new TableInfo.Column("lineStyle", "TEXT", true, 0, null, 1));
                _columnsTracks.put("isVisible", new TableInfo.Column("isVisible", "INTEGER", true, 0, null, 1));
                _columnsTracks.put("pointCount", new TableInfo.Column("pointCount", "INTEGER", true, 0, null, 1));
                _columnsTracks.put("distance", new TableInfo.Column("distance", "REAL", true, 0, null, 1));
                _columnsTracks.put("bboxMinLat", new TableInfo.Column("bboxMinLat", "REAL", true, 0, null, 1));
                _columnsTracks.put("bboxMaxLat", new TableInfo.Column("bboxMaxLat", "REAL", true, 0, null, 1));
                _columnsTracks.put("bboxMinLon", new TableInfo.Column("bboxMinLon", "REAL", true, 0, null, 1));
                _columnsTracks.put("bboxMaxLon", new TableInfo.Column("bboxMaxLon", "REAL", true, 0, null, 1));
                _columnsTracks.put("importedAt", new TableInfo.Column("importedAt", "TEXT", true, 0, null, 1));
                // durationSec passes false for not-null, the only optional column in tracks.
                _columnsTracks.put("durationSec", new TableInfo.Column("durationSec", "INTEGER", false, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysTracks = new HashSet<TableInfo.ForeignKey>(1);
                _foreignKeysTracks.add(new TableInfo.ForeignKey("track_groups", "CASCADE", "NO ACTION", Arrays.asList("groupId"), Arrays.asList("id")));
                final HashSet<TableInfo.Index> _indicesTracks = new HashSet<TableInfo.Index>(1);
                _indicesTracks.add(new TableInfo.Index("index_tracks_groupId", false, Arrays.asList("groupId"), Arrays.asList("ASC")));
                final TableInfo _infoTracks = new TableInfo("tracks", _columnsTracks, _foreignKeysTracks, _indicesTracks);
                final TableInfo _existingTracks = TableInfo.read(db, "tracks");
                if (!_infoTracks.equals(_existingTracks)) {
                    return new RoomOpenHelper.ValidationResult(false, ("tracks(com.calvivan.xopoz.dto.TrackDto).\n"
                            + " Expected:\n" + _infoTracks + "\n"
                            + " Found:\n" + _existingTracks));
                }
                final HashMap<String, TableInfo.Column> _columnsTrackPoints = new HashMap<String, TableInfo.Column>(7);
                _columnsTrackPoints.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsTrackPoints.put("trackId", new TableInfo.Column("trackId", "INTEGER", true, 0, null, 1));
                _columnsTrackPoints.put("lat", new TableInfo.Column("lat", "REAL", true, 0, null, 1));
                _columnsTrackPoints.put("lon", new TableInfo.Column("lon", "REAL", true, 0, null, 1));
                _columnsTrackPoints.put("altitude", new TableInfo.Column("altitude", "REAL", false, 0, null, 1));
                _columnsTrackPoints.put("gpxTime", new TableInfo.Column("gpxTime", "TEXT", false, 0, null, 1));
                _columnsTrackPoints.put("seq", new TableInfo.Column("seq", "INTEGER", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysTrackPoints = new HashSet<TableInfo.ForeignKey>(1);
                _foreignKeysTrackPoints.add(new TableInfo.ForeignKey("tracks", "CASCADE", "NO ACTION", Arrays.asList("trackId"), Arrays.asList("id")));
                final HashSet<TableInfo.Index> _indicesTrackPoints = new HashSet<TableInfo.Index>(1);
                // Two columns with two ASC orders. Both lists must line up with the index that
                // createAllTables defines on (trackId, seq).
                _indicesTrackPoints.add(new TableInfo.Index("index_track_points_trackId_seq", false, Arrays.asList("trackId", "seq"), Arrays.asList("ASC", "ASC")));
                final TableInfo _infoTrackPoints = new TableInfo("track_points", _columnsTrackPoints, _foreignKeysTrackPoints, _indicesTrackPoints);
                final TableInfo _existingTrackPoints = TableInfo.read(db, "track_points");
                if (!_infoTrackPoints.equals(_existingTrackPoints)) {
                    return new RoomOpenHelper.ValidationResult(false, ("track_points(com.calvivan.xopoz.dto.TrackPointDto).\n"
                            + " Expected:\n" + _infoTrackPoints + "\n"
                            + " Found:\n" + _existingTrackPoints));
                }
                final HashMap<String, TableInfo.Column> _columnsPoiGroups = new HashMap<String, TableInfo.Column>(9);
                _columnsPoiGroups.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsPoiGroups.put("secId", new TableInfo.Column("secId", "TEXT", true, 0, null, 1));
                _columnsPoiGroups.put("ownerSecId", new TableInfo.Column("ownerSecId", "TEXT", true, 0, null, 1));
                _columnsPoiGroups.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
                _columnsPoiGroups.put("isPrivate", new TableInfo.Column("isPrivate", "INTEGER", true, 0, null, 1));
                _columnsPoiGroups.put("teamSecId", new TableInfo.Column("teamSecId", "TEXT", false, 0, null, 1));
                _columnsPoiGroups.put("htmlColor", new TableInfo.Column("htmlColor", "TEXT", true, 0, null, 1));
                _columnsPoiGroups.put("updatedAt", new TableInfo.Column("updatedAt", "INTEGER", true, 0, null, 1));
                _columnsPoiGroups.put("isSent", new TableInfo.Column("isSent", "INTEGER", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysPoiGroups = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesPoiGroups = new HashSet<TableInfo.Index>(1);
                // true marks this index unique. A plain index on the same two columns would not
                // match it.
                _indicesPoiGroups.add(new TableInfo.Index("index_poi_groups_ownerSecId_secId", true, Arrays.asList("ownerSecId", "secId"), Arrays.asList("ASC", "ASC")));
                final TableInfo _infoPoiGroups = new TableInfo("poi_groups", _columnsPoiGroups, _foreignKeysPoiGroups, _indicesPoiGroups);
                final TableInfo _existingPoiGroups = TableInfo.read(db, "poi_groups");
                if (!_infoPoiGroups.equals(_existingPoiGroups)) {
                    return new RoomOpenHelper.ValidationResult(false, ("poi_groups(com.calvivan.xopoz.dto.PoiGroupDto).\n"
                            + " Expected:\n" + _infoPoiGroups + "\n"
                            + " Found:\n" + _existingPoiGroups));
                }
                final HashMap<String, TableInfo.Column> _columnsPoiPoints = new HashMap<String, TableInfo.Column>(11);
                _columnsPoiPoints.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsPoiPoints.put("secId", new TableInfo.Column("secId", "TEXT", true, 0, null, 1));
                _columnsPoiPoints.put("groupLocalId", new TableInfo.Column("groupLocalId", "INTEGER", true, 0, null, 1));
                _columnsPoiPoints.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
                _columnsPoiPoints.put("description", new TableInfo.Column("description", "TEXT", true, 0, null, 1));
                _columnsPoiPoints.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0, null, 1));
                _columnsPoiPoints.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0, null, 1));
                _columnsPoiPoints.put("radius", new TableInfo.Column("radius", "INTEGER", true, 0, null, 1));
                _columnsPoiPoints.put("updatedAt", new TableInfo.Column("updatedAt", "INTEGER", true, 0, null, 1));
                _columnsPoiPoints.put("updatedBy", new TableInfo.Column("updatedBy", "TEXT", true, 0, null, 1));
                _columnsPoiPoints.put("isSent", new TableInfo.Column("isSent", "INTEGER", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysPoiPoints = new HashSet<TableInfo.ForeignKey>(1);
                _foreignKeysPoiPoints.add(new TableInfo.ForeignKey("poi_groups", "CASCADE", "NO ACTION", Arrays.asList("groupLocalId"), Arrays.asList("id")));
                final HashSet<TableInfo.Index> _indicesPoiPoints = new HashSet<TableInfo.Index>(2);
                _indicesPoiPoints.add(new TableInfo.Index("index_poi_points_groupLocalId_secId", true, Arrays.asList("groupLocalId", "secId"), Arrays.asList("ASC", "ASC")));
                // Both indexes must be present in the file: the unique pair index and the
                // single-column groupLocalId index are compared as a set.
                _indicesPoiPoints.add(new TableInfo.Index("index_poi_points_groupLocalId", false, Arrays.asList("groupLocalId"), Arrays.asList("ASC")));
                final TableInfo _infoPoiPoints = new TableInfo("poi_points", _columnsPoiPoints, _foreignKeysPoiPoints, _indicesPoiPoints);
                final TableInfo _existingPoiPoints = TableInfo.read(db, "poi_points");
                if (!_infoPoiPoints.equals(_existingPoiPoints)) {
                    return new RoomOpenHelper.ValidationResult(false, ("poi_points(com.calvivan.xopoz.dto.PoiDto).\n"
                            + " Expected:\n" + _infoPoiPoints + "\n"
                            + " Found:\n" + _existingPoiPoints));
                }
                final HashMap<String, TableInfo.Column> _columnsDeviceStats = new HashMap<String, TableInfo.Column>(8);
                // dayUtc at position 1 is the only key column of device_stats.
                _columnsDeviceStats.put("dayUtc", new TableInfo.Column("dayUtc", "TEXT", true, 1, null, 1));
                _columnsDeviceStats.put("nbPoz", new TableInfo.Column("nbPoz", "INTEGER", true, 0, null, 1));
                _columnsDeviceStats.put("nbCrash", new TableInfo.Column("nbCrash", "INTEGER", true, 0, null, 1));
                _columnsDeviceStats.put("foregroundSec", new TableInfo.Column("foregroundSec", "INTEGER", true, 0, null, 1));
                _columnsDeviceStats.put("appVersion", new TableInfo.Column("appVersion", "TEXT", true, 0, null, 1));
                _columnsDeviceStats.put("os", new TableInfo.Column("os", "TEXT", true, 0, null, 1));
                _columnsDeviceStats.put("isSent", new TableInfo.Column("isSent", "INTEGER", true, 0, null, 1));
                _columnsDeviceStats.put("updatedAt", new TableInfo.Column("updatedAt", "TEXT", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysDeviceStats = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesDeviceStats = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoDeviceStats = new TableInfo("device_stats", _columnsDeviceStats, _foreignKeysDeviceStats, _indicesDeviceStats);
                final TableInfo _existingDeviceStats = TableInfo.read(db, "device_stats");
                if (!_infoDeviceStats.equals(_existingDeviceStats)) {
                    return new RoomOpenHelper.ValidationResult(false, ("device_stats(com.calvivan.xopoz.dto.DeviceStatsDto).\n"
                            + " Expected:\n" + _infoDeviceStats + "\n"
                            + " Found:\n" + _existingDeviceStats));
                }
                // Reached only if all thirteen comparisons matched, so there is no message to
                // pass.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "61a6a24a57795ff39f7782509fad88ea", "54797a4a94c676354ef1ca33a36e3830");
        // The two false flags are useNoBackupDirectory and allowDataLossOnRecovery. The file goes
        // to the default database location, and recovery from a failed open is not allowed to
        // discard data.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = new SupportSQLiteOpenHelper.Configuration(
                config.context,
                config.name,
                _openHelper,
                false,
                false
        );
        // The factory comes from the builder. The helper it returns routes create, upgrade and
        // open events to _openHelper, which calls the delegate methods above.
        final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    // The table list must name every table a DAO query can read; an observed query on a table
    // missing here would never be told about changes. Both maps are empty because the schema has
    // no FTS shadow tables and no views.
    @Override
    public InvalidationTracker createInvalidationTracker() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "local_devices","main_user_pozsec","msg_sec","geofence_request","geofence_monitor","team_devices","team_pozsec","track_groups","tracks","track_points","poi_groups","poi_points","device_stats");
    }

    // Deletes every row from all thirteen data tables but keeps the schema and room_master_table.
    // It throws when called on the main thread unless the builder allowed main-thread queries,
    // because all of its work is blocking I/O.
    @Override
    public void clearAllTables() {
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // Starting the transaction through RoomDatabase rather than the raw handle keeps the
            // invalidation tracker in step, so observers learn that the tables were emptied once
            // the transaction ends.
            super.beginTransaction();
            _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
            _db.execSQL("DELETE FROM `local_devices`");
            _db.execSQL("DELETE FROM `main_user_pozsec`");
            _db.execSQL("DELETE FROM `msg_sec`");
            _db.execSQL("DELETE FROM `geofence_request`");
            _db.execSQL("DELETE FROM `geofence_monitor`");
            _db.execSQL("DELETE FROM `team_devices`");
            _db.execSQL("DELETE FROM `team_pozsec`");
            _db.execSQL("DELETE FROM `track_groups`");
            _db.execSQL("DELETE FROM `tracks`");
            _db.execSQL("DELETE FROM `track_points`");
            _db.execSQL("DELETE FROM `poi_groups`");
            _db.execSQL("DELETE FROM `poi_points`");
            _db.execSQL("DELETE FROM `device_stats`");
            // If any DELETE throws, this line is skipped and endTransaction rolls the whole
            // transaction back, leaving every table as it was.
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // In WAL mode, a FULL checkpoint copies the write-ahead log into the main file before
            // VACUUM rebuilds it. The returned cursor is closed at once because only the side
            // effect is needed.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                // SQLite refuses VACUUM inside an open transaction, so it has to come after
                // endTransaction. Here it runs only when no transaction is open.
                _db.execSQL("VACUUM");
            }
        }
    }

    // Maps each DAO interface to the converter classes its implementation reports as required, and
    // Room checks this map against the converters supplied at build time. The keys are the
    // interfaces, so a new DAO needs its own entry here.
    @Override
    public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        _typeConvertersMap.put(ILocalDeviceDao.class, ILocalDeviceDao_Impl.getRequiredConverters());
        _typeConvertersMap.put(IMainUserPozSecDao.class, IMainUserPozSecDao_Impl.getRequiredConverters());
        _typeConvertersMap.put(IMsgSecDao.class, IMsgSecDao_Impl.getRequiredConverters());
        _typeConvertersMap.put(IGeoFenceRequestDao.class, IGeoFenceRequestDao_Impl.getRequiredConverters());
        _typeConvertersMap.put(IGeoFenceMonitorDao.class, IGeoFenceMonitorDao_Impl.getRequiredConverters());
        _typeConvertersMap.put(ITeamDeviceDao.class, ITeamDeviceDao_Impl.getRequiredConverters());
        _typeConvertersMap.put(ITeamPozSecDao.class, ITeamPozSecDao_Impl.getRequiredConverters());
        _typeConvertersMap.put(ITrackGroupDao.class, ITrackGroupDao_Impl.getRequiredConverters());
        _typeConvertersMap.put(ITrackDao.class, ITrackDao_Impl.getRequiredConverters());
        _typeConvertersMap.put(ITrackPointDao.class, ITrackPointDao_Impl.getRequiredConverters());
        _typeConvertersMap.put(IPoiGroupDao.class, IPoiGroupDao_Impl.getRequiredConverters());
        _typeConvertersMap.put(IPoiDao.class, IPoiDao_Impl.getRequiredConverters());
        _typeConvertersMap.put(IDeviceStatsDao.class, IDeviceStatsDao_Impl.getRequiredConverters());
        return _typeConvertersMap;
    }

    // Returns an empty set, since getAutoMigrations below supplies no automatic migration that
    // would need a spec.
    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        final Set<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
        return _autoMigrationSpecsSet;
    }

    // There are no automatic migrations, so reaching version 5 from an older file depends on
    // migrations registered on the builder or on destructive handling.
    @Override
    public List<Migration> getAutoMigrations(
            final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        final List<Migration> _autoMigrations = new ArrayList<Migration>();
        return _autoMigrations;
    }

    // Double-checked lazy creation. The unlocked read returns the cached DAO on the fast path.
    // Under the database lock the field is checked again, so when two threads arrive while it is
    // null, only the first builds ILocalDeviceDao_Impl and the second returns that same instance.
    @Override
    public ILocalDeviceDao localDeviceDaoRaw() {
        if (_iLocalDeviceDao != null) {
            return _iLocalDeviceDao;
        } else {
            synchronized(this) {
                if(_iLocalDeviceDao == null) {
                    // The implementation is given this database instance, so it works against the
                    // open helper that createOpenHelper built rather than a separate connection.
                    _iLocalDeviceDao = new ILocalDeviceDao_Impl(this);
                }
                return _iLocalDeviceDao;
            }
        }
    }

    // Same scheme as localDeviceDaoRaw. The lock is the database object itself, so all thirteen
    // accessors wait on one monitor, but only while their own field is still null.
    @Override
    public IMainUserPozSecDao mainUserPozSecDaoRaw() {
        if (_iMainUserPozSecDao != null) {
            return _iMainUserPozSecDao;
        } else {
            synchronized(this) {
                if(_iMainUserPozSecDao == null) {
                    _iMainUserPozSecDao = new IMainUserPozSecDao_Impl(this);
                }
                return _iMainUserPozSecDao;
            }
        }
    }

    // Nothing in this class clears the field once it is set, so every later call takes the
    // unlocked return.
    @Override
    public IMsgSecDao msgSecDaoRaw() {
        if (_iMsgSecDao != null) {
            return _iMsgSecDao;
        } else {
            synchronized(this) {
                if(_iMsgSecDao == null) {
                    _iMsgSecDao = new IMsgSecDao_Impl(this);
                }
                return _iMsgSecDao;
            }
        }
    }

    // The second null check inside synchronized is what stops a duplicate instance. Without it, a
    // thread that waited for the lock would replace the DAO that another thread had already built
    // and returned.
    @Override
    public IGeoFenceRequestDao geoFenceRequestDaoRaw() {
        if (_iGeoFenceRequestDao != null) {
            return _iGeoFenceRequestDao;
        } else {
            synchronized(this) {
                if(_iGeoFenceRequestDao == null) {
                    _iGeoFenceRequestDao = new IGeoFenceRequestDao_Impl(this);
                }
                return _iGeoFenceRequestDao;
            }
        }
    }

    @Override
    public IGeoFenceMonitorDao geoFenceMonitorDaoRaw() {
        if (_iGeoFenceMonitorDao != null) {
            return _iGeoFenceMonitorDao;
        } else {
            synchronized(this) {
                if(_iGeoFenceMonitorDao == null) {
                    _iGeoFenceMonitorDao = new IGeoFenceMonitorDao_Impl(this);
                }
                return _iGeoFenceMonitorDao;
            }
        }
    }

    // The return inside the synchronized block reads the field while still holding the lock, so
    // the caller gets exactly the instance stored there.
    @Override
    public ITeamDeviceDao teamDeviceDaoRaw() {
        if (_iTeamDeviceDao != null) {
            return _iTeamDeviceDao;
        } else {
            synchronized(this) {
                if(_iTeamDeviceDao == null) {
                    _iTeamDeviceDao = new ITeamDeviceDao_Impl(this);
                }
                return _iTeamDeviceDao;
            }
        }
    }

    @Override
    public ITeamPozSecDao teamPozSecDaoRaw() {
        if (_iTeamPozSecDao != null) {
            return _iTeamPozSecDao;
        } else {
            synchronized(this) {
                if(_iTeamPozSecDao == null) {
                    _iTeamPozSecDao = new ITeamPozSecDao_Impl(this);
                }
                return _iTeamPozSecDao;
            }
        }
    }

    @Override
    public ITrackGroupDao trackGroupDaoRaw() {
        if (_iTrackGroupDao != null) {
            return _iTrackGroupDao;
        } else {
            synchronized(this) {
                if(_iTrackGroupDao == null) {
                    _iTrackGroupDao = new ITrackGroupDao_Impl(this);
                }
                return _iTrackGroupDao;
            }
        }
    }

    @Override
    public ITrackDao trackDaoRaw() {
        if (_iTrackDao != null) {
            return _iTrackDao;
        } else {
            synchronized(this) {
                if(_iTrackDao == null) {
                    _iTrackDao = new ITrackDao_Impl(this);
                }
                return _iTrackDao;
            }
        }
    }

    // The cache lives in the instance, so a second XopozDatabase_Impl would build its own set of
    // DAOs instead of sharing these.
    @Override
    public ITrackPointDao trackPointDaoRaw() {
        if (_iTrackPointDao != null) {
            return _iTrackPointDao;
        } else {
            synchronized(this) {
                if(_iTrackPointDao == null) {
                    _iTrackPointDao = new ITrackPointDao_Impl(this);
                }
                return _iTrackPointDao;
            }
        }
    }

    @Override
    public IPoiGroupDao poiGroupDaoRaw() {
        if (_iPoiGroupDao != null) {
            return _iPoiGroupDao;
        } else {
            synchronized(this) {
                if(_iPoiGroupDao == null) {
                    _iPoiGroupDao = new IPoiGroupDao_Impl(this);
                }
                return _iPoiGroupDao;
            }
        }
    }

    @Override
    public IPoiDao poiDaoRaw() {
        if (_iPoiDao != null) {
            return _iPoiDao;
        } else {
            synchronized(this) {
                if(_iPoiDao == null) {
                    _iPoiDao = new IPoiDao_Impl(this);
                }
                return _iPoiDao;
            }
        }
    }

    // Follows the same once-only creation as the other accessors, giving one shared
    // IDeviceStatsDao_Impl per database instance.
    @Override
    public IDeviceStatsDao deviceStatsDaoRaw() {
        if (_iDeviceStatsDao != null) {
            return _iDeviceStatsDao;
        } else {
            synchronized(this) {
                if(_iDeviceStatsDao == null) {
                    _iDeviceStatsDao = new IDeviceStatsDao_Impl(this);
                }
                return _iDeviceStatsDao;
            }
        }
    }
}
