/*
 * Stores and reads geofence requests in the geofence_request table of a Room database, mapping
 * each row onto the twelve fields of GeoFenceRequestDto. The constructor builds one insert
 * adapter, one update adapter and six reusable SQL statements, all kept in final fields and shared
 * by the interface methods. Every interface method wraps its SQL in a Callable and passes it with
 * the caller's Continuation to CoroutinesRoom.execute, so the work runs off the calling coroutine
 * and the result resumes it. Write paths bind their arguments, begin a transaction, run one
 * statement, mark success and end the transaction. Read paths bind a RoomSQLiteQuery, turn cursor
 * rows into DTOs or a count, then close the cursor and release the query. The placeholder order in
 * the two adapters, the column lists in their SQL and the DTO constructor order used by the
 * readers must all stay in step.
 */
package com.calvivan.xopoz.dto;

import kotlin.Unit;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import kotlin.coroutines.Continuation;

import androidx.room.util.DBUtil;

import androidx.room.util.CursorUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

import androidx.room.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;


import androidx.room.CoroutinesRoom;

/**
 * Holds no row data of its own; its only state is the database reference and the statement helpers
 * built once in the constructor.
 */
public final class IGeoFenceRequestDao_Impl implements IGeoFenceRequestDao {
    /**
     * Every method goes through this database to begin and end transactions, compile statements
     * and run queries, so each beginTransaction here is paired with an endTransaction in a finally
     * block.
     */
    private final RoomDatabase __db;
    /**
     * Binds a DTO into the twelve placeholders of the INSERT OR REPLACE built by its createQuery;
     * used only by insertGeoFenceRequest.
     */
    private final EntityInsertionAdapter<GeoFenceRequestDto> __insertionAdapterOfGeoFenceRequestDto;
    /**
     * Each of the six SharedSQLiteStatement fields wraps one fixed SQL string. acquire hands out a
     * compiled statement and release gives it back for reuse, which is why each method that
     * acquires one releases it in an outer finally, even when execution throws.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;
    private final SharedSQLiteStatement __preparedStmtOfDeleteGeoFenceRequest;
    private final SharedSQLiteStatement __preparedStmtOfDeleteGeoFenceRequestsForTeam;
    private final SharedSQLiteStatement __preparedStmtOfDeleteOlderThan;
    private final SharedSQLiteStatement __preparedStmtOfUpdateGeoFenceRequestActiveStatus;
    private final SharedSQLiteStatement __preparedStmtOfUpdateGeoFenceRequestDeniedStatus;
    /**
     * Binds thirteen placeholders: the twelve SET values followed by the geofenceId used in the
     * WHERE clause; used only by updateGeoFenceRequest.
     */
    private final EntityDeletionOrUpdateAdapter<GeoFenceRequestDto> __updateAdapterOfGeoFenceRequestDto;

