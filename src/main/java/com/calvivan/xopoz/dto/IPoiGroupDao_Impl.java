/*
 * Reads and writes rows of the poi_groups table through a Room database on behalf of the
 * IPoiGroupDao interface. The constructor builds reusable statement objects once: two insert
 * adapters that differ only in conflict policy (ABORT or REPLACE), an update adapter keyed by id,
 * and two shared single-parameter statements for deleting a row and flagging it as sent. Each
 * write method runs its statement inside a begin/setSuccessful/end transaction, so an exception
 * rolls the change back. Each read method binds its arguments to a pooled RoomSQLiteQuery, maps
 * cursor rows to PoiGroupDto by column name, and closes the cursor and releases the query in a
 * finally block. Every public operation returns Object and completes through the supplied
 * Continuation, which lets Kotlin callers use them as suspend functions.
 */
package com.calvivan.xopoz.dto;

import kotlin.Unit;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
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

import androidx.sqlite.db.SupportSQLiteStatement;

public final class IPoiGroupDao_Impl implements IPoiGroupDao {
    /**
     * Shared by every adapter and statement below; all transactions and queries in this class run
     * against this one database.
     */
    private final RoomDatabase __db;

    /**
     * Used by insert: with OR ABORT, a row that breaks a table constraint makes the statement
     * throw instead of overwriting the existing row.
     */
    private final EntityInsertionAdapter __insertionAdapterOfPoiGroupDto;

    /**
     * Used by insertOrReplace: same column list and binding as the ABORT adapter, but OR REPLACE
     * deletes a conflicting row and writes the new one in its place.
     */
    private final EntityInsertionAdapter __insertionAdapterOfPoiGroupDto_1;

    /**
     * Used by update: rewrites every column of the row whose id equals the entity's id.
     */
    private final EntityDeletionOrUpdateAdapter __updateAdapterOfPoiGroupDto;

    /**
     * Reused across calls to deleteByLocalId; each use must acquire it and then release it so it
     * can be handed out again.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteByLocalId;

    /**
     * Reused across calls to markAsSent with the same acquire-then-release discipline as the
     * delete statement.
     */
    private final SharedSQLiteStatement __preparedStmtOfMarkAsSent;

