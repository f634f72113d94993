/*
 * Maps rows of the geofence_config table to and from GeoFenceConfigDto objects through Room.
 * Writes use either one of two entity adapters (an insert-or-replace and an update keyed by id) or
 * one of five shared statements, all built once in the constructor; each write binds its
 * arguments, runs inside a transaction and commits only if nothing threw. Reads build a fresh
 * RoomSQLiteQuery per call, bind any argument, then pass a Callable to y_2.Z that walks the cursor
 * and builds one GeoFenceConfigDto per row from nine columns in a fixed order. Each overridden
 * method hands its work and the caller's continuation to y_2 and returns what y_2 returns.
 */
package com.calvivan.xopoz.dto;

import X2.v_2;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import b3.d_2;

import h0.c_2;

import i2.u_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import o0.h_2;

import z0.y_2;

/**
 * Implements IGeoFenceConfigDao over one RoomDatabase. Every statement object is a final field
 * created in the constructor, so one instance serves all calls without rebuilding SQL.
 */
public final class IGeoFenceConfigDao_Impl implements IGeoFenceConfigDao {
  /**
   * Database that owns every adapter and statement below; the write methods call its
   * beginTransaction, setTransactionSuccessful and endTransaction around each change.
   */
  private final RoomDatabase __db;

  /**
   * Adapter whose query replaces a conflicting row instead of failing; only insertGeoFenceConfig
   * uses it.
   */
  private final EntityInsertionAdapter __insertionAdapterOfGeoFenceConfigDto;