    /**
     * Only stores the database and builds the adapters and statements; no SQL runs here, and each
     * createQuery supplies the text that Room compiles when the statement is first needed.
     */
    public IGeoFenceRequestDao_Impl(final RoomDatabase roomDatabase) {
        this.__db = roomDatabase;
        // The anonymous adapter's bind must fill positions 1 to 12 in the same order as the column
        // list of its INSERT string.
        this.__insertionAdapterOfGeoFenceRequestDto = new EntityInsertionAdapter<GeoFenceRequestDto>(roomDatabase) {
            @Override // androidx.room.EntityInsertionAdapter
            public void bind(SupportSQLiteStatement sqlExecutableStatement, GeoFenceRequestDto geoFenceRequestDto) {
                // Placeholders count from 1 in SQL order. Each nullable String field is checked
                // first and stored as SQL NULL through bindNull instead of going through
                // bindString.
                if (geoFenceRequestDto.getGeofenceId() == null) {
                    sqlExecutableStatement.bindNull(1);
                } else {
                    sqlExecutableStatement.bindString(1, geoFenceRequestDto.getGeofenceId());
                }
                if (geoFenceRequestDto.getMonitoredDeviceId() == null) {
                    sqlExecutableStatement.bindNull(2);
                } else {
                    sqlExecutableStatement.bindString(2, geoFenceRequestDto.getMonitoredDeviceId());
                }
                // Latitude and longitude are primitive doubles stored as REAL values, so they need
                // no null check.
                sqlExecutableStatement.bindDouble(3, geoFenceRequestDto.getLatitude());
                sqlExecutableStatement.bindDouble(4, geoFenceRequestDto.getLongitude());
                // Radius is bound as a long, while every reader takes it back with cursor.getInt.
                sqlExecutableStatement.bindLong(5, geoFenceRequestDto.getRadius());
                if (geoFenceRequestDto.getTriggerType() == null) {
                    sqlExecutableStatement.bindNull(6);
                } else {
                    sqlExecutableStatement.bindString(6, geoFenceRequestDto.getTriggerType());
                }
                if (geoFenceRequestDto.getTargetDeviceId() == null) {
                    sqlExecutableStatement.bindNull(7);
                } else {
                    sqlExecutableStatement.bindString(7, geoFenceRequestDto.getTargetDeviceId());
                }
                if (geoFenceRequestDto.getTeamSecId() == null) {
                    sqlExecutableStatement.bindNull(8);
                } else {
                    sqlExecutableStatement.bindString(8, geoFenceRequestDto.getTeamSecId());
                }
                // Booleans are stored as 1 or 0. The active-only queries filter on isActive = 1,
                // and the readers treat any non-zero value as true.
                sqlExecutableStatement.bindLong(9, geoFenceRequestDto.isActive() ? 1L : 0L);
                sqlExecutableStatement.bindLong(10, geoFenceRequestDto.isDenied() ? 1L : 0L);
                // Timestamps are stored as strings. The ORDER BY createdAt in the readers and the
                // createdAt < ? in deleteOlderThan therefore compare them as text, character by
                // character, so their order follows the string format the callers supply.
                if (geoFenceRequestDto.getCreatedAt() == null) {
                    sqlExecutableStatement.bindNull(11);
                } else {
                    sqlExecutableStatement.bindString(11, geoFenceRequestDto.getCreatedAt());
                }
                if (geoFenceRequestDto.getUpdatedAt() == null) {
                    sqlExecutableStatement.bindNull(12);
                } else {
                    sqlExecutableStatement.bindString(12, geoFenceRequestDto.getUpdatedAt());
                }
            }

            // Returns the SQL that the adapter compiles and then rebinds for each insert.
            @Override // androidx.room.SharedSQLiteStatement
            public String createQuery() {
                // With OR REPLACE, a new row that collides with an existing row on a unique or
                // primary key makes SQLite delete the old row before it inserts the new one.
                // Inserting the same key twice therefore leaves one row holding the second set of
                // values, and it raises no error.
                return "INSERT OR REPLACE INTO `geofence_request` (`geofenceId`,`monitoredDeviceId`,`latitude`,`longitude`,`radius`,`triggerType`,`targetDeviceId`,`teamSecId`,`isActive`,`isDenied`,`createdAt`,`updatedAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
            }
        };
        // Builds the adapter for full-row updates. Its bind repeats the insert adapter's positions
        // 1 to 12 and then adds position 13 for the WHERE key.
        this.__updateAdapterOfGeoFenceRequestDto = new EntityDeletionOrUpdateAdapter<GeoFenceRequestDto>(roomDatabase) {
            @Override // androidx.room.EntityDeletionOrUpdateAdapter
            public void bind(SupportSQLiteStatement sqlExecutableStatement, GeoFenceRequestDto geoFenceRequestDto) {
                // Positions 1 to 12 follow the SET list of the UPDATE string below, and they must
                // change together with that string.
                if (geoFenceRequestDto.getGeofenceId() == null) {
                    sqlExecutableStatement.bindNull(1);
                } else {
                    sqlExecutableStatement.bindString(1, geoFenceRequestDto.getGeofenceId());
                }
                if (geoFenceRequestDto.getMonitoredDeviceId() == null) {
                    sqlExecutableStatement.bindNull(2);
                } else {
                    sqlExecutableStatement.bindString(2, geoFenceRequestDto.getMonitoredDeviceId());
                }
                sqlExecutableStatement.bindDouble(3, geoFenceRequestDto.getLatitude());
                sqlExecutableStatement.bindDouble(4, geoFenceRequestDto.getLongitude());
                sqlExecutableStatement.bindLong(5, geoFenceRequestDto.getRadius());
                if (geoFenceRequestDto.getTriggerType() == null) {
                    sqlExecutableStatement.bindNull(6);
                } else {
                    sqlExecutableStatement.bindString(6, geoFenceRequestDto.getTriggerType());
                }
                if (geoFenceRequestDto.getTargetDeviceId() == null) {
                    sqlExecutableStatement.bindNull(7);
                } else {
                    sqlExecutableStatement.bindString(7, geoFenceRequestDto.getTargetDeviceId());
                }
                if (geoFenceRequestDto.getTeamSecId() == null) {
                    sqlExecutableStatement.bindNull(8);
                } else {
                    sqlExecutableStatement.bindString(8, geoFenceRequestDto.getTeamSecId());
                }
                sqlExecutableStatement.bindLong(9, geoFenceRequestDto.isActive() ? 1L : 0L);
                sqlExecutableStatement.bindLong(10, geoFenceRequestDto.isDenied() ? 1L : 0L);
                if (geoFenceRequestDto.getCreatedAt() == null) {
                    sqlExecutableStatement.bindNull(11);
                } else {
                    sqlExecutableStatement.bindString(11, geoFenceRequestDto.getCreatedAt());
                }
                if (geoFenceRequestDto.getUpdatedAt() == null) {
                    sqlExecutableStatement.bindNull(12);
                } else {
                    sqlExecutableStatement.bindString(12, geoFenceRequestDto.getUpdatedAt());
                }
                // Position 13 fills WHERE geofenceId = ?, so the row is found by the DTO's own id.
                // Position 1 writes that same id back, so the key is unchanged. A null id binds
                // NULL, and geofenceId = NULL is never true in SQL, so no row is updated.
                if (geoFenceRequestDto.getGeofenceId() == null) {
                    sqlExecutableStatement.bindNull(13);
                } else {
                    sqlExecutableStatement.bindString(13, geoFenceRequestDto.getGeofenceId());
                }
            }

            // Returns the SQL that handle() runs for each DTO passed to it.
            @Override // androidx.room.EntityDeletionOrUpdateAdapter, androidx.room.SharedSQLiteStatement
            public String createQuery() {
                // OR ABORT means a constraint violation aborts this statement, undoes its changes
                // and throws. The exception leaves updateGeoFenceRequest before
                // setTransactionSuccessful is reached, so endTransaction rolls the transaction
                // back.
                return "UPDATE OR ABORT `geofence_request` SET `geofenceId` = ?,`monitoredDeviceId` = ?,`latitude` = ?,`longitude` = ?,`radius` = ?,`triggerType` = ?,`targetDeviceId` = ?,`teamSecId` = ?,`isActive` = ?,`isDenied` = ?,`createdAt` = ?,`updatedAt` = ? WHERE `geofenceId` = ?";
            }
        };
        // Builds a partial update that touches only isActive and updatedAt. Callers bind the flag
        // at 1, the timestamp at 2 and the id at 3, in the order of the placeholders.
        this.__preparedStmtOfUpdateGeoFenceRequestActiveStatus = new SharedSQLiteStatement(roomDatabase) {
            @Override // androidx.room.SharedSQLiteStatement
            public String createQuery() {
                return "UPDATE geofence_request SET isActive = ?, updatedAt = ? WHERE geofenceId = ?";
            }
        };
        // Mirrors the active-status statement but writes isDenied, leaving isActive as it was.
        this.__preparedStmtOfUpdateGeoFenceRequestDeniedStatus = new SharedSQLiteStatement(roomDatabase) {
            @Override // androidx.room.SharedSQLiteStatement
            public String createQuery() {
                return "UPDATE geofence_request SET isDenied = ?, updatedAt = ? WHERE geofenceId = ?";
            }
        };
        // Deletes at most the rows whose geofenceId equals the bound value. A NULL binding matches
        // nothing.
        this.__preparedStmtOfDeleteGeoFenceRequest = new SharedSQLiteStatement(roomDatabase) {
            @Override // androidx.room.SharedSQLiteStatement
            public String createQuery() {
                return "DELETE FROM geofence_request WHERE geofenceId = ?";
            }
        };
        // Deletes every row carrying the bound teamSecId, whatever its active or denied flags.
        this.__preparedStmtOfDeleteGeoFenceRequestsForTeam = new SharedSQLiteStatement(roomDatabase) {
            @Override // androidx.room.SharedSQLiteStatement
            public String createQuery() {
                return "DELETE FROM geofence_request WHERE teamSecId = ?";
            }
        };
        // Rows whose createdAt is NULL never satisfy createdAt < ?, because the comparison yields
        // NULL, so this statement never removes them.
        this.__preparedStmtOfDeleteOlderThan = new SharedSQLiteStatement(roomDatabase) {
            @Override // androidx.room.SharedSQLiteStatement
            public String createQuery() {
                return "DELETE FROM geofence_request WHERE createdAt < ?";
            }
        };
        // Has no WHERE clause and no placeholders, so it removes every row and needs no binding.
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(roomDatabase) {
            @Override // androidx.room.SharedSQLiteStatement
            public String createQuery() {
                return "DELETE FROM geofence_request";
            }
        };
    }

