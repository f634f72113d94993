package com.calvivan.xopoz.dto;

import Y2.v_2;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import app.context.d_2;

import app.nav.menu.c_2;

import app.map.team.u_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import r3.l_2;

/**
 * Room DAO for the tracks table. Each write runs in its own transaction, and each read maps every
 * column of a row into a TrackDto.
 */
public final class ITrackDao_Impl implements ITrackDao {
   private final RoomDatabase __db;
   private final EntityInsertionAdapter __insertionAdapterOfTrackDto;
   private final EntityDeletionOrUpdateAdapter __updateAdapterOfTrackDto;
   private final SharedSQLiteStatement __preparedStmtOfUpdateVisible;
   private final SharedSQLiteStatement __preparedStmtOfUpdateDisplaySettings;
   private final SharedSQLiteStatement __preparedStmtOfDelete;
   private final SharedSQLiteStatement __preparedStmtOfDeleteByGroup;

   public ITrackDao_Impl(final RoomDatabase __db) {
      this.__db = __db;
      this.__insertionAdapterOfTrackDto = new EntityInsertionAdapter(__db) {
         // With INSERT OR REPLACE, a track whose id already exists is deleted and written again as
         // a whole row. Every column must therefore be bound, not only the ones that changed.
         public String createQuery() {
            // an id of 0 is stored as NULL so that SQLite assigns a new row id
            return "INSERT OR REPLACE INTO `tracks` (`id`,`groupId`,`name`,`color`,`opacity`,`thickness`,`lineStyle`,`isVisible`,`pointCount`,`distance`,`bboxMinLat`,`bboxMaxLat`,`bboxMinLon`,`bboxMaxLon`,`importedAt`,`durationSec`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
         }

         public void bind(o0.g statement, Object entity) {
            bind(statement, (TrackDto) entity);
         }

         public void bind(o0.g statement, TrackDto entity) {
            // Parameters start at 1 and follow the column list in createQuery. A new column needs
            // a new placeholder here and in the update adapter, where the WHERE id then moves to
            // the last index.
            statement.m(1, entity.getId());
            statement.m(2, entity.getGroupId());
            // Name, lineStyle, importedAt and durationSec are the nullable columns. Each binds SQL
            // NULL when absent, and the readers map NULL back to null.
            if (entity.getName() == null) {
               statement.x(3);
            } else {
               statement.l(3, entity.getName());
            }

            statement.m(4, entity.getColor());
            statement.m(5, entity.getOpacity());
            statement.z(6, entity.getThickness());
            if (entity.getLineStyle() == null) {
               statement.x(7);
            } else {
               statement.l(7, entity.getLineStyle());
            }

            statement.m(8, (long)(entity.isVisible() ? 1 : 0));
            statement.m(9, entity.getPointCount());
            statement.z(10, entity.getDistance());
            statement.z(11, entity.getBboxMinLat());
            statement.z(12, entity.getBboxMaxLat());
            statement.z(13, entity.getBboxMinLon());
            statement.z(14, entity.getBboxMaxLon());
            if (entity.getImportedAt() == null) {
               statement.x(15);
            } else {
               statement.l(15, entity.getImportedAt());
            }

            // NULL is kept apart from 0, so an unknown duration is not read back as zero seconds.
            if (entity.getDurationSec() == null) {
               statement.x(16);
            } else {
               statement.m(16, entity.getDurationSec());
            }
         }
      };
      // Matches by id and overwrites all sixteen columns with the entity's values.
      this.__updateAdapterOfTrackDto = new EntityDeletionOrUpdateAdapter(__db) {
         public String createQuery() {
            // OR ABORT stops this statement on a constraint failure and throws. The surrounding
            // transaction then ends without success and is rolled back. An entity whose id matches
            // no row updates nothing and raises no error.
            return "UPDATE OR ABORT `tracks` SET `id` = ?,`groupId` = ?,`name` = ?,`color` = ?,`opacity` = ?,`thickness` = ?,`lineStyle` = ?,`isVisible` = ?,`pointCount` = ?,`distance` = ?,`bboxMinLat` = ?,`bboxMaxLat` = ?,`bboxMinLon` = ?,`bboxMaxLon` = ?,`importedAt` = ?,`durationSec` = ? WHERE `id` = ?";
         }

         public void bind(o0.g statement, Object entity) {
            bind(statement, (TrackDto) entity);
         }

         public void bind(o0.g statement, TrackDto entity) {
            // Binding id into SET writes back the same value the WHERE clause matches on, so a
            // track's id cannot be changed through this adapter.
            statement.m(1, entity.getId());
            statement.m(2, entity.getGroupId());
            if (entity.getName() == null) {
               statement.x(3);
            } else {
               statement.l(3, entity.getName());
            }

            statement.m(4, entity.getColor());
            statement.m(5, entity.getOpacity());
            statement.z(6, entity.getThickness());
            if (entity.getLineStyle() == null) {
               statement.x(7);
            } else {
               statement.l(7, entity.getLineStyle());
            }

            statement.m(8, (long)(entity.isVisible() ? 1 : 0));
            statement.m(9, entity.getPointCount());
            statement.z(10, entity.getDistance());
            statement.z(11, entity.getBboxMinLat());
            statement.z(12, entity.getBboxMaxLat());
            statement.z(13, entity.getBboxMinLon());
            statement.z(14, entity.getBboxMaxLon());
            if (entity.getImportedAt() == null) {
               statement.x(15);
            } else {
               statement.l(15, entity.getImportedAt());
            }

            if (entity.getDurationSec() == null) {
               statement.x(16);
            } else {
               statement.m(16, entity.getDurationSec());
            }

            // the WHERE clause matches on the current id
            statement.m(17, entity.getId());
         }
      };
      // Each shared statement compiles its SQL once and hands the same compiled statement to
      // successive calls while it is free.
      this.__preparedStmtOfUpdateVisible = new SharedSQLiteStatement(__db) {
         public String createQuery() {
            return "UPDATE tracks SET isVisible = ? WHERE id = ?";
         }
      };
      this.__preparedStmtOfUpdateDisplaySettings = new SharedSQLiteStatement(__db) {
         public String createQuery() {
            return "UPDATE tracks SET name = ?, color = ?, opacity = ?, thickness = ?, lineStyle = ? WHERE id = ?";
         }
      };
      this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
         public String createQuery() {
            return "DELETE FROM tracks WHERE id = ?";
         }
      };
      this.__preparedStmtOfDeleteByGroup = new SharedSQLiteStatement(__db) {
         public String createQuery() {
            return "DELETE FROM tracks WHERE groupId = ?";
         }
      };
   }

   /**
    * Every field maps to a native SQLite type, so no type converters are needed.
    */
   public static List<Class<?>> getRequiredConverters() {
      return Collections.emptyList();
   }

   public Object insert(final TrackDto track, final d_2 completion) {
      return l_2.t(this.__db, (Callable)(new Callable() {
         public Long call() throws Exception {
            // The insert runs in its own transaction. If it throws, setTransactionSuccessful is
            // skipped and endTransaction rolls the write back.
            ITrackDao_Impl.this.__db.beginTransaction();

            long rowId;
            try {
               rowId = ITrackDao_Impl.this.__insertionAdapterOfTrackDto.insertAndReturnId(track);
               ITrackDao_Impl.this.__db.setTransactionSuccessful();
            } finally {
               ITrackDao_Impl.this.__db.endTransaction();
            }

            return rowId;
         }
      }), completion);
   }

   public Object update(final TrackDto track, final d_2 completion) {
      return l_2.t(this.__db, (Callable)(new Callable() {
         public v_2 call() throws Exception {
            ITrackDao_Impl.this.__db.beginTransaction();

            try {
               ITrackDao_Impl.this.__updateAdapterOfTrackDto.handle(track);
               ITrackDao_Impl.this.__db.setTransactionSuccessful();
               return v_2.a;
            } finally {
               ITrackDao_Impl.this.__db.endTransaction();
            }
         }
      }), completion);
   }

   public Object delete(final int id, final d_2 completion) {
      return l_2.t(this.__db, (Callable)(new Callable() {
         public v_2 call() throws Exception {
            // The statement is acquired and bound before the transaction starts. It is released in
            // the outer finally, so it goes back even when beginTransaction itself throws.
            o0.g _stmt = ITrackDao_Impl.this.__preparedStmtOfDelete.acquire();
            _stmt.m(1, (long)id);

            v_2 result;
            try {
               ITrackDao_Impl.this.__db.beginTransaction();

               try {
                  // Deleting an id that has no row changes nothing and is not an error.
                  _stmt.q();
                  ITrackDao_Impl.this.__db.setTransactionSuccessful();
                  result = v_2.a;
               } finally {
                  ITrackDao_Impl.this.__db.endTransaction();
               }
            } finally {
               // Release must run on every path. A statement left acquired cannot be handed out
               // again, and later calls would have to compile a new one.
               ITrackDao_Impl.this.__preparedStmtOfDelete.release(_stmt);
            }

            return result;
         }
      }), completion);
   }

   /**
    * Only track rows are removed here; the group row itself is not touched.
    */
   public Object deleteByGroup(final int groupId, final d_2 completion) {
      return l_2.t(this.__db, (Callable)(new Callable() {
         public v_2 call() throws Exception {
            o0.g _stmt = ITrackDao_Impl.this.__preparedStmtOfDeleteByGroup.acquire();
            _stmt.m(1, (long)groupId);

            v_2 result;
            try {
               ITrackDao_Impl.this.__db.beginTransaction();

               try {
                  // Removes every track of the group in one statement. A group with no tracks
                  // deletes nothing.
                  _stmt.q();
                  ITrackDao_Impl.this.__db.setTransactionSuccessful();
                  result = v_2.a;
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

   public Object updateVisible(final int id, final boolean visible, final d_2 completion) {
      return l_2.t(this.__db, (Callable)(new Callable() {
         public v_2 call() throws Exception {
            o0.g _stmt = ITrackDao_Impl.this.__preparedStmtOfUpdateVisible.acquire();
            _stmt.m(1, (long)(visible ? 1 : 0));
            _stmt.m(2, (long)id);

            v_2 result;
            try {
               ITrackDao_Impl.this.__db.beginTransaction();

               try {
                  // Touches only the isVisible column and leaves the rest of the row as it was.
                  _stmt.q();
                  ITrackDao_Impl.this.__db.setTransactionSuccessful();
                  result = v_2.a;
               } finally {
                  ITrackDao_Impl.this.__db.endTransaction();
               }
            } finally {
               ITrackDao_Impl.this.__preparedStmtOfUpdateVisible.release(_stmt);
            }

            return result;
         }
      }), completion);
   }

   /**
    * Rewrites the five display columns and leaves groupId, the statistics, the bounding box,
    * importedAt and durationSec unchanged. An id with no row updates nothing.
    */
   public Object updateDisplaySettings(final int id, final String name, final int color, final byte opacity, final float thickness, final String lineStyle, final d_2 completion) {
      return l_2.t(this.__db, (Callable)(new Callable() {
         public v_2 call() throws Exception {
            o0.g _stmt = ITrackDao_Impl.this.__preparedStmtOfUpdateDisplaySettings.acquire();
            // A null name clears the stored name rather than keeping the old one.
            if (name == null) {
               _stmt.x(1);
            } else {
               _stmt.l(1, name);
            }

            // Color widens with its sign too: 0xFF000000 is stored as -16777216, and reading it
            // with getInt gives back the same int.
            _stmt.m(2, (long)color);
            // The byte widens with its sign, so an opacity of (byte)200 is stored as -56, not 200,
            // and reads back as the same byte.
            _stmt.m(3, (long)opacity);
            _stmt.z(4, (double)thickness);
            if (lineStyle == null) {
               _stmt.x(5);
            } else {
               _stmt.l(5, lineStyle);
            }

            _stmt.m(6, (long)id);

            v_2 result;
            try {
               ITrackDao_Impl.this.__db.beginTransaction();

               try {
                  _stmt.q();
                  ITrackDao_Impl.this.__db.setTransactionSuccessful();
                  result = v_2.a;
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

   public Object getById(final int id, final d_2 completion) {
      // One placeholder, bound to the id before the query runs.
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.b(1, "SELECT * FROM tracks WHERE id = ?");
      _statement.bindLong(1, (long)id);
      CancellationSignal signal = new CancellationSignal();
      return l_2.s(this.__db, signal, (Callable)(new Callable() {
         public TrackDto call() throws Exception {
            Cursor _cursor = u_2.G(ITrackDao_Impl.this.__db, _statement);

            TrackDto result;
            try {
               int _cursorIndexOfId = c_2.k(_cursor, "id");
               int _cursorIndexOfGroupId = c_2.k(_cursor, "groupId");
               int _cursorIndexOfName = c_2.k(_cursor, "name");
               int _cursorIndexOfColor = c_2.k(_cursor, "color");
               int _cursorIndexOfOpacity = c_2.k(_cursor, "opacity");
               int _cursorIndexOfThickness = c_2.k(_cursor, "thickness");
               int _cursorIndexOfLineStyle = c_2.k(_cursor, "lineStyle");
               int _cursorIndexOfIsVisible = c_2.k(_cursor, "isVisible");
               int _cursorIndexOfPointCount = c_2.k(_cursor, "pointCount");
               int _cursorIndexOfDistance = c_2.k(_cursor, "distance");
               int _cursorIndexOfBboxMinLat = c_2.k(_cursor, "bboxMinLat");
               int _cursorIndexOfBboxMaxLat = c_2.k(_cursor, "bboxMaxLat");
               int _cursorIndexOfBboxMinLon = c_2.k(_cursor, "bboxMinLon");
               int _cursorIndexOfBboxMaxLon = c_2.k(_cursor, "bboxMaxLon");
               int _cursorIndexOfImportedAt = c_2.k(_cursor, "importedAt");
               int _cursorIndexOfDurationSec = c_2.k(_cursor, "durationSec");
               result = null;
               // Only the first row is read. When nothing matches, result stays null, so callers
               // must handle a missing track.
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
                  // Opacity is read as a short and narrowed to a byte, so only -128..127 survive:
                  // a stored 200 comes back as -56. Every write here starts from a byte, so values
                  // written through this class read back unchanged.
                  byte _tmpOpacity = (byte)_cursor.getShort(_cursorIndexOfOpacity);
                  // Thickness is bound as a double but read as a float. Every write starts from a
                  // float, so nothing is lost on the round trip.
                  float _tmpThickness = _cursor.getFloat(_cursorIndexOfThickness);
                  String _tmpLineStyle;
                  if (_cursor.isNull(_cursorIndexOfLineStyle)) {
                     _tmpLineStyle = null;
                  } else {
                     _tmpLineStyle = _cursor.getString(_cursorIndexOfLineStyle);
                  }

                  boolean _tmpIsVisible;
                  // Any non-zero value counts as visible, matching the 1/0 encoding used on write.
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
                  result = track;
               }

               return result;
            } finally {
               // Closed in finally so the cursor is released even when a column read throws.
               _cursor.close();
               _statement.f();
            }
         }
      }), completion);
   }

   public Object getAll(final d_2 completion) {
      // SQLite sorts NULL before any text, so tracks without a name come first.
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.b(0, "SELECT * FROM tracks ORDER BY name ASC");
      CancellationSignal signal = new CancellationSignal();
      return l_2.s(this.__db, signal, (Callable)(new Callable() {
         public List call() throws Exception {
            Cursor _cursor = u_2.G(ITrackDao_Impl.this.__db, _statement);

            List result;
            try {
               // Column positions are looked up by name once, before the row loop, so SELECT *
               // does not depend on the table's column order.
               int _cursorIndexOfId = c_2.k(_cursor, "id");
               int _cursorIndexOfGroupId = c_2.k(_cursor, "groupId");
               int _cursorIndexOfName = c_2.k(_cursor, "name");
               int _cursorIndexOfColor = c_2.k(_cursor, "color");
               int _cursorIndexOfOpacity = c_2.k(_cursor, "opacity");
               int _cursorIndexOfThickness = c_2.k(_cursor, "thickness");
               int _cursorIndexOfLineStyle = c_2.k(_cursor, "lineStyle");
               int _cursorIndexOfIsVisible = c_2.k(_cursor, "isVisible");
               int _cursorIndexOfPointCount = c_2.k(_cursor, "pointCount");
               int _cursorIndexOfDistance = c_2.k(_cursor, "distance");
               int _cursorIndexOfBboxMinLat = c_2.k(_cursor, "bboxMinLat");
               int _cursorIndexOfBboxMaxLat = c_2.k(_cursor, "bboxMaxLat");
               int _cursorIndexOfBboxMinLon = c_2.k(_cursor, "bboxMinLon");
               int _cursorIndexOfBboxMaxLon = c_2.k(_cursor, "bboxMaxLon");
               int _cursorIndexOfImportedAt = c_2.k(_cursor, "importedAt");
               int _cursorIndexOfDurationSec = c_2.k(_cursor, "durationSec");
               // The list is sized from the row count up front. An empty table yields an empty
               // list, never null.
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
               _statement.f();
            }

            return result;
         }
      }), completion);
   }

   public Object getAllVisible(final d_2 completion) {
      // Only rows holding exactly 1 match, while the readers treat any non-zero value as visible.
      // Every write in this class stores 0 or 1, which keeps the filter and the readers in step.
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.b(0, "SELECT * FROM tracks WHERE isVisible = 1 ORDER BY name ASC");
      CancellationSignal signal = new CancellationSignal();
      return l_2.s(this.__db, signal, (Callable)(new Callable() {
         public List call() throws Exception {
            Cursor _cursor = u_2.G(ITrackDao_Impl.this.__db, _statement);

            List result;
            try {
               int _cursorIndexOfId = c_2.k(_cursor, "id");
               int _cursorIndexOfGroupId = c_2.k(_cursor, "groupId");
               int _cursorIndexOfName = c_2.k(_cursor, "name");
               int _cursorIndexOfColor = c_2.k(_cursor, "color");
               int _cursorIndexOfOpacity = c_2.k(_cursor, "opacity");
               int _cursorIndexOfThickness = c_2.k(_cursor, "thickness");
               int _cursorIndexOfLineStyle = c_2.k(_cursor, "lineStyle");
               int _cursorIndexOfIsVisible = c_2.k(_cursor, "isVisible");
               int _cursorIndexOfPointCount = c_2.k(_cursor, "pointCount");
               int _cursorIndexOfDistance = c_2.k(_cursor, "distance");
               int _cursorIndexOfBboxMinLat = c_2.k(_cursor, "bboxMinLat");
               int _cursorIndexOfBboxMaxLat = c_2.k(_cursor, "bboxMaxLat");
               int _cursorIndexOfBboxMinLon = c_2.k(_cursor, "bboxMinLon");
               int _cursorIndexOfBboxMaxLon = c_2.k(_cursor, "bboxMaxLon");
               int _cursorIndexOfImportedAt = c_2.k(_cursor, "importedAt");
               int _cursorIndexOfDurationSec = c_2.k(_cursor, "durationSec");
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
               _statement.f();
            }

            return result;
         }
      }), completion);
   }

   public Object getByGroup(final int groupId, final d_2 completion) {
      // Tracks of one group ordered by name. A group with no tracks gives an empty list.
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.b(1, "SELECT * FROM tracks WHERE groupId = ? ORDER BY name ASC");
      _statement.bindLong(1, (long)groupId);
      CancellationSignal signal = new CancellationSignal();
      return l_2.s(this.__db, signal, (Callable)(new Callable() {
         public List call() throws Exception {
            Cursor _cursor = u_2.G(ITrackDao_Impl.this.__db, _statement);

            List result;
            try {
               int _cursorIndexOfId = c_2.k(_cursor, "id");
               int _cursorIndexOfGroupId = c_2.k(_cursor, "groupId");
               int _cursorIndexOfName = c_2.k(_cursor, "name");
               int _cursorIndexOfColor = c_2.k(_cursor, "color");
               int _cursorIndexOfOpacity = c_2.k(_cursor, "opacity");
               int _cursorIndexOfThickness = c_2.k(_cursor, "thickness");
               int _cursorIndexOfLineStyle = c_2.k(_cursor, "lineStyle");
               int _cursorIndexOfIsVisible = c_2.k(_cursor, "isVisible");
               int _cursorIndexOfPointCount = c_2.k(_cursor, "pointCount");
               int _cursorIndexOfDistance = c_2.k(_cursor, "distance");
               int _cursorIndexOfBboxMinLat = c_2.k(_cursor, "bboxMinLat");
               int _cursorIndexOfBboxMaxLat = c_2.k(_cursor, "bboxMaxLat");
               int _cursorIndexOfBboxMinLon = c_2.k(_cursor, "bboxMinLon");
               int _cursorIndexOfBboxMaxLon = c_2.k(_cursor, "bboxMaxLon");
               int _cursorIndexOfImportedAt = c_2.k(_cursor, "importedAt");
               int _cursorIndexOfDurationSec = c_2.k(_cursor, "durationSec");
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
               _statement.f();
            }

            return result;
         }
      }), completion);
   }
}