  /**
   * Adapter that rewrites all columns of the row whose id matches the entity's id; only
   * updateGeoFenceConfig uses it.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfGeoFenceConfigDto;

  /**
   * Shared statement for switching the active flag. Each use must pair acquire with release so
   * that the compiled statement can be handed out again on the next call.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateGeoFenceConfigActiveStatus;

  /**
   * Shared statement that removes a single row matched by id.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteGeoFenceConfig;

  /**
   * Shared statement that removes every row for one teamSecId.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteGeoFenceConfigsForTeam;

  /**
   * Shared statement that removes rows whose createdAt sorts below a cutoff; its caller receives
   * the Integer from the run.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteOlderThan;

  /**
   * Shared statement with no arguments that empties the table.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public IGeoFenceConfigDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Insert adapter: createQuery fixes the column order, and bind fills the nine placeholders in
    // that same order for each entity passed to insert.
    this.__insertionAdapterOfGeoFenceConfigDto = new EntityInsertionAdapter<GeoFenceConfigDto>(__db) {
      @Override
      public String createQuery() {
        // The nine columns here fix positions 1 to 9 for bind below, so adding a column means
        // changing this list, the placeholders and bind together. On a uniqueness conflict, OR
        // REPLACE removes the clashing row and writes this one, so a second insert with the same
        // key acts as a full overwrite of every column, not a merge.
        return "INSERT OR REPLACE INTO `geofence_config` (`id`,`monitoredDeviceIds`,`poiIds`,`triggerType`,`targetDeviceId`,`teamSecId`,`isActive`,`createdAt`,`updatedAt`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(h_2 statement, GeoFenceConfigDto entity) {
        // Each nullable String field is checked before binding. A null value goes through w and
        // any other value through o, at the index that its column holds in createQuery.
        if (entity.getId() == null) {
          statement.w(1);
        } else {
          statement.o(1, entity.getId());
        }
        if (entity.getMonitoredDeviceIds() == null) {
          statement.w(2);
        } else {
          statement.o(2, entity.getMonitoredDeviceIds());
        }
        if (entity.getPoiIds() == null) {
          statement.w(3);
        } else {
          statement.o(3, entity.getPoiIds());
        }
        if (entity.getTriggerType() == null) {
          statement.w(4);
        } else {
          statement.o(4, entity.getTriggerType());
        }
        if (entity.getTargetDeviceId() == null) {
          statement.w(5);
        } else {
          statement.o(5, entity.getTargetDeviceId());
        }
        if (entity.getTeamSecId() == null) {
          statement.w(6);
        } else {
          statement.o(6, entity.getTeamSecId());
        }
        // isActive is a primitive boolean, so it needs no null branch. true is written as 1 and
        // false as 0, which matches the isActive = 1 filters in the read queries.
        final int _tmp = entity.isActive() ? 1 : 0;
        statement.p(7, _tmp);
        if (entity.getCreatedAt() == null) {
          statement.w(8);
        } else {
          statement.o(8, entity.getCreatedAt());
        }
        if (entity.getUpdatedAt() == null) {
          statement.w(9);
        } else {
          statement.o(9, entity.getUpdatedAt());
        }
      }
    };
    // Update adapter: its bind fills ten placeholders, nine for the SET list and a tenth for the
    // WHERE key.
    this.__updateAdapterOfGeoFenceConfigDto = new EntityDeletionOrUpdateAdapter<GeoFenceConfigDto>(__db) {
      @Override
      public String createQuery() {
        // Every column is rewritten, including id itself, and placeholder 10 feeds the WHERE
        // clause. With OR ABORT, a constraint violation fails the statement; the exception then
        // leaves updateGeoFenceConfig before setTransactionSuccessful, so the transaction rolls
        // back.
        return "UPDATE OR ABORT `geofence_config` SET `id` = ?,`monitoredDeviceIds` = ?,`poiIds` = ?,`triggerType` = ?,`targetDeviceId` = ?,`teamSecId` = ?,`isActive` = ?,`createdAt` = ?,`updatedAt` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(h_2 statement, GeoFenceConfigDto entity) {
        // Indices 1 to 9 follow the same column order as the insert adapter's bind, so the two
        // must change together.
        if (entity.getId() == null) {
          statement.w(1);
        } else {
          statement.o(1, entity.getId());
        }
        if (entity.getMonitoredDeviceIds() == null) {
          statement.w(2);
        } else {
          statement.o(2, entity.getMonitoredDeviceIds());
        }
        if (entity.getPoiIds() == null) {
          statement.w(3);
        } else {
          statement.o(3, entity.getPoiIds());
        }
        if (entity.getTriggerType() == null) {
          statement.w(4);
        } else {
          statement.o(4, entity.getTriggerType());
        }
        if (entity.getTargetDeviceId() == null) {
          statement.w(5);
        } else {
          statement.o(5, entity.getTargetDeviceId());
        }
        if (entity.getTeamSecId() == null) {
          statement.w(6);
        } else {
          statement.o(6, entity.getTeamSecId());
        }
        final int _tmp = entity.isActive() ? 1 : 0;
        statement.p(7, _tmp);
        if (entity.getCreatedAt() == null) {
          statement.w(8);
        } else {
          statement.o(8, entity.getCreatedAt());
        }
        if (entity.getUpdatedAt() == null) {
          statement.w(9);
        } else {
          statement.o(9, entity.getUpdatedAt());
        }
        // id is bound a second time for WHERE id = ?. Because it is the same value as index 1, the
        // matched row keeps its id, and an entity whose id matches no row changes nothing.
        if (entity.getId() == null) {
          statement.w(10);
        } else {
          statement.o(10, entity.getId());
        }
      }
    };
    // Touches only isActive and updatedAt, leaving createdAt and both id-list columns as stored.
    // The placeholder order is isActive, updatedAt, id, and updateGeoFenceConfigActiveStatus binds
    // in that order.
    this.__preparedStmtOfUpdateGeoFenceConfigActiveStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE geofence_config SET isActive = ?, updatedAt = ? WHERE id = ?";
        return _query;
      }
    };
    // Matches on id by equality, so at most the rows carrying exactly that id are removed.
    this.__preparedStmtOfDeleteGeoFenceConfig = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM geofence_config WHERE id = ?";
        return _query;
      }
    };
    // Removes all of a team's rows whatever their isActive value, unlike the active-only reads.
    this.__preparedStmtOfDeleteGeoFenceConfigsForTeam = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM geofence_config WHERE teamSecId = ?";
        return _query;
      }
    };
    // The less-than test uses SQL ordering of the stored createdAt values. When both sides are
    // text, the comparison runs character by character: "10" sorts before "9". So the cutoff must
    // have the same fixed layout as createdAt for the comparison to follow time order.
    this.__preparedStmtOfDeleteOlderThan = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM geofence_config WHERE createdAt < ?";
        return _query;
      }
    };
    // Has no WHERE clause, so every row of geofence_config is removed in one statement.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM geofence_config";
        return _query;
      }
    };
  }

  /**
   * Runs the insert adapter inside its own transaction through y_2.a0. setTransactionSuccessful is
   * reached only after insert returns, so if insert throws, endTransaction in the finally block
   * rolls the change back. The value passed on is v_2.a, not a row id.
   */
  @Override
  public Object insertGeoFenceConfig(final GeoFenceConfigDto geoFenceConfig,
      d_2<? super v_2> continuation) {
    return y_2.a0(__db, (Callable<v_2>)new Callable<v_2>() {
      @Override
      public v_2 call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfGeoFenceConfigDto.insert(geoFenceConfig);
          __db.setTransactionSuccessful();
          return v_2.a;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  /**
   * Same transaction pattern as insertGeoFenceConfig, but through handle on the update adapter.
   */
  @Override
  public Object updateGeoFenceConfig(final GeoFenceConfigDto geoFenceConfig,
      d_2<? super v_2> continuation) {
    return y_2.a0(__db, (Callable<v_2>)new Callable<v_2>() {
      @Override
      public v_2 call() throws Exception {
        __db.beginTransaction();
        try {
          // The count returned by handle is not kept; the method reports v_2.a whether zero or one
          // row matched.
          __updateAdapterOfGeoFenceConfigDto.handle(geoFenceConfig);
          __db.setTransactionSuccessful();
          return v_2.a;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  /**
   * All three arguments are bound before the transaction opens, in the order the SQL names them.
   * The inner finally ends the transaction, which commits only if setTransactionSuccessful was
   * reached. The outer finally releases the statement even when beginTransaction or execution
   * throws.
   */
  @Override
  public Object updateGeoFenceConfigActiveStatus(final String configId, final boolean isActive,
      final String updatedAt, d_2<? super v_2> continuation) {
    return y_2.a0(__db, (Callable<v_2>)new Callable<v_2>() {
      @Override
      public v_2 call() throws Exception {
        final h_2 _stmt = __preparedStmtOfUpdateGeoFenceConfigActiveStatus.acquire();
        int _argIndex = 1;
        // true becomes 1, so a config switched on here is picked up again by every isActive = 1
        // read; false becomes 0 and hides it from them.
        final int _tmp = isActive ? 1 : 0;
        _stmt.p(_argIndex, _tmp);
        _argIndex = 2;
        // A null updatedAt takes the w path and anything else the o path, both at index 2.
        if (updatedAt == null) {
          _stmt.w(_argIndex);
        } else {
          _stmt.o(_argIndex, updatedAt);
        }
        _argIndex = 3;
        // configId goes last, at index 3, because it belongs to the WHERE clause that follows the
        // two SET values.
        if (configId == null) {
          _stmt.w(_argIndex);
        } else {
          _stmt.o(_argIndex, configId);
        }
        try {
          __db.beginTransaction();
          try {
            // The result of _stmt.t() is discarded here, whereas deleteOlderThan and deleteAll
            // return it to their callers.
            _stmt.t();
            __db.setTransactionSuccessful();
            return v_2.a;
          } finally {
            __db.endTransaction();
          }
        } finally {
          // Releasing in this outer finally keeps acquire and release balanced on every path out
          // of the method.
          __preparedStmtOfUpdateGeoFenceConfigActiveStatus.release(_stmt);
        }
      }
    }, continuation);
  }

  /**
   * Follows the same acquire, bind, transaction, release order as the other shared-statement
   * writes; the single argument is the row id.
   */
  @Override
  public Object deleteGeoFenceConfig(final String configId, d_2<? super v_2> continuation) {
    return y_2.a0(__db, (Callable<v_2>)new Callable<v_2>() {
      @Override
      public v_2 call() throws Exception {
        final h_2 _stmt = __preparedStmtOfDeleteGeoFenceConfig.acquire();
        int _argIndex = 1;
        // A null configId takes the w path instead of o.
        if (configId == null) {
          _stmt.w(_argIndex);
        } else {
          _stmt.o(_argIndex, configId);
        }
        try {
          __db.beginTransaction();
          try {
            // Runs inside the transaction; if it throws, setTransactionSuccessful is skipped and
            // endTransaction rolls back.
            _stmt.t();
            __db.setTransactionSuccessful();
            return v_2.a;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteGeoFenceConfig.release(_stmt);
        }
      }
    }, continuation);
  }

  /**
   * Removes every config of one team in a single statement and transaction, so the deletion of
   * that team's rows is all or nothing.
   */
  @Override
  public Object deleteGeoFenceConfigsForTeam(final String teamSecId, d_2<? super v_2> continuation) {
    return y_2.a0(__db, (Callable<v_2>)new Callable<v_2>() {
      @Override
      public v_2 call() throws Exception {
        final h_2 _stmt = __preparedStmtOfDeleteGeoFenceConfigsForTeam.acquire();
        int _argIndex = 1;
        // A null teamSecId takes the w path; any other value is bound through o at index 1.
        if (teamSecId == null) {
          _stmt.w(_argIndex);
        } else {
          _stmt.o(_argIndex, teamSecId);
        }
        try {
          __db.beginTransaction();
          try {
            _stmt.t();
            __db.setTransactionSuccessful();
            return v_2.a;
          } finally {
            __db.endTransaction();
          }
        } finally {
          // The statement is released after the transaction has ended, whether it committed or
          // rolled back.
          __preparedStmtOfDeleteGeoFenceConfigsForTeam.release(_stmt);
        }
      }
    }, continuation);
  }

  /**
   * The Integer from _stmt.t() becomes the method's result. It is read inside the transaction and
   * returned only after setTransactionSuccessful has been called.
   */
  @Override
  public Object deleteOlderThan(final String cutoffTimestamp, d_2<? super Integer> continuation) {
    return y_2.a0(__db, (Callable<Integer>)new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final h_2 _stmt = __preparedStmtOfDeleteOlderThan.acquire();
        int _argIndex = 1;
        // A null cutoff takes the w path and any other string the o path, both at index 1.
        if (cutoffTimestamp == null) {
          _stmt.w(_argIndex);
        } else {
          _stmt.o(_argIndex, cutoffTimestamp);
        }
        try {
          __db.beginTransaction();
          try {
            // Captured before setTransactionSuccessful so that the value returned is the one
            // produced by this run of the statement.
            final Integer _result = _stmt.t();
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteOlderThan.release(_stmt);
        }
      }
    }, continuation);
  }

  /**
   * Has no argument to bind, so the statement goes straight into the transaction; the Integer from
   * _stmt.t() is passed back like in deleteOlderThan.
   */
  @Override
  public Object deleteAll(d_2<? super Integer> continuation) {
    return y_2.a0(__db, (Callable<Integer>)new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final h_2 _stmt = __preparedStmtOfDeleteAll.acquire();
        try {
          __db.beginTransaction();
          try {
            final Integer _result = _stmt.t();
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteAll.release(_stmt);
        }
      }
    }, continuation);
  }

  /**
   * Reads only rows whose isActive is exactly 1, newest createdAt first.
   */
  @Override
  public Object getActiveGeoFenceConfigs(d_2<? super List<GeoFenceConfigDto>> continuation) {
    final String _sql = "SELECT * FROM geofence_config WHERE isActive = 1 ORDER BY createdAt DESC";
    // The query and its CancellationSignal are built before y_2.Z is called; only the cursor work
    // is placed in the Callable.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.c(0, _sql);
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return y_2.Z(__db, _cancellationSignal, new Callable<List<GeoFenceConfigDto>>() {
      @Override
      public List<GeoFenceConfigDto> call() throws Exception {
        // The cursor comes from u_2.F for the prepared query. Both the cursor and the query are
        // freed in the finally block, even when mapping a row throws.
        final Cursor _cursor = u_2.F(__db, _statement);
        try {
          // Each column name goes to c_2.l once, before the loop; the nine results are then reused
          // for every row instead of being looked up per row.
          final int _cursorIndexOfId = c_2.l(_cursor, "id");
          final int _cursorIndexOfMonitoredDeviceIds = c_2.l(_cursor, "monitoredDeviceIds");
          final int _cursorIndexOfPoiIds = c_2.l(_cursor, "poiIds");
          final int _cursorIndexOfTriggerType = c_2.l(_cursor, "triggerType");
          final int _cursorIndexOfTargetDeviceId = c_2.l(_cursor, "targetDeviceId");
          final int _cursorIndexOfTeamSecId = c_2.l(_cursor, "teamSecId");
          final int _cursorIndexOfIsActive = c_2.l(_cursor, "isActive");
          final int _cursorIndexOfCreatedAt = c_2.l(_cursor, "createdAt");
          final int _cursorIndexOfUpdatedAt = c_2.l(_cursor, "updatedAt");
          // getCount only sets the list's initial capacity; the loop still adds exactly one item
          // per row it visits.
          final List<GeoFenceConfigDto> _result = new ArrayList<GeoFenceConfigDto>(_cursor.getCount());
          // moveToNext starts before the first row, so an empty result skips the loop and returns
          // an empty list, never null.
          while (_cursor.moveToNext()) {
            final GeoFenceConfigDto _item;
            final String _tmpId;
            // Every String column is tested with isNull first, so a SQL NULL maps to a Java null
            // rather than to whatever getString would give.
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            final String _tmpMonitoredDeviceIds;
            if (_cursor.isNull(_cursorIndexOfMonitoredDeviceIds)) {
              _tmpMonitoredDeviceIds = null;
            } else {
              _tmpMonitoredDeviceIds = _cursor.getString(_cursorIndexOfMonitoredDeviceIds);
            }
            final String _tmpPoiIds;
            if (_cursor.isNull(_cursorIndexOfPoiIds)) {
              _tmpPoiIds = null;
            } else {
              _tmpPoiIds = _cursor.getString(_cursorIndexOfPoiIds);
            }
            final String _tmpTriggerType;
            if (_cursor.isNull(_cursorIndexOfTriggerType)) {
              _tmpTriggerType = null;
            } else {
              _tmpTriggerType = _cursor.getString(_cursorIndexOfTriggerType);
            }
            final String _tmpTargetDeviceId;
            if (_cursor.isNull(_cursorIndexOfTargetDeviceId)) {
              _tmpTargetDeviceId = null;
            } else {
              _tmpTargetDeviceId = _cursor.getString(_cursorIndexOfTargetDeviceId);
            }
            final String _tmpTeamSecId;
            if (_cursor.isNull(_cursorIndexOfTeamSecId)) {
              _tmpTeamSecId = null;
            } else {
              _tmpTeamSecId = _cursor.getString(_cursorIndexOfTeamSecId);
            }
            final boolean _tmpIsActive;
            final int _tmp;
            // Only rows with isActive = 1 reach this point, so _tmpIsActive is true for every item
            // this method returns.
            _tmp = _cursor.getInt(_cursorIndexOfIsActive);
            _tmpIsActive = _tmp != 0;
            final String _tmpCreatedAt;
            if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
              _tmpCreatedAt = null;
            } else {
              _tmpCreatedAt = _cursor.getString(_cursorIndexOfCreatedAt);
            }
            final String _tmpUpdatedAt;
            if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
              _tmpUpdatedAt = null;
            } else {
              _tmpUpdatedAt = _cursor.getString(_cursorIndexOfUpdatedAt);
            }
            // Constructor arguments follow the same order as the insert columns, so any reordering
            // in GeoFenceConfigDto must be mirrored in all seven read methods that build it.
            _item = new GeoFenceConfigDto(_tmpId,_tmpMonitoredDeviceIds,_tmpPoiIds,_tmpTriggerType,_tmpTargetDeviceId,_tmpTeamSecId,_tmpIsActive,_tmpCreatedAt,_tmpUpdatedAt);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed before the query is released, on both the success path and the
          // exception path.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  /**
   * Same mapping as getActiveGeoFenceConfigs, narrowed to one targetDeviceId. It uses equality
   * rather than LIKE, so only exact matches are returned.
   */
  @Override
  public Object getActiveGeoFenceConfigsForDevice(final String deviceId,
      d_2<? super List<GeoFenceConfigDto>> continuation) {
    final String _sql = "SELECT * FROM geofence_config WHERE targetDeviceId = ? AND isActive = 1 ORDER BY createdAt DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.c(1, _sql);
    int _argIndex = 1;
    // deviceId is bound here, before y_2.Z, so the Callable only reads an already-bound query; a
    // null goes through w.
    if (deviceId == null) {
      _statement.w(_argIndex);
    } else {
      _statement.o(_argIndex, deviceId);
    }
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return y_2.Z(__db, _cancellationSignal, new Callable<List<GeoFenceConfigDto>>() {
      @Override
      public List<GeoFenceConfigDto> call() throws Exception {
        final Cursor _cursor = u_2.F(__db, _statement);
        try {
          final int _cursorIndexOfId = c_2.l(_cursor, "id");
          final int _cursorIndexOfMonitoredDeviceIds = c_2.l(_cursor, "monitoredDeviceIds");
          final int _cursorIndexOfPoiIds = c_2.l(_cursor, "poiIds");
          final int _cursorIndexOfTriggerType = c_2.l(_cursor, "triggerType");
          final int _cursorIndexOfTargetDeviceId = c_2.l(_cursor, "targetDeviceId");
          final int _cursorIndexOfTeamSecId = c_2.l(_cursor, "teamSecId");
          final int _cursorIndexOfIsActive = c_2.l(_cursor, "isActive");
          final int _cursorIndexOfCreatedAt = c_2.l(_cursor, "createdAt");
          final int _cursorIndexOfUpdatedAt = c_2.l(_cursor, "updatedAt");
          final List<GeoFenceConfigDto> _result = new ArrayList<GeoFenceConfigDto>(_cursor.getCount());
          // Each matching row becomes one GeoFenceConfigDto; a device with no active configs
          // yields an empty list.
          while (_cursor.moveToNext()) {
            final GeoFenceConfigDto _item;
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            final String _tmpMonitoredDeviceIds;
            if (_cursor.isNull(_cursorIndexOfMonitoredDeviceIds)) {
              _tmpMonitoredDeviceIds = null;
            } else {
              _tmpMonitoredDeviceIds = _cursor.getString(_cursorIndexOfMonitoredDeviceIds);
            }
            final String _tmpPoiIds;
            if (_cursor.isNull(_cursorIndexOfPoiIds)) {
              _tmpPoiIds = null;
            } else {
              _tmpPoiIds = _cursor.getString(_cursorIndexOfPoiIds);
            }
            final String _tmpTriggerType;
            if (_cursor.isNull(_cursorIndexOfTriggerType)) {
              _tmpTriggerType = null;
            } else {
              _tmpTriggerType = _cursor.getString(_cursorIndexOfTriggerType);
            }
            final String _tmpTargetDeviceId;
            if (_cursor.isNull(_cursorIndexOfTargetDeviceId)) {
              _tmpTargetDeviceId = null;
            } else {
              _tmpTargetDeviceId = _cursor.getString(_cursorIndexOfTargetDeviceId);
            }
            final String _tmpTeamSecId;
            if (_cursor.isNull(_cursorIndexOfTeamSecId)) {
              _tmpTeamSecId = null;
            } else {
              _tmpTeamSecId = _cursor.getString(_cursorIndexOfTeamSecId);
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
            final String _tmpUpdatedAt;
            if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
              _tmpUpdatedAt = null;
            } else {
              _tmpUpdatedAt = _cursor.getString(_cursorIndexOfUpdatedAt);
            }
            _item = new GeoFenceConfigDto(_tmpId,_tmpMonitoredDeviceIds,_tmpPoiIds,_tmpTriggerType,_tmpTargetDeviceId,_tmpTeamSecId,_tmpIsActive,_tmpCreatedAt,_tmpUpdatedAt);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  /**
   * Returns at most one config, since moveToFirst reads only the first row. When the query finds
   * nothing, _result is null, which the caller must handle.
   */
  @Override
  public Object getGeoFenceConfigById(final String id, d_2<? super GeoFenceConfigDto> continuation) {
    final String _sql = "SELECT * FROM geofence_config WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.c(1, _sql);
    int _argIndex = 1;
    // A null id goes through w rather than o before the query is handed to y_2.Z.
    if (id == null) {
      _statement.w(_argIndex);
    } else {
      _statement.o(_argIndex, id);
    }
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return y_2.Z(__db, _cancellationSignal, new Callable<GeoFenceConfigDto>() {
      @Override
      public GeoFenceConfigDto call() throws Exception {
        final Cursor _cursor = u_2.F(__db, _statement);
        try {
          final int _cursorIndexOfId = c_2.l(_cursor, "id");
          final int _cursorIndexOfMonitoredDeviceIds = c_2.l(_cursor, "monitoredDeviceIds");
          final int _cursorIndexOfPoiIds = c_2.l(_cursor, "poiIds");
          final int _cursorIndexOfTriggerType = c_2.l(_cursor, "triggerType");
          final int _cursorIndexOfTargetDeviceId = c_2.l(_cursor, "targetDeviceId");
          final int _cursorIndexOfTeamSecId = c_2.l(_cursor, "teamSecId");
          final int _cursorIndexOfIsActive = c_2.l(_cursor, "isActive");
          final int _cursorIndexOfCreatedAt = c_2.l(_cursor, "createdAt");
          final int _cursorIndexOfUpdatedAt = c_2.l(_cursor, "updatedAt");
          final GeoFenceConfigDto _result;
          // moveToFirst returns false on an empty cursor, which sends control to the else branch.
          if (_cursor.moveToFirst()) {
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            final String _tmpMonitoredDeviceIds;
            if (_cursor.isNull(_cursorIndexOfMonitoredDeviceIds)) {
              _tmpMonitoredDeviceIds = null;
            } else {
              _tmpMonitoredDeviceIds = _cursor.getString(_cursorIndexOfMonitoredDeviceIds);
            }
            final String _tmpPoiIds;
            if (_cursor.isNull(_cursorIndexOfPoiIds)) {
              _tmpPoiIds = null;
            } else {
              _tmpPoiIds = _cursor.getString(_cursorIndexOfPoiIds);
            }
            final String _tmpTriggerType;
            if (_cursor.isNull(_cursorIndexOfTriggerType)) {
              _tmpTriggerType = null;
            } else {
              _tmpTriggerType = _cursor.getString(_cursorIndexOfTriggerType);
            }
            final String _tmpTargetDeviceId;
            if (_cursor.isNull(_cursorIndexOfTargetDeviceId)) {
              _tmpTargetDeviceId = null;
            } else {
              _tmpTargetDeviceId = _cursor.getString(_cursorIndexOfTargetDeviceId);
            }
            final String _tmpTeamSecId;
            if (_cursor.isNull(_cursorIndexOfTeamSecId)) {
              _tmpTeamSecId = null;
            } else {
              _tmpTeamSecId = _cursor.getString(_cursorIndexOfTeamSecId);
            }
            final boolean _tmpIsActive;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsActive);
            // Any non-zero stored value becomes true; 0 becomes false.
            _tmpIsActive = _tmp != 0;
            final String _tmpCreatedAt;
            if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
              _tmpCreatedAt = null;
            } else {
              _tmpCreatedAt = _cursor.getString(_cursorIndexOfCreatedAt);
            }
            final String _tmpUpdatedAt;
            if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
              _tmpUpdatedAt = null;
            } else {
              _tmpUpdatedAt = _cursor.getString(_cursorIndexOfUpdatedAt);
            }
            _result = new GeoFenceConfigDto(_tmpId,_tmpMonitoredDeviceIds,_tmpPoiIds,_tmpTriggerType,_tmpTargetDeviceId,_tmpTeamSecId,_tmpIsActive,_tmpCreatedAt,_tmpUpdatedAt);
          } else {
            // A missing id yields null rather than an exception or an empty object.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  /**
   * Returns all rows regardless of isActive, newest createdAt first.
   */
  @Override
  public Object getAllGeoFenceConfigs(d_2<? super List<GeoFenceConfigDto>> continuation) {
    final String _sql = "SELECT * FROM geofence_config ORDER BY createdAt DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.c(0, _sql);
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return y_2.Z(__db, _cancellationSignal, new Callable<List<GeoFenceConfigDto>>() {
      @Override
      public List<GeoFenceConfigDto> call() throws Exception {
        final Cursor _cursor = u_2.F(__db, _statement);
        try {
          final int _cursorIndexOfId = c_2.l(_cursor, "id");
          final int _cursorIndexOfMonitoredDeviceIds = c_2.l(_cursor, "monitoredDeviceIds");
          final int _cursorIndexOfPoiIds = c_2.l(_cursor, "poiIds");
          final int _cursorIndexOfTriggerType = c_2.l(_cursor, "triggerType");
          final int _cursorIndexOfTargetDeviceId = c_2.l(_cursor, "targetDeviceId");
          final int _cursorIndexOfTeamSecId = c_2.l(_cursor, "teamSecId");
          final int _cursorIndexOfIsActive = c_2.l(_cursor, "isActive");
          final int _cursorIndexOfCreatedAt = c_2.l(_cursor, "createdAt");
          final int _cursorIndexOfUpdatedAt = c_2.l(_cursor, "updatedAt");
          // An empty table gives an empty list here, not null.
          final List<GeoFenceConfigDto> _result = new ArrayList<GeoFenceConfigDto>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final GeoFenceConfigDto _item;
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            final String _tmpMonitoredDeviceIds;
            if (_cursor.isNull(_cursorIndexOfMonitoredDeviceIds)) {
              _tmpMonitoredDeviceIds = null;
            } else {
              _tmpMonitoredDeviceIds = _cursor.getString(_cursorIndexOfMonitoredDeviceIds);
            }
            final String _tmpPoiIds;
            if (_cursor.isNull(_cursorIndexOfPoiIds)) {
              _tmpPoiIds = null;
            } else {
              _tmpPoiIds = _cursor.getString(_cursorIndexOfPoiIds);
            }
            final String _tmpTriggerType;
            if (_cursor.isNull(_cursorIndexOfTriggerType)) {
              _tmpTriggerType = null;
            } else {
              _tmpTriggerType = _cursor.getString(_cursorIndexOfTriggerType);
            }
            final String _tmpTargetDeviceId;
            if (_cursor.isNull(_cursorIndexOfTargetDeviceId)) {
              _tmpTargetDeviceId = null;
            } else {
              _tmpTargetDeviceId = _cursor.getString(_cursorIndexOfTargetDeviceId);
            }
            final String _tmpTeamSecId;
            if (_cursor.isNull(_cursorIndexOfTeamSecId)) {
              _tmpTeamSecId = null;
            } else {
              _tmpTeamSecId = _cursor.getString(_cursorIndexOfTeamSecId);
            }
            final boolean _tmpIsActive;
            final int _tmp;
            // isActive is not filtered in this query, so any stored integer is mapped: 0 gives
            // false and every other value, such as 2, gives true.
            _tmp = _cursor.getInt(_cursorIndexOfIsActive);
            _tmpIsActive = _tmp != 0;
            final String _tmpCreatedAt;
            if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
              _tmpCreatedAt = null;
            } else {
              _tmpCreatedAt = _cursor.getString(_cursorIndexOfCreatedAt);
            }
            final String _tmpUpdatedAt;
            if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
              _tmpUpdatedAt = null;
            } else {
              _tmpUpdatedAt = _cursor.getString(_cursorIndexOfUpdatedAt);
            }
            // Each row maps to a GeoFenceConfigDto of its own, with the columns in the same order
            // as for the other reads.
            _item = new GeoFenceConfigDto(_tmpId,_tmpMonitoredDeviceIds,_tmpPoiIds,_tmpTriggerType,_tmpTargetDeviceId,_tmpTeamSecId,_tmpIsActive,_tmpCreatedAt,_tmpUpdatedAt);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  /**
   * Substring match on poiIds. The pattern is '%', poiId, '%', so poiId "p1" also matches a stored
   * "p12,p3". Only active rows qualify, and the query has no ORDER BY, so the result order is
   * whatever SQLite produces.
   */
  @Override
  public Object getGeoFenceConfigsForPoi(final String poiId,
      d_2<? super List<GeoFenceConfigDto>> continuation) {
    final String _sql = "SELECT * FROM geofence_config WHERE poiIds LIKE '%' || ? || '%' AND isActive = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.c(1, _sql);
    int _argIndex = 1;
    // A null poiId goes through w; otherwise o binds it into the middle of the LIKE pattern.
    if (poiId == null) {
      _statement.w(_argIndex);
    } else {
      _statement.o(_argIndex, poiId);
    }
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return y_2.Z(__db, _cancellationSignal, new Callable<List<GeoFenceConfigDto>>() {
      @Override
      public List<GeoFenceConfigDto> call() throws Exception {
        final Cursor _cursor = u_2.F(__db, _statement);
        try {
          final int _cursorIndexOfId = c_2.l(_cursor, "id");
          final int _cursorIndexOfMonitoredDeviceIds = c_2.l(_cursor, "monitoredDeviceIds");
          final int _cursorIndexOfPoiIds = c_2.l(_cursor, "poiIds");
          final int _cursorIndexOfTriggerType = c_2.l(_cursor, "triggerType");
          final int _cursorIndexOfTargetDeviceId = c_2.l(_cursor, "targetDeviceId");
          final int _cursorIndexOfTeamSecId = c_2.l(_cursor, "teamSecId");
          final int _cursorIndexOfIsActive = c_2.l(_cursor, "isActive");
          final int _cursorIndexOfCreatedAt = c_2.l(_cursor, "createdAt");
          final int _cursorIndexOfUpdatedAt = c_2.l(_cursor, "updatedAt");
          final List<GeoFenceConfigDto> _result = new ArrayList<GeoFenceConfigDto>(_cursor.getCount());
          // Every row whose poiIds contains the argument as a substring is mapped, so one config
          // can appear for several different poiId calls.
          while (_cursor.moveToNext()) {
            final GeoFenceConfigDto _item;
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            final String _tmpMonitoredDeviceIds;
            if (_cursor.isNull(_cursorIndexOfMonitoredDeviceIds)) {
              _tmpMonitoredDeviceIds = null;
            } else {
              _tmpMonitoredDeviceIds = _cursor.getString(_cursorIndexOfMonitoredDeviceIds);
            }
            final String _tmpPoiIds;
            if (_cursor.isNull(_cursorIndexOfPoiIds)) {
              _tmpPoiIds = null;
            } else {
              _tmpPoiIds = _cursor.getString(_cursorIndexOfPoiIds);
            }
            final String _tmpTriggerType;
            if (_cursor.isNull(_cursorIndexOfTriggerType)) {
              _tmpTriggerType = null;
            } else {
              _tmpTriggerType = _cursor.getString(_cursorIndexOfTriggerType);
            }
            final String _tmpTargetDeviceId;
            if (_cursor.isNull(_cursorIndexOfTargetDeviceId)) {
              _tmpTargetDeviceId = null;
            } else {
              _tmpTargetDeviceId = _cursor.getString(_cursorIndexOfTargetDeviceId);
            }
            final String _tmpTeamSecId;
            if (_cursor.isNull(_cursorIndexOfTeamSecId)) {
              _tmpTeamSecId = null;
            } else {
              _tmpTeamSecId = _cursor.getString(_cursorIndexOfTeamSecId);
            }
            final boolean _tmpIsActive;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsActive);
            // The isActive = 1 filter means every item here maps to true.
            _tmpIsActive = _tmp != 0;
            final String _tmpCreatedAt;
            if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
              _tmpCreatedAt = null;
            } else {
              _tmpCreatedAt = _cursor.getString(_cursorIndexOfCreatedAt);
            }
            final String _tmpUpdatedAt;
            if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
              _tmpUpdatedAt = null;
            } else {
              _tmpUpdatedAt = _cursor.getString(_cursorIndexOfUpdatedAt);
            }
            _item = new GeoFenceConfigDto(_tmpId,_tmpMonitoredDeviceIds,_tmpPoiIds,_tmpTriggerType,_tmpTargetDeviceId,_tmpTeamSecId,_tmpIsActive,_tmpCreatedAt,_tmpUpdatedAt);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  /**
   * Unlike the active-only reads, returns all of a team's configs whatever their isActive value,
   * newest createdAt first.
   */
  @Override
  public Object getGeoFenceConfigsForTeam(final String teamSecId,
      d_2<? super List<GeoFenceConfigDto>> continuation) {
    final String _sql = "SELECT * FROM geofence_config WHERE teamSecId = ? ORDER BY createdAt DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.c(1, _sql);
    int _argIndex = 1;
    // A null teamSecId takes the w path and anything else the o path at index 1.
    if (teamSecId == null) {
      _statement.w(_argIndex);
    } else {
      _statement.o(_argIndex, teamSecId);
    }
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return y_2.Z(__db, _cancellationSignal, new Callable<List<GeoFenceConfigDto>>() {
      @Override
      public List<GeoFenceConfigDto> call() throws Exception {
        final Cursor _cursor = u_2.F(__db, _statement);
        try {
          final int _cursorIndexOfId = c_2.l(_cursor, "id");
          final int _cursorIndexOfMonitoredDeviceIds = c_2.l(_cursor, "monitoredDeviceIds");
          final int _cursorIndexOfPoiIds = c_2.l(_cursor, "poiIds");
          final int _cursorIndexOfTriggerType = c_2.l(_cursor, "triggerType");
          final int _cursorIndexOfTargetDeviceId = c_2.l(_cursor, "targetDeviceId");
          final int _cursorIndexOfTeamSecId = c_2.l(_cursor, "teamSecId");
          final int _cursorIndexOfIsActive = c_2.l(_cursor, "isActive");
          final int _cursorIndexOfCreatedAt = c_2.l(_cursor, "createdAt");
          final int _cursorIndexOfUpdatedAt = c_2.l(_cursor, "updatedAt");
          final List<GeoFenceConfigDto> _result = new ArrayList<GeoFenceConfigDto>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final GeoFenceConfigDto _item;
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            final String _tmpMonitoredDeviceIds;
            if (_cursor.isNull(_cursorIndexOfMonitoredDeviceIds)) {
              _tmpMonitoredDeviceIds = null;
            } else {
              _tmpMonitoredDeviceIds = _cursor.getString(_cursorIndexOfMonitoredDeviceIds);
            }
            final String _tmpPoiIds;
            if (_cursor.isNull(_cursorIndexOfPoiIds)) {
              _tmpPoiIds = null;
            } else {
              _tmpPoiIds = _cursor.getString(_cursorIndexOfPoiIds);
            }
            final String _tmpTriggerType;
            if (_cursor.isNull(_cursorIndexOfTriggerType)) {
              _tmpTriggerType = null;
            } else {
              _tmpTriggerType = _cursor.getString(_cursorIndexOfTriggerType);
            }
            final String _tmpTargetDeviceId;
            if (_cursor.isNull(_cursorIndexOfTargetDeviceId)) {
              _tmpTargetDeviceId = null;
            } else {
              _tmpTargetDeviceId = _cursor.getString(_cursorIndexOfTargetDeviceId);
            }
            final String _tmpTeamSecId;
            if (_cursor.isNull(_cursorIndexOfTeamSecId)) {
              _tmpTeamSecId = null;
            } else {
              _tmpTeamSecId = _cursor.getString(_cursorIndexOfTeamSecId);
            }
            final boolean _tmpIsActive;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsActive);
            // Inactive configs come back with false here, since this query does not filter on
            // isActive.
            _tmpIsActive = _tmp != 0;
            final String _tmpCreatedAt;
            if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
              _tmpCreatedAt = null;
            } else {
              _tmpCreatedAt = _cursor.getString(_cursorIndexOfCreatedAt);
            }
            final String _tmpUpdatedAt;
            if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
              _tmpUpdatedAt = null;
            } else {
              _tmpUpdatedAt = _cursor.getString(_cursorIndexOfUpdatedAt);
            }
            _item = new GeoFenceConfigDto(_tmpId,_tmpMonitoredDeviceIds,_tmpPoiIds,_tmpTriggerType,_tmpTargetDeviceId,_tmpTeamSecId,_tmpIsActive,_tmpCreatedAt,_tmpUpdatedAt);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  /**
   * Like getGeoFenceConfigsForPoi but on monitoredDeviceIds: a substring match on active rows
   * only, with no ordering. For example, deviceId "d1" matches a stored "d10,d2".
   */
  @Override
  public Object getGeoFenceConfigsMonitoringDevice(final String deviceId,
      d_2<? super List<GeoFenceConfigDto>> continuation) {
    final String _sql = "SELECT * FROM geofence_config WHERE monitoredDeviceIds LIKE '%' || ? || '%' AND isActive = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.c(1, _sql);
    int _argIndex = 1;
    // A null deviceId takes the w path, the same as in getActiveGeoFenceConfigsForDevice.
    if (deviceId == null) {
      _statement.w(_argIndex);
    } else {
      _statement.o(_argIndex, deviceId);
    }
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return y_2.Z(__db, _cancellationSignal, new Callable<List<GeoFenceConfigDto>>() {
      @Override
      public List<GeoFenceConfigDto> call() throws Exception {
        final Cursor _cursor = u_2.F(__db, _statement);
        try {
          final int _cursorIndexOfId = c_2.l(_cursor, "id");
          final int _cursorIndexOfMonitoredDeviceIds = c_2.l(_cursor, "monitoredDeviceIds");
          final int _cursorIndexOfPoiIds = c_2.l(_cursor, "poiIds");
          final int _cursorIndexOfTriggerType = c_2.l(_cursor, "triggerType");
          final int _cursorIndexOfTargetDeviceId = c_2.l(_cursor, "targetDeviceId");
          final int _cursorIndexOfTeamSecId = c_2.l(_cursor, "teamSecId");
          final int _cursorIndexOfIsActive = c_2.l(_cursor, "isActive");
          final int _cursorIndexOfCreatedAt = c_2.l(_cursor, "createdAt");
          final int _cursorIndexOfUpdatedAt = c_2.l(_cursor, "updatedAt");
          final List<GeoFenceConfigDto> _result = new ArrayList<GeoFenceConfigDto>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final GeoFenceConfigDto _item;
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            final String _tmpMonitoredDeviceIds;
            if (_cursor.isNull(_cursorIndexOfMonitoredDeviceIds)) {
              _tmpMonitoredDeviceIds = null;
            } else {
              _tmpMonitoredDeviceIds = _cursor.getString(_cursorIndexOfMonitoredDeviceIds);
            }
            final String _tmpPoiIds;
            if (_cursor.isNull(_cursorIndexOfPoiIds)) {
              _tmpPoiIds = null;
            } else {
              _tmpPoiIds = _cursor.getString(_cursorIndexOfPoiIds);
            }
            final String _tmpTriggerType;
            if (_cursor.isNull(_cursorIndexOfTriggerType)) {
              _tmpTriggerType = null;
            } else {
              _tmpTriggerType = _cursor.getString(_cursorIndexOfTriggerType);
            }
            final String _tmpTargetDeviceId;
            if (_cursor.isNull(_cursorIndexOfTargetDeviceId)) {
              _tmpTargetDeviceId = null;
            } else {
              _tmpTargetDeviceId = _cursor.getString(_cursorIndexOfTargetDeviceId);
            }
            final String _tmpTeamSecId;
            if (_cursor.isNull(_cursorIndexOfTeamSecId)) {
              _tmpTeamSecId = null;
            } else {
              _tmpTeamSecId = _cursor.getString(_cursorIndexOfTeamSecId);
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
            final String _tmpUpdatedAt;
            if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
              _tmpUpdatedAt = null;
            } else {
              _tmpUpdatedAt = _cursor.getString(_cursorIndexOfUpdatedAt);
            }
            // The result can include configs that list this device among several, because the LIKE
            // match places no limit on what surrounds the argument.
            _item = new GeoFenceConfigDto(_tmpId,_tmpMonitoredDeviceIds,_tmpPoiIds,_tmpTriggerType,_tmpTargetDeviceId,_tmpTeamSecId,_tmpIsActive,_tmpCreatedAt,_tmpUpdatedAt);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  /**
   * COUNT(*) yields one row with one column, which is read at position 0 as a long. The null
   * branches map a missing row or a NULL value to a null Long rather than to zero.
   */
  @Override
  public Object getGeoFenceConfigCount(d_2<? super Long> continuation) {
    final String _sql = "SELECT COUNT(*) FROM geofence_config";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.c(0, _sql);
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return y_2.Z(__db, _cancellationSignal, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        final Cursor _cursor = u_2.F(__db, _statement);
        try {
          final Long _result;
          // The COUNT(*) value sits in the first and only column, which is why index 0 is used
          // rather than a lookup by name.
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
    }, continuation);
  }

  /**
   * Returns an empty list. The code above binds and reads every column itself, as strings and as a
   * 0/1 int, without naming any converter class.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.<Class<?>>emptyList();
  }
}
