/*
 * Reads and writes rows of the team_pozsec table through Room. Each method puts its SQL in a
 * Callable for CoroutinesRoom.execute: writes pass true, and reads pass false with a
 * CancellationSignal. Fixed-SQL writes reuse statements prepared in the constructor and release
 * them after each use. The two list-based deletes build their SQL on each call, and reads take a
 * pooled RoomSQLiteQuery that is released once the cursor is closed. Every write runs between
 * beginTransaction and endTransaction and commits only after setTransactionSuccessful, so an
 * exception rolls it back.
 */
package com.calvivan.xopoz.dto;

import kotlin.Unit;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import androidx.room.CoroutinesRoom;

import androidx.room.util.DBUtil;

import androidx.room.util.CursorUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

import androidx.room.util.StringUtil;

import kotlin.coroutines.Continuation;


import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public final class ITeamPozSecDao_Impl implements ITeamPozSecDao {

    /**
     * Every query, statement and transaction below runs on this database.
     */
    private final RoomDatabase db;
    /**
     * Binds a TeamPozSecDto into the six-column INSERT OR IGNORE. A row that hits a uniqueness or
     * NOT NULL conflict is skipped without an error, so the insert methods never show that nothing
     * was written.
     */
    private final EntityInsertionAdapter insertionAdapterOfTeamPozSecDto;
    /**
     * Holders for the three single-parameter deletes. Each call acquires a statement, binds
     * parameter 1 and releases the statement in a finally block so it can be reused.
     */
    private final SharedSQLiteStatement preparedStmtOfDeleteOlderThan;
    private final SharedSQLiteStatement preparedStmtOfDeletePositionsByDevice;
    private final SharedSQLiteStatement preparedStmtOfDeletePositionsByTeam;

    /**
     * Room asks for this list of type converters. It is empty because every column is bound
     * directly as text, double or integer.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    public ITeamPozSecDao_Impl(RoomDatabase database) {
        this.db = database;
        this.insertionAdapterOfTeamPozSecDto = new EntityInsertionAdapter(database) {

            @Override
            public void bind(SupportSQLiteStatement sqLiteStatement, Object entity) {
                // The generic adapter passes Object, so this casts and delegates to the typed
                // overload; an entity of another type throws ClassCastException.
                bind(sqLiteStatement, (TeamPozSecDto) entity);
            }

            // Indexes 1 to 6 follow the column list in createQuery, and reordering either one
            // would store values in the wrong columns. Null strings are bound as SQL NULL rather
            // than passed to bindString.
            public void bind(SupportSQLiteStatement sqLiteStatement, TeamPozSecDto teamPozSecDto) {
                if (teamPozSecDto.getTeamSecId() == null) {
                    sqLiteStatement.bindNull(1);
                } else {
                    sqLiteStatement.bindString(1, teamPozSecDto.getTeamSecId());
                }
                if (teamPozSecDto.getDeviceSecId() == null) {
                    sqLiteStatement.bindNull(2);
                } else {
                    sqLiteStatement.bindString(2, teamPozSecDto.getDeviceSecId());
                }
                if (teamPozSecDto.getTimestamp() == null) {
                    sqLiteStatement.bindNull(3);
                } else {
                    sqLiteStatement.bindString(3, teamPozSecDto.getTimestamp());
                }
                if (teamPozSecDto.getXordb64() == null) {
                    sqLiteStatement.bindNull(4);
                } else {
                    sqLiteStatement.bindString(4, teamPozSecDto.getXordb64());
                }
                // Unlike the other columns, accuracy has no null check; it is read back with
                // getFloat.
                sqLiteStatement.bindDouble(5, teamPozSecDto.getAccuracy());
                if (teamPozSecDto.getBatteryLevel() == null) {
                    sqLiteStatement.bindNull(6);
                } else {
                    // Only the byte value is stored, which limits battery levels to -128..127.
                    // Reads cast the column through getShort to byte, so a stored 100 comes back
                    // as 100, but a 300 written by other code would read as 44.
                    sqLiteStatement.bindLong(6, teamPozSecDto.getBatteryLevel().byteValue());
                }
            }

            @Override
            public String createQuery() {
                return "INSERT OR IGNORE INTO `team_pozsec` (`teamSecId`,`deviceSecId`,`timestamp`,`xordb64`,`accuracy`,`batteryLevel`) VALUES (?,?,?,?,?,?)";
            }
        };
        // The SQL is fixed and its single ? is bound on each call.
        this.preparedStmtOfDeleteOlderThan = new SharedSQLiteStatement(database) {

            @Override
            public String createQuery() {
                return "DELETE FROM team_pozsec WHERE timestamp < ?";
            }
        };
        this.preparedStmtOfDeletePositionsByDevice = new SharedSQLiteStatement(database) {

            @Override
            public String createQuery() {
                return "DELETE FROM team_pozsec WHERE deviceSecId = ?";
            }
        };
        this.preparedStmtOfDeletePositionsByTeam = new SharedSQLiteStatement(database) {

            @Override
            public String createQuery() {
                return "DELETE FROM team_pozsec WHERE teamSecId = ?";
            }
        };
    }

    @Override
    public Object insertPosition(final TeamPozSecDto position, Continuation continuation) {
        // The true flag marks this as a write for Room. The explicit transaction inside commits
        // only if insert returns normally.
        return CoroutinesRoom.execute(this.db, true, new Callable<Unit>() {

            @Override
            public Unit call() {
                ITeamPozSecDao_Impl.this.db.beginTransaction();
                try {
                    // INSERT OR IGNORE drops a conflicting row, so this line returns normally even
                    // when no row was added.
                    ITeamPozSecDao_Impl.this.insertionAdapterOfTeamPozSecDto.insert(position);
                    // Marking success before endTransaction is what commits; if insert throws, the
                    // finally block ends the transaction unmarked and rolls it back.
                    ITeamPozSecDao_Impl.this.db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    ITeamPozSecDao_Impl.this.db.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object insertPositions(final List<TeamPozSecDto> positions, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.db, true, new Callable<Unit>() {

            @Override
            public Unit call() {
                ITeamPozSecDao_Impl.this.db.beginTransaction();
                try {
                    // All positions share one transaction. An exception on any element rolls back
                    // the rows already inserted, while conflicting rows are just skipped. An empty
                    // list commits an empty transaction.
                    ITeamPozSecDao_Impl.this.insertionAdapterOfTeamPozSecDto.insert(positions);
                    ITeamPozSecDao_Impl.this.db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    ITeamPozSecDao_Impl.this.db.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object getPositionsByDevice(String deviceSecId, Continuation continuation) {
        // The pooled query has one argument slot. A null deviceSecId binds NULL, and deviceSecId =
        // NULL is never true, so the result is an empty list.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM team_pozsec WHERE deviceSecId = ? ORDER BY timestamp ASC", 1);
        if (deviceSecId == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, deviceSecId);
        }
        // Passing false opens no transaction for this read, and the CancellationSignal lets Room
        // stop the query if the calling coroutine is cancelled.
        return CoroutinesRoom.execute(this.db, false, new CancellationSignal(), new Callable<List<TeamPozSecDto>>() {

            @Override
            public List<TeamPozSecDto> call() {
                List<TeamPozSecDto> arrayList;
                Cursor cursorQueryDatabase = DBUtil.query(ITeamPozSecDao_Impl.this.db, statement, false, null);
                try {
                    // Column positions are looked up by name once, before the loop; a missing
                    // column throws IllegalArgumentException rather than reading the wrong field.
                    int cursorIndexOrThrow = CursorUtil.getColumnIndexOrThrow(cursorQueryDatabase, "teamSecId");
                    int cursorIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(cursorQueryDatabase, "deviceSecId");
                    int cursorIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(cursorQueryDatabase, "timestamp");
                    int cursorIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(cursorQueryDatabase, "xordb64");
                    int cursorIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(cursorQueryDatabase, "accuracy");
                    int cursorIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(cursorQueryDatabase, "batteryLevel");
                    // The list is sized from the row count so it does not regrow while rows are
                    // added.
                    arrayList = new ArrayList<>(cursorQueryDatabase.getCount());
                    while (cursorQueryDatabase.moveToNext()) {
                        // Each row becomes a TeamPozSecDto in the column order of the insert
                        // binding. NULL text columns become null, and a NULL batteryLevel stays
                        // null rather than turning into 0.
                        arrayList.add(new TeamPozSecDto(cursorQueryDatabase.isNull(cursorIndexOrThrow) ? null : cursorQueryDatabase.getString(cursorIndexOrThrow), cursorQueryDatabase.isNull(cursorIndexOrThrow2) ? null : cursorQueryDatabase.getString(cursorIndexOrThrow2), cursorQueryDatabase.isNull(cursorIndexOrThrow3) ? null : cursorQueryDatabase.getString(cursorIndexOrThrow3), cursorQueryDatabase.isNull(cursorIndexOrThrow4) ? null : cursorQueryDatabase.getString(cursorIndexOrThrow4), cursorQueryDatabase.getFloat(cursorIndexOrThrow5), cursorQueryDatabase.isNull(cursorIndexOrThrow6) ? null : Byte.valueOf((byte) cursorQueryDatabase.getShort(cursorIndexOrThrow6))));
                    }
                    return arrayList;
                } finally {
                    // The cursor is closed before the pooled query is released, and both run even
                    // when mapping throws.
                    cursorQueryDatabase.close();
                    statement.release();
                }
            }
        }, continuation);
    }

    @Override
    public Object getPositionsSince(String sinceTimestamp, Continuation continuation) {
        // Only strictly later rows are returned. Passing the value from getLatestTimestamp gives
        // an empty list until a later row is stored, and a null sinceTimestamp also gives an empty
        // list. Timestamps are bound as strings, so > and ORDER BY use SQLite's comparison of the
        // stored values, with no parsing in Java.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM team_pozsec WHERE timestamp > ? ORDER BY timestamp ASC", 1);
        if (sinceTimestamp == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, sinceTimestamp);
        }
        return CoroutinesRoom.execute(this.db, false, new CancellationSignal(), new Callable<List<TeamPozSecDto>>() {

            @Override
            public List<TeamPozSecDto> call() {
                List<TeamPozSecDto> arrayList;
                Cursor cursorQueryDatabase = DBUtil.query(ITeamPozSecDao_Impl.this.db, statement, false, null);
                try {
                    int cursorIndexOrThrow = CursorUtil.getColumnIndexOrThrow(cursorQueryDatabase, "teamSecId");
                    int cursorIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(cursorQueryDatabase, "deviceSecId");
                    int cursorIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(cursorQueryDatabase, "timestamp");
                    int cursorIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(cursorQueryDatabase, "xordb64");
                    int cursorIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(cursorQueryDatabase, "accuracy");
                    int cursorIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(cursorQueryDatabase, "batteryLevel");
                    arrayList = new ArrayList<>(cursorQueryDatabase.getCount());
                    while (cursorQueryDatabase.moveToNext()) {
                        // This row mapping matches getPositionsByDevice; a column change must be
                        // made in both loops and in the insert binding.
                        arrayList.add(new TeamPozSecDto(cursorQueryDatabase.isNull(cursorIndexOrThrow) ? null : cursorQueryDatabase.getString(cursorIndexOrThrow), cursorQueryDatabase.isNull(cursorIndexOrThrow2) ? null : cursorQueryDatabase.getString(cursorIndexOrThrow2), cursorQueryDatabase.isNull(cursorIndexOrThrow3) ? null : cursorQueryDatabase.getString(cursorIndexOrThrow3), cursorQueryDatabase.isNull(cursorIndexOrThrow4) ? null : cursorQueryDatabase.getString(cursorIndexOrThrow4), cursorQueryDatabase.getFloat(cursorIndexOrThrow5), cursorQueryDatabase.isNull(cursorIndexOrThrow6) ? null : Byte.valueOf((byte) cursorQueryDatabase.getShort(cursorIndexOrThrow6))));
                    }
                    return arrayList;
                } finally {
                    cursorQueryDatabase.close();
                    statement.release();
                }
            }
        }, continuation);
    }

    @Override
    public Object getLatestTimestamp(Continuation continuation) {
        // MAX over an empty table still returns one row holding NULL, so the isNull check returns
        // null rather than a string.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT MAX(timestamp) FROM team_pozsec", 0);
        return CoroutinesRoom.execute(this.db, false, new CancellationSignal(), new Callable<String>() {

            @Override
            public String call() {
                Cursor cursorQueryDatabase = DBUtil.query(ITeamPozSecDao_Impl.this.db, statement, false, null);
                try {
                    String string = null;
                    if (cursorQueryDatabase.moveToFirst() && !cursorQueryDatabase.isNull(0)) {
                        string = cursorQueryDatabase.getString(0);
                    }
                    return string;
                } finally {
                    cursorQueryDatabase.close();
                    statement.release();
                }
            }
        }, continuation);
    }

    @Override
    public Object deleteByTimestampsForDevice(final String teamSecId, final String deviceSecId, final List<String> timestamps, Continuation<? super Integer> continuation) {
        return CoroutinesRoom.execute(this.db, true, new Callable<Integer>() {

            @Override
            public Integer call() {
                // The IN list gets one ? per timestamp, so two timestamps give "IN (?,?)". An
                // empty list gives "IN ()", which SQLite treats as never true, so nothing is
                // deleted.
                StringBuilder builder = StringUtil.newStringBuilder().append("DELETE FROM team_pozsec WHERE teamSecId = ? AND deviceSecId = ? AND timestamp IN (");
                StringUtil.appendPlaceholders(builder, timestamps.size());
                builder.append(")");

                // The statement is compiled on each call because its placeholder count changes
                // with the list size.
                SupportSQLiteStatement sqLiteStatementCompileStatement = ITeamPozSecDao_Impl.this.db.compileStatement(builder.toString());
                String teamId = teamSecId;
                if (teamId == null) {
                    sqLiteStatementCompileStatement.bindNull(1);
                } else {
                    sqLiteStatementCompileStatement.bindString(1, teamId);
                }
                String deviceId = deviceSecId;
                if (deviceId == null) {
                    sqLiteStatementCompileStatement.bindNull(2);
                } else {
                    sqLiteStatementCompileStatement.bindString(2, deviceId);
                }

                // Indexes 1 and 2 hold teamSecId and deviceSecId, so the timestamps start at 3;
                // two timestamps take 3 and 4, matching the placeholders.
                int i = 3;
                for (String timestamp : timestamps) {
                    // A null timestamp binds NULL, which never matches inside IN, so it removes no
                    // row.
                    if (timestamp == null) {
                        sqLiteStatementCompileStatement.bindNull(i);
                    } else {
                        sqLiteStatementCompileStatement.bindString(i, timestamp);
                    }
                    i++;
                }
                ITeamPozSecDao_Impl.this.db.beginTransaction();
                try {
                    // The result is the number of rows the DELETE removed, or 0 when none matched.
                    Integer numValueOf = Integer.valueOf(sqLiteStatementCompileStatement.executeUpdateDelete());
                    ITeamPozSecDao_Impl.this.db.setTransactionSuccessful();
                    return numValueOf;
                } finally {
                    ITeamPozSecDao_Impl.this.db.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object keepPositionsByTeam(final String teamSecId, final List<String> deviceSecIds, Continuation<? super Integer> continuation) {
        return CoroutinesRoom.execute(this.db, true, new Callable<Integer>() {

            @Override
            public Integer call() {
                // With an empty deviceSecIds the SQL becomes "NOT IN ()", which SQLite treats as
                // always true, so every row of that team is deleted.
                StringBuilder builder = StringUtil.newStringBuilder().append("DELETE FROM team_pozsec WHERE teamSecId = ? AND deviceSecId NOT IN (");
                StringUtil.appendPlaceholders(builder, deviceSecIds.size());
                builder.append(")");
                SupportSQLiteStatement sqLiteStatementCompileStatement = ITeamPozSecDao_Impl.this.db.compileStatement(builder.toString());
                String teamId = teamSecId;
                if (teamId == null) {
                    sqLiteStatementCompileStatement.bindNull(1);
                } else {
                    sqLiteStatementCompileStatement.bindString(1, teamId);
                }

                // Device ids start at index 2, after teamSecId. A null id binds NULL. Any NULL in
                // a NOT IN list makes the test NULL for every device not listed, so then no row at
                // all is deleted.
                int i = 2;
                for (String deviceId : deviceSecIds) {
                    if (deviceId == null) {
                        sqLiteStatementCompileStatement.bindNull(i);
                    } else {
                        sqLiteStatementCompileStatement.bindString(i, deviceId);
                    }
                    i++;
                }
                ITeamPozSecDao_Impl.this.db.beginTransaction();
                try {
                    // The result is the number of rows removed, or 0 when every device of the team
                    // was kept.
                    Integer numValueOf = Integer.valueOf(sqLiteStatementCompileStatement.executeUpdateDelete());
                    ITeamPozSecDao_Impl.this.db.setTransactionSuccessful();
                    return numValueOf;
                } finally {
                    ITeamPozSecDao_Impl.this.db.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object deleteOlderThan(final String cutoffTimestamp, Continuation continuation) {
        return CoroutinesRoom.execute(this.db, true, new Callable<Integer>() {

            @Override
            public Integer call() {
                // The statement is acquired before the outer try, so the outer finally returns it
                // whether the transaction commits or throws.
                SupportSQLiteStatement sqLiteStatementAcquire = ITeamPozSecDao_Impl.this.preparedStmtOfDeleteOlderThan.acquire();
                String cutoff = cutoffTimestamp;
                // A null cutoff binds NULL, and timestamp < NULL is never true, so nothing is
                // deleted and 0 is returned.
                if (cutoff == null) {
                    sqLiteStatementAcquire.bindNull(1);
                } else {
                    sqLiteStatementAcquire.bindString(1, cutoff);
                }
                try {
                    // The inner try ends the transaction before the outer finally releases the
                    // statement, so the release always comes after endTransaction.
                    ITeamPozSecDao_Impl.this.db.beginTransaction();
                    try {
                        Integer numValueOf = Integer.valueOf(sqLiteStatementAcquire.executeUpdateDelete());
                        ITeamPozSecDao_Impl.this.db.setTransactionSuccessful();
                        return numValueOf;
                    } finally {
                        ITeamPozSecDao_Impl.this.db.endTransaction();
                    }
                } finally {
                    ITeamPozSecDao_Impl.this.preparedStmtOfDeleteOlderThan.release(sqLiteStatementAcquire);
                }
            }
        }, continuation);
    }

    @Override
    public Object deletePositionsByDevice(final String deviceSecId, Continuation continuation) {
        return CoroutinesRoom.execute(this.db, true, new Callable<Integer>() {

            @Override
            public Integer call() {
                SupportSQLiteStatement sqLiteStatementAcquire = ITeamPozSecDao_Impl.this.preparedStmtOfDeletePositionsByDevice.acquire();
                String deviceId = deviceSecId;
                // A null deviceSecId matches no row, so the count is 0.
                if (deviceId == null) {
                    sqLiteStatementAcquire.bindNull(1);
                } else {
                    sqLiteStatementAcquire.bindString(1, deviceId);
                }
                try {
                    ITeamPozSecDao_Impl.this.db.beginTransaction();
                    try {
                        Integer numValueOf = Integer.valueOf(sqLiteStatementAcquire.executeUpdateDelete());
                        ITeamPozSecDao_Impl.this.db.setTransactionSuccessful();
                        return numValueOf;
                    } finally {
                        ITeamPozSecDao_Impl.this.db.endTransaction();
                    }
                } finally {
                    ITeamPozSecDao_Impl.this.preparedStmtOfDeletePositionsByDevice.release(sqLiteStatementAcquire);
                }
            }
        }, continuation);
    }

    @Override
    public Object getPositionCount(Continuation continuation) {
        // COUNT(*) returns one non-NULL row even for an empty table, so an empty table gives 0,
        // not null. The checks only guard a cursor that has no row.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM team_pozsec", 0);
        return CoroutinesRoom.execute(this.db, false, new CancellationSignal(), new Callable<Long>() {

            @Override
            public Long call() {
                Long count = null;
                Cursor cursorQueryDatabase = DBUtil.query(ITeamPozSecDao_Impl.this.db, statement, false, null);
                try {
                    if (cursorQueryDatabase.moveToFirst() && !cursorQueryDatabase.isNull(0)) {
                        count = Long.valueOf(cursorQueryDatabase.getLong(0));
                    }
                    return count;
                } finally {
                    cursorQueryDatabase.close();
                    statement.release();
                }
            }
        }, continuation);
    }

    @Override
    public Object deletePositionsByTeam(final String teamSecId, Continuation continuation) {
        // Unlike the other deletes, this returns Unit, so the number of removed rows is discarded.
        return CoroutinesRoom.execute(this.db, true, new Callable<Unit>() {

            @Override
            public Unit call() {
                SupportSQLiteStatement sqLiteStatementAcquire = ITeamPozSecDao_Impl.this.preparedStmtOfDeletePositionsByTeam.acquire();
                String teamId = teamSecId;
                // A null teamSecId binds NULL, which matches no row, so nothing is deleted.
                if (teamId == null) {
                    sqLiteStatementAcquire.bindNull(1);
                } else {
                    sqLiteStatementAcquire.bindString(1, teamId);
                }
                try {
                    ITeamPozSecDao_Impl.this.db.beginTransaction();
                    try {
                        sqLiteStatementAcquire.executeUpdateDelete();
                        ITeamPozSecDao_Impl.this.db.setTransactionSuccessful();
                        return Unit.INSTANCE;
                    } finally {
                        ITeamPozSecDao_Impl.this.db.endTransaction();
                    }
                } finally {
                    ITeamPozSecDao_Impl.this.preparedStmtOfDeletePositionsByTeam.release(sqLiteStatementAcquire);
                }
            }
        }, continuation);
    }
}
