/*
 * Implements the track group DAO on a Room database against the track_groups table. Writes run
 * inside an explicit transaction. insert uses an insertion adapter, while updateName and delete
 * use shared statements that are acquired, bound, executed and then released. getAll and getById
 * both go through one query helper that maps each row into a TrackGroupDto by column name and
 * returns either the list or its first element.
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
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * DAO implementation for track_groups. Deleting a group cascades to its tracks and their points
 * (foreign keys are on).
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ITrackGroupDao_Impl implements ITrackGroupDao {
  // Each write opens and closes its own transaction on this database.
  private final RoomDatabase __db;

  // With OR ABORT, a group that breaks a table constraint makes insert throw.
  private final EntityInsertionAdapter<TrackGroupDto> __insertionAdapterOfTrackGroupDto;

  // Compiled once and reused. updateName pairs each acquire with a release.
  private final SharedSQLiteStatement __preparedStmtOfUpdateName;

  private final SharedSQLiteStatement __preparedStmtOfDelete;

  public ITrackGroupDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTrackGroupDto = new EntityInsertionAdapter<TrackGroupDto>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) sends an id of 0 as NULL, so a TrackGroupDto with id 0 is never stored with
        // 0 as its id.
        return "INSERT OR ABORT INTO `track_groups` (`id`,`name`,`createdAt`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final TrackGroupDto entity) {
        statement.bindLong(1, entity.getId());
        statement.bindString(2, entity.getName());
        statement.bindString(3, entity.getCreatedAt());
      }
    };
    this.__preparedStmtOfUpdateName = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "UPDATE track_groups SET name = ? WHERE id = ?";
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM track_groups WHERE id = ?";
      }
    };
  }

  @Override
  public Object insert(final TrackGroupDto group, final Continuation<? super Long> $completion) {
    // The true flag marks this as a write for Room. If insertAndReturnId throws,
    // setTransactionSuccessful is skipped and endTransaction rolls the insert back.
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          // This is the row id SQLite reports for the inserted group, returned as a Long.
          final Long _result = __insertionAdapterOfTrackGroupDto.insertAndReturnId(group);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object updateName(final int id, final String name, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateName.acquire();
        // Parameter 1 is the new name and parameter 2 is the id, following the order of the
        // placeholders in the SQL.
        _stmt.bindString(1, name);
        _stmt.bindLong(2, id);
        try {
          __db.beginTransaction();
          try {
            // The changed-row count is discarded, so renaming an id with no row does nothing and
            // raises no error.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          // The release runs after endTransaction and also when the update throws, so the shared
          // statement is returned either way.
          __preparedStmtOfUpdateName.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object delete(final int id, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
        _stmt.bindLong(1, id);
        try {
          __db.beginTransaction();
          try {
            // The number of deleted rows is dropped, so deleting an unknown id is a silent no-op.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDelete.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object getAll(final Continuation<? super List<TrackGroupDto>> $completion) {
    // Groups come back sorted by name ascending, and an empty table gives an empty list.
    return query(RoomSQLiteQuery.acquire("SELECT * FROM track_groups ORDER BY name ASC", 0), false, $completion);
  }

  @Override
  public Object getById(final int id, final Continuation<? super TrackGroupDto> $completion) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM track_groups WHERE id = ?", 1);
    _statement.bindLong(1, id);
    // single is true, so getById yields the first matching group or null.
    return query(_statement, true, $completion);
  }

  /** Maps every row into a TrackGroupDto; with single, the first row or null. */
  private Object query(final RoomSQLiteQuery _statement, final boolean single, final Continuation $completion) {
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    // false runs the read without a transaction. The signal lets coroutine cancellation stop the
    // query.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Object>() {
      @Override
      public Object call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column indexes are looked up by name once per query. A missing column throws before
          // any row is read.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          // The list is presized to the cursor's row count.
          final List<TrackGroupDto> _result = new ArrayList<TrackGroupDto>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            _result.add(new TrackGroupDto(_cursor.getInt(_cursorIndexOfId), _cursor.getString(_cursorIndexOfName),
                _cursor.getString(_cursorIndexOfCreatedAt)));
          }
          if (single) {
            // With single set, no rows give null and otherwise the first row is returned, so
            // getById for an unknown id returns null.
            return _result.isEmpty() ? null : _result.get(0);
          }
          return _result;
        } finally {
          _cursor.close();
          // Returns the pooled query to Room, even when mapping throws.
          _statement.release();
        }
      }
    }, $completion);
  }

  public static List<Class<?>> getRequiredConverters() {
    // id, name and createdAt all map directly, so no type converters are needed.
    return Collections.emptyList();
  }
}
