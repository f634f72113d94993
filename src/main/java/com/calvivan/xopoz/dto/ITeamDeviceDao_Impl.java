/*
 * Stores and reads team device rows in the team_devices SQLite table through Room, implementing
 * ITeamDeviceDao for Kotlin coroutine callers. The constructor prepares insert, update and upsert
 * adapters plus two shared delete statements once, and the write methods reuse them, each inside
 * its own explicit transaction; keepDevices builds its SQL on every call instead. Read methods
 * bind their arguments into a pooled RoomSQLiteQuery and run it through CoroutinesRoom.execute.
 * Each cursor row becomes a TeamDeviceDto, or a DevicePositionJoin for the join with team_pozsec.
 * A row is identified by the pair teamSecId and deviceSecId, the key every update matches on.
 */
package com.calvivan.xopoz.dto;

import kotlin.Unit;

import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.os.CancellationSignal;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.EntityUpsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import kotlin.coroutines.Continuation;

import androidx.room.util.CursorUtil;

import androidx.room.util.DBUtil;

import androidx.room.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;


import androidx.room.CoroutinesRoom;

/**
 * Every DAO method takes a Continuation and returns Object, which is the Kotlin convention for
 * suspend functions seen from Java. The returned value is either the finished result or the
 * suspension marker, and CoroutinesRoom.execute decides which one it is.
 */
public final class ITeamDeviceDao_Impl implements ITeamDeviceDao {
  /**
   * The single database that every adapter, shared statement and query below is bound to; the
   * transactions that wrap each write are begun on it.
   */
  private final RoomDatabase __db;

  /**
   * Used by insertDeviceIfNotExists. Its INSERT OR IGNORE turns a row whose key already exists
   * into a silent no-op rather than an error.
   */
  private final EntityInsertionAdapter __insertionAdapterOfTeamDeviceDto;

  /**
   * Used by updateDevice. A device whose teamSecId and deviceSecId match no row changes nothing
   * and raises nothing.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfTeamDeviceDto;

  /**
   * One compiled DELETE reused across calls. Each use must acquire it, bind it, run it and release
   * it, in that order.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteDevices;

  /**
   * Follows the same acquire, bind and release pattern, but matches on deviceSecId alone, so it is
   * not limited to one team.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteDeviceBySecId;

  /**
   * Pairs an INSERT that has no conflict clause with a plain UPDATE. upsertDevice is its only user
   * in this class.
   */
  private final EntityUpsertionAdapter __upsertionAdapterOfTeamDeviceDto;

