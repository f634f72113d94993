/*
 * Reads and writes one device's encoded positions in main_user_pozsec through Room. The
 * constructor builds one insertion adapter and five reusable statements once; writes run through
 * CoroutinesRoom.execute with inTransaction true and each opens its own database transaction.
 * Reads go through queryList, which binds localId first and then any extra strings, and maps each
 * row to a MainUserPozSecDto. Calls that take a timestamp list build their SQL per call in
 * executeInList, because the placeholder count depends on the list. Timestamps are compared as
 * text, so every bound or ordering follows their string form.
 */
package com.calvivan.xopoz.dto;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Room DAO over main_user_pozsec, keyed by (localDeviceId, timestamp). Every call is scoped by the
 * local device id; source is the column provider and pushed the column isPushed.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class IMainUserPozSecDao_Impl implements IMainUserPozSecDao {
  private final RoomDatabase __db;

  // Built once and reused for every insertPosition call.
  private final EntityInsertionAdapter<MainUserPozSecDto> __insertionAdapterOfMainUserPozSecDto;

  // A SharedSQLiteStatement compiles its SQL once; acquire lends the statement out and release
  // returns it. Every use below releases in a finally block so the next caller can acquire it
  // again.
  private final SharedSQLiteStatement __preparedStmtOfMarkAsPushed;

  private final SharedSQLiteStatement __preparedStmtOfDeleteOlderThan;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllForDevice;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByTimestamp;

  private final SharedSQLiteStatement __preparedStmtOfOverwriteAllWithFakeData;

  public IMainUserPozSecDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMainUserPozSecDto = new EntityInsertionAdapter<MainUserPozSecDto>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE overwrites a row with the same key, including isPushed, so inserting again
        // resets the flag to whatever the entity carries.
        return "INSERT OR REPLACE INTO `main_user_pozsec` (`localDeviceId`,`timestamp`,`xordb64`,`batteryLevel`,`accuracy`,`provider`,`isPushed`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final MainUserPozSecDto entity) {
        statement.bindLong(1, entity.getLocalDeviceId());
        statement.bindString(2, entity.getTimestamp());
        statement.bindString(3, entity.getXordb64());
        // A null battery level or accuracy is stored as SQL NULL and read back as null by
        // queryList.
        if (entity.getBatteryLevel() == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, entity.getBatteryLevel());
        }
        if (entity.getAccuracy() == null) {
          statement.bindNull(5);
        } else {
          statement.bindDouble(5, entity.getAccuracy());
        }
        statement.bindString(6, entity.getSource());
        // SQLite has no boolean, so pushed is stored as 1 or 0. queryList turns any non-zero value
        // back into true.
        final int _tmp = entity.getPushed() ? 1 : 0;
        statement.bindLong(7, _tmp);
      }
    };
    this.__preparedStmtOfMarkAsPushed = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "UPDATE main_user_pozsec SET isPushed = 1 WHERE localDeviceId = ? AND timestamp = ?";
      }
    };
    this.__preparedStmtOfDeleteOlderThan = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM main_user_pozsec WHERE localDeviceId = ? AND timestamp < ?";
      }
    };
    this.__preparedStmtOfDeleteAllForDevice = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM main_user_pozsec WHERE localDeviceId = ?";
      }
    };
    this.__preparedStmtOfDeleteByTimestamp = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM main_user_pozsec WHERE localDeviceId = ? AND timestamp = ?";
      }
    };
    this.__preparedStmtOfOverwriteAllWithFakeData = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "UPDATE main_user_pozsec SET xordb64 = ? WHERE localDeviceId = ?";
      }
    };
  }

  @Override
  public Object insertPosition(final MainUserPozSecDto position, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The insert runs inside its own transaction, so it is committed completely or not at all.
        __db.beginTransaction();
        try {
          __insertionAdapterOfMainUserPozSecDto.insert(position);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object markAsPushed(final long localId, final String timestamp, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The values are bound before try, and the statement is returned to the pool in the outer
        // finally.
        final SupportSQLiteStatement _stmt = __preparedStmtOfMarkAsPushed.acquire();
        _stmt.bindLong(1, localId);
        _stmt.bindString(2, timestamp);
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
          __preparedStmtOfMarkAsPushed.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteOlderThan(final long localId, final String olderThanTimestamp, final Continuation<? super Integer> $completion) {
    // Strictly older: a row whose timestamp equals the threshold is kept.
    return executeUpdate(__preparedStmtOfDeleteOlderThan, localId, olderThanTimestamp, $completion);
  }

  @Override
  public Object deleteAllForDevice(final long localId, final Continuation<? super Integer> $completion) {
    // null means only slot 1 is bound, which fits this single-placeholder DELETE. Every
    // two-placeholder statement needs a non-null timestamp.
    return executeUpdate(__preparedStmtOfDeleteAllForDevice, localId, null, $completion);
  }

  @Override
  public Object deleteByTimestamp(final long localId, final String timestamp, final Continuation<? super Integer> $completion) {
    return executeUpdate(__preparedStmtOfDeleteByTimestamp, localId, timestamp, $completion);
  }

  @Override
  public Object overwriteAllWithFakeData(final long localId, final String fakeBase64, final Continuation<? super Integer> $completion) {
    // Every row of the device gets the same text, and timestamps and isPushed stay untouched. The
    // result is the number of rows changed.
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfOverwriteAllWithFakeData.acquire();
        _stmt.bindString(1, fakeBase64);
        _stmt.bindLong(2, localId);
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
          __preparedStmtOfOverwriteAllWithFakeData.release(_stmt);
        }
      }
    }, $completion);
  }

  /** Runs a shared statement bound with (localDeviceId[, timestamp]) and returns the row count. */
  private Object executeUpdate(final SharedSQLiteStatement shared, final long localId, final String timestamp,
      final Continuation<? super Integer> $completion) {
    // Shared by the three delete calls. The result is executeUpdateDelete's count of affected
    // rows.
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final SupportSQLiteStatement _stmt = shared.acquire();
        _stmt.bindLong(1, localId);
        // Slot 2 is bound only when a timestamp is given.
        if (timestamp != null) {
          _stmt.bindString(2, timestamp);
        }
        try {
          __db.beginTransaction();
          try {
            // setTransactionSuccessful runs only after the statement succeeds; if it throws,
            // endTransaction rolls back.
            final Integer _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            __db.endTransaction();
          }
        } finally {
          shared.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object markMultipleAsPushed(final long localId, final List<String> timestamps, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The row count is discarded, and the call completes with Unit.
        executeInList("UPDATE main_user_pozsec SET isPushed = 1 WHERE localDeviceId = ? AND timestamp IN (", localId, timestamps);
        return Unit.INSTANCE;
      }
    }, $completion);
  }

  @Override
  public Object deleteByTimestamps(final long localId, final List<String> timestamps, final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        // Returns the number of rows deleted.
        return executeInList("DELETE FROM main_user_pozsec WHERE localDeviceId = ? AND timestamp IN (", localId, timestamps);
      }
    }, $completion);
  }

  /** Compiles head + one placeholder per timestamp + ")", binds localId then the timestamps. */
  private int executeInList(final String head, final long localId, final List<String> timestamps) {
    // Built per call and not pooled, because the number of placeholders changes with the list.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder().append(head);
    // Three timestamps give "... IN (?,?,?)" with localId in slot 1 and the timestamps in slots 2
    // to 4. Each timestamp takes one bind variable, so a very long list meets SQLite's
    // bound-parameter limit.
    StringUtil.appendPlaceholders(_stringBuilder, timestamps.size());
    _stringBuilder.append(")");
    final SupportSQLiteStatement _stmt = __db.compileStatement(_stringBuilder.toString());
    _stmt.bindLong(1, localId);
    int _argIndex = 2;
    for (String _item : timestamps) {
      _stmt.bindString(_argIndex, _item);
      _argIndex++;
    }
    // Opens its own transaction inside the callable that CoroutinesRoom runs.
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Object getLatestPosition(final long localId, final Continuation<? super MainUserPozSecDto> $completion) {
    // single makes queryList return the first row or null. The newest row is chosen by descending
    // text order.
    return queryList("SELECT * FROM main_user_pozsec WHERE localDeviceId = ? ORDER BY timestamp DESC LIMIT 1", localId, true, $completion);
  }

  @Override
  public Object getPositionsFromTimestamp(final long localId, final String sinceTimestamp,
      final Continuation<? super List<MainUserPozSecDto>> $completion) {
    // Inclusive lower bound, unlike getPositionsBetween, which excludes its start.
    return queryList("SELECT * FROM main_user_pozsec WHERE localDeviceId = ? AND timestamp >= ? ORDER BY timestamp ASC", localId, false, $completion, sinceTimestamp);
  }

  @Override
  public Object getUnpushedPositions(final long localId, final Continuation<? super List<MainUserPozSecDto>> $completion) {
    // Rows not yet marked pushed, oldest first.
    return queryList("SELECT * FROM main_user_pozsec WHERE localDeviceId = ? AND isPushed = 0 ORDER BY timestamp ASC", localId, false, $completion);
  }

  @Override
  public Object getAllPositions(final long localId, final Continuation<? super List<MainUserPozSecDto>> $completion) {
    return queryList("SELECT * FROM main_user_pozsec WHERE localDeviceId = ? ORDER BY timestamp ASC", localId, false, $completion);
  }

  @Override
  public Object getPositionsBetween(final long localId, final String startTimestamp, final String endTimestamp,
      final Continuation<? super List<MainUserPozSecDto>> $completion) {
    // With rows at 10:00, 10:05 and 10:10, a start of 10:00 and an end of 10:10 return 10:05 and
    // 10:10.
    return queryList("SELECT * FROM main_user_pozsec WHERE localDeviceId = ? AND timestamp > ? AND timestamp <= ? ORDER BY timestamp ASC", localId, false, $completion, startTimestamp, endTimestamp);
  }

  /**
   * Runs a SELECT * bound with localId then the given strings. With single, the result is the
   * first row or null; otherwise the list of all rows.
   */
  private Object queryList(final String _sql, final long localId, final boolean single,
      final Continuation $completion, final String... args) {
    // One slot for localId plus one per extra string. The pooled query is released in the
    // callable's finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1 + args.length);
    _statement.bindLong(1, localId);
    int _argIndex = 2;
    for (String _arg : args) {
      _statement.bindString(_argIndex, _arg);
      _argIndex++;
    }
    // Lets Room cancel the running query when the calling coroutine is cancelled.
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    // false means reads run without a transaction.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Object>() {
      @Override
      public Object call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // SELECT * is resolved by column name; a missing column throws rather than reading the
          // wrong index.
          final int _cursorIndexOfLocalDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "localDeviceId");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfXordb64 = CursorUtil.getColumnIndexOrThrow(_cursor, "xordb64");
          final int _cursorIndexOfBatteryLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryLevel");
          final int _cursorIndexOfAccuracy = CursorUtil.getColumnIndexOrThrow(_cursor, "accuracy");
          final int _cursorIndexOfProvider = CursorUtil.getColumnIndexOrThrow(_cursor, "provider");
          final int _cursorIndexOfIsPushed = CursorUtil.getColumnIndexOrThrow(_cursor, "isPushed");
          // Presized to the row count.
          final List<MainUserPozSecDto> _result = new ArrayList<MainUserPozSecDto>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Byte _tmpBatteryLevel;
            if (_cursor.isNull(_cursorIndexOfBatteryLevel)) {
              _tmpBatteryLevel = null;
            } else {
              // Read as a short and narrowed to byte to fit the Byte field, so a stored 85 reads
              // back as 85.
              _tmpBatteryLevel = (byte) _cursor.getShort(_cursorIndexOfBatteryLevel);
            }
            final Float _tmpAccuracy;
            if (_cursor.isNull(_cursorIndexOfAccuracy)) {
              _tmpAccuracy = null;
            } else {
              _tmpAccuracy = _cursor.getFloat(_cursorIndexOfAccuracy);
            }
            _result.add(new MainUserPozSecDto(_cursor.getLong(_cursorIndexOfLocalDeviceId),
                _cursor.getString(_cursorIndexOfTimestamp), _cursor.getString(_cursorIndexOfXordb64),
                _tmpBatteryLevel, _tmpAccuracy, _cursor.getString(_cursorIndexOfProvider),
                _cursor.getInt(_cursorIndexOfIsPushed) != 0));
          }
          // For single, an empty result gives null instead of an empty list.
          if (single) {
            return _result.isEmpty() ? null : _result.get(0);
          }
          return _result;
        } finally {
          // The cursor and the pooled query are released even when mapping throws.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object getPositionCount(final long localId, final Continuation<? super Integer> $completion) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM main_user_pozsec WHERE localDeviceId = ?", 1);
    _statement.bindLong(1, localId);
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // COUNT(*) returns one row; if the cursor is empty anyway, the count is 0.
          return _cursor.moveToFirst() ? _cursor.getInt(0) : 0;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // No column needs a type converter: every field maps to a SQLite integer, real or text.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
