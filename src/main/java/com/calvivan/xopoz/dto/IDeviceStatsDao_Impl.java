/*
 * Room-backed implementation of the device stats store over one device_stats table, matched by its
 * dayUtc string. The constructor builds one insert adapter and four reusable UPDATE statements
 * against the shared database. Each update method acquires its statement, binds arguments in
 * placeholder order, runs it inside a transaction through CoroutinesRoom, and releases it. The two
 * reads bind a pooled query, map cursor rows column by column into DeviceStatsDto objects, then
 * close the cursor and release the query. The UPDATE statements change only existing rows, so a
 * day's row must be upserted before its counters or sent flag can change.
 */
package com.calvivan.xopoz.dto;

import kotlin.Unit;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.SharedSQLiteStatement;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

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
public final class IDeviceStatsDao_Impl implements IDeviceStatsDao {
  // Shared by every statement built here, and supplies the transactions that wrap each write.
  private final RoomDatabase __db;

  // Built once in the constructor and writes whole DeviceStatsDto rows.
  private final EntityInsertionAdapter<DeviceStatsDto> __insertionAdapterOfDeviceStatsDto;

  // Each shared statement compiles its UPDATE once and hands it out on acquire, so every use must
  // release it to let the next call reuse it.
  private final SharedSQLiteStatement __preparedStmtOfMarkAsSent;

  private final SharedSQLiteStatement __preparedStmtOfIncrementNbPoz;

  private final SharedSQLiteStatement __preparedStmtOfIncrementNbCrash;

  private final SharedSQLiteStatement __preparedStmtOfAddForegroundSec;

