/*
 * Room-backed data access for the tracks table. Each write method binds a statement and runs it
 * inside a transaction, and each read method maps cursor rows into TrackDto objects. All of them
 * go through CoroutinesRoom.execute, so callers use them as Kotlin suspend calls that resume
 * through the given Continuation. The constructor builds one insert adapter, one update adapter
 * and four reusable SQL statements, all tied to the single RoomDatabase for the life of this
 * object. Column order in the insert and update SQL must match the bind indexes in both bind
 * methods, and every read maps the same sixteen columns by name.
 */
package com.calvivan.xopoz.dto;

import kotlin.Unit;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import kotlin.coroutines.Continuation;

import androidx.room.util.CursorUtil;

import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import androidx.room.CoroutinesRoom;

/**
 * Implements ITrackDao over one RoomDatabase. Methods return Object because a suspend-style call
 * hands back either the value or a suspension marker, which CoroutinesRoom and the Continuation
 * resolve.
 */
public final class ITrackDao_Impl implements ITrackDao {
   /**
    * Database that every adapter and statement below is bound to; the write methods also use it to
    * begin, mark and end their transactions.
    */
   private final RoomDatabase __db;
   /**
    * Binds a full TrackDto into the INSERT OR REPLACE statement; insert uses it to get back the
    * row id.
    */
   private final EntityInsertionAdapter __insertionAdapterOfTrackDto;
   /**
    * Binds a full TrackDto into an UPDATE keyed on its id; used only by update.
    */
   private final EntityDeletionOrUpdateAdapter __updateAdapterOfTrackDto;
   /**
    * Reusable compiled statement; each use pairs acquire() with release(), and values are bound
    * fresh on every call.
    */
   private final SharedSQLiteStatement __preparedStmtOfUpdateVisible;
   /**
    * Reusable statement for updateDisplaySettings, paired acquire and release like the others.
    */
   private final SharedSQLiteStatement __preparedStmtOfUpdateDisplaySettings;
   /**
    * Reusable statement for delete by id.
    */
   private final SharedSQLiteStatement __preparedStmtOfDelete;
   /**
    * Reusable statement for deleteByGroup.
    */
   private final SharedSQLiteStatement __preparedStmtOfDeleteByGroup;

