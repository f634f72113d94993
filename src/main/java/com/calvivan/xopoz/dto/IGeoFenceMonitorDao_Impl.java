/*
 * Stores, updates, deletes and reads rows of the geofence_monitor table through Room, and every
 * operation runs through CoroutinesRoom.execute with a Kotlin Continuation. Writes pass true as
 * the inTransaction flag and reads pass false. The constructor builds one insertion adapter and
 * four reusable shared statements on the same RoomDatabase. Each write method acquires its
 * statement, binds arguments, runs it inside an explicit transaction, then releases it. Each read
 * method acquires a fresh RoomSQLiteQuery, maps cursor rows to GeoFenceMonitorDto by column name,
 * then closes the cursor and releases the query.
 */
package com.calvivan.xopoz.dto;

import kotlin.Unit;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import kotlin.coroutines.Continuation;

import androidx.room.util.CursorUtil;

import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import androidx.room.CoroutinesRoom;

@SuppressWarnings({"unchecked", "deprecation"})
public final class IGeoFenceMonitorDao_Impl implements IGeoFenceMonitorDao {
  // The single database every adapter, statement and query in this class is created against; all
  // transactions begin and end on it.
  private final RoomDatabase __db;

  // Uses INSERT OR REPLACE, so an insert that conflicts with a unique or primary key constraint
  // replaces the existing row instead of failing.
  private final EntityInsertionAdapter<GeoFenceMonitorDto> __insertionAdapterOfGeoFenceMonitorDto;

  // Shared statements are reused across calls, so every acquire must be matched by a release,
  // which the methods below do in an outer finally.
  private final SharedSQLiteStatement __preparedStmtOfUpdateMonitorActiveStatus;

  private final SharedSQLiteStatement __preparedStmtOfDeleteMonitor;

