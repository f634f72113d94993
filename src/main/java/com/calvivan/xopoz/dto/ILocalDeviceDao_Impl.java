/*
 * Implements the local device DAO on top of Room, keeping rows in the local_devices table with an
 * id, a deviceSecId and an isActive flag stored as 0 or 1. The constructor builds one insertion
 * adapter and four shared UPDATE/DELETE statements once, and the suspending methods reuse them.
 * Each method hands its SQL to CoroutinesRoom.execute together with the caller's Continuation.
 * Writes run the statement inside a transaction and release the pooled statement in a finally
 * block. Reads acquire a RoomSQLiteQuery, map the first cursor row and release the query.
 * setActive differs: it runs the interface's default body through withTransaction, and that body
 * calls back into this same DAO.
 */
package com.calvivan.xopoz.dto;

import kotlin.Unit;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import kotlin.coroutines.Continuation;

import androidx.room.util.CursorUtil;

import androidx.room.util.DBUtil;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import androidx.room.CoroutinesRoom;

public final class ILocalDeviceDao_Impl implements ILocalDeviceDao {
    private final RoomDatabase db;

    /**
     * Inserts one LocalDeviceDto. Because the id column is bound through nullif(?, 0), an id of 0
     * is stored as NULL and SQLite assigns the row id. For example, an id of 0 gets a new id,
     * while an id of 5 is inserted as 5 and aborts if that id already exists.
     */
    private final EntityInsertionAdapter insertionAdapterOfLocalDeviceDto;

    private final SharedSQLiteStatement preparedStmtOfDeactivateAll;

    private final SharedSQLiteStatement preparedStmtOfActivateByDeviceSecId;

    private final SharedSQLiteStatement preparedStmtOfLogoutAll;

    private final SharedSQLiteStatement preparedStmtOfDeleteByDeviceSecId;