  public IDeviceStatsDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDeviceStatsDto = new EntityInsertionAdapter<DeviceStatsDto>(__db) {
      @Override
      public String createQuery() {
        // On a conflict with an existing row's unique key, OR REPLACE deletes the old row and
        // inserts this one, so counters, isSent and updatedAt all take the DTO's values: upserting
        // a DTO with nbPoz 0 over a stored row with nbPoz 5 leaves 0.
        return "INSERT OR REPLACE INTO `device_stats` (`dayUtc`,`nbPoz`,`nbCrash`,`foregroundSec`,`appVersion`,`os`,`isSent`,`updatedAt`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement,
          final DeviceStatsDto entity) {
        // Placeholders are 1-based and follow the column list in the INSERT; nullable strings bind
        // SQL NULL instead of failing.
        if (entity.getDayUtc() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getDayUtc());
        }
        statement.bindLong(2, entity.getNbPoz());
        statement.bindLong(3, entity.getNbCrash());
        statement.bindLong(4, entity.getForegroundSec());
        if (entity.getAppVersion() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getAppVersion());
        }
        if (entity.getOs() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getOs());
        }
        // SQLite has no boolean type, so isSent is stored as 1 or 0, and both readers turn any
        // nonzero value back into true.
        final int _tmp = entity.isSent() ? 1 : 0;
        statement.bindLong(7, _tmp);
        if (entity.getUpdatedAt() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getUpdatedAt());
        }
      }
    };
    this.__preparedStmtOfMarkAsSent = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Matches only on dayUtc, so calling this for a day with no row changes nothing.
        final String _query = "UPDATE device_stats SET isSent = 1, updatedAt = ? WHERE dayUtc = ?";
        return _query;
      }
    };
    this.__preparedStmtOfIncrementNbPoz = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The increment is done by SQLite on the stored value, not by reading and writing back; if
        // no row exists for dayUtc, zero rows change and none is created.
        final String _query = "UPDATE device_stats SET nbPoz = nbPoz + 1, updatedAt = ? WHERE dayUtc = ?";
        return _query;
      }
    };
    this.__preparedStmtOfIncrementNbCrash = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE device_stats SET nbCrash = nbCrash + 1, updatedAt = ? WHERE dayUtc = ?";
        return _query;
      }
    };
    this.__preparedStmtOfAddForegroundSec = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Placeholder order is seconds, then updatedAt, then dayUtc, and the binding code must
        // follow it. A negative seconds lowers the total: 120 stored plus -30 leaves 90.
        final String _query = "UPDATE device_stats SET foregroundSec = foregroundSec + ?, updatedAt = ? WHERE dayUtc = ?";
        return _query;
      }
    };
  }

  @Override
  public Object upsert(final DeviceStatsDto stats, final Continuation<? super Unit> $completion) {
    // Passing true runs the callable as a transactional call; the explicit begin and end below
    // wrap the single insert.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfDeviceStatsDto.insert(stats);
          // Without this mark, endTransaction rolls the insert back; an exception from insert
          // skips the mark and so undoes the write.
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object getByDay(final String dayUtc, final Continuation<? super DeviceStatsDto> $completion) {
    // Only the first cursor row is read, and a day with no row yields null.
    final String _sql = "SELECT * FROM device_stats WHERE dayUtc = ?";
    // Takes a pooled query with one argument slot; the finally below releases it once the cursor
    // is done.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null dayUtc binds SQL NULL, and = NULL is never true in SQL, so the result is null.
    if (dayUtc == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, dayUtc);
    }
    // Allows cancelling the calling coroutine to abort the query while it runs.
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    // Passing false runs this read outside a transaction.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<DeviceStatsDto>() {
      @Override
      public DeviceStatsDto call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are found by name instead of by position in SELECT *, and a missing column
          // throws here instead of filling the wrong field.
          final int _cursorIndexOfDayUtc = CursorUtil.getColumnIndexOrThrow(_cursor, "dayUtc");
          final int _cursorIndexOfNbPoz = CursorUtil.getColumnIndexOrThrow(_cursor, "nbPoz");
          final int _cursorIndexOfNbCrash = CursorUtil.getColumnIndexOrThrow(_cursor, "nbCrash");
          final int _cursorIndexOfForegroundSec = CursorUtil.getColumnIndexOrThrow(_cursor, "foregroundSec");
          final int _cursorIndexOfAppVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "appVersion");
          final int _cursorIndexOfOs = CursorUtil.getColumnIndexOrThrow(_cursor, "os");
          final int _cursorIndexOfIsSent = CursorUtil.getColumnIndexOrThrow(_cursor, "isSent");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          final DeviceStatsDto _result;
          if (_cursor.moveToFirst()) {
            final String _tmpDayUtc;
            if (_cursor.isNull(_cursorIndexOfDayUtc)) {
              _tmpDayUtc = null;
            } else {
              _tmpDayUtc = _cursor.getString(_cursorIndexOfDayUtc);
            }
            final int _tmpNbPoz;
            _tmpNbPoz = _cursor.getInt(_cursorIndexOfNbPoz);
            final int _tmpNbCrash;
            _tmpNbCrash = _cursor.getInt(_cursorIndexOfNbCrash);
            final int _tmpForegroundSec;
            _tmpForegroundSec = _cursor.getInt(_cursorIndexOfForegroundSec);
            final String _tmpAppVersion;
            if (_cursor.isNull(_cursorIndexOfAppVersion)) {
              _tmpAppVersion = null;
            } else {
              _tmpAppVersion = _cursor.getString(_cursorIndexOfAppVersion);
            }
            final String _tmpOs;
            if (_cursor.isNull(_cursorIndexOfOs)) {
              _tmpOs = null;
            } else {
              _tmpOs = _cursor.getString(_cursorIndexOfOs);
            }
            final boolean _tmpIsSent;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsSent);
            _tmpIsSent = _tmp != 0;
            final String _tmpUpdatedAt;
            if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
              _tmpUpdatedAt = null;
            } else {
              _tmpUpdatedAt = _cursor.getString(_cursorIndexOfUpdatedAt);
            }
            // Arguments must follow the DTO constructor's parameter order; the three ints share a
            // type, so a swap among them would still compile.
            _result = new DeviceStatsDto(_tmpDayUtc,_tmpNbPoz,_tmpNbCrash,_tmpForegroundSec,_tmpAppVersion,_tmpOs,_tmpIsSent,_tmpUpdatedAt);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // The cursor is closed before the query goes back to the pool, so no read can touch a
          // released query.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object incrementNbPoz(final String dayUtc, final String updatedAt,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The outer finally releases this statement even if the transaction throws, so the next
        // call can reuse the compiled statement.
        final SupportSQLiteStatement _stmt = __preparedStmtOfIncrementNbPoz.acquire();
        int _argIndex = 1;
        // updatedAt fills placeholder 1 and dayUtc placeholder 2, the order they appear in the
        // UPDATE text.
        if (updatedAt == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, updatedAt);
        }
        _argIndex = 2;
        if (dayUtc == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, dayUtc);
        }
        try {
          __db.beginTransaction();
          try {
            // The affected-row count is discarded, so callers cannot tell an increment from a
            // no-op on a missing day.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfIncrementNbPoz.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object incrementNbCrash(final String dayUtc, final String updatedAt,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // Same acquire, bind, transact and release order as incrementNbPoz, on the nbCrash
        // statement.
        final SupportSQLiteStatement _stmt = __preparedStmtOfIncrementNbCrash.acquire();
        int _argIndex = 1;
        if (updatedAt == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, updatedAt);
        }
        _argIndex = 2;
        if (dayUtc == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, dayUtc);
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
          __preparedStmtOfIncrementNbCrash.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object addForegroundSec(final String dayUtc, final int seconds, final String updatedAt,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfAddForegroundSec.acquire();
        int _argIndex = 1;
        // seconds goes first because its ? comes first, in the SET clause; bindLong widens the
        // int.
        _stmt.bindLong(_argIndex, seconds);
        _argIndex = 2;
        if (updatedAt == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, updatedAt);
        }
        _argIndex = 3;
        if (dayUtc == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, dayUtc);
        }
        try {
          __db.beginTransaction();
          try {
            // With 300 stored and 45 bound, the row holds 345 afterwards.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfAddForegroundSec.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object markAsSent(final String dayUtc, final String updatedAt,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // Sets isSent to 1 for one day, after which getUnsentBefore no longer returns that day.
        final SupportSQLiteStatement _stmt = __preparedStmtOfMarkAsSent.acquire();
        int _argIndex = 1;
        if (updatedAt == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, updatedAt);
        }
        _argIndex = 2;
        if (dayUtc == null) {
          // A null dayUtc matches no row, so nothing is marked.
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, dayUtc);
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
          __preparedStmtOfMarkAsSent.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object getUnsentBefore(final String dayUtc,
      final Continuation<? super List<DeviceStatsDto>> $completion) {
    // dayUtc < ? compares strings character by character, so both the cutoff and the ascending
    // order follow time only when day strings are fixed-width: "9" sorts after "10".
    final String _sql = "SELECT * FROM device_stats WHERE isSent = 0 AND dayUtc < ? ORDER BY dayUtc ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Binding null makes dayUtc < NULL unknown for every row, so the list comes back empty.
    if (dayUtc == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, dayUtc);
    }
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<DeviceStatsDto>>() {
      @Override
      public List<DeviceStatsDto> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfDayUtc = CursorUtil.getColumnIndexOrThrow(_cursor, "dayUtc");
          final int _cursorIndexOfNbPoz = CursorUtil.getColumnIndexOrThrow(_cursor, "nbPoz");
          final int _cursorIndexOfNbCrash = CursorUtil.getColumnIndexOrThrow(_cursor, "nbCrash");
          final int _cursorIndexOfForegroundSec = CursorUtil.getColumnIndexOrThrow(_cursor, "foregroundSec");
          final int _cursorIndexOfAppVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "appVersion");
          final int _cursorIndexOfOs = CursorUtil.getColumnIndexOrThrow(_cursor, "os");
          final int _cursorIndexOfIsSent = CursorUtil.getColumnIndexOrThrow(_cursor, "isSent");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          // The row count sizes the list up front; no matching rows give an empty list, never
          // null.
          final List<DeviceStatsDto> _result = new ArrayList<DeviceStatsDto>(_cursor.getCount());
          // The cursor starts before the first row, so each matched row is visited once in ORDER
          // BY order.
          while (_cursor.moveToNext()) {
            final DeviceStatsDto _item;
            final String _tmpDayUtc;
            if (_cursor.isNull(_cursorIndexOfDayUtc)) {
              _tmpDayUtc = null;
            } else {
              _tmpDayUtc = _cursor.getString(_cursorIndexOfDayUtc);
            }
            final int _tmpNbPoz;
            _tmpNbPoz = _cursor.getInt(_cursorIndexOfNbPoz);
            final int _tmpNbCrash;
            _tmpNbCrash = _cursor.getInt(_cursorIndexOfNbCrash);
            final int _tmpForegroundSec;
            _tmpForegroundSec = _cursor.getInt(_cursorIndexOfForegroundSec);
            final String _tmpAppVersion;
            if (_cursor.isNull(_cursorIndexOfAppVersion)) {
              _tmpAppVersion = null;
            } else {
              _tmpAppVersion = _cursor.getString(_cursorIndexOfAppVersion);
            }
            final String _tmpOs;
            if (_cursor.isNull(_cursorIndexOfOs)) {
              _tmpOs = null;
            } else {
              _tmpOs = _cursor.getString(_cursorIndexOfOs);
            }
            final boolean _tmpIsSent;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsSent);
            _tmpIsSent = _tmp != 0;
            final String _tmpUpdatedAt;
            if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
              _tmpUpdatedAt = null;
            } else {
              _tmpUpdatedAt = _cursor.getString(_cursorIndexOfUpdatedAt);
            }
            _item = new DeviceStatsDto(_tmpDayUtc,_tmpNbPoz,_tmpNbCrash,_tmpForegroundSec,_tmpAppVersion,_tmpOs,_tmpIsSent,_tmpUpdatedAt);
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

  // No type converters are needed, since every column maps straight to a String, int or boolean
  // above.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