    /**
     * Only builds the adapter and statement objects; none of them touches the database until a DAO
     * method runs and asks for its SQL through createQuery.
     */
    public IPoiGroupDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfPoiGroupDto = new EntityInsertionAdapter<PoiGroupDto>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns an id of 0 into NULL, so SQLite picks the row id itself; for
                // example, an entity with id 0 gets the next free id, while an entity with id 42
                // is written with id 42 and aborts if that id conflicts.
                return "INSERT OR ABORT INTO `poi_groups` (`id`,`secId`,`ownerSecId`,`name`,`isPrivate`,`teamSecId`,`htmlColor`,`updatedAt`,`isSent`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, PoiGroupDto entity) {
                // Binding positions 1 to 9 must follow the column order in the INSERT text above;
                // reordering either one alone would write values into the wrong columns.
                statement.bindLong(1, entity.getId());
                // Nullable string fields are bound as SQL NULL rather than handed to bindString,
                // and the readers below turn NULL back into a Java null.
                if (entity.getSecId() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.getSecId());
                }
                if (entity.getOwnerSecId() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.getOwnerSecId());
                }
                if (entity.getName() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.getName());
                }
                // Booleans are stored as 1 or 0; every reader in this class decodes any non-zero
                // value as true.
                statement.bindLong(5, entity.isPrivate() ? 1 : 0);
                if (entity.getTeamSecId() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, entity.getTeamSecId());
                }
                if (entity.getHtmlColor() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, entity.getHtmlColor());
                }
                // updatedAt is stored as a plain long with no conversion, and the readers read it
                // back unchanged with getLong.
                statement.bindLong(8, entity.getUpdatedAt());
                statement.bindLong(9, entity.isSent() ? 1 : 0);
            }
        };
        this.__insertionAdapterOfPoiGroupDto_1 = new EntityInsertionAdapter<PoiGroupDto>(__db) {
            @Override
            public String createQuery() {
                // Identical to the ABORT insert apart from OR REPLACE, so an id of 0 still becomes
                // a new row, while an id that conflicts replaces the stored row.
                return "INSERT OR REPLACE INTO `poi_groups` (`id`,`secId`,`ownerSecId`,`name`,`isPrivate`,`teamSecId`,`htmlColor`,`updatedAt`,`isSent`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, PoiGroupDto entity) {
                // Binds the nine values in the same order as the ABORT adapter; both adapters must
                // be kept in step with each other and with the column list.
                statement.bindLong(1, entity.getId());
                if (entity.getSecId() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.getSecId());
                }
                if (entity.getOwnerSecId() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.getOwnerSecId());
                }
                if (entity.getName() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.getName());
                }
                statement.bindLong(5, entity.isPrivate() ? 1 : 0);
                if (entity.getTeamSecId() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, entity.getTeamSecId());
                }
                if (entity.getHtmlColor() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, entity.getHtmlColor());
                }
                statement.bindLong(8, entity.getUpdatedAt());
                statement.bindLong(9, entity.isSent() ? 1 : 0);
            }
        };
        this.__updateAdapterOfPoiGroupDto = new EntityDeletionOrUpdateAdapter<PoiGroupDto>(__db) {
            @Override
            public String createQuery() {
                // The id column is set to the same value that the WHERE clause matches, so the row
                // keeps its id and every other column takes the entity's value.
                return "UPDATE OR ABORT `poi_groups` SET `id` = ?,`secId` = ?,`ownerSecId` = ?,`name` = ?,`isPrivate` = ?,`teamSecId` = ?,`htmlColor` = ?,`updatedAt` = ?,`isSent` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, PoiGroupDto entity) {
                // Positions 1 to 9 fill the SET list; position 10 below fills the WHERE clause, so
                // the entity's id is bound twice.
                statement.bindLong(1, entity.getId());
                if (entity.getSecId() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.getSecId());
                }
                if (entity.getOwnerSecId() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.getOwnerSecId());
                }
                if (entity.getName() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.getName());
                }
                statement.bindLong(5, entity.isPrivate() ? 1 : 0);
                if (entity.getTeamSecId() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, entity.getTeamSecId());
                }
                if (entity.getHtmlColor() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, entity.getHtmlColor());
                }
                statement.bindLong(8, entity.getUpdatedAt());
                statement.bindLong(9, entity.isSent() ? 1 : 0);
                // Selects the row to rewrite; if no row has this id, the statement changes nothing
                // and raises no error.
                statement.bindLong(10, entity.getId());
            }
        };
        this.__preparedStmtOfDeleteByLocalId = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Removes at most the rows whose id equals the bound value; the single parameter
                // is filled in by deleteByLocalId.
                String _query = "DELETE FROM poi_groups WHERE id = ?";
                return _query;
            }
        };
        this.__preparedStmtOfMarkAsSent = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Sets isSent to 1 whatever its current value and leaves updatedAt and all other
                // columns untouched.
                String _query = "UPDATE poi_groups SET isSent = 1 WHERE id = ?";
                return _query;
            }
        };
    }

    @Override
    public Object insert(final PoiGroupDto poiGroup, Continuation $completion) {
        // The second argument, true, marks this as a write that runs inside a transaction; the
        // Callable does the real work and its Long result resumes the continuation.
        return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                __db.beginTransaction();
                try {
                    // insertAndReturnId gives the row id SQLite assigned or used; if the ABORT
                    // policy throws, setTransactionSuccessful is skipped, so endTransaction rolls
                    // the insert back and the exception reaches the caller.
                    Long _result = __insertionAdapterOfPoiGroupDto.insertAndReturnId(poiGroup);
                    __db.setTransactionSuccessful();
                    return _result;
                } finally {
                    // Ends the transaction on both the normal and the exception path; without this
                    // finally, a failed insert would leave a transaction open on the database.
                    __db.endTransaction();
                }
            }
        }, $completion);
    }

    /**
     * 插入组（替换）
     */
    @Override
    public Object insertOrReplace(final PoiGroupDto poiGroup, Continuation $completion) {
        // Same transaction pattern as insert, but it goes through the REPLACE adapter.
        return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                __db.beginTransaction();
                try {
                    // When a conflicting row was replaced, the id returned is that of the newly
                    // written row.
                    Long _result = __insertionAdapterOfPoiGroupDto_1.insertAndReturnId(poiGroup);
                    __db.setTransactionSuccessful();
                    return _result;
                } finally {
                    __db.endTransaction();
                }
            }
        }, $completion);
    }

    /**
     * 更新组
     */
    @Override
    public Object update(final PoiGroupDto poiGroup, Continuation $completion) {
        // Returns Unit, so callers cannot see how many rows were changed.
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                __db.beginTransaction();
                try {
                    // handle binds the entity and runs the UPDATE; its row count is discarded, so
                    // updating a missing id silently does nothing.
                    __updateAdapterOfPoiGroupDto.handle(poiGroup);
                    __db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    __db.endTransaction();
                }
            }
        }, $completion);
    }

    /**
     * 根据本地ID删除组
     */
    @Override
    public Object deleteByLocalId(final long id, Continuation $completion) {
        return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                // The statement is acquired before the transaction begins and released in the
                // outer finally, so it goes back for reuse even when the transaction throws.
                final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByLocalId.acquire();
                int _argIndex = 1;
                // The id is bound once per call; the next caller rebinds parameter 1 after
                // acquiring the statement.
                _stmt.bindLong(_argIndex, id);
                try {
                    __db.beginTransaction();
                    try {
                        // The Integer returned is the number of rows deleted, for example 0 when
                        // no row has this id and 1 when one does.
                        final Integer _result = _stmt.executeUpdateDelete();
                        __db.setTransactionSuccessful();
                        return _result;
                    } finally {
                        __db.endTransaction();
                    }
                } finally {
                    __preparedStmtOfDeleteByLocalId.release(_stmt);
                }
            }
        }, $completion);
    }

    /**
     * 根据所有者SecID和组SecID查询组
     */
    @Override
    public Object getByOwnerAndSecId(final String ownerSecId, final String secId,
            Continuation $completion) {
        // The query is taken from a pool sized for 2 arguments and is given back by release in the
        // finally block once the cursor is closed.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM poi_groups WHERE ownerSecId = ? AND secId = ?", 2);
        int _argIndex = 1;
        // A null argument is bound as NULL, and in SQL `ownerSecId = NULL` never matches, so
        // passing null for either value yields no row and a null result.
        if (ownerSecId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, ownerSecId);
        }
        _argIndex = 2;
        if (secId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, secId);
        }
        final CancellationSignal _cancellationSignal = new CancellationSignal();
        // Passing false runs this as a plain read without opening a transaction.
        return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<PoiGroupDto>() {
            @Override
            public PoiGroupDto call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    // Column positions are looked up by name once, before any row is read, so the
                    // mapping does not depend on the column order that SELECT * returns.
                    final int _cursorIndexOfId = CursorUtil.getColumnIndex(_cursor, "id");
                    final int _cursorIndexOfSecId = CursorUtil.getColumnIndex(_cursor, "secId");
                    final int _cursorIndexOfOwnerSecId = CursorUtil.getColumnIndex(_cursor, "ownerSecId");
                    final int _cursorIndexOfName = CursorUtil.getColumnIndex(_cursor, "name");
                    final int _cursorIndexOfIsPrivate = CursorUtil.getColumnIndex(_cursor, "isPrivate");
                    final int _cursorIndexOfTeamSecId = CursorUtil.getColumnIndex(_cursor, "teamSecId");
                    final int _cursorIndexOfHtmlColor = CursorUtil.getColumnIndex(_cursor, "htmlColor");
                    final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndex(_cursor, "updatedAt");
                    final int _cursorIndexOfIsSent = CursorUtil.getColumnIndex(_cursor, "isSent");
                    final PoiGroupDto _result;
                    // Only the first matching row is used: any further rows with the same owner
                    // and secId are ignored, and an empty result returns null.
                    if (_cursor.moveToFirst()) {
                        final long _tmpId;
                        _tmpId = _cursor.getLong(_cursorIndexOfId);
                        final String _tmpSecId;
                        // Each nullable text column is checked with isNull first, so a stored NULL
                        // comes back as null rather than as a string.
                        if (_cursor.isNull(_cursorIndexOfSecId)) {
                            _tmpSecId = null;
                        } else {
                            _tmpSecId = _cursor.getString(_cursorIndexOfSecId);
                        }
                        final String _tmpOwnerSecId;
                        if (_cursor.isNull(_cursorIndexOfOwnerSecId)) {
                            _tmpOwnerSecId = null;
                        } else {
                            _tmpOwnerSecId = _cursor.getString(_cursorIndexOfOwnerSecId);
                        }
                        final String _tmpName;
                        if (_cursor.isNull(_cursorIndexOfName)) {
                            _tmpName = null;
                        } else {
                            _tmpName = _cursor.getString(_cursorIndexOfName);
                        }
                        final boolean _tmpIsPrivate;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfIsPrivate);
                        // For example, a stored 1 gives true and 0 gives false; any other non-zero
                        // integer would also read as true.
                        _tmpIsPrivate = _tmp != 0;
                        final String _tmpTeamSecId;
                        if (_cursor.isNull(_cursorIndexOfTeamSecId)) {
                            _tmpTeamSecId = null;
                        } else {
                            _tmpTeamSecId = _cursor.getString(_cursorIndexOfTeamSecId);
                        }
                        final String _tmpHtmlColor;
                        if (_cursor.isNull(_cursorIndexOfHtmlColor)) {
                            _tmpHtmlColor = null;
                        } else {
                            _tmpHtmlColor = _cursor.getString(_cursorIndexOfHtmlColor);
                        }
                        final long _tmpUpdatedAt;
                        _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
                        final boolean _tmpIsSent;
                        final int _tmp_1;
                        _tmp_1 = _cursor.getInt(_cursorIndexOfIsSent);
                        _tmpIsSent = _tmp_1 != 0;
                        // The constructor arguments follow the column order id, secId, ownerSecId,
                        // name, isPrivate, teamSecId, htmlColor, updatedAt, isSent and must match
                        // PoiGroupDto's parameter order.
                        _result = new PoiGroupDto(_tmpId,_tmpSecId,_tmpOwnerSecId,_tmpName,_tmpIsPrivate,_tmpTeamSecId,_tmpHtmlColor,_tmpUpdatedAt,_tmpIsSent);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    // The cursor is closed before the query is released, and both happen even if
                    // mapping a row throws.
                    _cursor.close();
                    _statement.release();
                }
            }
        }, $completion);
    }

    /**
     * 根据团队SecId查询所有组
     */
    @Override
    public Object getByTeamSecId(final String teamSecId,
            Continuation $completion) {
        // Binding a null teamSecId gives NULL, which matches no row, so the result is an empty
        // list.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM poi_groups WHERE teamSecId = ?", 1);
        int _argIndex = 1;
        if (teamSecId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, teamSecId);
        }
        final CancellationSignal _cancellationSignal = new CancellationSignal();
        return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<PoiGroupDto>>() {
            @Override
            public List<PoiGroupDto> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndex(_cursor, "id");
                    final int _cursorIndexOfSecId = CursorUtil.getColumnIndex(_cursor, "secId");
                    final int _cursorIndexOfOwnerSecId = CursorUtil.getColumnIndex(_cursor, "ownerSecId");
                    final int _cursorIndexOfName = CursorUtil.getColumnIndex(_cursor, "name");
                    final int _cursorIndexOfIsPrivate = CursorUtil.getColumnIndex(_cursor, "isPrivate");
                    final int _cursorIndexOfTeamSecId = CursorUtil.getColumnIndex(_cursor, "teamSecId");
                    final int _cursorIndexOfHtmlColor = CursorUtil.getColumnIndex(_cursor, "htmlColor");
                    final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndex(_cursor, "updatedAt");
                    final int _cursorIndexOfIsSent = CursorUtil.getColumnIndex(_cursor, "isSent");
                    // The list is presized from the cursor's row count, so rows are added without
                    // resizing.
                    final List<PoiGroupDto> _result = new ArrayList<PoiGroupDto>(_cursor.getCount());
                    // moveToNext starts before the first row and visits each one in turn; with no
                    // matching rows the loop is skipped and an empty list, not null, is returned.
                    while (_cursor.moveToNext()) {
                        final PoiGroupDto _item;
                        final long _tmpId;
                        _tmpId = _cursor.getLong(_cursorIndexOfId);
                        final String _tmpSecId;
                        if (_cursor.isNull(_cursorIndexOfSecId)) {
                            _tmpSecId = null;
                        } else {
                            _tmpSecId = _cursor.getString(_cursorIndexOfSecId);
                        }
                        final String _tmpOwnerSecId;
                        if (_cursor.isNull(_cursorIndexOfOwnerSecId)) {
                            _tmpOwnerSecId = null;
                        } else {
                            _tmpOwnerSecId = _cursor.getString(_cursorIndexOfOwnerSecId);
                        }
                        final String _tmpName;
                        if (_cursor.isNull(_cursorIndexOfName)) {
                            _tmpName = null;
                        } else {
                            _tmpName = _cursor.getString(_cursorIndexOfName);
                        }
                        final boolean _tmpIsPrivate;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfIsPrivate);
                        _tmpIsPrivate = _tmp != 0;
                        final String _tmpTeamSecId;
                        if (_cursor.isNull(_cursorIndexOfTeamSecId)) {
                            _tmpTeamSecId = null;
                        } else {
                            _tmpTeamSecId = _cursor.getString(_cursorIndexOfTeamSecId);
                        }
                        final String _tmpHtmlColor;
                        if (_cursor.isNull(_cursorIndexOfHtmlColor)) {
                            _tmpHtmlColor = null;
                        } else {
                            _tmpHtmlColor = _cursor.getString(_cursorIndexOfHtmlColor);
                        }
                        final long _tmpUpdatedAt;
                        _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
                        final boolean _tmpIsSent;
                        final int _tmp_1;
                        _tmp_1 = _cursor.getInt(_cursorIndexOfIsSent);
                        _tmpIsSent = _tmp_1 != 0;
                        // Rows are mapped exactly as in getByOwnerAndSecId, so a change to the
                        // column set must be made in every reader in this class.
                        _item = new PoiGroupDto(_tmpId,_tmpSecId,_tmpOwnerSecId,_tmpName,_tmpIsPrivate,_tmpTeamSecId,_tmpHtmlColor,_tmpUpdatedAt,_tmpIsSent);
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

    /**
     * 检查POI组在数据库中是否已存在
     */
    @Override
    public Object existsByOwnerAndSecId(final String ownerSecId, final String secId,
            Continuation $completion) {
        // EXISTS returns one row holding 1 when a matching row is present and 0 when it is not, so
        // no PoiGroupDto is built here.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT EXISTS(SELECT 1 FROM poi_groups WHERE ownerSecId = ? AND secId = ?)", 2);
        int _argIndex = 1;
        if (ownerSecId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, ownerSecId);
        }
        _argIndex = 2;
        if (secId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, secId);
        }
        final CancellationSignal _cancellationSignal = new CancellationSignal();
        return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final Boolean _result;
                    // Reads column 0, the EXISTS value, and converts it to a Boolean: 1 gives true
                    // and 0 gives false. The null branches apply only if no row or a NULL value
                    // comes back.
                    if (_cursor.moveToFirst()) {
                        final Integer _tmp;
                        if (_cursor.isNull(0)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getInt(0);
                        }
                        if (_tmp == null) {
                            _result = null;
                        } else {
                            _result = _tmp != 0;
                        }
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    _statement.release();
                }
            }
        }, $completion);
    }

    /**
     * 获取所有组
     */
    @Override
    public Object getAll(Continuation $completion) {
        // Sorted by name in ascending order; in SQLite, NULL sorts before every other value, so
        // groups without a name come first.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM poi_groups ORDER BY name ASC", 0);
        final CancellationSignal _cancellationSignal = new CancellationSignal();
        return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<PoiGroupDto>>() {
            @Override
            public List<PoiGroupDto> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndex(_cursor, "id");
                    final int _cursorIndexOfSecId = CursorUtil.getColumnIndex(_cursor, "secId");
                    final int _cursorIndexOfOwnerSecId = CursorUtil.getColumnIndex(_cursor, "ownerSecId");
                    final int _cursorIndexOfName = CursorUtil.getColumnIndex(_cursor, "name");
                    final int _cursorIndexOfIsPrivate = CursorUtil.getColumnIndex(_cursor, "isPrivate");
                    final int _cursorIndexOfTeamSecId = CursorUtil.getColumnIndex(_cursor, "teamSecId");
                    final int _cursorIndexOfHtmlColor = CursorUtil.getColumnIndex(_cursor, "htmlColor");
                    final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndex(_cursor, "updatedAt");
                    final int _cursorIndexOfIsSent = CursorUtil.getColumnIndex(_cursor, "isSent");
                    // The mapping loop works like getByTeamSecId's; a table with no rows gives an
                    // empty list.
                    final List<PoiGroupDto> _result = new ArrayList<PoiGroupDto>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final PoiGroupDto _item;
                        final long _tmpId;
                        _tmpId = _cursor.getLong(_cursorIndexOfId);
                        final String _tmpSecId;
                        if (_cursor.isNull(_cursorIndexOfSecId)) {
                            _tmpSecId = null;
                        } else {
                            _tmpSecId = _cursor.getString(_cursorIndexOfSecId);
                        }
                        final String _tmpOwnerSecId;
                        if (_cursor.isNull(_cursorIndexOfOwnerSecId)) {
                            _tmpOwnerSecId = null;
                        } else {
                            _tmpOwnerSecId = _cursor.getString(_cursorIndexOfOwnerSecId);
                        }
                        final String _tmpName;
                        if (_cursor.isNull(_cursorIndexOfName)) {
                            _tmpName = null;
                        } else {
                            _tmpName = _cursor.getString(_cursorIndexOfName);
                        }
                        final boolean _tmpIsPrivate;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfIsPrivate);
                        _tmpIsPrivate = _tmp != 0;
                        final String _tmpTeamSecId;
                        if (_cursor.isNull(_cursorIndexOfTeamSecId)) {
                            _tmpTeamSecId = null;
                        } else {
                            _tmpTeamSecId = _cursor.getString(_cursorIndexOfTeamSecId);
                        }
                        final String _tmpHtmlColor;
                        if (_cursor.isNull(_cursorIndexOfHtmlColor)) {
                            _tmpHtmlColor = null;
                        } else {
                            _tmpHtmlColor = _cursor.getString(_cursorIndexOfHtmlColor);
                        }
                        final long _tmpUpdatedAt;
                        _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
                        final boolean _tmpIsSent;
                        final int _tmp_1;
                        _tmp_1 = _cursor.getInt(_cursorIndexOfIsSent);
                        _tmpIsSent = _tmp_1 != 0;
                        _item = new PoiGroupDto(_tmpId,_tmpSecId,_tmpOwnerSecId,_tmpName,_tmpIsPrivate,_tmpTeamSecId,_tmpHtmlColor,_tmpUpdatedAt,_tmpIsSent);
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

    /**
     * 获取所有未发送的组
     */
    @Override
    public Object getUnsent(Continuation $completion) {
        // Selects rows whose isSent is stored as 0, which is the value bindLong writes for false;
        // markAsSent moves a row out of this set by storing 1.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM poi_groups WHERE isSent = 0", 0);
        final CancellationSignal _cancellationSignal = new CancellationSignal();
        return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<PoiGroupDto>>() {
            @Override
            public List<PoiGroupDto> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndex(_cursor, "id");
                    final int _cursorIndexOfSecId = CursorUtil.getColumnIndex(_cursor, "secId");
                    final int _cursorIndexOfOwnerSecId = CursorUtil.getColumnIndex(_cursor, "ownerSecId");
                    final int _cursorIndexOfName = CursorUtil.getColumnIndex(_cursor, "name");
                    final int _cursorIndexOfIsPrivate = CursorUtil.getColumnIndex(_cursor, "isPrivate");
                    final int _cursorIndexOfTeamSecId = CursorUtil.getColumnIndex(_cursor, "teamSecId");
                    final int _cursorIndexOfHtmlColor = CursorUtil.getColumnIndex(_cursor, "htmlColor");
                    final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndex(_cursor, "updatedAt");
                    final int _cursorIndexOfIsSent = CursorUtil.getColumnIndex(_cursor, "isSent");
                    // No ORDER BY is given, so the list order is whatever SQLite returns.
                    final List<PoiGroupDto> _result = new ArrayList<PoiGroupDto>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final PoiGroupDto _item;
                        final long _tmpId;
                        _tmpId = _cursor.getLong(_cursorIndexOfId);
                        final String _tmpSecId;
                        if (_cursor.isNull(_cursorIndexOfSecId)) {
                            _tmpSecId = null;
                        } else {
                            _tmpSecId = _cursor.getString(_cursorIndexOfSecId);
                        }
                        final String _tmpOwnerSecId;
                        if (_cursor.isNull(_cursorIndexOfOwnerSecId)) {
                            _tmpOwnerSecId = null;
                        } else {
                            _tmpOwnerSecId = _cursor.getString(_cursorIndexOfOwnerSecId);
                        }
                        final String _tmpName;
                        if (_cursor.isNull(_cursorIndexOfName)) {
                            _tmpName = null;
                        } else {
                            _tmpName = _cursor.getString(_cursorIndexOfName);
                        }
                        final boolean _tmpIsPrivate;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfIsPrivate);
                        _tmpIsPrivate = _tmp != 0;
                        final String _tmpTeamSecId;
                        if (_cursor.isNull(_cursorIndexOfTeamSecId)) {
                            _tmpTeamSecId = null;
                        } else {
                            _tmpTeamSecId = _cursor.getString(_cursorIndexOfTeamSecId);
                        }
                        final String _tmpHtmlColor;
                        if (_cursor.isNull(_cursorIndexOfHtmlColor)) {
                            _tmpHtmlColor = null;
                        } else {
                            _tmpHtmlColor = _cursor.getString(_cursorIndexOfHtmlColor);
                        }
                        final long _tmpUpdatedAt;
                        _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
                        final boolean _tmpIsSent;
                        final int _tmp_1;
                        _tmp_1 = _cursor.getInt(_cursorIndexOfIsSent);
                        _tmpIsSent = _tmp_1 != 0;
                        _item = new PoiGroupDto(_tmpId,_tmpSecId,_tmpOwnerSecId,_tmpName,_tmpIsPrivate,_tmpTeamSecId,_tmpHtmlColor,_tmpUpdatedAt,_tmpIsSent);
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

    /**
     * 将POI组标记为已发送
     */
    @Override
    public Object markAsSent(final long id, Continuation $completion) {
        // Uses the same acquire, transaction and release order as deleteByLocalId, but discards
        // the update count and returns Unit, so an unknown id completes without error.
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                final SupportSQLiteStatement _stmt = __preparedStmtOfMarkAsSent.acquire();
                int _argIndex = 1;
                _stmt.bindLong(_argIndex, id);
                try {
                    __db.beginTransaction();
                    try {
                        // The count of changed rows is ignored; a row that is already sent is set
                        // to 1 again.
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

    /**
     * 根据本地ID查询组
     */
    @Override
    public Object getByLocalId(final long id, Continuation $completion) {
        // The id is bound as a long, so unlike the string lookups in this class, no NULL case
        // arises here.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM poi_groups WHERE id = ?", 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, id);
        final CancellationSignal _cancellationSignal = new CancellationSignal();
        return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<PoiGroupDto>() {
            @Override
            public PoiGroupDto call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndex(_cursor, "id");
                    final int _cursorIndexOfSecId = CursorUtil.getColumnIndex(_cursor, "secId");
                    final int _cursorIndexOfOwnerSecId = CursorUtil.getColumnIndex(_cursor, "ownerSecId");
                    final int _cursorIndexOfName = CursorUtil.getColumnIndex(_cursor, "name");
                    final int _cursorIndexOfIsPrivate = CursorUtil.getColumnIndex(_cursor, "isPrivate");
                    final int _cursorIndexOfTeamSecId = CursorUtil.getColumnIndex(_cursor, "teamSecId");
                    final int _cursorIndexOfHtmlColor = CursorUtil.getColumnIndex(_cursor, "htmlColor");
                    final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndex(_cursor, "updatedAt");
                    final int _cursorIndexOfIsSent = CursorUtil.getColumnIndex(_cursor, "isSent");
                    final PoiGroupDto _result;
                    // Only the first row is mapped; if no row has this id, the method returns
                    // null.
                    if (_cursor.moveToFirst()) {
                        final long _tmpId;
                        _tmpId = _cursor.getLong(_cursorIndexOfId);
                        final String _tmpSecId;
                        if (_cursor.isNull(_cursorIndexOfSecId)) {
                            _tmpSecId = null;
                        } else {
                            _tmpSecId = _cursor.getString(_cursorIndexOfSecId);
                        }
                        final String _tmpOwnerSecId;
                        if (_cursor.isNull(_cursorIndexOfOwnerSecId)) {
                            _tmpOwnerSecId = null;
                        } else {
                            _tmpOwnerSecId = _cursor.getString(_cursorIndexOfOwnerSecId);
                        }
                        final String _tmpName;
                        if (_cursor.isNull(_cursorIndexOfName)) {
                            _tmpName = null;
                        } else {
                            _tmpName = _cursor.getString(_cursorIndexOfName);
                        }
                        final boolean _tmpIsPrivate;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfIsPrivate);
                        _tmpIsPrivate = _tmp != 0;
                        final String _tmpTeamSecId;
                        if (_cursor.isNull(_cursorIndexOfTeamSecId)) {
                            _tmpTeamSecId = null;
                        } else {
                            _tmpTeamSecId = _cursor.getString(_cursorIndexOfTeamSecId);
                        }
                        final String _tmpHtmlColor;
                        if (_cursor.isNull(_cursorIndexOfHtmlColor)) {
                            _tmpHtmlColor = null;
                        } else {
                            _tmpHtmlColor = _cursor.getString(_cursorIndexOfHtmlColor);
                        }
                        final long _tmpUpdatedAt;
                        _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
                        final boolean _tmpIsSent;
                        final int _tmp_1;
                        _tmp_1 = _cursor.getInt(_cursorIndexOfIsSent);
                        _tmpIsSent = _tmp_1 != 0;
                        _result = new PoiGroupDto(_tmpId,_tmpSecId,_tmpOwnerSecId,_tmpName,_tmpIsPrivate,_tmpTeamSecId,_tmpHtmlColor,_tmpUpdatedAt,_tmpIsSent);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    _statement.release();
                }
            }
        }, $completion);
    }

    /**
     * Returns an empty list because every column maps directly to long, boolean or String, so no
     * type converters are needed.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