  /**
   * Only stores the database and creates the adapter objects. Each one keeps its SQL in
   * createQuery and its column binding in bind; no statement runs here.
   */
  public ITeamDeviceDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTeamDeviceDto = new EntityInsertionAdapter<TeamDeviceDto>(__db) {
      @Override
      public String createQuery() {
        // The column list fixes the bind indexes: position 1 is teamSecId and position 11 is
        // lastActiveTimestamp. bind below must follow the same order.
        return "INSERT OR IGNORE INTO `team_devices` (`teamSecId`,`deviceSecId`,`manufacturerName`,`modelName`,`displayName`,`ticker`,`color`,`ownerSecId`,`ownerDisplayName`,`ownerTicker`,`lastActiveTimestamp`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Binds every index from 1 to 11 on each call, so nothing from a previously bound entity
      // carries over.
      @Override
      public void bind(final SupportSQLiteStatement statement,
          final TeamDeviceDto entity) {
        // A missing String goes through bindNull, so bindString is only ever handed a non-null
        // value. The same pattern repeats for every text column.
        if (entity.getTeamSecId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getTeamSecId());
        }
        if (entity.getDeviceSecId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getDeviceSecId());
        }
        if (entity.getManufacturerName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getManufacturerName());
        }
        if (entity.getModelName() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getModelName());
        }
        if (entity.getDisplayName() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getDisplayName());
        }
        if (entity.getTicker() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getTicker());
        }
        // color, and lastActiveTimestamp at index 11, are bound with bindLong and have no null
        // branch. The read methods rebuild them as int and long.
        statement.bindLong(7, entity.getColor());
        if (entity.getOwnerSecId() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getOwnerSecId());
        }
        if (entity.getOwnerDisplayName() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getOwnerDisplayName());
        }
        if (entity.getOwnerTicker() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getOwnerTicker());
        }
        statement.bindLong(11, entity.getLastActiveTimestamp());
      }
    };
    this.__updateAdapterOfTeamDeviceDto = new EntityDeletionOrUpdateAdapter<TeamDeviceDto>(__db) {
      @Override
      public String createQuery() {
        // Thirteen placeholders: the first eleven set every column, and the last two select the
        // row by teamSecId and deviceSecId. OR ABORT makes a constraint failure undo this
        // statement's changes and throw.
        return "UPDATE OR ABORT `team_devices` SET `teamSecId` = ?,`deviceSecId` = ?,`manufacturerName` = ?,`modelName` = ?,`displayName` = ?,`ticker` = ?,`color` = ?,`ownerSecId` = ?,`ownerDisplayName` = ?,`ownerTicker` = ?,`lastActiveTimestamp` = ? WHERE `teamSecId` = ? AND `deviceSecId` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement,
          final TeamDeviceDto entity) {
        // The first eleven placeholders are bound exactly as in the insert adapter.
        if (entity.getTeamSecId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getTeamSecId());
        }
        if (entity.getDeviceSecId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getDeviceSecId());
        }
        if (entity.getManufacturerName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getManufacturerName());
        }
        if (entity.getModelName() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getModelName());
        }
        if (entity.getDisplayName() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getDisplayName());
        }
        if (entity.getTicker() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getTicker());
        }
        statement.bindLong(7, entity.getColor());
        if (entity.getOwnerSecId() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getOwnerSecId());
        }
        if (entity.getOwnerDisplayName() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getOwnerDisplayName());
        }
        if (entity.getOwnerTicker() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getOwnerTicker());
        }
        statement.bindLong(11, entity.getLastActiveTimestamp());
        // The last two placeholders repeat the key for the WHERE clause. The SET part writes those
        // same two values, so an update never moves a row to a different key.
        if (entity.getTeamSecId() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getTeamSecId());
        }
        if (entity.getDeviceSecId() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getDeviceSecId());
        }
      }
    };
    this.__preparedStmtOfDeleteDevices = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every device of one team. A null teamSecId binds NULL, and `teamSecId = NULL` is
        // never true in SQL, so a null deletes nothing.
        final String _query = "DELETE FROM team_devices WHERE teamSecId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteDeviceBySecId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Matches deviceSecId in every team at once, so a single call can remove several rows.
        final String _query = "DELETE FROM team_devices WHERE deviceSecId = ?";
        return _query;
      }
    };
    // The insert half has no OR IGNORE or OR ABORT clause, so a key clash surfaces as a
    // SQLiteConstraintException. The upsertion adapter catches that exception and runs the update
    // half for the same entity instead.
    this.__upsertionAdapterOfTeamDeviceDto = new EntityUpsertionAdapter<TeamDeviceDto>(new EntityInsertionAdapter<TeamDeviceDto>(__db) {
      @Override
      public String createQuery() {
        return "INSERT INTO `team_devices` (`teamSecId`,`deviceSecId`,`manufacturerName`,`modelName`,`displayName`,`ticker`,`color`,`ownerSecId`,`ownerDisplayName`,`ownerTicker`,`lastActiveTimestamp`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement,
          final TeamDeviceDto entity) {
        // Uses the same eleven bindings as the insert-or-ignore adapter. The two halves must agree
        // so that the fallback update writes exactly what the insert would have written.
        if (entity.getTeamSecId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getTeamSecId());
        }
        if (entity.getDeviceSecId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getDeviceSecId());
        }
        if (entity.getManufacturerName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getManufacturerName());
        }
        if (entity.getModelName() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getModelName());
        }
        if (entity.getDisplayName() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getDisplayName());
        }
        if (entity.getTicker() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getTicker());
        }
        statement.bindLong(7, entity.getColor());
        if (entity.getOwnerSecId() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getOwnerSecId());
        }
        if (entity.getOwnerDisplayName() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getOwnerDisplayName());
        }
        if (entity.getOwnerTicker() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getOwnerTicker());
        }
        statement.bindLong(11, entity.getLastActiveTimestamp());
      }
    }, new EntityDeletionOrUpdateAdapter<TeamDeviceDto>(__db) {
      @Override
      public String createQuery() {
        // A plain UPDATE with SQLite's default abort conflict behaviour. It is reached only after
        // the insert for the same entity has failed on a key clash.
        return "UPDATE `team_devices` SET `teamSecId` = ?,`deviceSecId` = ?,`manufacturerName` = ?,`modelName` = ?,`displayName` = ?,`ticker` = ?,`color` = ?,`ownerSecId` = ?,`ownerDisplayName` = ?,`ownerTicker` = ?,`lastActiveTimestamp` = ? WHERE `teamSecId` = ? AND `deviceSecId` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement,
          final TeamDeviceDto entity) {
        if (entity.getTeamSecId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getTeamSecId());
        }
        if (entity.getDeviceSecId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getDeviceSecId());
        }
        if (entity.getManufacturerName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getManufacturerName());
        }
        if (entity.getModelName() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getModelName());
        }
        if (entity.getDisplayName() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getDisplayName());
        }
        if (entity.getTicker() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getTicker());
        }
        statement.bindLong(7, entity.getColor());
        if (entity.getOwnerSecId() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getOwnerSecId());
        }
        if (entity.getOwnerDisplayName() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getOwnerDisplayName());
        }
        if (entity.getOwnerTicker() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getOwnerTicker());
        }
        statement.bindLong(11, entity.getLastActiveTimestamp());
        // The last two placeholders bind the key again, so the update finds the row whose insert
        // clashed.
        if (entity.getTeamSecId() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getTeamSecId());
        }
        if (entity.getDeviceSecId() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getDeviceSecId());
        }
      }
    });
  }

  /**
   * Inserts one device unless a row with its key already exists. The caller gets Unit either way
   * and cannot tell which case happened. The true argument marks the callable as transactional for
   * CoroutinesRoom.
   */
  @Override
  public Object insertDeviceIfNotExists(final TeamDeviceDto device,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() {
        // setTransactionSuccessful is reached only when insert returns normally. If insert throws,
        // endTransaction in finally rolls the insert back and the exception propagates to the
        // caller's coroutine.
        __db.beginTransaction();
        try {
          __insertionAdapterOfTeamDeviceDto.insert(device);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object updateDevice(final TeamDeviceDto device,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() {
        __db.beginTransaction();
        try {
          // handle returns the number of rows changed, but that count is discarded here. A missing
          // row and a successful update therefore look the same to the caller.
          __updateAdapterOfTeamDeviceDto.handle(device);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  /**
   * Writes the device whether or not its key already exists. The insert attempt and any fallback
   * update run inside the one transaction begun below, so an exception escaping upsert rolls back
   * the whole call.
   */
  @Override
  public Object upsertDevice(final TeamDeviceDto device,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() {
        __db.beginTransaction();
        try {
          // A plain INSERT first; on a unique or primary key conflict the existing row is updated.
          __upsertionAdapterOfTeamDeviceDto.upsert(device);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  /**
   * Returns Unit, so the number of removed rows is not reported. deleteDeviceBySecId and
   * keepDevices are the methods that return a count.
   */
  @Override
  public Object deleteDevices(final String teamSecId,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() {
        // The statement is acquired and bound before the transaction starts. The outer finally
        // releases it even when the delete or the transaction throws, so the shared instance is
        // returned after every run.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteDevices.acquire();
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
          __preparedStmtOfDeleteDevices.release(_stmt);
        }
      }
    }, continuation);
  }

  /**
   * Returns the count of deleted rows from executeUpdateDelete. The match ignores teamSecId, so a
   * device id present in two teams yields 2, and an unknown or null id yields 0.
   */
  @Override
  public Object deleteDeviceBySecId(final String deviceSecId,
      final Continuation<? super Integer> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      public Integer call() {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteDeviceBySecId.acquire();
        int _argIndex = 1;
        if (deviceSecId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, deviceSecId);
        }
        try {
          __db.beginTransaction();
          try {
            // executeUpdateDelete reports only the rows changed by this DELETE. The int is boxed
            // to Integer to fit the Callable.
            final Integer _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteDeviceBySecId.release(_stmt);
        }
      }
    }, continuation);
  }

  /**
   * Deletes the team's rows whose deviceSecId is not in deviceSecIds and returns how many were
   * removed. deviceSecIds must be non-null, because its size is read first. If the list holds a
   * null, `NOT IN` yields NULL for every non-matching row, so nothing is deleted. An empty list
   * produces `NOT IN ()`, which SQLite treats as true, so every row of the team is deleted.
   */
  @Override
  public Object keepDevices(final String teamSecId, final List<String> deviceSecIds,
      final Continuation<? super Integer> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      public Integer call() {
        // One placeholder per kept device id
        StringBuilder _stringBuilder = StringUtil.newStringBuilder().append("DELETE FROM team_devices WHERE teamSecId = ? AND deviceSecId NOT IN (");
        // The placeholder count follows the list size. For ids "a" and "b" the SQL ends in `NOT IN
        // (?,?)`, with teamSecId at index 1, "a" at 2 and "b" at 3.
        StringUtil.appendPlaceholders(_stringBuilder, deviceSecIds.size());
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // Compiled directly on the database rather than through a shared statement, because the
        // SQL text changes whenever the list length does.
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
        if (teamSecId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, teamSecId);
        }
        // Kept ids start at index 2 because index 1 already holds teamSecId. The loop advances one
        // index per element, in list order.
        _argIndex = 2;
        for (String _item : deviceSecIds) {
          if (_item == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindString(_argIndex, _item);
          }
          _argIndex++;
        }
        // All binding is done before the transaction begins; only the execution runs inside it.
        __db.beginTransaction();
        try {
          final Integer _result = _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  /**
   * Reads every row of every team, newest lastActiveTimestamp first. The list is empty when the
   * table is empty. The false argument marks this as a non-transactional read.
   */
  @Override
  public Object getAllDevices(final Continuation<? super List<TeamDeviceDto>> continuation) {
    final String _sql = "SELECT * FROM team_devices ORDER BY lastActiveTimestamp DESC";
    // Acquires a pooled query with zero arguments. The finally block inside call releases it back
    // to the pool after the cursor closes, so it must not be used once the callable has finished.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<TeamDeviceDto>>() {
      @Override
      public List<TeamDeviceDto> call() {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once, before the loop, because SELECT * returns
          // columns in table order. A missing column throws here instead of misreading data.
          final int _cursorIndexOfTeamSecId = CursorUtil.getColumnIndexOrThrow(_cursor, "teamSecId");
          final int _cursorIndexOfDeviceSecId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceSecId");
          final int _cursorIndexOfManufacturerName = CursorUtil.getColumnIndexOrThrow(_cursor, "manufacturerName");
          final int _cursorIndexOfModelName = CursorUtil.getColumnIndexOrThrow(_cursor, "modelName");
          final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "displayName");
          final int _cursorIndexOfTicker = CursorUtil.getColumnIndexOrThrow(_cursor, "ticker");
          final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
          final int _cursorIndexOfOwnerSecId = CursorUtil.getColumnIndexOrThrow(_cursor, "ownerSecId");
          final int _cursorIndexOfOwnerDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "ownerDisplayName");
          final int _cursorIndexOfOwnerTicker = CursorUtil.getColumnIndexOrThrow(_cursor, "ownerTicker");
          final int _cursorIndexOfLastActiveTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "lastActiveTimestamp");
          // getCount sizes the list up front, so appending rows does not make it grow step by
          // step.
          final List<TeamDeviceDto> _result = new ArrayList<TeamDeviceDto>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final TeamDeviceDto _item;
            final String _tmpTeamSecId;
            // Text columns check isNull first, so a SQL NULL becomes a Java null. color and
            // lastActiveTimestamp are read directly as int and long.
            if (_cursor.isNull(_cursorIndexOfTeamSecId)) {
              _tmpTeamSecId = null;
            } else {
              _tmpTeamSecId = _cursor.getString(_cursorIndexOfTeamSecId);
            }
            final String _tmpDeviceSecId;
            if (_cursor.isNull(_cursorIndexOfDeviceSecId)) {
              _tmpDeviceSecId = null;
            } else {
              _tmpDeviceSecId = _cursor.getString(_cursorIndexOfDeviceSecId);
            }
            final String _tmpManufacturerName;
            if (_cursor.isNull(_cursorIndexOfManufacturerName)) {
              _tmpManufacturerName = null;
            } else {
              _tmpManufacturerName = _cursor.getString(_cursorIndexOfManufacturerName);
            }
            final String _tmpModelName;
            if (_cursor.isNull(_cursorIndexOfModelName)) {
              _tmpModelName = null;
            } else {
              _tmpModelName = _cursor.getString(_cursorIndexOfModelName);
            }
            final String _tmpDisplayName;
            if (_cursor.isNull(_cursorIndexOfDisplayName)) {
              _tmpDisplayName = null;
            } else {
              _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
            }
            final String _tmpTicker;
            if (_cursor.isNull(_cursorIndexOfTicker)) {
              _tmpTicker = null;
            } else {
              _tmpTicker = _cursor.getString(_cursorIndexOfTicker);
            }
            final int _tmpColor;
            _tmpColor = _cursor.getInt(_cursorIndexOfColor);
            final String _tmpOwnerSecId;
            if (_cursor.isNull(_cursorIndexOfOwnerSecId)) {
              _tmpOwnerSecId = null;
            } else {
              _tmpOwnerSecId = _cursor.getString(_cursorIndexOfOwnerSecId);
            }
            final String _tmpOwnerDisplayName;
            if (_cursor.isNull(_cursorIndexOfOwnerDisplayName)) {
              _tmpOwnerDisplayName = null;
            } else {
              _tmpOwnerDisplayName = _cursor.getString(_cursorIndexOfOwnerDisplayName);
            }
            final String _tmpOwnerTicker;
            if (_cursor.isNull(_cursorIndexOfOwnerTicker)) {
              _tmpOwnerTicker = null;
            } else {
              _tmpOwnerTicker = _cursor.getString(_cursorIndexOfOwnerTicker);
            }
            final long _tmpLastActiveTimestamp;
            _tmpLastActiveTimestamp = _cursor.getLong(_cursorIndexOfLastActiveTimestamp);
            // Arguments must stay in the order of TeamDeviceDto's constructor parameters. Swapping
            // two String fields would still compile but would silently mix their values.
            _item = new TeamDeviceDto(_tmpTeamSecId,_tmpDeviceSecId,_tmpManufacturerName,_tmpModelName,_tmpDisplayName,_tmpTicker,_tmpColor,_tmpOwnerSecId,_tmpOwnerDisplayName,_tmpOwnerTicker,_tmpLastActiveTimestamp);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed and the pooled query released even if mapping a row throws.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  /**
   * Returns a list rather than one device because deviceSecId alone is not the row key, and the
   * same id may exist under several teams. No match, or a null argument, gives an empty list.
   */
  @Override
  public Object getDeviceBySecId(final String deviceSecId,
      final Continuation<? super List<TeamDeviceDto>> continuation) {
    // The argument is bound here, when the method is called, not later when the callable runs.
    final String _sql = "SELECT * FROM team_devices WHERE deviceSecId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (deviceSecId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, deviceSecId);
    }
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<TeamDeviceDto>>() {
      @Override
      public List<TeamDeviceDto> call() {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfTeamSecId = CursorUtil.getColumnIndexOrThrow(_cursor, "teamSecId");
          final int _cursorIndexOfDeviceSecId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceSecId");
          final int _cursorIndexOfManufacturerName = CursorUtil.getColumnIndexOrThrow(_cursor, "manufacturerName");
          final int _cursorIndexOfModelName = CursorUtil.getColumnIndexOrThrow(_cursor, "modelName");
          final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "displayName");
          final int _cursorIndexOfTicker = CursorUtil.getColumnIndexOrThrow(_cursor, "ticker");
          final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
          final int _cursorIndexOfOwnerSecId = CursorUtil.getColumnIndexOrThrow(_cursor, "ownerSecId");
          final int _cursorIndexOfOwnerDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "ownerDisplayName");
          final int _cursorIndexOfOwnerTicker = CursorUtil.getColumnIndexOrThrow(_cursor, "ownerTicker");
          final int _cursorIndexOfLastActiveTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "lastActiveTimestamp");
          final List<TeamDeviceDto> _result = new ArrayList<TeamDeviceDto>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final TeamDeviceDto _item;
            final String _tmpTeamSecId;
            if (_cursor.isNull(_cursorIndexOfTeamSecId)) {
              _tmpTeamSecId = null;
            } else {
              _tmpTeamSecId = _cursor.getString(_cursorIndexOfTeamSecId);
            }
            final String _tmpDeviceSecId;
            if (_cursor.isNull(_cursorIndexOfDeviceSecId)) {
              _tmpDeviceSecId = null;
            } else {
              _tmpDeviceSecId = _cursor.getString(_cursorIndexOfDeviceSecId);
            }
            final String _tmpManufacturerName;
            if (_cursor.isNull(_cursorIndexOfManufacturerName)) {
              _tmpManufacturerName = null;
            } else {
              _tmpManufacturerName = _cursor.getString(_cursorIndexOfManufacturerName);
            }
            final String _tmpModelName;
            if (_cursor.isNull(_cursorIndexOfModelName)) {
              _tmpModelName = null;
            } else {
              _tmpModelName = _cursor.getString(_cursorIndexOfModelName);
            }
            final String _tmpDisplayName;
            if (_cursor.isNull(_cursorIndexOfDisplayName)) {
              _tmpDisplayName = null;
            } else {
              _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
            }
            final String _tmpTicker;
            if (_cursor.isNull(_cursorIndexOfTicker)) {
              _tmpTicker = null;
            } else {
              _tmpTicker = _cursor.getString(_cursorIndexOfTicker);
            }
            final int _tmpColor;
            _tmpColor = _cursor.getInt(_cursorIndexOfColor);
            final String _tmpOwnerSecId;
            if (_cursor.isNull(_cursorIndexOfOwnerSecId)) {
              _tmpOwnerSecId = null;
            } else {
              _tmpOwnerSecId = _cursor.getString(_cursorIndexOfOwnerSecId);
            }
            final String _tmpOwnerDisplayName;
            if (_cursor.isNull(_cursorIndexOfOwnerDisplayName)) {
              _tmpOwnerDisplayName = null;
            } else {
              _tmpOwnerDisplayName = _cursor.getString(_cursorIndexOfOwnerDisplayName);
            }
            final String _tmpOwnerTicker;
            if (_cursor.isNull(_cursorIndexOfOwnerTicker)) {
              _tmpOwnerTicker = null;
            } else {
              _tmpOwnerTicker = _cursor.getString(_cursorIndexOfOwnerTicker);
            }
            final long _tmpLastActiveTimestamp;
            _tmpLastActiveTimestamp = _cursor.getLong(_cursorIndexOfLastActiveTimestamp);
            _item = new TeamDeviceDto(_tmpTeamSecId,_tmpDeviceSecId,_tmpManufacturerName,_tmpModelName,_tmpDisplayName,_tmpTicker,_tmpColor,_tmpOwnerSecId,_tmpOwnerDisplayName,_tmpOwnerTicker,_tmpLastActiveTimestamp);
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
   * Lists one team's devices, most recently active first. A null teamSecId matches nothing and
   * returns an empty list.
   */
  @Override
  public Object getDevices(final String teamSecId,
      final Continuation<? super List<TeamDeviceDto>> continuation) {
    final String _sql = "SELECT * FROM team_devices WHERE teamSecId = ? ORDER BY lastActiveTimestamp DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (teamSecId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, teamSecId);
    }
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<TeamDeviceDto>>() {
      @Override
      public List<TeamDeviceDto> call() {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfTeamSecId = CursorUtil.getColumnIndexOrThrow(_cursor, "teamSecId");
          final int _cursorIndexOfDeviceSecId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceSecId");
          final int _cursorIndexOfManufacturerName = CursorUtil.getColumnIndexOrThrow(_cursor, "manufacturerName");
          final int _cursorIndexOfModelName = CursorUtil.getColumnIndexOrThrow(_cursor, "modelName");
          final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "displayName");
          final int _cursorIndexOfTicker = CursorUtil.getColumnIndexOrThrow(_cursor, "ticker");
          final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
          final int _cursorIndexOfOwnerSecId = CursorUtil.getColumnIndexOrThrow(_cursor, "ownerSecId");
          final int _cursorIndexOfOwnerDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "ownerDisplayName");
          final int _cursorIndexOfOwnerTicker = CursorUtil.getColumnIndexOrThrow(_cursor, "ownerTicker");
          final int _cursorIndexOfLastActiveTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "lastActiveTimestamp");
          // Row mapping is the same as in getAllDevices; only the WHERE filter differs.
          final List<TeamDeviceDto> _result = new ArrayList<TeamDeviceDto>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final TeamDeviceDto _item;
            final String _tmpTeamSecId;
            if (_cursor.isNull(_cursorIndexOfTeamSecId)) {
              _tmpTeamSecId = null;
            } else {
              _tmpTeamSecId = _cursor.getString(_cursorIndexOfTeamSecId);
            }
            final String _tmpDeviceSecId;
            if (_cursor.isNull(_cursorIndexOfDeviceSecId)) {
              _tmpDeviceSecId = null;
            } else {
              _tmpDeviceSecId = _cursor.getString(_cursorIndexOfDeviceSecId);
            }
            final String _tmpManufacturerName;
            if (_cursor.isNull(_cursorIndexOfManufacturerName)) {
              _tmpManufacturerName = null;
            } else {
              _tmpManufacturerName = _cursor.getString(_cursorIndexOfManufacturerName);
            }
            final String _tmpModelName;
            if (_cursor.isNull(_cursorIndexOfModelName)) {
              _tmpModelName = null;
            } else {
              _tmpModelName = _cursor.getString(_cursorIndexOfModelName);
            }
            final String _tmpDisplayName;
            if (_cursor.isNull(_cursorIndexOfDisplayName)) {
              _tmpDisplayName = null;
            } else {
              _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
            }
            final String _tmpTicker;
            if (_cursor.isNull(_cursorIndexOfTicker)) {
              _tmpTicker = null;
            } else {
              _tmpTicker = _cursor.getString(_cursorIndexOfTicker);
            }
            final int _tmpColor;
            _tmpColor = _cursor.getInt(_cursorIndexOfColor);
            final String _tmpOwnerSecId;
            if (_cursor.isNull(_cursorIndexOfOwnerSecId)) {
              _tmpOwnerSecId = null;
            } else {
              _tmpOwnerSecId = _cursor.getString(_cursorIndexOfOwnerSecId);
            }
            final String _tmpOwnerDisplayName;
            if (_cursor.isNull(_cursorIndexOfOwnerDisplayName)) {
              _tmpOwnerDisplayName = null;
            } else {
              _tmpOwnerDisplayName = _cursor.getString(_cursorIndexOfOwnerDisplayName);
            }
            final String _tmpOwnerTicker;
            if (_cursor.isNull(_cursorIndexOfOwnerTicker)) {
              _tmpOwnerTicker = null;
            } else {
              _tmpOwnerTicker = _cursor.getString(_cursorIndexOfOwnerTicker);
            }
            final long _tmpLastActiveTimestamp;
            _tmpLastActiveTimestamp = _cursor.getLong(_cursorIndexOfLastActiveTimestamp);
            _item = new TeamDeviceDto(_tmpTeamSecId,_tmpDeviceSecId,_tmpManufacturerName,_tmpModelName,_tmpDisplayName,_tmpTicker,_tmpColor,_tmpOwnerSecId,_tmpOwnerDisplayName,_tmpOwnerTicker,_tmpLastActiveTimestamp);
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
   * Counts rows across all teams. COUNT(*) returns exactly one non-null row even for an empty
   * table, so this query yields 0 in that case rather than taking the null branches below.
   */
  @Override
  public Object getDeviceCount(final Continuation<? super Long> continuation) {
    final String _sql = "SELECT COUNT(*) FROM team_devices";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Long>() {
      @Override
      public Long call() {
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
    }, continuation);
  }

  /**
   * Each row pairs a device with one of its team_pozsec positions, matched on both teamSecId and
   * deviceSecId. Take since "t4": a device with positions t1, t3 and t5 gives only t5 from the
   * first SELECT, and NOT EXISTS excludes it from the second. A device with only t1 and t2 gives
   * nothing from the first SELECT and t2, its MAX, from the second. A device with no positions
   * appears in neither part, since both use INNER JOIN. Two positions tied at the MAX time both
   * appear.
   */
  @Override
  public Object getDevicesWithPositionsSinceRaw(final String sinceTimestamp,
      final Continuation<? super List<DevicePositionJoin>> continuation) {
    // Positions since the given time, plus the newest position of devices that have none since then
    final String _sql = "\n"
            + "        SELECT d.deviceSecId, d.teamSecId, d.manufacturerName, d.modelName, d.displayName, d.ticker, d.color,\n"
            + "               d.ownerSecId, d.ownerDisplayName, d.ownerTicker, d.lastActiveTimestamp,\n"
            + "               p.xordb64, p.accuracy, p.batteryLevel, p.timestamp\n"
            + "        FROM team_devices d\n"
            + "        INNER JOIN team_pozsec p ON d.teamSecId = p.teamSecId AND d.deviceSecId = p.deviceSecId\n"
            + "        WHERE p.timestamp >= ?\n"
            + "\n"
            + "        UNION ALL\n"
            + "\n"
            + "        SELECT d.deviceSecId, d.teamSecId, d.manufacturerName, d.modelName, d.displayName, d.ticker, d.color,\n"
            + "               d.ownerSecId, d.ownerDisplayName, d.ownerTicker, d.lastActiveTimestamp,\n"
            + "               p.xordb64, p.accuracy, p.batteryLevel, p.timestamp\n"
            + "        FROM team_devices d\n"
            + "        INNER JOIN team_pozsec p ON d.teamSecId = p.teamSecId AND d.deviceSecId = p.deviceSecId\n"
            + "        WHERE NOT EXISTS (\n"
            + "            SELECT 1 FROM team_pozsec p2\n"
            + "            WHERE p2.teamSecId = d.teamSecId AND p2.deviceSecId = d.deviceSecId\n"
            + "              AND p2.timestamp >= ?\n"
            + "        )\n"
            + "        AND p.timestamp = (\n"
            + "            SELECT MAX(p3.timestamp) FROM team_pozsec p3\n"
            + "            WHERE p3.teamSecId = d.teamSecId AND p3.deviceSecId = d.deviceSecId\n"
            + "        )\n"
            + "\n"
            + "        ORDER BY 1, 15 ASC\n"
            + "    ";
    // Two arguments, one per `?`, and both receive sinceTimestamp. ORDER BY 1, 15 refers to the
    // first and fifteenth selected columns, d.deviceSecId then p.timestamp. Each device's rows
    // therefore come together, oldest first, and rows with the same device id from different teams
    // are grouped together too.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null sinceTimestamp binds NULL. That makes the first SELECT empty and every NOT EXISTS
    // true, so each device that has positions falls back to its newest one.
    if (sinceTimestamp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, sinceTimestamp);
    }
    _argIndex = 2;
    if (sinceTimestamp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, sinceTimestamp);
    }
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<DevicePositionJoin>>() {
      @Override
      public List<DevicePositionJoin> call() {
        // Uses fixed column indexes with no name lookup, because the select list names each
        // table's columns explicitly.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are read by position, 0 to 14, matching the fixed select list. Reordering that
          // list means changing every index here.
          final List<DevicePositionJoin> _result = new ArrayList<DevicePositionJoin>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final DevicePositionJoin _item;
            final String _tmpDeviceSecId;
            if (_cursor.isNull(0)) {
              _tmpDeviceSecId = null;
            } else {
              _tmpDeviceSecId = _cursor.getString(0);
            }
            final String _tmpTeamSecId;
            if (_cursor.isNull(1)) {
              _tmpTeamSecId = null;
            } else {
              _tmpTeamSecId = _cursor.getString(1);
            }
            final String _tmpManufacturerName;
            if (_cursor.isNull(2)) {
              _tmpManufacturerName = null;
            } else {
              _tmpManufacturerName = _cursor.getString(2);
            }
            final String _tmpModelName;
            if (_cursor.isNull(3)) {
              _tmpModelName = null;
            } else {
              _tmpModelName = _cursor.getString(3);
            }
            final String _tmpDisplayName;
            if (_cursor.isNull(4)) {
              _tmpDisplayName = null;
            } else {
              _tmpDisplayName = _cursor.getString(4);
            }
            final String _tmpTicker;
            if (_cursor.isNull(5)) {
              _tmpTicker = null;
            } else {
              _tmpTicker = _cursor.getString(5);
            }
            final int _tmpColor;
            _tmpColor = _cursor.getInt(6);
            final String _tmpOwnerSecId;
            if (_cursor.isNull(7)) {
              _tmpOwnerSecId = null;
            } else {
              _tmpOwnerSecId = _cursor.getString(7);
            }
            final String _tmpOwnerDisplayName;
            if (_cursor.isNull(8)) {
              _tmpOwnerDisplayName = null;
            } else {
              _tmpOwnerDisplayName = _cursor.getString(8);
            }
            final String _tmpOwnerTicker;
            if (_cursor.isNull(9)) {
              _tmpOwnerTicker = null;
            } else {
              _tmpOwnerTicker = _cursor.getString(9);
            }
            final long _tmpLastActiveTimestamp;
            _tmpLastActiveTimestamp = _cursor.getLong(10);
            final String _tmpXordb64;
            if (_cursor.isNull(11)) {
              _tmpXordb64 = null;
            } else {
              _tmpXordb64 = _cursor.getString(11);
            }
            // accuracy is read as a primitive float with no null check, unlike the nullable
            // batteryLevel that follows.
            final float _tmpAccuracy;
            _tmpAccuracy = _cursor.getFloat(12);
            final Byte _tmpBatteryLevel;
            if (_cursor.isNull(13)) {
              _tmpBatteryLevel = null;
            } else {
              // Read as a short and narrowed to byte, so stored values outside -128 to 127 wrap:
              // 200 becomes -56.
              _tmpBatteryLevel = (byte) _cursor.getShort(13);
            }
            final String _tmpTimestamp;
            if (_cursor.isNull(14)) {
              _tmpTimestamp = null;
            } else {
              _tmpTimestamp = _cursor.getString(14);
            }
            // Arguments follow the select-list order, with deviceSecId before teamSecId, which is
            // the reverse of the order TeamDeviceDto's constructor takes.
            _item = new DevicePositionJoin(_tmpDeviceSecId,_tmpTeamSecId,_tmpManufacturerName,_tmpModelName,_tmpDisplayName,_tmpTicker,_tmpColor,_tmpOwnerSecId,_tmpOwnerDisplayName,_tmpOwnerTicker,_tmpLastActiveTimestamp,_tmpXordb64,_tmpAccuracy,_tmpBatteryLevel,_tmpTimestamp);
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
   * No type converters are needed, because every column read or written here is a String, int,
   * long, float or Byte.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