    public ILocalDeviceDao_Impl(final RoomDatabase __db) {
        this.db = __db;
        this.insertionAdapterOfLocalDeviceDto = new EntityInsertionAdapter<LocalDeviceDto>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR ABORT INTO `local_devices` (`id`,`deviceSecId`,`isActive`) VALUES (nullif(?, 0),?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement,
                    final LocalDeviceDto entity) {
                statement.bindLong(1, entity.getId());
                if (entity.getDeviceSecId() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.getDeviceSecId());
                }
                // SQLite has no boolean column type, so the flag is written as 1 or 0;
                // findByDeviceSecId reads it back as nonzero-means-true.
                final int _tmp = entity.isActive() ? 1 : 0;
                statement.bindLong(3, _tmp);
            }
        };
        this.preparedStmtOfDeactivateAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Only rows that are currently active are touched. The statement's update count
                // therefore equals the number of rows that were active before it ran.
                final String _query = "UPDATE local_devices SET isActive = 0 WHERE isActive = 1";
                return _query;
            }
        };
        this.preparedStmtOfActivateByDeviceSecId = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Other rows are not cleared here, so more than one row can be active unless
                // deactivateAll runs first.
                final String _query = "UPDATE local_devices SET isActive = 1 WHERE deviceSecId = ?";
                return _query;
            }
        };
        this.preparedStmtOfLogoutAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Unlike deactivateAll there is no WHERE clause, so every row is rewritten,
                // including rows that are already 0; the end state of the table is the same.
                final String _query = "UPDATE local_devices SET isActive = 0";
                return _query;
            }
        };
        this.preparedStmtOfDeleteByDeviceSecId = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM local_devices WHERE deviceSecId = ?";
                return _query;
            }
        };
    }

    @Override
    public Object insert(final LocalDeviceDto localDevice,
            final Continuation $completion) {
        // The true flag marks the work as transactional. The result is the row id that
        // insertAndReturnId reports for the new row, which is the id assigned by nullif when the
        // entity's id was 0.
        return CoroutinesRoom.execute(db, true, (Callable<Long>)() -> {
            db.beginTransaction();
            try {
                final Long _result = insertionAdapterOfLocalDeviceDto.insertAndReturnId(localDevice);
                db.setTransactionSuccessful();
                return _result;
            } finally {
                db.endTransaction();
            }
        }, $completion);
    }

    @Override
    public Object deactivateAll(final Continuation $completion) {
        return CoroutinesRoom.execute(db, true, (Callable<Unit>)() -> {
            // The shared statement is handed out by acquire and must go back through release. The
            // outer finally returns it even if the transaction throws, and it runs only after
            // endTransaction.
            final SupportSQLiteStatement _stmt = preparedStmtOfDeactivateAll.acquire();
            try {
                db.beginTransaction();
                try {
                    _stmt.executeUpdateDelete();
                    db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    db.endTransaction();
                }
            } finally {
                preparedStmtOfDeactivateAll.release(_stmt);
            }
        }, $completion);
    }

    @Override
    public Object activateByDeviceSecId(final String deviceSecId,
            final Continuation $completion) {
        return CoroutinesRoom.execute(db, true, (Callable<Unit>)() -> {
            final SupportSQLiteStatement _stmt = preparedStmtOfActivateByDeviceSecId.acquire();
            int _argIndex = 1;
            // A null id is bound as SQL NULL, and "deviceSecId = NULL" is never true in SQL, so a
            // null argument updates no rows.
            if (deviceSecId == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, deviceSecId);
            }
            try {
                db.beginTransaction();
                try {
                    _stmt.executeUpdateDelete();
                    db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    db.endTransaction();
                }
            } finally {
                preparedStmtOfActivateByDeviceSecId.release(_stmt);
            }
        }, $completion);
    }

    /**
     * No SQL is bound here. The default implementation receives this DAO and calls its methods,
     * and withTransaction makes all of those calls commit or roll back together.
     */
    @Override
    public Object setActive(final String deviceSecId, final Continuation $completion) {
        // Runs the interface's default setActive inside a database transaction.
        return androidx.room.RoomDatabaseKt.withTransaction(db, (continuation) -> lambdaSetActive(deviceSecId, (Continuation) continuation), $completion);
    }

    @Override
    public Object logoutAll(final Continuation $completion) {
        return CoroutinesRoom.execute(db, true, (Callable<Unit>)() -> {
            final SupportSQLiteStatement _stmt = preparedStmtOfLogoutAll.acquire();
            try {
                db.beginTransaction();
                try {
                    _stmt.executeUpdateDelete();
                    db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    db.endTransaction();
                }
            } finally {
                preparedStmtOfLogoutAll.release(_stmt);
            }
        }, $completion);
    }

    @Override
    public Object deleteByDeviceSecId(final String deviceSecId,
            final Continuation $completion) {
        return CoroutinesRoom.execute(db, true, (Callable<Unit>)() -> {
            final SupportSQLiteStatement _stmt = preparedStmtOfDeleteByDeviceSecId.acquire();
            int _argIndex = 1;
            // As with activateByDeviceSecId, a null id matches no row, so nothing is deleted.
            if (deviceSecId == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, deviceSecId);
            }
            try {
                db.beginTransaction();
                try {
                    _stmt.executeUpdateDelete();
                    db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    db.endTransaction();
                }
            } finally {
                preparedStmtOfDeleteByDeviceSecId.release(_stmt);
            }
        }, $completion);
    }

    @Override
    public Object findByDeviceSecId(final String deviceSecId,
            final Continuation $completion) {
        // If several rows share a deviceSecId, LIMIT 1 returns only one of them, with no ORDER BY
        // deciding which.
        final String _sql = "SELECT * FROM local_devices WHERE deviceSecId = ? LIMIT 1";
        // The query object is taken from a pool with one argument slot; the finally block after
        // the read returns it with release.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (deviceSecId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, deviceSecId);
        }
        // The signal lets cancelling the calling coroutine abort a query that is still running.
        final CancellationSignal _cancellationSignal = new CancellationSignal();
        // The false flag runs this read outside a transaction, unlike the write methods.
        return CoroutinesRoom.execute(db, false, _cancellationSignal, (Callable<LocalDeviceDto>)() -> {
            final Cursor _cursor = DBUtil.query(db, _statement, false, null);
            try {
                // Columns are looked up by name, so the mapping does not depend on column order; a
                // missing column throws instead of returning a partial row.
                final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                final int _cursorIndexOfDeviceSecId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceSecId");
                final int _cursorIndexOfIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "isActive");
                final LocalDeviceDto _result;
                // An empty cursor yields null rather than an exception, so callers must treat "no
                // such device" as a null result.
                if (_cursor.moveToFirst()) {
                    final long _tmpId;
                    _tmpId = _cursor.getLong(_cursorIndexOfId);
                    final String _tmpDeviceSecId;
                    if (_cursor.isNull(_cursorIndexOfDeviceSecId)) {
                        _tmpDeviceSecId = null;
                    } else {
                        _tmpDeviceSecId = _cursor.getString(_cursorIndexOfDeviceSecId);
                    }
                    final boolean _tmpIsActive;
                    final int _tmp;
                    _tmp = _cursor.getInt(_cursorIndexOfIsActive);
                    _tmpIsActive = _tmp != 0;
                    _result = new LocalDeviceDto(_tmpId, _tmpDeviceSecId, _tmpIsActive);
                } else {
                    _result = null;
                }
                return _result;
            } finally {
                _cursor.close();
                _statement.release();
            }
        }, $completion);
    }

    @Override
    public Object getActiveDeviceSecId(final Continuation $completion) {
        // Only one row is returned even when several rows are active, and without ORDER BY the
        // choice among them is not defined. A null result covers two cases that cannot be told
        // apart: no active row, or an active row whose deviceSecId is NULL.
        final String _sql = "SELECT deviceSecId FROM local_devices WHERE isActive = 1 LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final CancellationSignal _cancellationSignal = new CancellationSignal();
        return CoroutinesRoom.execute(db, false, _cancellationSignal, (Callable<String>)() -> {
            final Cursor _cursor = DBUtil.query(db, _statement, false, null);
            try {
                final String _result;
                if (_cursor.moveToFirst()) {
                    if (_cursor.isNull(0)) {
                        _result = null;
                    } else {
                        _result = _cursor.getString(0);
                    }
                } else {
                    _result = null;
                }
                return _result;
            } finally {
                _cursor.close();
                _statement.release();
            }
        }, $completion);
    }

    @Override
    public Object getActiveId(final Continuation $completion) {
        // Follows the same pattern as getActiveDeviceSecId, but reads the numeric id as a Long.
        // The result is null when no row is active.
        final String _sql = "SELECT id FROM local_devices WHERE isActive = 1 LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final CancellationSignal _cancellationSignal = new CancellationSignal();
        return CoroutinesRoom.execute(db, false, _cancellationSignal, (Callable<Long>)() -> {
            final Cursor _cursor = DBUtil.query(db, _statement, false, null);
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
        }, $completion);
    }

    /**
     * Forwards to ILocalDeviceDao.DefaultImpls.setActive, passing this DAO as the receiver, so the
     * default body's calls land on the methods above.
     */
    private Object lambdaSetActive(final String deviceSecId,
            final Continuation $completion) {
        return ILocalDeviceDao.DefaultImpls.setActive(ILocalDeviceDao_Impl.this, deviceSecId, $completion);
    }

    /**
     * This DAO reads and writes only longs, strings and 0/1 integers, so it registers no type
     * converters and the list is empty.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.<Class<?>>emptyList();
    }
}
