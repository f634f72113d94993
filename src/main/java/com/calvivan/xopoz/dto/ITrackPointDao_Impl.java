/*
 * Implements the track point DAO on a Room database for the track_points table. insertAll writes a
 * whole list through one insertion adapter inside a single transaction, and deleteByTrack removes
 * every point of a track through a shared statement. getByTrackOrdered reads one track's points
 * sorted by seq. It keeps NULL altitude and gpxTime columns as Kotlin nulls on the way in and out.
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
 * DAO implementation for track_points; points are read back in seq order through the
 * (trackId, seq) index. altitude and gpxTime may be null.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ITrackPointDao_Impl implements ITrackPointDao {
  private final RoomDatabase __db;

  // With OR ABORT, a point that breaks a table constraint makes the insert throw.
  private final EntityInsertionAdapter<TrackPointDto> __insertionAdapterOfTrackPointDto;

  // Compiled once. deleteByTrack acquires and releases it around each call.
  private final SharedSQLiteStatement __preparedStmtOfDeleteByTrack;

  public ITrackPointDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTrackPointDto = new EntityInsertionAdapter<TrackPointDto>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) sends an id of 0 as NULL, so points built with id 0 are never stored with 0
        // as their id.
        return "INSERT OR ABORT INTO `track_points` (`id`,`trackId`,`lat`,`lon`,`altitude`,`gpxTime`,`seq`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final TrackPointDto entity) {
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getTrackId());
        statement.bindDouble(3, entity.getLat());
        statement.bindDouble(4, entity.getLon());
        // A null altitude is bound as SQL NULL rather than a number, so the read side can tell a
        // missing altitude apart from 0.0.
        if (entity.getAltitude() == null) {
          statement.bindNull(5);
        } else {
          statement.bindDouble(5, entity.getAltitude());
        }
        // gpxTime follows the same rule: null stays NULL in the column.
        if (entity.getGpxTime() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getGpxTime());
        }
        statement.bindLong(7, entity.getSeq());
      }
    };
    this.__preparedStmtOfDeleteByTrack = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM track_points WHERE trackId = ?";
      }
    };
  }

  @Override
  public Object insertAll(final List<TrackPointDto> list, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Every point in the list is inserted in this one transaction. If any point fails,
          // setTransactionSuccessful is skipped and none of the list is kept. An empty list
          // commits with no rows written.
          __insertionAdapterOfTrackPointDto.insert(list);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteByTrack(final int trackId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByTrack.acquire();
        // Every point with this trackId matches, so the whole track is cleared in one statement.
        _stmt.bindLong(1, trackId);
        try {
          __db.beginTransaction();
          try {
            // The deleted-row count is discarded. A track with no points, or an unknown trackId,
            // changes nothing.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          // Runs after endTransaction and also on failure, so the shared statement is always
          // returned.
          __preparedStmtOfDeleteByTrack.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object getByTrackOrdered(final int trackId, final Continuation<? super List<TrackPointDto>> $completion) {
    // Sorting by seq ascending returns points stored with seq 2, 0 and 1 as 0, 1 and 2, whatever
    // order they were inserted in.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM track_points WHERE trackId = ? ORDER BY seq ASC", 1);
    _statement.bindLong(1, trackId);
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    // false reads without a transaction. The signal lets cancelling the coroutine stop the query.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<TrackPointDto>>() {
      @Override
      public List<TrackPointDto> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Indexes are resolved by name once per query. A missing column throws before any row is
          // read.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTrackId = CursorUtil.getColumnIndexOrThrow(_cursor, "trackId");
          final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
          final int _cursorIndexOfLon = CursorUtil.getColumnIndexOrThrow(_cursor, "lon");
          final int _cursorIndexOfAltitude = CursorUtil.getColumnIndexOrThrow(_cursor, "altitude");
          final int _cursorIndexOfGpxTime = CursorUtil.getColumnIndexOrThrow(_cursor, "gpxTime");
          final int _cursorIndexOfSeq = CursorUtil.getColumnIndexOrThrow(_cursor, "seq");
          final List<TrackPointDto> _result = new ArrayList<TrackPointDto>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            // The isNull checks keep NULL columns as null. Without them, a NULL altitude would not
            // come back as null.
            final Double _tmpAltitude = _cursor.isNull(_cursorIndexOfAltitude) ? null : _cursor.getDouble(_cursorIndexOfAltitude);
            final String _tmpGpxTime = _cursor.isNull(_cursorIndexOfGpxTime) ? null : _cursor.getString(_cursorIndexOfGpxTime);
            _result.add(new TrackPointDto(_cursor.getInt(_cursorIndexOfId), _cursor.getInt(_cursorIndexOfTrackId),
                _cursor.getDouble(_cursorIndexOfLat), _cursor.getDouble(_cursorIndexOfLon), _tmpAltitude, _tmpGpxTime,
                _cursor.getInt(_cursorIndexOfSeq)));
          }
          // A track with no points gives an empty list, not null.
          return _result;
        } finally {
          _cursor.close();
          // Returns the pooled query to Room even when mapping a row throws.
          _statement.release();
        }
      }
    }, $completion);
  }

  // Nullable Double and String columns map directly, so no type converters are needed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