    /**
     * Returns no converters, because each column maps directly to a String, a double, an integer
     * or a boolean.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override // com.calvivan.xopoz.dto.IGeoFenceRequestDao
    public Object deleteAll(Continuation continuation) {
        // The true flag tells CoroutinesRoom that the callable runs as a write transaction. The
        // callable still opens its own transaction on the database.
        return CoroutinesRoom.execute(this.__db, true, new Callable<Integer>() {
            @Override // java.util.concurrent.Callable
            public Integer call() {
                Integer result;
                // The statement is acquired before the outer try, so the outer finally always has
                // a statement to release.
                SupportSQLiteStatement statement = IGeoFenceRequestDao_Impl.this.__preparedStmtOfDeleteAll.acquire();
                try {
                    // endTransaction commits only if setTransactionSuccessful was reached. If
                    // executeUpdateDelete throws, the transaction rolls back and the exception
                    // reaches the caller through the continuation.
                    IGeoFenceRequestDao_Impl.this.__db.beginTransaction();
                    try {
                        result = Integer.valueOf(statement.executeUpdateDelete());
                        IGeoFenceRequestDao_Impl.this.__db.setTransactionSuccessful();
                    } finally {
                        IGeoFenceRequestDao_Impl.this.__db.endTransaction();
                    }
                } finally {
                    IGeoFenceRequestDao_Impl.this.__preparedStmtOfDeleteAll.release(statement);
                }
                return result;
            }
        }, continuation);
    }

    @Override // com.calvivan.xopoz.dto.IGeoFenceRequestDao
    public Object deleteGeoFenceRequest(final String configId, Continuation continuation) {
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            @Override // java.util.concurrent.Callable
            public Unit call() {
                Unit unit;
                SupportSQLiteStatement statement = IGeoFenceRequestDao_Impl.this.__preparedStmtOfDeleteGeoFenceRequest.acquire();
                // Binding happens on the acquired statement before the transaction starts, and the
                // value stays bound until release.
                String configIdValue = configId;
                if (configIdValue == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, configIdValue);
                }
                try {
                    IGeoFenceRequestDao_Impl.this.__db.beginTransaction();
                    try {
                        statement.executeUpdateDelete();
                        IGeoFenceRequestDao_Impl.this.__db.setTransactionSuccessful();
                        unit = Unit.INSTANCE;
                    } finally {
                        IGeoFenceRequestDao_Impl.this.__db.endTransaction();
                    }
                } finally {
                    IGeoFenceRequestDao_Impl.this.__preparedStmtOfDeleteGeoFenceRequest.release(statement);
                }
                return unit;
            }
        }, continuation);
    }

    @Override // com.calvivan.xopoz.dto.IGeoFenceRequestDao
    public Object deleteGeoFenceRequestsForTeam(final String teamSecId, Continuation continuation) {
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            @Override // java.util.concurrent.Callable
            public Unit call() {
                Unit unit;
                SupportSQLiteStatement statement = IGeoFenceRequestDao_Impl.this.__preparedStmtOfDeleteGeoFenceRequestsForTeam.acquire();
                String teamSecIdValue = teamSecId;
                if (teamSecIdValue == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, teamSecIdValue);
                }
                try {
                    IGeoFenceRequestDao_Impl.this.__db.beginTransaction();
                    try {
                        statement.executeUpdateDelete();
                        IGeoFenceRequestDao_Impl.this.__db.setTransactionSuccessful();
                        unit = Unit.INSTANCE;
                    } finally {
                        IGeoFenceRequestDao_Impl.this.__db.endTransaction();
                    }
                } finally {
                    IGeoFenceRequestDao_Impl.this.__preparedStmtOfDeleteGeoFenceRequestsForTeam.release(statement);
                }
                return unit;
            }
        }, continuation);
    }

    @Override // com.calvivan.xopoz.dto.IGeoFenceRequestDao
    public Object deleteOlderThan(final String cutoffTimestamp, Continuation continuation) {
        return CoroutinesRoom.execute(this.__db, true, new Callable<Integer>() {
            @Override // java.util.concurrent.Callable
            public Integer call() {
                Integer result;
                SupportSQLiteStatement statement = IGeoFenceRequestDao_Impl.this.__preparedStmtOfDeleteOlderThan.acquire();
                String cutoffValue = cutoffTimestamp;
                if (cutoffValue == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, cutoffValue);
                }
                try {
                    IGeoFenceRequestDao_Impl.this.__db.beginTransaction();
                    try {
                        result = Integer.valueOf(statement.executeUpdateDelete());
                        IGeoFenceRequestDao_Impl.this.__db.setTransactionSuccessful();
                    } finally {
                        IGeoFenceRequestDao_Impl.this.__db.endTransaction();
                    }
                } finally {
                    IGeoFenceRequestDao_Impl.this.__preparedStmtOfDeleteOlderThan.release(statement);
                }
                return result;
            }
        }, continuation);
    }

    @Override // com.calvivan.xopoz.dto.IGeoFenceRequestDao
    public Object deleteRulesForDepartedDevices(final String teamSecId, final List<String> keepDeviceSecIds, Continuation<? super Integer> continuation) {
        return CoroutinesRoom.execute(this.__db, true, new Callable<Integer>() {
            @Override // java.util.concurrent.Callable
            public Integer call() {
                Integer result;
                // The SQL is assembled on each call because the number of placeholders depends on
                // the size of the list.
                StringBuilder builder = StringUtil.newStringBuilder().append("DELETE FROM geofence_request WHERE teamSecId = ? AND monitoredDeviceId IS NOT NULL AND monitoredDeviceId NOT IN (");
                // one placeholder per kept device id
                StringUtil.appendPlaceholders(builder, keepDeviceSecIds.size());
                // For an empty list the clause becomes NOT IN (), which SQLite accepts as true for
                // every value, so all of the team's rows with a non-null monitoredDeviceId are
                // deleted.
                builder.append(")");
                // Compiles the statement directly from the database rather than using a shared
                // statement, because the SQL text changes with the list size.
                SupportSQLiteStatement statement = IGeoFenceRequestDao_Impl.this.__db.compileStatement(builder.toString());
                String teamSecIdValue = teamSecId;
                if (teamSecIdValue == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, teamSecIdValue);
                }
                // Kept ids start at index 2 because index 1 holds teamSecId. Each id takes the
                // next position, in the order the list iterates.
                int index = 2;
                for (String deviceSecId : keepDeviceSecIds) {
                    // A null entry binds NULL inside NOT IN, which makes the test unknown for any
                    // id not otherwise listed. A list containing a null therefore deletes no rows.
                    if (deviceSecId == null) {
                        statement.bindNull(index);
                    } else {
                        statement.bindString(index, deviceSecId);
                    }
                    index++;
                }
                // The transaction opens only after all values are bound, and the count from
                // executeUpdateDelete is returned from inside the try so that endTransaction still
                // runs.
                IGeoFenceRequestDao_Impl.this.__db.beginTransaction();
                try {
                    result = Integer.valueOf(statement.executeUpdateDelete());
                    IGeoFenceRequestDao_Impl.this.__db.setTransactionSuccessful();
                    return result;
                } finally {
                    IGeoFenceRequestDao_Impl.this.__db.endTransaction();
                }
            }
        }, continuation);
    }

    @Override // com.calvivan.xopoz.dto.IGeoFenceRequestDao
    public Object getActiveGeoFenceRequests(Continuation continuation) {
        // The second argument is the number of bind arguments, here none. The query is taken from
        // Room's pool before execute and returned to it in the callable's finally.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM geofence_request WHERE isActive = 1 ORDER BY createdAt DESC", 0);
        // The false flag marks a read outside a transaction. The CancellationSignal lets
        // CoroutinesRoom cancel the running query if the calling coroutine is cancelled.
        return CoroutinesRoom.execute(this.__db, false, new CancellationSignal(), new Callable<List<GeoFenceRequestDto>>() {
            @Override // java.util.concurrent.Callable
            public List<GeoFenceRequestDto> call() {
                Cursor cursor = DBUtil.query(IGeoFenceRequestDao_Impl.this.__db, statement, false, null);
                try {
                    // Column positions are looked up by name once per cursor, so the physical
                    // column order that SELECT * returns does not matter.
                    int columnIndex = CursorUtil.getColumnIndex(cursor, "geofenceId");
                    int columnIndex2 = CursorUtil.getColumnIndex(cursor, "monitoredDeviceId");
                    int columnIndex3 = CursorUtil.getColumnIndex(cursor, "latitude");
                    int columnIndex4 = CursorUtil.getColumnIndex(cursor, "longitude");
                    int columnIndex5 = CursorUtil.getColumnIndex(cursor, "radius");
                    int columnIndex6 = CursorUtil.getColumnIndex(cursor, "triggerType");
                    int columnIndex7 = CursorUtil.getColumnIndex(cursor, "targetDeviceId");
                    int columnIndex8 = CursorUtil.getColumnIndex(cursor, "teamSecId");
                    int columnIndex9 = CursorUtil.getColumnIndex(cursor, "isActive");
                    int columnIndex10 = CursorUtil.getColumnIndex(cursor, "isDenied");
                    int columnIndex11 = CursorUtil.getColumnIndex(cursor, "createdAt");
                    int columnIndex12 = CursorUtil.getColumnIndex(cursor, "updatedAt");
                    // The list is sized to the row count up front. When no row matches, the loop
                    // never runs and an empty list is returned.
                    ArrayList<GeoFenceRequestDto> arrayList = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        // Arguments follow the DTO constructor order: nullable strings are checked
                        // with isNull and become null, the numeric columns are read directly, and
                        // the two flags become true for any non-zero value.
                        arrayList.add(new GeoFenceRequestDto(cursor.isNull(columnIndex) ? null : cursor.getString(columnIndex), cursor.isNull(columnIndex2) ? null : cursor.getString(columnIndex2), cursor.getDouble(columnIndex3), cursor.getDouble(columnIndex4), cursor.getInt(columnIndex5), cursor.isNull(columnIndex6) ? null : cursor.getString(columnIndex6), cursor.isNull(columnIndex7) ? null : cursor.getString(columnIndex7), cursor.isNull(columnIndex8) ? null : cursor.getString(columnIndex8), cursor.getInt(columnIndex9) != 0, cursor.getInt(columnIndex10) != 0, cursor.isNull(columnIndex11) ? null : cursor.getString(columnIndex11), cursor.isNull(columnIndex12) ? null : cursor.getString(columnIndex12)));
                    }
                    return arrayList;
                } finally {
                    // The cursor is closed before the query is released, because release hands the
                    // query object back to the pool and it must not be used afterwards.
                    cursor.close();
                    statement.release();
                }
            }
        }, continuation);
    }

    @Override // com.calvivan.xopoz.dto.IGeoFenceRequestDao
    public Object getActiveGeoFenceRequestsForDevice(final String targetDeviceId, Continuation continuation) {
        // The argument is bound here on the calling thread, before the callable runs. The bound
        // query is then captured by the callable.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM geofence_request WHERE targetDeviceId = ? AND isActive = 1 ORDER BY createdAt DESC", 1);
        if (targetDeviceId == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, targetDeviceId);
        }
        return CoroutinesRoom.execute(this.__db, false, new CancellationSignal(), new Callable<List<GeoFenceRequestDto>>() {
            @Override // java.util.concurrent.Callable
            public List<GeoFenceRequestDto> call() {
                Cursor cursor = DBUtil.query(IGeoFenceRequestDao_Impl.this.__db, statement, false, null);
                try {
                    int columnIndex = CursorUtil.getColumnIndex(cursor, "geofenceId");
                    int columnIndex2 = CursorUtil.getColumnIndex(cursor, "monitoredDeviceId");
                    int columnIndex3 = CursorUtil.getColumnIndex(cursor, "latitude");
                    int columnIndex4 = CursorUtil.getColumnIndex(cursor, "longitude");
                    int columnIndex5 = CursorUtil.getColumnIndex(cursor, "radius");
                    int columnIndex6 = CursorUtil.getColumnIndex(cursor, "triggerType");
                    int columnIndex7 = CursorUtil.getColumnIndex(cursor, "targetDeviceId");
                    int columnIndex8 = CursorUtil.getColumnIndex(cursor, "teamSecId");
                    int columnIndex9 = CursorUtil.getColumnIndex(cursor, "isActive");
                    int columnIndex10 = CursorUtil.getColumnIndex(cursor, "isDenied");
                    int columnIndex11 = CursorUtil.getColumnIndex(cursor, "createdAt");
                    int columnIndex12 = CursorUtil.getColumnIndex(cursor, "updatedAt");
                    ArrayList<GeoFenceRequestDto> arrayList = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        arrayList.add(new GeoFenceRequestDto(cursor.isNull(columnIndex) ? null : cursor.getString(columnIndex), cursor.isNull(columnIndex2) ? null : cursor.getString(columnIndex2), cursor.getDouble(columnIndex3), cursor.getDouble(columnIndex4), cursor.getInt(columnIndex5), cursor.isNull(columnIndex6) ? null : cursor.getString(columnIndex6), cursor.isNull(columnIndex7) ? null : cursor.getString(columnIndex7), cursor.isNull(columnIndex8) ? null : cursor.getString(columnIndex8), cursor.getInt(columnIndex9) != 0, cursor.getInt(columnIndex10) != 0, cursor.isNull(columnIndex11) ? null : cursor.getString(columnIndex11), cursor.isNull(columnIndex12) ? null : cursor.getString(columnIndex12)));
                    }
                    return arrayList;
                } finally {
                    cursor.close();
                    statement.release();
                }
            }
        }, continuation);
    }

    @Override // com.calvivan.xopoz.dto.IGeoFenceRequestDao
    public Object getAllGeoFenceRequests(Continuation continuation) {
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM geofence_request ORDER BY createdAt DESC", 0);
        return CoroutinesRoom.execute(this.__db, false, new CancellationSignal(), new Callable<List<GeoFenceRequestDto>>() {
            @Override // java.util.concurrent.Callable
            public List<GeoFenceRequestDto> call() {
                Cursor cursor = DBUtil.query(IGeoFenceRequestDao_Impl.this.__db, statement, false, null);
                try {
                    int columnIndex = CursorUtil.getColumnIndex(cursor, "geofenceId");
                    int columnIndex2 = CursorUtil.getColumnIndex(cursor, "monitoredDeviceId");
                    int columnIndex3 = CursorUtil.getColumnIndex(cursor, "latitude");
                    int columnIndex4 = CursorUtil.getColumnIndex(cursor, "longitude");
                    int columnIndex5 = CursorUtil.getColumnIndex(cursor, "radius");
                    int columnIndex6 = CursorUtil.getColumnIndex(cursor, "triggerType");
                    int columnIndex7 = CursorUtil.getColumnIndex(cursor, "targetDeviceId");
                    int columnIndex8 = CursorUtil.getColumnIndex(cursor, "teamSecId");
                    int columnIndex9 = CursorUtil.getColumnIndex(cursor, "isActive");
                    int columnIndex10 = CursorUtil.getColumnIndex(cursor, "isDenied");
                    int columnIndex11 = CursorUtil.getColumnIndex(cursor, "createdAt");
                    int columnIndex12 = CursorUtil.getColumnIndex(cursor, "updatedAt");
                    ArrayList<GeoFenceRequestDto> arrayList = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        arrayList.add(new GeoFenceRequestDto(cursor.isNull(columnIndex) ? null : cursor.getString(columnIndex), cursor.isNull(columnIndex2) ? null : cursor.getString(columnIndex2), cursor.getDouble(columnIndex3), cursor.getDouble(columnIndex4), cursor.getInt(columnIndex5), cursor.isNull(columnIndex6) ? null : cursor.getString(columnIndex6), cursor.isNull(columnIndex7) ? null : cursor.getString(columnIndex7), cursor.isNull(columnIndex8) ? null : cursor.getString(columnIndex8), cursor.getInt(columnIndex9) != 0, cursor.getInt(columnIndex10) != 0, cursor.isNull(columnIndex11) ? null : cursor.getString(columnIndex11), cursor.isNull(columnIndex12) ? null : cursor.getString(columnIndex12)));
                    }
                    return arrayList;
                } finally {
                    cursor.close();
                    statement.release();
                }
            }
        }, continuation);
    }

    @Override // com.calvivan.xopoz.dto.IGeoFenceRequestDao
    public Object getGeoFenceRequestById(final String geofenceId, Continuation continuation) {
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM geofence_request WHERE geofenceId = ?", 1);
        if (geofenceId == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, geofenceId);
        }
        return CoroutinesRoom.execute(this.__db, false, new CancellationSignal(), new Callable<GeoFenceRequestDto>() {
            @Override // java.util.concurrent.Callable
            public GeoFenceRequestDto call() {
                GeoFenceRequestDto geoFenceRequestDto;
                Cursor cursor = DBUtil.query(IGeoFenceRequestDao_Impl.this.__db, statement, false, null);
                try {
                    int columnIndex = CursorUtil.getColumnIndex(cursor, "geofenceId");
                    int columnIndex2 = CursorUtil.getColumnIndex(cursor, "monitoredDeviceId");
                    int columnIndex3 = CursorUtil.getColumnIndex(cursor, "latitude");
                    int columnIndex4 = CursorUtil.getColumnIndex(cursor, "longitude");
                    int columnIndex5 = CursorUtil.getColumnIndex(cursor, "radius");
                    int columnIndex6 = CursorUtil.getColumnIndex(cursor, "triggerType");
                    int columnIndex7 = CursorUtil.getColumnIndex(cursor, "targetDeviceId");
                    int columnIndex8 = CursorUtil.getColumnIndex(cursor, "teamSecId");
                    int columnIndex9 = CursorUtil.getColumnIndex(cursor, "isActive");
                    int columnIndex10 = CursorUtil.getColumnIndex(cursor, "isDenied");
                    int columnIndex11 = CursorUtil.getColumnIndex(cursor, "createdAt");
                    int columnIndex12 = CursorUtil.getColumnIndex(cursor, "updatedAt");
                    // Only the first row is mapped, and any further rows sharing the id are
                    // ignored. moveToFirst returns false on an empty result, which selects the
                    // null branch.
                    if (cursor.moveToFirst()) {
                        geoFenceRequestDto = new GeoFenceRequestDto(cursor.isNull(columnIndex) ? null : cursor.getString(columnIndex), cursor.isNull(columnIndex2) ? null : cursor.getString(columnIndex2), cursor.getDouble(columnIndex3), cursor.getDouble(columnIndex4), cursor.getInt(columnIndex5), cursor.isNull(columnIndex6) ? null : cursor.getString(columnIndex6), cursor.isNull(columnIndex7) ? null : cursor.getString(columnIndex7), cursor.isNull(columnIndex8) ? null : cursor.getString(columnIndex8), cursor.getInt(columnIndex9) != 0, cursor.getInt(columnIndex10) != 0, cursor.isNull(columnIndex11) ? null : cursor.getString(columnIndex11), cursor.isNull(columnIndex12) ? null : cursor.getString(columnIndex12));
                    } else {
                        geoFenceRequestDto = null;
                    }
                    return geoFenceRequestDto;
                } finally {
                    cursor.close();
                    statement.release();
                }
            }
        }, continuation);
    }

    @Override // com.calvivan.xopoz.dto.IGeoFenceRequestDao
    public Object getGeoFenceRequestCount(Continuation continuation) {
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM geofence_request", 0);
        return CoroutinesRoom.execute(this.__db, false, new CancellationSignal(), new Callable<Long>() {
            @Override // java.util.concurrent.Callable
            public Long call() {
                Cursor cursor = DBUtil.query(IGeoFenceRequestDao_Impl.this.__db, statement, false, null);
                try {
                    Long count = null;
                    // COUNT(*) always yields exactly one non-null row, so on that path the count
                    // is set. For an empty table it is 0, not null.
                    if (cursor.moveToFirst()) {
                        if (!cursor.isNull(0)) {
                            count = Long.valueOf(cursor.getLong(0));
                        }
                    }
                    return count;
                } finally {
                    cursor.close();
                    statement.release();
                }
            }
        }, continuation);
    }

    @Override // com.calvivan.xopoz.dto.IGeoFenceRequestDao
    public Object getGeoFenceRequestsForTeam(final String teamSecId, Continuation continuation) {
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM geofence_request WHERE teamSecId = ? ORDER BY createdAt DESC", 1);
        if (teamSecId == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, teamSecId);
        }
        return CoroutinesRoom.execute(this.__db, false, new CancellationSignal(), new Callable<List<GeoFenceRequestDto>>() {
            @Override // java.util.concurrent.Callable
            public List<GeoFenceRequestDto> call() {
                Cursor cursor = DBUtil.query(IGeoFenceRequestDao_Impl.this.__db, statement, false, null);
                try {
                    int columnIndex = CursorUtil.getColumnIndex(cursor, "geofenceId");
                    int columnIndex2 = CursorUtil.getColumnIndex(cursor, "monitoredDeviceId");
                    int columnIndex3 = CursorUtil.getColumnIndex(cursor, "latitude");
                    int columnIndex4 = CursorUtil.getColumnIndex(cursor, "longitude");
                    int columnIndex5 = CursorUtil.getColumnIndex(cursor, "radius");
                    int columnIndex6 = CursorUtil.getColumnIndex(cursor, "triggerType");
                    int columnIndex7 = CursorUtil.getColumnIndex(cursor, "targetDeviceId");
                    int columnIndex8 = CursorUtil.getColumnIndex(cursor, "teamSecId");
                    int columnIndex9 = CursorUtil.getColumnIndex(cursor, "isActive");
                    int columnIndex10 = CursorUtil.getColumnIndex(cursor, "isDenied");
                    int columnIndex11 = CursorUtil.getColumnIndex(cursor, "createdAt");
                    int columnIndex12 = CursorUtil.getColumnIndex(cursor, "updatedAt");
                    ArrayList<GeoFenceRequestDto> arrayList = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        arrayList.add(new GeoFenceRequestDto(cursor.isNull(columnIndex) ? null : cursor.getString(columnIndex), cursor.isNull(columnIndex2) ? null : cursor.getString(columnIndex2), cursor.getDouble(columnIndex3), cursor.getDouble(columnIndex4), cursor.getInt(columnIndex5), cursor.isNull(columnIndex6) ? null : cursor.getString(columnIndex6), cursor.isNull(columnIndex7) ? null : cursor.getString(columnIndex7), cursor.isNull(columnIndex8) ? null : cursor.getString(columnIndex8), cursor.getInt(columnIndex9) != 0, cursor.getInt(columnIndex10) != 0, cursor.isNull(columnIndex11) ? null : cursor.getString(columnIndex11), cursor.isNull(columnIndex12) ? null : cursor.getString(columnIndex12)));
                    }
                    return arrayList;
                } finally {
                    cursor.close();
                    statement.release();
                }
            }
        }, continuation);
    }

    @Override // com.calvivan.xopoz.dto.IGeoFenceRequestDao
    public Object getGeoFenceRequestsMonitoringDevice(final String monitoredDeviceId, Continuation continuation) {
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM geofence_request WHERE monitoredDeviceId = ? AND isActive = 1", 1);
        if (monitoredDeviceId == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, monitoredDeviceId);
        }
        return CoroutinesRoom.execute(this.__db, false, new CancellationSignal(), new Callable<List<GeoFenceRequestDto>>() {
            @Override // java.util.concurrent.Callable
            public List<GeoFenceRequestDto> call() {
                Cursor cursor = DBUtil.query(IGeoFenceRequestDao_Impl.this.__db, statement, false, null);
                try {
                    int columnIndex = CursorUtil.getColumnIndex(cursor, "geofenceId");
                    int columnIndex2 = CursorUtil.getColumnIndex(cursor, "monitoredDeviceId");
                    int columnIndex3 = CursorUtil.getColumnIndex(cursor, "latitude");
                    int columnIndex4 = CursorUtil.getColumnIndex(cursor, "longitude");
                    int columnIndex5 = CursorUtil.getColumnIndex(cursor, "radius");
                    int columnIndex6 = CursorUtil.getColumnIndex(cursor, "triggerType");
                    int columnIndex7 = CursorUtil.getColumnIndex(cursor, "targetDeviceId");
                    int columnIndex8 = CursorUtil.getColumnIndex(cursor, "teamSecId");
                    int columnIndex9 = CursorUtil.getColumnIndex(cursor, "isActive");
                    int columnIndex10 = CursorUtil.getColumnIndex(cursor, "isDenied");
                    int columnIndex11 = CursorUtil.getColumnIndex(cursor, "createdAt");
                    int columnIndex12 = CursorUtil.getColumnIndex(cursor, "updatedAt");
                    ArrayList<GeoFenceRequestDto> arrayList = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        arrayList.add(new GeoFenceRequestDto(cursor.isNull(columnIndex) ? null : cursor.getString(columnIndex), cursor.isNull(columnIndex2) ? null : cursor.getString(columnIndex2), cursor.getDouble(columnIndex3), cursor.getDouble(columnIndex4), cursor.getInt(columnIndex5), cursor.isNull(columnIndex6) ? null : cursor.getString(columnIndex6), cursor.isNull(columnIndex7) ? null : cursor.getString(columnIndex7), cursor.isNull(columnIndex8) ? null : cursor.getString(columnIndex8), cursor.getInt(columnIndex9) != 0, cursor.getInt(columnIndex10) != 0, cursor.isNull(columnIndex11) ? null : cursor.getString(columnIndex11), cursor.isNull(columnIndex12) ? null : cursor.getString(columnIndex12)));
                    }
                    return arrayList;
                } finally {
                    cursor.close();
                    statement.release();
                }
            }
        }, continuation);
    }

    @Override // com.calvivan.xopoz.dto.IGeoFenceRequestDao
    public Object insertGeoFenceRequest(final GeoFenceRequestDto geoFenceRequest, Continuation continuation) {
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            @Override // java.util.concurrent.Callable
            public Unit call() {
                IGeoFenceRequestDao_Impl.this.__db.beginTransaction();
                try {
                    // If insert throws, setTransactionSuccessful is skipped and endTransaction
                    // rolls back the insert.
                    IGeoFenceRequestDao_Impl.this.__insertionAdapterOfGeoFenceRequestDto.insert(geoFenceRequest);
                    IGeoFenceRequestDao_Impl.this.__db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    IGeoFenceRequestDao_Impl.this.__db.endTransaction();
                }
            }
        }, continuation);
    }

    @Override // com.calvivan.xopoz.dto.IGeoFenceRequestDao
    public Object updateGeoFenceRequest(final GeoFenceRequestDto geoFenceRequest, Continuation continuation) {
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            @Override // java.util.concurrent.Callable
            public Unit call() {
                IGeoFenceRequestDao_Impl.this.__db.beginTransaction();
                try {
                    IGeoFenceRequestDao_Impl.this.__updateAdapterOfGeoFenceRequestDto.handle(geoFenceRequest);
                    IGeoFenceRequestDao_Impl.this.__db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    IGeoFenceRequestDao_Impl.this.__db.endTransaction();
                }
            }
        }, continuation);
    }

    @Override // com.calvivan.xopoz.dto.IGeoFenceRequestDao
    public Object updateGeoFenceRequestActiveStatus(final String configId, final boolean isActive, final String updatedAt, Continuation continuation) {
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            @Override // java.util.concurrent.Callable
            public Unit call() {
                Unit unit;
                SupportSQLiteStatement statement = IGeoFenceRequestDao_Impl.this.__preparedStmtOfUpdateGeoFenceRequestActiveStatus.acquire();
                // The flag is bound as 1 or 0 at position 1, matching the isActive = 1 test in the
                // active queries. Position 2 takes the timestamp and position 3 the row id.
                statement.bindLong(1, isActive ? 1L : 0L);
                String updatedAtValue = updatedAt;
                if (updatedAtValue == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, updatedAtValue);
                }
                String configIdValue = configId;
                if (configIdValue == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, configIdValue);
                }
                try {
                    IGeoFenceRequestDao_Impl.this.__db.beginTransaction();
                    try {
                        // The affected-row count is ignored, so the caller cannot tell from the
                        // result whether configId matched a row.
                        statement.executeUpdateDelete();
                        IGeoFenceRequestDao_Impl.this.__db.setTransactionSuccessful();
                        unit = Unit.INSTANCE;
                    } finally {
                        IGeoFenceRequestDao_Impl.this.__db.endTransaction();
                    }
                } finally {
                    IGeoFenceRequestDao_Impl.this.__preparedStmtOfUpdateGeoFenceRequestActiveStatus.release(statement);
                }
                return unit;
            }
        }, continuation);
    }

    @Override // com.calvivan.xopoz.dto.IGeoFenceRequestDao
    public Object updateGeoFenceRequestDeniedStatus(final String configId, final boolean isDenied, final String updatedAt, Continuation continuation) {
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            @Override // java.util.concurrent.Callable
            public Unit call() {
                Unit unit;
                SupportSQLiteStatement statement = IGeoFenceRequestDao_Impl.this.__preparedStmtOfUpdateGeoFenceRequestDeniedStatus.acquire();
                // The flag is bound as 1 or 0 at position 1, followed by the timestamp at 2 and
                // the id at 3, in the placeholder order of the UPDATE string.
                statement.bindLong(1, isDenied ? 1L : 0L);
                String updatedAtValue = updatedAt;
                if (updatedAtValue == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, updatedAtValue);
                }
                String configIdValue = configId;
                if (configIdValue == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, configIdValue);
                }
                try {
                    IGeoFenceRequestDao_Impl.this.__db.beginTransaction();
                    try {
                        statement.executeUpdateDelete();
                        IGeoFenceRequestDao_Impl.this.__db.setTransactionSuccessful();
                        unit = Unit.INSTANCE;
                    } finally {
                        IGeoFenceRequestDao_Impl.this.__db.endTransaction();
                    }
                } finally {
                    IGeoFenceRequestDao_Impl.this.__preparedStmtOfUpdateGeoFenceRequestDeniedStatus.release(statement);
                }
                return unit;
            }
        }, continuation);
    }
}