  private final SharedSQLiteStatement __preparedStmtOfDeleteMonitorsForTeam;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // The constructor only wires objects to the database. The SQL in each createQuery is handed to
  // Room when the statement or adapter is used.
  public IGeoFenceMonitorDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfGeoFenceMonitorDto = new EntityInsertionAdapter<GeoFenceMonitorDto>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // The column order here fixes the bind indexes 1 to 9 used in bind below; a new column
        // must be added in both places at the same position.
        return "INSERT OR REPLACE INTO `geofence_monitor` (`geofenceId`,`requesterDeviceSecId`,`teamSecId`,`latitude`,`longitude`,`radius`,`triggerType`,`isActive`,`createdAt`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final GeoFenceMonitorDto entity) {
        // Each nullable String field is stored as SQL NULL when absent rather than as text, and
        // the read methods map NULL back to null.
        if (entity.getGeofenceId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getGeofenceId());
        }
        if (entity.getRequesterDeviceSecId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getRequesterDeviceSecId());
        }
        if (entity.getTeamSecId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getTeamSecId());
        }
        // Latitude, longitude and radius come from primitive getters, so they are always bound as
        // numbers and never as NULL.
        statement.bindDouble(4, entity.getLatitude());
        statement.bindDouble(5, entity.getLongitude());
        statement.bindLong(6, entity.getRadius());
        if (entity.getTriggerType() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getTriggerType());
        }
        // The boolean is stored as an integer: true becomes 1 and false becomes 0.
        // getActiveMonitors depends on this, because it filters on isActive = 1.
        final int _tmp = entity.isActive() ? 1 : 0;
        statement.bindLong(8, _tmp);
        if (entity.getCreatedAt() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getCreatedAt());
        }
      }
    };
    this.__preparedStmtOfUpdateMonitorActiveStatus = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Placeholder 1 is the new isActive value and placeholder 2 is the geofenceId, which
        // matches the bind order in updateMonitorActiveStatus.
        final String _query = "UPDATE geofence_monitor SET isActive = ? WHERE geofenceId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteMonitor = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM geofence_monitor WHERE geofenceId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteMonitorsForTeam = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // A NULL teamSecId binds as NULL, and in SQL a comparison with NULL never matches, so such
        // a call deletes nothing.
        final String _query = "DELETE FROM geofence_monitor WHERE teamSecId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Has no WHERE clause, so it empties the whole table.
        final String _query = "DELETE FROM geofence_monitor";
        return _query;
      }
    };
  }

  @Override
  public Object insertMonitor(final GeoFenceMonitorDto monitor,
      final Continuation<? super Unit> $completion) {
    // endTransaction runs in finally. If insert throws before setTransactionSuccessful, the
    // transaction ends unmarked and the insert is rolled back. Callers get Unit, so the new row id
    // is not exposed.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfGeoFenceMonitorDto.insert(monitor);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object updateMonitorActiveStatus(final String geofenceId, final boolean isActive,
      final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        // The statement is acquired before binding, and the outer finally returns it to Room even
        // when binding or execution fails.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateMonitorActiveStatus.acquire();
        int _argIndex = 1;
        // false is written as 0, e.g. isActive=false with id "g1" runs UPDATE ... SET isActive = 0
        // WHERE geofenceId = 'g1'.
        final int _tmp = isActive ? 1 : 0;
        _stmt.bindLong(_argIndex, _tmp);
        _argIndex = 2;
        // A null id binds NULL, which matches no row, so the update returns 0.
        if (geofenceId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, geofenceId);
        }
        try {
          __db.beginTransaction();
          try {
            // The result is the number of rows changed, 0 when no row has that geofenceId, and it
            // is committed only when this line returns normally.
            final Integer _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfUpdateMonitorActiveStatus.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteMonitor(final String geofenceId,
      final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        // Same acquire, bind, transaction and release pattern as the update above. The result is
        // the number of rows deleted, and a null id deletes none.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteMonitor.acquire();
        int _argIndex = 1;
        if (geofenceId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, geofenceId);
        }
        try {
          __db.beginTransaction();
          try {
            final Integer _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteMonitor.release(_stmt);
        }
      }
    }, $completion);
  }

  // Unlike the other deletes, the row count is dropped here and Unit.a is returned instead.
  @Override
  public Object deleteMonitorsForTeam(final String teamSecId,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The count from executeUpdateDelete is not read, so a team with no rows completes exactly
        // like one with many.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteMonitorsForTeam.acquire();
        int _argIndex = 1;
        if (teamSecId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, teamSecId);
        }
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteMonitorsForTeam.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object getActiveMonitors(final Continuation<? super List<GeoFenceMonitorDto>> $completion) {
    // Only rows whose stored isActive equals exactly 1 are returned. Under DESC, rows with NULL
    // createdAt sort last because SQLite orders NULL below every other value.
    final String _sql = "SELECT * FROM geofence_monitor WHERE isActive = 1 ORDER BY createdAt DESC";
    // The query takes no arguments. It is acquired here on the calling side and released in the
    // finally inside call.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    // false marks this as a plain read, so no transaction is opened around the query.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<GeoFenceMonitorDto>>() {
      @Override
      @NonNull
      public List<GeoFenceMonitorDto> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once per query rather than on every row, and
          // each row is read through these positions.
          final int _cursorIndexOfGeofenceId = CursorUtil.getColumnIndex(_cursor, "geofenceId");
          final int _cursorIndexOfRequesterDeviceSecId = CursorUtil.getColumnIndex(_cursor, "requesterDeviceSecId");
          final int _cursorIndexOfTeamSecId = CursorUtil.getColumnIndex(_cursor, "teamSecId");
          final int _cursorIndexOfLatitude = CursorUtil.getColumnIndex(_cursor, "latitude");
          final int _cursorIndexOfLongitude = CursorUtil.getColumnIndex(_cursor, "longitude");
          final int _cursorIndexOfRadius = CursorUtil.getColumnIndex(_cursor, "radius");
          final int _cursorIndexOfTriggerType = CursorUtil.getColumnIndex(_cursor, "triggerType");
          final int _cursorIndexOfIsActive = CursorUtil.getColumnIndex(_cursor, "isActive");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndex(_cursor, "createdAt");
          // The list is presized to the cursor's row count, and an empty table gives an empty
          // list, never null.
          final List<GeoFenceMonitorDto> _result = new ArrayList<GeoFenceMonitorDto>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final GeoFenceMonitorDto _item;
            final String _tmpGeofenceId;
            // Nullable text columns keep SQL NULL as Java null instead of substituting an empty
            // string.
            if (_cursor.isNull(_cursorIndexOfGeofenceId)) {
              _tmpGeofenceId = null;
            } else {
              _tmpGeofenceId = _cursor.getString(_cursorIndexOfGeofenceId);
            }
            final String _tmpRequesterDeviceSecId;
            if (_cursor.isNull(_cursorIndexOfRequesterDeviceSecId)) {
              _tmpRequesterDeviceSecId = null;
            } else {
              _tmpRequesterDeviceSecId = _cursor.getString(_cursorIndexOfRequesterDeviceSecId);
            }
            final String _tmpTeamSecId;
            if (_cursor.isNull(_cursorIndexOfTeamSecId)) {
              _tmpTeamSecId = null;
            } else {
              _tmpTeamSecId = _cursor.getString(_cursorIndexOfTeamSecId);
            }
            final double _tmpLatitude;
            // Latitude, longitude and radius are read without a null check, because the DTO takes
            // primitive double and int for them.
            _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
            final double _tmpLongitude;
            _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
            final int _tmpRadius;
            _tmpRadius = _cursor.getInt(_cursorIndexOfRadius);
            final String _tmpTriggerType;
            if (_cursor.isNull(_cursorIndexOfTriggerType)) {
              _tmpTriggerType = null;
            } else {
              _tmpTriggerType = _cursor.getString(_cursorIndexOfTriggerType);
            }
            final boolean _tmpIsActive;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsActive);
            // Any non-zero value reads as true, e.g. 1 gives true, 2 gives true and 0 gives false.
            _tmpIsActive = _tmp != 0;
            final String _tmpCreatedAt;
            if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
              _tmpCreatedAt = null;
            } else {
              _tmpCreatedAt = _cursor.getString(_cursorIndexOfCreatedAt);
            }
            // The constructor arguments follow the column order of the insert above. A change to
            // the DTO's fields must be mirrored here and in the other two readers.
            _item = new GeoFenceMonitorDto(_tmpGeofenceId,_tmpRequesterDeviceSecId,_tmpTeamSecId,_tmpLatitude,_tmpLongitude,_tmpRadius,_tmpTriggerType,_tmpIsActive,_tmpCreatedAt);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed before the query is released, and both happen even if mapping a
          // row throws.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object getAllMonitors(final Continuation<? super List<GeoFenceMonitorDto>> $completion) {
    // The mapping is the same as in getActiveMonitors but without the isActive filter, so inactive
    // monitors are included.
    final String _sql = "SELECT * FROM geofence_monitor ORDER BY createdAt DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<GeoFenceMonitorDto>>() {
      @Override
      @NonNull
      public List<GeoFenceMonitorDto> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfGeofenceId = CursorUtil.getColumnIndex(_cursor, "geofenceId");
          final int _cursorIndexOfRequesterDeviceSecId = CursorUtil.getColumnIndex(_cursor, "requesterDeviceSecId");
          final int _cursorIndexOfTeamSecId = CursorUtil.getColumnIndex(_cursor, "teamSecId");
          final int _cursorIndexOfLatitude = CursorUtil.getColumnIndex(_cursor, "latitude");
          final int _cursorIndexOfLongitude = CursorUtil.getColumnIndex(_cursor, "longitude");
          final int _cursorIndexOfRadius = CursorUtil.getColumnIndex(_cursor, "radius");
          final int _cursorIndexOfTriggerType = CursorUtil.getColumnIndex(_cursor, "triggerType");
          final int _cursorIndexOfIsActive = CursorUtil.getColumnIndex(_cursor, "isActive");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndex(_cursor, "createdAt");
          final List<GeoFenceMonitorDto> _result = new ArrayList<GeoFenceMonitorDto>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final GeoFenceMonitorDto _item;
            final String _tmpGeofenceId;
            if (_cursor.isNull(_cursorIndexOfGeofenceId)) {
              _tmpGeofenceId = null;
            } else {
              _tmpGeofenceId = _cursor.getString(_cursorIndexOfGeofenceId);
            }
            final String _tmpRequesterDeviceSecId;
            if (_cursor.isNull(_cursorIndexOfRequesterDeviceSecId)) {
              _tmpRequesterDeviceSecId = null;
            } else {
              _tmpRequesterDeviceSecId = _cursor.getString(_cursorIndexOfRequesterDeviceSecId);
            }
            final String _tmpTeamSecId;
            if (_cursor.isNull(_cursorIndexOfTeamSecId)) {
              _tmpTeamSecId = null;
            } else {
              _tmpTeamSecId = _cursor.getString(_cursorIndexOfTeamSecId);
            }
            final double _tmpLatitude;
            _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
            final double _tmpLongitude;
            _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
            final int _tmpRadius;
            _tmpRadius = _cursor.getInt(_cursorIndexOfRadius);
            final String _tmpTriggerType;
            if (_cursor.isNull(_cursorIndexOfTriggerType)) {
              _tmpTriggerType = null;
            } else {
              _tmpTriggerType = _cursor.getString(_cursorIndexOfTriggerType);
            }
            final boolean _tmpIsActive;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsActive);
            _tmpIsActive = _tmp != 0;
            final String _tmpCreatedAt;
            if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
              _tmpCreatedAt = null;
            } else {
              _tmpCreatedAt = _cursor.getString(_cursorIndexOfCreatedAt);
            }
            _item = new GeoFenceMonitorDto(_tmpGeofenceId,_tmpRequesterDeviceSecId,_tmpTeamSecId,_tmpLatitude,_tmpLongitude,_tmpRadius,_tmpTriggerType,_tmpIsActive,_tmpCreatedAt);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object getMonitorById(final String geofenceId,
      final Continuation<? super GeoFenceMonitorDto> $completion) {
    // The single argument is bound here, before execute, so the query is fully prepared before the
    // callable runs.
    final String _sql = "SELECT * FROM geofence_monitor WHERE geofenceId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (geofenceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, geofenceId);
    }
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<GeoFenceMonitorDto>() {
      @Override
      @Nullable
      public GeoFenceMonitorDto call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfGeofenceId = CursorUtil.getColumnIndex(_cursor, "geofenceId");
          final int _cursorIndexOfRequesterDeviceSecId = CursorUtil.getColumnIndex(_cursor, "requesterDeviceSecId");
          final int _cursorIndexOfTeamSecId = CursorUtil.getColumnIndex(_cursor, "teamSecId");
          final int _cursorIndexOfLatitude = CursorUtil.getColumnIndex(_cursor, "latitude");
          final int _cursorIndexOfLongitude = CursorUtil.getColumnIndex(_cursor, "longitude");
          final int _cursorIndexOfRadius = CursorUtil.getColumnIndex(_cursor, "radius");
          final int _cursorIndexOfTriggerType = CursorUtil.getColumnIndex(_cursor, "triggerType");
          final int _cursorIndexOfIsActive = CursorUtil.getColumnIndex(_cursor, "isActive");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndex(_cursor, "createdAt");
          final GeoFenceMonitorDto _result;
          // Only the first row is mapped. If no row matches, including a null geofenceId bound as
          // NULL, the result is null.
          if (_cursor.moveToFirst()) {
            final String _tmpGeofenceId;
            if (_cursor.isNull(_cursorIndexOfGeofenceId)) {
              _tmpGeofenceId = null;
            } else {
              _tmpGeofenceId = _cursor.getString(_cursorIndexOfGeofenceId);
            }
            final String _tmpRequesterDeviceSecId;
            if (_cursor.isNull(_cursorIndexOfRequesterDeviceSecId)) {
              _tmpRequesterDeviceSecId = null;
            } else {
              _tmpRequesterDeviceSecId = _cursor.getString(_cursorIndexOfRequesterDeviceSecId);
            }
            final String _tmpTeamSecId;
            if (_cursor.isNull(_cursorIndexOfTeamSecId)) {
              _tmpTeamSecId = null;
            } else {
              _tmpTeamSecId = _cursor.getString(_cursorIndexOfTeamSecId);
            }
            final double _tmpLatitude;
            _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
            final double _tmpLongitude;
            _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
            final int _tmpRadius;
            _tmpRadius = _cursor.getInt(_cursorIndexOfRadius);
            final String _tmpTriggerType;
            if (_cursor.isNull(_cursorIndexOfTriggerType)) {
              _tmpTriggerType = null;
            } else {
              _tmpTriggerType = _cursor.getString(_cursorIndexOfTriggerType);
            }
            final boolean _tmpIsActive;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsActive);
            _tmpIsActive = _tmp != 0;
            final String _tmpCreatedAt;
            if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
              _tmpCreatedAt = null;
            } else {
              _tmpCreatedAt = _cursor.getString(_cursorIndexOfCreatedAt);
            }
            _result = new GeoFenceMonitorDto(_tmpGeofenceId,_tmpRequesterDeviceSecId,_tmpTeamSecId,_tmpLatitude,_tmpLongitude,_tmpRadius,_tmpTriggerType,_tmpIsActive,_tmpCreatedAt);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object getMonitorCount(final Continuation<? super Long> $completion) {
    // COUNT(*) always yields one non-null row, e.g. 0 for an empty table, so callers receive a
    // number rather than null from this query.
    final String _sql = "SELECT COUNT(*) FROM geofence_monitor";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Long>() {
      @Override
      @Nullable
      public Long call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Long _result;
          if (_cursor.moveToFirst()) {
            final Long _tmp;
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(0);
            }
            _result = _tmp;
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteAll(final Continuation<? super Integer> $completion) {
    // Opens a transaction around the table-wide delete and returns the row count reported by
    // executeUpdateDelete.
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        try {
          __db.beginTransaction();
          try {
            final Integer _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteAll.release(_stmt);
        }
      }
    }, $completion);
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