   /**
    * No SQL runs in the constructor; each anonymous class only supplies its query text and, for
    * the adapters, its binding logic.
    */
   public ITrackDao_Impl(final RoomDatabase __db) {
      this.__db = __db;
      this.__insertionAdapterOfTrackDto = new EntityInsertionAdapter(__db) {
         // INSERT OR REPLACE means a TrackDto whose id matches an existing row replaces that row
         // instead of failing on the conflict.
         public String createQuery() {
            // an id of 0 is stored as NULL so that SQLite assigns a new row id
            return "INSERT OR REPLACE INTO `tracks` (`id`,`groupId`,`name`,`color`,`opacity`,`thickness`,`lineStyle`,`isVisible`,`pointCount`,`distance`,`bboxMinLat`,`bboxMaxLat`,`bboxMinLon`,`bboxMaxLon`,`importedAt`,`durationSec`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
         }

         // Untyped bridge required by the adapter base class; an entity that is not a TrackDto
         // fails with ClassCastException.
         public void bind(SupportSQLiteStatement statement, Object entity) {
            bind(statement, (TrackDto) entity);
         }

         // Parameter indexes 1 to 16 follow the column list in createQuery; changing one without
         // the other writes values into the wrong columns.
         public void bind(SupportSQLiteStatement statement, TrackDto entity) {
            // Index 1 feeds nullif(?, 0): for example id 7 is stored as 7, while id 0 becomes NULL
            // and SQLite assigns the id.
            statement.bindLong(1, entity.getId());
            statement.bindLong(2, entity.getGroupId());
            // A null name is written as SQL NULL rather than as text.
            if (entity.getName() == null) {
               statement.bindNull(3);
            } else {
               statement.bindString(3, entity.getName());
            }

            statement.bindLong(4, entity.getColor());
            statement.bindLong(5, entity.getOpacity());
            statement.bindDouble(6, entity.getThickness());
            if (entity.getLineStyle() == null) {
               statement.bindNull(7);
            } else {
               statement.bindString(7, entity.getLineStyle());
            }

            // Booleans are stored as 1 or 0; the readers below treat any nonzero value as true.
            statement.bindLong(8, (long)(entity.isVisible() ? 1 : 0));
            statement.bindLong(9, entity.getPointCount());
            statement.bindDouble(10, entity.getDistance());
            statement.bindDouble(11, entity.getBboxMinLat());
            statement.bindDouble(12, entity.getBboxMaxLat());
            statement.bindDouble(13, entity.getBboxMinLon());
            statement.bindDouble(14, entity.getBboxMaxLon());
            // importedAt is kept as text; this class neither parses nor checks its format.
            if (entity.getImportedAt() == null) {
               statement.bindNull(15);
            } else {
               statement.bindString(15, entity.getImportedAt());
            }

            // A null durationSec is stored as SQL NULL; otherwise the Long is unboxed into a
            // 64-bit bind.
            if (entity.getDurationSec() == null) {
               statement.bindNull(16);
            } else {
               statement.bindLong(16, entity.getDurationSec());
            }
         }
      };
      // UPDATE OR ABORT: a constraint violation fails this statement and undoes its changes. A
      // TrackDto whose id matches no row changes nothing and raises no error.
      this.__updateAdapterOfTrackDto = new EntityDeletionOrUpdateAdapter(__db) {
         public String createQuery() {
            return "UPDATE OR ABORT `tracks` SET `id` = ?,`groupId` = ?,`name` = ?,`color` = ?,`opacity` = ?,`thickness` = ?,`lineStyle` = ?,`isVisible` = ?,`pointCount` = ?,`distance` = ?,`bboxMinLat` = ?,`bboxMaxLat` = ?,`bboxMinLon` = ?,`bboxMaxLon` = ?,`importedAt` = ?,`durationSec` = ? WHERE `id` = ?";
         }

         public void bind(SupportSQLiteStatement statement, Object entity) {
            bind(statement, (TrackDto) entity);
         }

         // Same sixteen bindings as the insert adapter, but id is bound directly with no nullif,
         // so an id of 0 only matches a row whose id is 0.
         public void bind(SupportSQLiteStatement statement, TrackDto entity) {
            statement.bindLong(1, entity.getId());
            statement.bindLong(2, entity.getGroupId());
            if (entity.getName() == null) {
               statement.bindNull(3);
            } else {
               statement.bindString(3, entity.getName());
            }

            statement.bindLong(4, entity.getColor());
            statement.bindLong(5, entity.getOpacity());
            statement.bindDouble(6, entity.getThickness());
            if (entity.getLineStyle() == null) {
               statement.bindNull(7);
            } else {
               statement.bindString(7, entity.getLineStyle());
            }

            statement.bindLong(8, (long)(entity.isVisible() ? 1 : 0));
            statement.bindLong(9, entity.getPointCount());
            statement.bindDouble(10, entity.getDistance());
            statement.bindDouble(11, entity.getBboxMinLat());
            statement.bindDouble(12, entity.getBboxMaxLat());
            statement.bindDouble(13, entity.getBboxMinLon());
            statement.bindDouble(14, entity.getBboxMaxLon());
            if (entity.getImportedAt() == null) {
               statement.bindNull(15);
            } else {
               statement.bindString(15, entity.getImportedAt());
            }

            if (entity.getDurationSec() == null) {
               statement.bindNull(16);
            } else {
               statement.bindLong(16, entity.getDurationSec());
            }

            // the WHERE clause matches on the current id
            statement.bindLong(17, entity.getId());
         }
      };
      // Changes only the visibility flag of one track: parameter 1 is the 0/1 flag and parameter 2
      // the id.
      this.__preparedStmtOfUpdateVisible = new SharedSQLiteStatement(__db) {
         public String createQuery() {
            return "UPDATE tracks SET isVisible = ? WHERE id = ?";
         }
      };
      // Changes only the five display columns; groupId, point count, distance, bounding box,
      // import time and duration keep their stored values.
      this.__preparedStmtOfUpdateDisplaySettings = new SharedSQLiteStatement(__db) {
         public String createQuery() {
            return "UPDATE tracks SET name = ?, color = ?, opacity = ?, thickness = ?, lineStyle = ? WHERE id = ?";
         }
      };
      // Removes the row with the given id.
      this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
         public String createQuery() {
            return "DELETE FROM tracks WHERE id = ?";
         }
      };
      // Removes every track in a group in one statement; a group with no tracks changes no rows.
      this.__preparedStmtOfDeleteByGroup = new SharedSQLiteStatement(__db) {
         public String createQuery() {
            return "DELETE FROM tracks WHERE groupId = ?";
         }
      };
   }

   /**
    * Returns an empty list because every column maps to a primitive, String or Long that is bound
    * and read directly, so no type converters are needed.
    */
   public static List<Class<?>> getRequiredConverters() {
      return Collections.emptyList();
   }

   /**
    * Runs on the write path (inTransaction true) and resumes the caller with the row id from
    * insertAndReturnId. For an id of 0 this is the id SQLite just assigned.
    */
   public Object insert(final TrackDto track, final Continuation completion) {
      return CoroutinesRoom.execute(this.__db, true, (Callable)(new Callable() {
         public Long call() throws Exception {
            // The explicit transaction makes the insert commit or roll back as a unit; if
            // setTransactionSuccessful is not reached, endTransaction rolls back.
            ITrackDao_Impl.this.__db.beginTransaction();

            long rowId;
            try {
               // Returns the SQLite row id of the row just written; under OR REPLACE that is the
               // id of the replacing row.
               rowId = ITrackDao_Impl.this.__insertionAdapterOfTrackDto.insertAndReturnId(track);
               ITrackDao_Impl.this.__db.setTransactionSuccessful();
            } finally {
               // endTransaction runs even if the insert throws, so the transaction is not left
               // open, and the exception then reaches the caller's coroutine.
               ITrackDao_Impl.this.__db.endTransaction();
            }

            return rowId;
         }
      }), completion);
   }

   /**
    * Writes every column of track over the row with the same id. The affected-row count from
    * handle is discarded, so callers cannot tell whether a row matched.
    */
   public Object update(final TrackDto track, final Continuation completion) {
      return CoroutinesRoom.execute(this.__db, true, (Callable)(new Callable() {
         public Unit call() throws Exception {
            ITrackDao_Impl.this.__db.beginTransaction();

            try {
               ITrackDao_Impl.this.__updateAdapterOfTrackDto.handle(track);
               ITrackDao_Impl.this.__db.setTransactionSuccessful();
               // Returning inside try still runs the finally block, so endTransaction commits
               // after the success mark.
               return Unit.INSTANCE;
            } finally {
               ITrackDao_Impl.this.__db.endTransaction();
            }
         }
      }), completion);
   }

   /**
    * Deletes by id through the shared delete statement; deleting an id that does not exist
    * completes normally.
    */
   public Object delete(final int id, final Continuation completion) {
      return CoroutinesRoom.execute(this.__db, true, (Callable)(new Callable() {
         public Unit call() throws Exception {
            // acquire hands out the shared statement; its only parameter is bound to the id before
            // the transaction opens.
            SupportSQLiteStatement _stmt = ITrackDao_Impl.this.__preparedStmtOfDelete.acquire();
            _stmt.bindLong(1, (long)id);

            Unit result;
            try {
               // The transaction begins inside the outer try, so the release below runs whether
               // the delete succeeds, fails or the transaction fails to start.
               ITrackDao_Impl.this.__db.beginTransaction();

               try {
                  // The number of rows removed is returned by executeUpdateDelete but ignored.
                  _stmt.executeUpdateDelete();
                  ITrackDao_Impl.this.__db.setTransactionSuccessful();
                  result = Unit.INSTANCE;
               } finally {
                  ITrackDao_Impl.this.__db.endTransaction();
               }
            } finally {
               // Releasing in finally returns the statement for reuse even when the delete throws;
               // without it the shared statement stays locked and later calls compile a new one
               // each time.
               ITrackDao_Impl.this.__preparedStmtOfDelete.release(_stmt);
            }

            return result;
         }
      }), completion);
   }

   /**
    * Same acquire, bind, transaction and release sequence as delete, keyed by groupId instead of
    * id.
    */
   public Object deleteByGroup(final int groupId, final Continuation completion) {
      return CoroutinesRoom.execute(this.__db, true, (Callable)(new Callable() {
         public Unit call() throws Exception {
            SupportSQLiteStatement _stmt = ITrackDao_Impl.this.__preparedStmtOfDeleteByGroup.acquire();
            _stmt.bindLong(1, (long)groupId);

            Unit result;
            try {
               ITrackDao_Impl.this.__db.beginTransaction();

               try {
                  // One statement removes all matching rows, so a group holding 3 tracks loses all
                  // 3 in a single transaction.
                  _stmt.executeUpdateDelete();
                  ITrackDao_Impl.this.__db.setTransactionSuccessful();
                  result = Unit.INSTANCE;
               } finally {
                  ITrackDao_Impl.this.__db.endTransaction();
               }
            } finally {
               ITrackDao_Impl.this.__preparedStmtOfDeleteByGroup.release(_stmt);
            }

            return result;
         }
      }), completion);
   }

   /**
    * Sets one track's visibility. For example visible=true and id=12 bind (1, 12), giving UPDATE
    * tracks SET isVisible = 1 WHERE id = 12.
    */
   public Object updateVisible(final int id, final boolean visible, final Continuation completion) {
      return CoroutinesRoom.execute(this.__db, true, (Callable)(new Callable() {
         public Unit call() throws Exception {
            SupportSQLiteStatement _stmt = ITrackDao_Impl.this.__preparedStmtOfUpdateVisible.acquire();
            // Writing exactly 1 for true keeps such tracks in getAllVisible, which filters on
            // isVisible = 1.
            _stmt.bindLong(1, (long)(visible ? 1 : 0));
            _stmt.bindLong(2, (long)id);

            Unit result;
            try {
               ITrackDao_Impl.this.__db.beginTransaction();

               try {
                  _stmt.executeUpdateDelete();
                  ITrackDao_Impl.this.__db.setTransactionSuccessful();
                  result = Unit.INSTANCE;
               } finally {
                  ITrackDao_Impl.this.__db.endTransaction();
               }
            } finally {
               // Released in finally, as in delete, so the shared statement is returned even when
               // the update throws.
               ITrackDao_Impl.this.__preparedStmtOfUpdateVisible.release(_stmt);
            }

            return result;
         }
      }), completion);
   }

   /**
    * Updates the display fields of one track in place without reading it first; an id with no row
    * changes nothing.
    */
   public Object updateDisplaySettings(final int id, final String name, final int color, final byte opacity, final float thickness, final String lineStyle, final Continuation completion) {
      return CoroutinesRoom.execute(this.__db, true, (Callable)(new Callable() {
         public Unit call() throws Exception {
            SupportSQLiteStatement _stmt = ITrackDao_Impl.this.__preparedStmtOfUpdateDisplaySettings.acquire();
            // A null name or lineStyle is written as SQL NULL, clearing the stored value.
            if (name == null) {
               _stmt.bindNull(1);
            } else {
               _stmt.bindString(1, name);
            }

            _stmt.bindLong(2, (long)color);
            // Widening keeps the byte's sign: opacity (byte) -56 is stored as -56 and read back by
            // the getters as -56.
            _stmt.bindLong(3, (long)opacity);
            // Widening a float to double is exact, so getFloat on read returns the same thickness.
            _stmt.bindDouble(4, (double)thickness);
            if (lineStyle == null) {
               _stmt.bindNull(5);
            } else {
               _stmt.bindString(5, lineStyle);
            }

            // id is the last parameter because it sits in the WHERE clause after the five SET
            // values.
            _stmt.bindLong(6, (long)id);

            Unit result;
            try {
               ITrackDao_Impl.this.__db.beginTransaction();

               try {
                  _stmt.executeUpdateDelete();
                  ITrackDao_Impl.this.__db.setTransactionSuccessful();
                  result = Unit.INSTANCE;
               } finally {
                  ITrackDao_Impl.this.__db.endTransaction();
               }
            } finally {
               ITrackDao_Impl.this.__preparedStmtOfUpdateDisplaySettings.release(_stmt);
            }

            return result;
         }
      }), completion);
   }

   /**
    * Reads one track on the read path (inTransaction false). The caller resumes with a TrackDto,
    * or with null when no row has that id.
    */
   public Object getById(final int id, final Continuation completion) {
      // acquire takes a pooled query sized for one argument; it is bound here, before the query
      // runs, and released in the finally block below.
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM tracks WHERE id = ?", 1);
      _statement.bindLong(1, (long)id);
      // The signal lets Room cancel the query when the caller's coroutine is cancelled.
      CancellationSignal signal = new CancellationSignal();
      return CoroutinesRoom.execute(this.__db, false, signal, (Callable)(new Callable() {
         public TrackDto call() throws Exception {
            // The false argument means the cursor is not copied into memory before mapping.
            Cursor _cursor = DBUtil.query(ITrackDao_Impl.this.__db, _statement, false, null);

            TrackDto result;
            try {
               // Column positions are looked up by name, so SELECT * works regardless of column
               // order; a missing column throws before any row is read.
               int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
               int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
               int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
               int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
               int _cursorIndexOfOpacity = CursorUtil.getColumnIndexOrThrow(_cursor, "opacity");
               int _cursorIndexOfThickness = CursorUtil.getColumnIndexOrThrow(_cursor, "thickness");
               int _cursorIndexOfLineStyle = CursorUtil.getColumnIndexOrThrow(_cursor, "lineStyle");
               int _cursorIndexOfIsVisible = CursorUtil.getColumnIndexOrThrow(_cursor, "isVisible");
               int _cursorIndexOfPointCount = CursorUtil.getColumnIndexOrThrow(_cursor, "pointCount");
               int _cursorIndexOfDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "distance");
               int _cursorIndexOfBboxMinLat = CursorUtil.getColumnIndexOrThrow(_cursor, "bboxMinLat");
               int _cursorIndexOfBboxMaxLat = CursorUtil.getColumnIndexOrThrow(_cursor, "bboxMaxLat");
               int _cursorIndexOfBboxMinLon = CursorUtil.getColumnIndexOrThrow(_cursor, "bboxMinLon");
               int _cursorIndexOfBboxMaxLon = CursorUtil.getColumnIndexOrThrow(_cursor, "bboxMaxLon");
               int _cursorIndexOfImportedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "importedAt");
               int _cursorIndexOfDurationSec = CursorUtil.getColumnIndexOrThrow(_cursor, "durationSec");
               // Stays null when the cursor has no rows.
               result = null;
               // Only the first row is read; any further rows are ignored.
               if (_cursor.moveToFirst()) {
                  int _tmpId = _cursor.getInt(_cursorIndexOfId);
                  int _tmpGroupId = _cursor.getInt(_cursorIndexOfGroupId);
                  String _tmpName;
                  if (_cursor.isNull(_cursorIndexOfName)) {
                     _tmpName = null;
                  } else {
                     _tmpName = _cursor.getString(_cursorIndexOfName);
                  }

                  int _tmpColor = _cursor.getInt(_cursorIndexOfColor);
                  // Opacity is read as a short and narrowed to byte: a stored -56 returns -56,
                  // while a stored 200 would wrap to -56.
                  byte _tmpOpacity = (byte)_cursor.getShort(_cursorIndexOfOpacity);
                  float _tmpThickness = _cursor.getFloat(_cursorIndexOfThickness);
                  String _tmpLineStyle;
                  if (_cursor.isNull(_cursorIndexOfLineStyle)) {
                     _tmpLineStyle = null;
                  } else {
                     _tmpLineStyle = _cursor.getString(_cursorIndexOfLineStyle);
                  }

                  boolean _tmpIsVisible;
                  // Any nonzero stored value counts as visible, not only 1.
                  if (_cursor.getInt(_cursorIndexOfIsVisible) != 0) {
                     _tmpIsVisible = true;
                  } else {
                     _tmpIsVisible = false;
                  }

                  int _tmpPointCount = _cursor.getInt(_cursorIndexOfPointCount);
                  double _tmpDistance = _cursor.getDouble(_cursorIndexOfDistance);
                  double _tmpBboxMinLat = _cursor.getDouble(_cursorIndexOfBboxMinLat);
                  double _tmpBboxMaxLat = _cursor.getDouble(_cursorIndexOfBboxMaxLat);
                  double _tmpBboxMinLon = _cursor.getDouble(_cursorIndexOfBboxMinLon);
                  double _tmpBboxMaxLon = _cursor.getDouble(_cursorIndexOfBboxMaxLon);
                  String _tmpImportedAt;
                  if (_cursor.isNull(_cursorIndexOfImportedAt)) {
                     _tmpImportedAt = null;
                  } else {
                     _tmpImportedAt = _cursor.getString(_cursorIndexOfImportedAt);
                  }

                  Long _tmpDurationSec;
                  // The NULL check comes first so a missing duration stays null instead of being
                  // read as a number.
                  if (_cursor.isNull(_cursorIndexOfDurationSec)) {
                     _tmpDurationSec = null;
                  } else {
                     _tmpDurationSec = _cursor.getLong(_cursorIndexOfDurationSec);
                  }

                  // Constructor arguments follow the same column order as the insert SQL.
                  TrackDto track = new TrackDto(_tmpId, _tmpGroupId, _tmpName, _tmpColor, _tmpOpacity, _tmpThickness, _tmpLineStyle, _tmpIsVisible, _tmpPointCount, _tmpDistance, _tmpBboxMinLat, _tmpBboxMaxLat, _tmpBboxMinLon, _tmpBboxMaxLon, _tmpImportedAt, _tmpDurationSec);
                  result = track;
               }

               // Returning inside try still runs finally, so the cursor is closed and the query
               // released before the caller resumes.
               return result;
            } finally {
               // The cursor is closed before the query goes back to the pool, in every case
               // including a mapping failure.
               _cursor.close();
               _statement.release();
            }
         }
      }), completion);
   }

   /**
    * Loads all tracks sorted by name ascending; SQLite puts rows with a NULL name first. An empty
    * table yields an empty list, never null.
    */
   public Object getAll(final Continuation completion) {
      // This query takes no arguments, so the pooled query is acquired with a count of 0.
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM tracks ORDER BY name ASC", 0);
      CancellationSignal signal = new CancellationSignal();
      return CoroutinesRoom.execute(this.__db, false, signal, (Callable)(new Callable() {
         public List call() throws Exception {
            Cursor _cursor = DBUtil.query(ITrackDao_Impl.this.__db, _statement, false, null);

            List result;
            try {
               int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
               int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
               int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
               int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
               int _cursorIndexOfOpacity = CursorUtil.getColumnIndexOrThrow(_cursor, "opacity");
               int _cursorIndexOfThickness = CursorUtil.getColumnIndexOrThrow(_cursor, "thickness");
               int _cursorIndexOfLineStyle = CursorUtil.getColumnIndexOrThrow(_cursor, "lineStyle");
               int _cursorIndexOfIsVisible = CursorUtil.getColumnIndexOrThrow(_cursor, "isVisible");
               int _cursorIndexOfPointCount = CursorUtil.getColumnIndexOrThrow(_cursor, "pointCount");
               int _cursorIndexOfDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "distance");
               int _cursorIndexOfBboxMinLat = CursorUtil.getColumnIndexOrThrow(_cursor, "bboxMinLat");
               int _cursorIndexOfBboxMaxLat = CursorUtil.getColumnIndexOrThrow(_cursor, "bboxMaxLat");
               int _cursorIndexOfBboxMinLon = CursorUtil.getColumnIndexOrThrow(_cursor, "bboxMinLon");
               int _cursorIndexOfBboxMaxLon = CursorUtil.getColumnIndexOrThrow(_cursor, "bboxMaxLon");
               int _cursorIndexOfImportedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "importedAt");
               int _cursorIndexOfDurationSec = CursorUtil.getColumnIndexOrThrow(_cursor, "durationSec");
               // Presized to the row count so the list does not regrow; with 0 rows it simply
               // stays empty.
               ArrayList tracks = new ArrayList(_cursor.getCount());

               // The cursor starts before the first row, so moveToNext visits every row exactly
               // once.
               while(_cursor.moveToNext()) {
                  int _tmpId = _cursor.getInt(_cursorIndexOfId);
                  int _tmpGroupId = _cursor.getInt(_cursorIndexOfGroupId);
                  String _tmpName;
                  if (_cursor.isNull(_cursorIndexOfName)) {
                     _tmpName = null;
                  } else {
                     _tmpName = _cursor.getString(_cursorIndexOfName);
                  }

                  int _tmpColor = _cursor.getInt(_cursorIndexOfColor);
                  byte _tmpOpacity = (byte)_cursor.getShort(_cursorIndexOfOpacity);
                  float _tmpThickness = _cursor.getFloat(_cursorIndexOfThickness);
                  String _tmpLineStyle;
                  if (_cursor.isNull(_cursorIndexOfLineStyle)) {
                     _tmpLineStyle = null;
                  } else {
                     _tmpLineStyle = _cursor.getString(_cursorIndexOfLineStyle);
                  }

                  boolean _tmpIsVisible;
                  if (_cursor.getInt(_cursorIndexOfIsVisible) != 0) {
                     _tmpIsVisible = true;
                  } else {
                     _tmpIsVisible = false;
                  }

                  int _tmpPointCount = _cursor.getInt(_cursorIndexOfPointCount);
                  double _tmpDistance = _cursor.getDouble(_cursorIndexOfDistance);
                  double _tmpBboxMinLat = _cursor.getDouble(_cursorIndexOfBboxMinLat);
                  double _tmpBboxMaxLat = _cursor.getDouble(_cursorIndexOfBboxMaxLat);
                  double _tmpBboxMinLon = _cursor.getDouble(_cursorIndexOfBboxMinLon);
                  double _tmpBboxMaxLon = _cursor.getDouble(_cursorIndexOfBboxMaxLon);
                  String _tmpImportedAt;
                  if (_cursor.isNull(_cursorIndexOfImportedAt)) {
                     _tmpImportedAt = null;
                  } else {
                     _tmpImportedAt = _cursor.getString(_cursorIndexOfImportedAt);
                  }

                  Long _tmpDurationSec;
                  if (_cursor.isNull(_cursorIndexOfDurationSec)) {
                     _tmpDurationSec = null;
                  } else {
                     _tmpDurationSec = _cursor.getLong(_cursorIndexOfDurationSec);
                  }

                  TrackDto track = new TrackDto(_tmpId, _tmpGroupId, _tmpName, _tmpColor, _tmpOpacity, _tmpThickness, _tmpLineStyle, _tmpIsVisible, _tmpPointCount, _tmpDistance, _tmpBboxMinLat, _tmpBboxMaxLat, _tmpBboxMinLon, _tmpBboxMaxLon, _tmpImportedAt, _tmpDurationSec);
                  // Rows are appended in cursor order, which keeps the name sort.
                  tracks.add(track);
               }

               // The list becomes the result only after every row is mapped; an exception mid-loop
               // discards the partial list.
               result = (List)tracks;
            } finally {
               _cursor.close();
               _statement.release();
            }

            return result;
         }
      }), completion);
   }

   /**
    * Same mapping as getAll, restricted to rows whose isVisible equals exactly 1; this class only
    * ever writes 1 or 0 there.
    */
   public Object getAllVisible(final Continuation completion) {
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM tracks WHERE isVisible = 1 ORDER BY name ASC", 0);
      CancellationSignal signal = new CancellationSignal();
      return CoroutinesRoom.execute(this.__db, false, signal, (Callable)(new Callable() {
         public List call() throws Exception {
            Cursor _cursor = DBUtil.query(ITrackDao_Impl.this.__db, _statement, false, null);

            List result;
            try {
               int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
               int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
               int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
               int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
               int _cursorIndexOfOpacity = CursorUtil.getColumnIndexOrThrow(_cursor, "opacity");
               int _cursorIndexOfThickness = CursorUtil.getColumnIndexOrThrow(_cursor, "thickness");
               int _cursorIndexOfLineStyle = CursorUtil.getColumnIndexOrThrow(_cursor, "lineStyle");
               int _cursorIndexOfIsVisible = CursorUtil.getColumnIndexOrThrow(_cursor, "isVisible");
               int _cursorIndexOfPointCount = CursorUtil.getColumnIndexOrThrow(_cursor, "pointCount");
               int _cursorIndexOfDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "distance");
               int _cursorIndexOfBboxMinLat = CursorUtil.getColumnIndexOrThrow(_cursor, "bboxMinLat");
               int _cursorIndexOfBboxMaxLat = CursorUtil.getColumnIndexOrThrow(_cursor, "bboxMaxLat");
               int _cursorIndexOfBboxMinLon = CursorUtil.getColumnIndexOrThrow(_cursor, "bboxMinLon");
               int _cursorIndexOfBboxMaxLon = CursorUtil.getColumnIndexOrThrow(_cursor, "bboxMaxLon");
               int _cursorIndexOfImportedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "importedAt");
               int _cursorIndexOfDurationSec = CursorUtil.getColumnIndexOrThrow(_cursor, "durationSec");
               ArrayList tracks = new ArrayList(_cursor.getCount());

               while(_cursor.moveToNext()) {
                  int _tmpId = _cursor.getInt(_cursorIndexOfId);
                  int _tmpGroupId = _cursor.getInt(_cursorIndexOfGroupId);
                  String _tmpName;
                  if (_cursor.isNull(_cursorIndexOfName)) {
                     _tmpName = null;
                  } else {
                     _tmpName = _cursor.getString(_cursorIndexOfName);
                  }

                  int _tmpColor = _cursor.getInt(_cursorIndexOfColor);
                  byte _tmpOpacity = (byte)_cursor.getShort(_cursorIndexOfOpacity);
                  float _tmpThickness = _cursor.getFloat(_cursorIndexOfThickness);
                  String _tmpLineStyle;
                  if (_cursor.isNull(_cursorIndexOfLineStyle)) {
                     _tmpLineStyle = null;
                  } else {
                     _tmpLineStyle = _cursor.getString(_cursorIndexOfLineStyle);
                  }

                  boolean _tmpIsVisible;
                  // Read path is unchanged: any nonzero value is true, although the filter only
                  // admits rows storing 1.
                  if (_cursor.getInt(_cursorIndexOfIsVisible) != 0) {
                     _tmpIsVisible = true;
                  } else {
                     _tmpIsVisible = false;
                  }

                  int _tmpPointCount = _cursor.getInt(_cursorIndexOfPointCount);
                  double _tmpDistance = _cursor.getDouble(_cursorIndexOfDistance);
                  double _tmpBboxMinLat = _cursor.getDouble(_cursorIndexOfBboxMinLat);
                  double _tmpBboxMaxLat = _cursor.getDouble(_cursorIndexOfBboxMaxLat);
                  double _tmpBboxMinLon = _cursor.getDouble(_cursorIndexOfBboxMinLon);
                  double _tmpBboxMaxLon = _cursor.getDouble(_cursorIndexOfBboxMaxLon);
                  String _tmpImportedAt;
                  if (_cursor.isNull(_cursorIndexOfImportedAt)) {
                     _tmpImportedAt = null;
                  } else {
                     _tmpImportedAt = _cursor.getString(_cursorIndexOfImportedAt);
                  }

                  Long _tmpDurationSec;
                  if (_cursor.isNull(_cursorIndexOfDurationSec)) {
                     _tmpDurationSec = null;
                  } else {
                     _tmpDurationSec = _cursor.getLong(_cursorIndexOfDurationSec);
                  }

                  TrackDto track = new TrackDto(_tmpId, _tmpGroupId, _tmpName, _tmpColor, _tmpOpacity, _tmpThickness, _tmpLineStyle, _tmpIsVisible, _tmpPointCount, _tmpDistance, _tmpBboxMinLat, _tmpBboxMaxLat, _tmpBboxMinLon, _tmpBboxMaxLon, _tmpImportedAt, _tmpDurationSec);
                  tracks.add(track);
               }

               result = (List)tracks;
            } finally {
               _cursor.close();
               _statement.release();
            }

            return result;
         }
      }), completion);
   }

   /**
    * Lists the tracks of one group sorted by name; an unknown groupId gives an empty list.
    */
   public Object getByGroup(final int groupId, final Continuation completion) {
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM tracks WHERE groupId = ? ORDER BY name ASC", 1);
      // groupId is bound before execution, and the pooled query is released in the finally block
      // after mapping.
      _statement.bindLong(1, (long)groupId);
      CancellationSignal signal = new CancellationSignal();
      return CoroutinesRoom.execute(this.__db, false, signal, (Callable)(new Callable() {
         public List call() throws Exception {
            Cursor _cursor = DBUtil.query(ITrackDao_Impl.this.__db, _statement, false, null);

            List result;
            try {
               int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
               int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
               int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
               int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
               int _cursorIndexOfOpacity = CursorUtil.getColumnIndexOrThrow(_cursor, "opacity");
               int _cursorIndexOfThickness = CursorUtil.getColumnIndexOrThrow(_cursor, "thickness");
               int _cursorIndexOfLineStyle = CursorUtil.getColumnIndexOrThrow(_cursor, "lineStyle");
               int _cursorIndexOfIsVisible = CursorUtil.getColumnIndexOrThrow(_cursor, "isVisible");
               int _cursorIndexOfPointCount = CursorUtil.getColumnIndexOrThrow(_cursor, "pointCount");
               int _cursorIndexOfDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "distance");
               int _cursorIndexOfBboxMinLat = CursorUtil.getColumnIndexOrThrow(_cursor, "bboxMinLat");
               int _cursorIndexOfBboxMaxLat = CursorUtil.getColumnIndexOrThrow(_cursor, "bboxMaxLat");
               int _cursorIndexOfBboxMinLon = CursorUtil.getColumnIndexOrThrow(_cursor, "bboxMinLon");
               int _cursorIndexOfBboxMaxLon = CursorUtil.getColumnIndexOrThrow(_cursor, "bboxMaxLon");
               int _cursorIndexOfImportedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "importedAt");
               int _cursorIndexOfDurationSec = CursorUtil.getColumnIndexOrThrow(_cursor, "durationSec");
               ArrayList tracks = new ArrayList(_cursor.getCount());

               // Each matching row becomes a new TrackDto; the groupId read back always equals the
               // argument because of the WHERE clause.
               while(_cursor.moveToNext()) {
                  int _tmpId = _cursor.getInt(_cursorIndexOfId);
                  int _tmpGroupId = _cursor.getInt(_cursorIndexOfGroupId);
                  String _tmpName;
                  if (_cursor.isNull(_cursorIndexOfName)) {
                     _tmpName = null;
                  } else {
                     _tmpName = _cursor.getString(_cursorIndexOfName);
                  }

                  int _tmpColor = _cursor.getInt(_cursorIndexOfColor);
                  byte _tmpOpacity = (byte)_cursor.getShort(_cursorIndexOfOpacity);
                  float _tmpThickness = _cursor.getFloat(_cursorIndexOfThickness);
                  String _tmpLineStyle;
                  if (_cursor.isNull(_cursorIndexOfLineStyle)) {
                     _tmpLineStyle = null;
                  } else {
                     _tmpLineStyle = _cursor.getString(_cursorIndexOfLineStyle);
                  }

                  boolean _tmpIsVisible;
                  if (_cursor.getInt(_cursorIndexOfIsVisible) != 0) {
                     _tmpIsVisible = true;
                  } else {
                     _tmpIsVisible = false;
                  }

                  int _tmpPointCount = _cursor.getInt(_cursorIndexOfPointCount);
                  double _tmpDistance = _cursor.getDouble(_cursorIndexOfDistance);
                  double _tmpBboxMinLat = _cursor.getDouble(_cursorIndexOfBboxMinLat);
                  double _tmpBboxMaxLat = _cursor.getDouble(_cursorIndexOfBboxMaxLat);
                  double _tmpBboxMinLon = _cursor.getDouble(_cursorIndexOfBboxMinLon);
                  double _tmpBboxMaxLon = _cursor.getDouble(_cursorIndexOfBboxMaxLon);
                  String _tmpImportedAt;
                  if (_cursor.isNull(_cursorIndexOfImportedAt)) {
                     _tmpImportedAt = null;
                  } else {
                     _tmpImportedAt = _cursor.getString(_cursorIndexOfImportedAt);
                  }

                  Long _tmpDurationSec;
                  if (_cursor.isNull(_cursorIndexOfDurationSec)) {
                     _tmpDurationSec = null;
                  } else {
                     _tmpDurationSec = _cursor.getLong(_cursorIndexOfDurationSec);
                  }

                  TrackDto track = new TrackDto(_tmpId, _tmpGroupId, _tmpName, _tmpColor, _tmpOpacity, _tmpThickness, _tmpLineStyle, _tmpIsVisible, _tmpPointCount, _tmpDistance, _tmpBboxMinLat, _tmpBboxMaxLat, _tmpBboxMinLon, _tmpBboxMaxLon, _tmpImportedAt, _tmpDurationSec);
                  tracks.add(track);
               }

               result = (List)tracks;
            } finally {
               // Closing the cursor before releasing the query follows the same order as the other
               // reads.
               _cursor.close();
               _statement.release();
            }

            return result;
         }
      }), completion);
   }
}
