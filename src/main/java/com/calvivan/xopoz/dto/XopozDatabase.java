/*
 * Room database whose thirteen DAOs cover tracks, track groups and points, devices, teams,
 * messages and geofences, opened as one process-wide instance through Companion.getDatabase. Room
 * implements the abstract Raw methods, and each public accessor instead returns a wrapper built
 * around the raw DAO. The wrapper is created once per instance by a lazy field whose DaoAccessor
 * index selects the matching static create method. getDatabase deletes an older file, builds the
 * database at xopoz_data.db under the given directory and registers four migrations that step a
 * schema from version 1 up to 5.
 */
package com.calvivan.xopoz.dto;

import kotlin.Lazy;
import kotlin.LazyKt;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.io.File;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class XopozDatabase extends RoomDatabase {
/**
 * Volatile, so the unlocked first read in getDatabase sees an instance that another thread fully
 * built inside its synchronized block.
 */
private static volatile XopozDatabase INSTANCE;
public static final Companion Companion = new Companion(null);
/**
 * Built in the static block at the end. getDatabase registers all four, so Room can walk a file at
 * any version from 1 to 4 up to 5 one step at a time.
 */
private static final Migration MIGRATION_1_2;
private static final Migration MIGRATION_2_3;
private static final Migration MIGRATION_3_4;
private static final Migration MIGRATION_4_5;

/**
 * Implemented by Room. Each one is read when its wrapper is first built.
 */
public abstract IDeviceStatsDao deviceStatsDaoRaw();

public abstract IGeoFenceMonitorDao geoFenceMonitorDaoRaw();

public abstract IGeoFenceRequestDao geoFenceRequestDaoRaw();

public abstract ILocalDeviceDao localDeviceDaoRaw();

public abstract IMainUserPozSecDao mainUserPozSecDaoRaw();

public abstract IMsgSecDao msgSecDaoRaw();

public abstract IPoiDao poiDaoRaw();

public abstract IPoiGroupDao poiGroupDaoRaw();

public abstract ITeamDeviceDao teamDeviceDaoRaw();

public abstract ITeamPozSecDao teamPozSecDaoRaw();

public abstract ITrackDao trackDaoRaw();

public abstract ITrackGroupDao trackGroupDaoRaw();

public abstract ITrackPointDao trackPointDaoRaw();
// DAO wrappers are created lazily on first access
private final Lazy localDeviceDaoDelegate = LazyKt.lazy(new DaoAccessor(this, 0));
private final Lazy trackGroupDaoDelegate = LazyKt.lazy(new DaoAccessor(this, 1));
private final Lazy trackDaoDelegate = LazyKt.lazy(new DaoAccessor(this, 2));
private final Lazy trackPointDaoDelegate = LazyKt.lazy(new DaoAccessor(this, 3));
private final Lazy poiGroupDaoDelegate = LazyKt.lazy(new DaoAccessor(this, 4));
private final Lazy poiDaoDelegate = LazyKt.lazy(new DaoAccessor(this, 5));
private final Lazy deviceStatsDaoDelegate = LazyKt.lazy(new DaoAccessor(this, 6));
private final Lazy mainUserPozSecDaoDelegate = LazyKt.lazy(new DaoAccessor(this, 7));
private final Lazy msgSecDaoDelegate = LazyKt.lazy(new DaoAccessor(this, 8));
private final Lazy geoFenceRequestDaoDelegate = LazyKt.lazy(new DaoAccessor(this, 9));
private final Lazy geoFenceMonitorDaoDelegate = LazyKt.lazy(new DaoAccessor(this, 10));
private final Lazy teamDeviceDaoDelegate = LazyKt.lazy(new DaoAccessor(this, 11));
/**
 * Index 12 has no case of its own in DaoAccessor and is served by its default branch.
 */
private final Lazy teamPozSecDaoDelegate = LazyKt.lazy(new DaoAccessor(this, 12));

/**
 * Each call builds a new wrapper. The lazy field keeps the first one, so repeated accessor calls
 * share it.
 */
private static final LocalDeviceDao wrapLocalDeviceDao(XopozDatabase database) {
    return new LocalDeviceDao(database.localDeviceDaoRaw());
}

private static final TrackGroupDao wrapTrackGroupDao(XopozDatabase database) {
    return new TrackGroupDao(database.trackGroupDaoRaw());
}

private static final TrackDao wrapTrackDao(XopozDatabase database) {
    return new TrackDao(database.trackDaoRaw());
}

private static final TrackPointDao wrapTrackPointDao(XopozDatabase database) {
    return new TrackPointDao(database.trackPointDaoRaw());
}

private static final PoiGroupDao wrapPoiGroupDao(XopozDatabase database) {
    return new PoiGroupDao(database.poiGroupDaoRaw());
}

private static final PoiDao wrapPoiDao(XopozDatabase database) {
    return new PoiDao(database.poiDaoRaw());
}

private static final DeviceStatsDao wrapDeviceStatsDao(XopozDatabase database) {
    return new DeviceStatsDao(database.deviceStatsDaoRaw());
}

private static final MainUserPozSecDao wrapMainUserPozSecDao(XopozDatabase database) {
    return new MainUserPozSecDao(database.mainUserPozSecDaoRaw());
}

private static final MsgSecDao wrapMsgSecDao(XopozDatabase database) {
    return new MsgSecDao(database.msgSecDaoRaw());
}

private static final GeoFenceRequestDao wrapGeoFenceRequestDao(XopozDatabase database) {
    return new GeoFenceRequestDao(database.geoFenceRequestDaoRaw());
}

private static final GeoFenceMonitorDao wrapGeoFenceMonitorDao(XopozDatabase database) {
    return new GeoFenceMonitorDao(database.geoFenceMonitorDaoRaw());
}

private static final TeamDeviceDao wrapTeamDeviceDao(XopozDatabase database) {
    return new TeamDeviceDao(database.teamDeviceDaoRaw());
}

private static final TeamPozSecDao wrapTeamPozSecDao(XopozDatabase database) {
    return new TeamPozSecDao(database.teamPozSecDaoRaw());
}

// Entry points used by DaoAccessor to build the lazily created DAO wrappers
public static TeamPozSecDao createTeamPozSecDao(XopozDatabase database) {
    return wrapTeamPozSecDao(database);
}

public static MsgSecDao createMsgSecDao(XopozDatabase database) {
    return wrapMsgSecDao(database);
}

public static GeoFenceRequestDao createGeoFenceRequestDao(XopozDatabase database) {
    return wrapGeoFenceRequestDao(database);
}

public static MainUserPozSecDao createMainUserPozSecDao(XopozDatabase database) {
    return wrapMainUserPozSecDao(database);
}

public static TrackPointDao createTrackPointDao(XopozDatabase database) {
    return wrapTrackPointDao(database);
}

public static GeoFenceMonitorDao createGeoFenceMonitorDao(XopozDatabase database) {
    return wrapGeoFenceMonitorDao(database);
}

public static PoiGroupDao createPoiGroupDao(XopozDatabase database) {
    return wrapPoiGroupDao(database);
}

public static TeamDeviceDao createTeamDeviceDao(XopozDatabase database) {
    return wrapTeamDeviceDao(database);
}

public static TrackGroupDao createTrackGroupDao(XopozDatabase database) {
    return wrapTrackGroupDao(database);
}

public static DeviceStatsDao createDeviceStatsDao(XopozDatabase database) {
    return wrapDeviceStatsDao(database);
}

public static PoiDao createPoiDao(XopozDatabase database) {
    return wrapPoiDao(database);
}

public static LocalDeviceDao createLocalDeviceDao(XopozDatabase database) {
    return wrapLocalDeviceDao(database);
}

public static TrackDao createTrackDao(XopozDatabase database) {
    return wrapTrackDao(database);
}

/**
 * Backs localDeviceDao(). getValue runs DaoAccessor index 0 on the first call and returns the same
 * wrapper afterwards.
 */
private final LocalDeviceDao getDao() {
    return (LocalDeviceDao)this.localDeviceDaoDelegate.getValue();
}

private final TrackGroupDao getTrackGroupDao() {
    return (TrackGroupDao)this.trackGroupDaoDelegate.getValue();
}

private final TrackDao getTrackDao() {
    return (TrackDao)this.trackDaoDelegate.getValue();
}

private final TrackPointDao getTrackPointDao() {
    return (TrackPointDao)this.trackPointDaoDelegate.getValue();
}

private final PoiGroupDao getPoiGroupDao() {
    return (PoiGroupDao)this.poiGroupDaoDelegate.getValue();
}

private final PoiDao getPoiDao() {
    return (PoiDao)this.poiDaoDelegate.getValue();
}

private final DeviceStatsDao getDeviceStatsDao() {
    return (DeviceStatsDao)this.deviceStatsDaoDelegate.getValue();
}

private final MainUserPozSecDao getMainUserPozSecDao() {
    return (MainUserPozSecDao)this.mainUserPozSecDaoDelegate.getValue();
}

private final MsgSecDao getMsgSecDao() {
    return (MsgSecDao)this.msgSecDaoDelegate.getValue();
}

private final GeoFenceRequestDao getGeoFenceRequestDao() {
    return (GeoFenceRequestDao)this.geoFenceRequestDaoDelegate.getValue();
}

private final GeoFenceMonitorDao getGeoFenceMonitorDao() {
    return (GeoFenceMonitorDao)this.geoFenceMonitorDaoDelegate.getValue();
}

private final TeamDeviceDao getTeamDeviceDao() {
    return (TeamDeviceDao)this.teamDeviceDaoDelegate.getValue();
}

private final TeamPozSecDao getTeamPozSecDao() {
    return (TeamPozSecDao)this.teamPozSecDaoDelegate.getValue();
}

/**
 * Public accessors hand out the cached wrapper typed as its interface, so every call on one
 * database returns the same object.
 */
public final IDeviceStatsDao deviceStatsDao() {
    return getDeviceStatsDao();
}

public final IGeoFenceMonitorDao geoFenceMonitorDao() {
    return getGeoFenceMonitorDao();
}

public final IGeoFenceRequestDao geoFenceRequestDao() {
    return getGeoFenceRequestDao();
}

public final ILocalDeviceDao localDeviceDao() {
    return getDao();
}

public final IMainUserPozSecDao mainUserPozSecDao() {
    return getMainUserPozSecDao();
}

public final IMsgSecDao msgSecDao() {
    return getMsgSecDao();
}

public final IPoiDao poiDao() {
    return getPoiDao();
}

public final IPoiGroupDao poiGroupDao() {
    return getPoiGroupDao();
}

public final ITeamDeviceDao teamDeviceDao() {
    return getTeamDeviceDao();
}

public final ITeamPozSecDao teamPozSecDao() {
    return getTeamPozSecDao();
}

public final ITrackDao trackDao() {
    return getTrackDao();
}

public final ITrackGroupDao trackGroupDao() {
    return getTrackGroupDao();
}

public final ITrackPointDao trackPointDao() {
    return getTrackPointDao();
}

/** Static form of Companion.getDatabase, for Kotlin callers. */
public static XopozDatabase getDatabase(Context context, File cacheDir) {
    return Companion.getDatabase(context, cacheDir);
}

public static final class Companion {
private Companion() {
}

/**
 * The marker only gives the static Companion field a way to reach the private constructor; it
 * passes null.
 */
public Companion(DefaultConstructorMarker marker) {
    this();
}

public final XopozDatabase getDatabase(Context context, File cacheDir) {
    // The fast path takes no lock. A non-null value means an earlier call has already finished
    // building.
    XopozDatabase xopozDatabase = XopozDatabase.INSTANCE;
    if (xopozDatabase == null) {
        XopozDatabase created;
        synchronized(this) {
            // Second check under the lock: a thread that waited here while another built the
            // database returns that instance instead of building a second one.
            if (XopozDatabase.INSTANCE != null) {
                return XopozDatabase.INSTANCE;
            }
            // Runs on each first build in a process. delete returns false when the file is absent,
            // and the result is ignored, so a missing file is harmless.
            File old = new File(cacheDir, "xopoz.db");
            old.delete();
            // Room receives an absolute path as its name, so the file sits in cacheDir rather than
            // the default database folder.
            File f = new File(cacheDir, "xopoz_data.db");
            // The singleton holds only the application context, not the caller's Activity or
            // Fragment context.
            Context applicationContext = context.getApplicationContext();
            String absolutePath = f.getAbsolutePath();
            RoomDatabase.Builder<XopozDatabase> builder = Room.databaseBuilder(applicationContext, XopozDatabase.class, absolutePath);
            // No destructive fallback is set here, so Room needs a registered migration for every
            // step between an existing file's version and the current one.
            builder.addMigrations(XopozDatabase.MIGRATION_1_2, XopozDatabase.MIGRATION_2_3, XopozDatabase.MIGRATION_3_4, XopozDatabase.MIGRATION_4_5);
            created = builder.build();
            // Set inside the lock. The volatile write makes it visible to later fast-path reads on
            // other threads.
            XopozDatabase.INSTANCE = created;
        }
        return created;
    }
    return xopozDatabase;
}
}

static {
    // Version 1 to 2 rebuilds tracks to rename visible to isVisible: create a new table, copy the
    // rows, drop the old table and rename. A row with visible 1 ends up with isVisible 1, with
    // every other column copied as is.
    MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase db) {
            db.execSQL("CREATE TABLE `tracks_new` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `groupId` INTEGER NOT NULL, `name` TEXT NOT NULL, `color` INTEGER NOT NULL, `opacity` INTEGER NOT NULL, `thickness` REAL NOT NULL, `lineStyle` TEXT NOT NULL, `isVisible` INTEGER NOT NULL, `pointCount` INTEGER NOT NULL, `distance` REAL NOT NULL, `bboxMinLat` REAL NOT NULL, `bboxMaxLat` REAL NOT NULL, `bboxMinLon` REAL NOT NULL, `bboxMaxLon` REAL NOT NULL, `importedAt` TEXT NOT NULL, `durationSec` INTEGER, FOREIGN KEY(`groupId`) REFERENCES `track_groups`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
            db.execSQL("INSERT INTO `tracks_new` (`id`, `groupId`, `name`, `color`, `opacity`, `thickness`, `lineStyle`, `isVisible`, `pointCount`, `distance`, `bboxMinLat`, `bboxMaxLat`, `bboxMinLon`, `bboxMaxLon`, `importedAt`, `durationSec`) SELECT `id`, `groupId`, `name`, `color`, `opacity`, `thickness`, `lineStyle`, `visible`, `pointCount`, `distance`, `bboxMinLat`, `bboxMaxLat`, `bboxMinLon`, `bboxMaxLon`, `importedAt`, `durationSec` FROM `tracks`");
            db.execSQL("DROP TABLE `tracks`");
            db.execSQL("ALTER TABLE `tracks_new` RENAME TO `tracks`");
            // Dropping the old table also dropped its indexes, so the groupId index is recreated
            // on the renamed table.
            db.execSQL("CREATE INDEX IF NOT EXISTS `index_tracks_groupId` ON `tracks` (`groupId`)");
            // IF EXISTS keeps this step from failing on files that never had this index.
            db.execSQL("DROP INDEX IF EXISTS `uq_local_devices_active`");
        }
    };
    MIGRATION_2_3 = new Migration(2, 3) {
        @Override
        public void migrate(SupportSQLiteDatabase db) {
            // IF NOT EXISTS lets this statement pass if the table is already there. The
            // geofence_request statement below has no such guard.
            db.execSQL("CREATE TABLE IF NOT EXISTS `geofence_monitor` (`geofenceId` TEXT NOT NULL, `requesterDeviceSecId` TEXT NOT NULL, `teamSecId` TEXT NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `radius` INTEGER NOT NULL, `triggerType` TEXT NOT NULL, `createdAt` TEXT NOT NULL, PRIMARY KEY(`geofenceId`))");
            db.execSQL("CREATE TABLE `geofence_request` (`geofenceId` TEXT NOT NULL, `monitoredDeviceId` TEXT, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `radius` INTEGER NOT NULL, `triggerType` TEXT NOT NULL, `targetDeviceId` TEXT NOT NULL, `teamSecId` TEXT NOT NULL, `isActive` INTEGER NOT NULL, `createdAt` TEXT NOT NULL, `updatedAt` TEXT NOT NULL, PRIMARY KEY(`geofenceId`))");
            // Each geofence_config row keeps its id as geofenceId, and monitoredDeviceIds is
            // copied unchanged into monitoredDeviceId. Latitude, longitude and radius become 0.0,
            // 0.0 and 0.
            db.execSQL("INSERT INTO `geofence_request` (`geofenceId`, `monitoredDeviceId`, `latitude`, `longitude`, `radius`, `triggerType`, `targetDeviceId`, `teamSecId`, `isActive`, `createdAt`, `updatedAt`) SELECT `id`, `monitoredDeviceIds`, 0.0, 0.0, 0, `triggerType`, `targetDeviceId`, `teamSecId`, `isActive`, `createdAt`, `updatedAt` FROM `geofence_config`");
            // The old table goes only after its rows were copied, so the copy must come first.
            db.execSQL("DROP TABLE `geofence_config`");
        }
    };
    MIGRATION_3_4 = new Migration(3, 4) {
        @Override
        public void migrate(SupportSQLiteDatabase db) {
            // Version 3 to 4: the DEFAULT lets SQLite add a NOT NULL column to a table that
            // already has rows, and existing requests get isDenied 0.
            db.execSQL("ALTER TABLE `geofence_request` ADD COLUMN `isDenied` INTEGER NOT NULL DEFAULT 0");
        }
    };
    MIGRATION_4_5 = new Migration(4, 5) {
        @Override
        public void migrate(SupportSQLiteDatabase db) {
            // Version 4 to 5: existing monitors get isActive 1 through the default.
            db.execSQL("ALTER TABLE `geofence_monitor` ADD COLUMN `isActive` INTEGER NOT NULL DEFAULT 1");
        }
    };
}
}
