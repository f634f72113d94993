/*
 * Implements the POI DAO on a Room database by running fixed SQL against the poi_points table.
 * Each suspend method hands a Callable to CoroutinesRoom.execute. Writes run inside an explicit
 * transaction through the insertion, update and shared-statement objects built once in the
 * constructor. Reads go through one query helper that maps rows by column name. The two insert
 * methods share bindPoi and insertWith and differ only in their conflict clause, and markAsSent
 * and deleteByLocalId share updateById.
 */
package com.calvivan.xopoz.dto;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * DAO implementation for the poi_points table, in the same shape as IPoiGroupDao_Impl. Points
 * belong to a group through groupLocalId; reads map each row by column name into a PoiDto.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class IPoiDao_Impl implements IPoiDao {
  // Every adapter and statement below is tied to this database, and each write also uses it to
  // begin and end its own transaction.
  private final RoomDatabase __db;

  // OR ABORT makes an insert that breaks a table constraint throw instead of touching the existing
  // row.
  private final EntityInsertionAdapter<PoiDto> __insertionAdapterOfPoiDto;

  // OR REPLACE makes a conflicting row on a unique or primary key be deleted before the new row
  // goes in, which is what lets insertOrReplace overwrite a stored POI.
  private final EntityInsertionAdapter<PoiDto> __insertionAdapterOfPoiDto_1;

  // Matches the row to change by id, which is bound as parameter 12 after the eleven SET values.
  private final EntityDeletionOrUpdateAdapter<PoiDto> __updateAdapterOfPoiDto;

  // Shared statements are compiled once and reused, so every acquire must be paired with a
  // release, as updateById does.
  private final SharedSQLiteStatement __preparedStmtOfMarkAsSent;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByLocalId;

  public IPoiDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPoiDto = new EntityInsertionAdapter<PoiDto>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a bound id of 0 into SQL NULL, so a PoiDto with id 0 is never stored
        // with 0 as its id. Any other id is written as given, and with OR ABORT an id that already
        // exists makes the insert fail.
        return "INSERT OR ABORT INTO `poi_points` (`id`,`secId`,`groupLocalId`,`name`,`description`,`latitude`,`longitude`,`radius`,`updatedAt`,`updatedBy`,`isSent`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final PoiDto entity) {
        bindPoi(statement, entity);
      }
    };
    this.__insertionAdapterOfPoiDto_1 = new EntityInsertionAdapter<PoiDto>(__db) {
      @Override
      public String createQuery() {
        // The columns and bindPoi are the same as in the ABORT insert, including the nullif on id.
        return "INSERT OR REPLACE INTO `poi_points` (`id`,`secId`,`groupLocalId`,`name`,`description`,`latitude`,`longitude`,`radius`,`updatedAt`,`updatedBy`,`isSent`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final PoiDto entity) {
        bindPoi(statement, entity);
      }
    };
    this.__updateAdapterOfPoiDto = new EntityDeletionOrUpdateAdapter<PoiDto>(__db) {
      @Override
      public String createQuery() {
        // id is both SET and used in WHERE. It gets the same value in both places, so an update
        // rewrites the other ten columns of that row without moving it.
        return "UPDATE OR ABORT `poi_points` SET `id` = ?,`secId` = ?,`groupLocalId` = ?,`name` = ?,`description` = ?,`latitude` = ?,`longitude` = ?,`radius` = ?,`updatedAt` = ?,`updatedBy` = ?,`isSent` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final PoiDto entity) {
        bindPoi(statement, entity);
        // Without this bind, parameter 12 would be NULL, id = NULL is never true, and the update
        // would change no row.
        statement.bindLong(12, entity.getId());
      }
    };
    this.__preparedStmtOfMarkAsSent = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Stores 1, the same value bindPoi writes for true, and any nonzero value reads back as
        // true in query.
        return "UPDATE poi_points SET isSent = 1 WHERE id = ?";
      }
    };
    this.__preparedStmtOfDeleteByLocalId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // deleteByLocalId returns the count of rows this statement removes, which is 0 when no row
        // has the id.
        return "DELETE FROM poi_points WHERE id = ?";
      }
    };
  }

  /** Binds the eleven columns 1 to 11 in the order of the column lists above. */
  private static void bindPoi(final SupportSQLiteStatement statement, final PoiDto entity) {
    statement.bindLong(1, entity.getId());
    statement.bindString(2, entity.getSecId());
    statement.bindLong(3, entity.getGroupLocalId());
    statement.bindString(4, entity.getName());
    statement.bindString(5, entity.getDescription());
    statement.bindDouble(6, entity.getLatitude());
    statement.bindDouble(7, entity.getLongitude());
    // radius is bound as a long here, while query reads it back with getInt.
    statement.bindLong(8, entity.getRadius());
    statement.bindLong(9, entity.getUpdatedAt());
    statement.bindString(10, entity.getUpdatedBy());
    // Booleans are stored as 1 or 0, and reads map any nonzero value back to true.
    statement.bindLong(11, entity.isSent() ? 1 : 0);
  }

  @Override
  public Object insert(final PoiDto poi, final Continuation<? super Long> $completion) {
    // insertAndReturnId yields the row id SQLite reports for the inserted row.
    return insertWith(__insertionAdapterOfPoiDto, poi, $completion);
  }

  @Override
  public Object insertOrReplace(final PoiDto poi, final Continuation<? super Long> $completion) {
    // With REPLACE the returned id belongs to the newly inserted row, because the old conflicting
    // row was deleted first.
    return insertWith(__insertionAdapterOfPoiDto_1, poi, $completion);
  }

  private Object insertWith(final EntityInsertionAdapter<PoiDto> adapter, final PoiDto poi,
      final Continuation<? super Long> $completion) {
    // The true flag marks the Callable as a write for Room. setTransactionSuccessful is only
    // reached if insertAndReturnId returns, so a failed insert is rolled back by endTransaction in
    // the finally block.
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          final Long _result = adapter.insertAndReturnId(poi);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object update(final PoiDto poi, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handle returns the number of rows updated, and that number is discarded here. Updating
          // a POI whose id has no row therefore does nothing and raises no error.
          __updateAdapterOfPoiDto.handle(poi);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object markAsSent(final long localId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The row count is dropped, so marking an unknown id as sent is a silent no-op.
        updateById(__preparedStmtOfMarkAsSent, localId);
        return Unit.INSTANCE;
      }
    }, $completion);
  }

  @Override
  public Object deleteByLocalId(final long localId, final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        // Passes the affected-row count through: 1 for a stored POI with this id, 0 for an unknown
        // id.
        return updateById(__preparedStmtOfDeleteByLocalId, localId);
      }
    }, $completion);
  }

  private int updateById(final SharedSQLiteStatement shared, final long id) {
    // The statement is acquired and bound before the try. The outer finally releases it only after
    // endTransaction, so it is returned whether the delete or update succeeds or throws.
    final SupportSQLiteStatement _stmt = shared.acquire();
    _stmt.bindLong(1, id);
    try {
      __db.beginTransaction();
      try {
        // executeUpdateDelete returns the number of rows the UPDATE or DELETE changed.
        final int _result = _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        __db.endTransaction();
      }
    } finally {
      shared.release(_stmt);
    }
  }

  @Override
  public Object getAll(final Continuation<? super List<PoiDto>> $completion) {
    return query(RoomSQLiteQuery.acquire("SELECT * FROM poi_points ORDER BY name ASC", 0), false, $completion);
  }

  @Override
  public Object getByGroupLocalId(final long groupLocalId, final Continuation<? super List<PoiDto>> $completion) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM poi_points WHERE groupLocalId = ? ORDER BY name ASC", 1);
    _statement.bindLong(1, groupLocalId);
    return query(_statement, false, $completion);
  }

  @Override
  public Object getUnsent(final Continuation<? super List<PoiDto>> $completion) {
    // There is no ORDER BY, so unsent rows come back in whatever order SQLite yields.
    return query(RoomSQLiteQuery.acquire("SELECT * FROM poi_points WHERE isSent = 0", 0), false, $completion);
  }

  @Override
  public Object getByLocalId(final long localId, final Continuation<? super PoiDto> $completion) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM poi_points WHERE id = ?", 1);
    _statement.bindLong(1, localId);
    // single is true here, so the result is one PoiDto or null, not a list.
    return query(_statement, true, $completion);
  }

  /** Maps every row into a PoiDto; with single, the first row or null. */
  private Object query(final RoomSQLiteQuery _statement, final boolean single, final Continuation $completion) {
    // Passing the signal lets cancelling the calling coroutine cancel the running query.
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Object>() {
      @Override
      public Object call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column indexes are resolved once by name before the loop. getColumnIndexOrThrow throws
          // if the result lacks a column.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfSecId = CursorUtil.getColumnIndexOrThrow(_cursor, "secId");
          final int _cursorIndexOfGroupLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupLocalId");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
          final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
          final int _cursorIndexOfRadius = CursorUtil.getColumnIndexOrThrow(_cursor, "radius");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          final int _cursorIndexOfUpdatedBy = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedBy");
          final int _cursorIndexOfIsSent = CursorUtil.getColumnIndexOrThrow(_cursor, "isSent");
          // The list is presized to the cursor's row count, and an empty result gives an empty
          // list.
          final List<PoiDto> _result = new ArrayList<PoiDto>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            _result.add(new PoiDto(_cursor.getLong(_cursorIndexOfId), _cursor.getString(_cursorIndexOfSecId),
                _cursor.getLong(_cursorIndexOfGroupLocalId), _cursor.getString(_cursorIndexOfName),
                _cursor.getString(_cursorIndexOfDescription), _cursor.getDouble(_cursorIndexOfLatitude),
                _cursor.getDouble(_cursorIndexOfLongitude), _cursor.getInt(_cursorIndexOfRadius),
                _cursor.getLong(_cursorIndexOfUpdatedAt), _cursor.getString(_cursorIndexOfUpdatedBy),
                _cursor.getInt(_cursorIndexOfIsSent) != 0));
          }
          if (single) {
            // For example, getByLocalId for an id with no row yields null, and for a matching id
            // it yields that row's PoiDto.
            return _result.isEmpty() ? null : _result.get(0);
          }
          return _result;
        } finally {
          _cursor.close();
          // Releasing returns the query to Room's pool, and this runs even if mapping a row
          // throws.
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object existsInGroup(final long groupLocalId, final String secId, final Continuation<? super Boolean> $completion) {
    // EXISTS always yields one row holding 1 or 0. A secId stored only under a different
    // groupLocalId gives 0, so the result is false.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT EXISTS(SELECT 1 FROM poi_points WHERE groupLocalId = ? AND secId = ?)", 2);
    _statement.bindLong(1, groupLocalId);
    _statement.bindString(2, secId);
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Boolean>() {
      @Override
      public Boolean call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // The moveToFirst guard makes the result false rather than throwing if the cursor has no
          // row.
          return _cursor.moveToFirst() && _cursor.getInt(0) != 0;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // None of the mapped columns needs a type converter.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
