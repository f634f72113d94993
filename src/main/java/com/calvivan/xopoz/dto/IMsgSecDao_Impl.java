/*
 * Stores and queries message rows in the SQLite table msg_sec through Room, and exposes each
 * IMsgSecDao operation as a Kotlin suspend call. The constructor builds one insert adapter and
 * seven reusable write statements, all tied to the single RoomDatabase passed in. Writes acquire a
 * statement, bind their arguments, run it inside a transaction and then release it. Reads take a
 * pooled query, run it through CoroutinesRoom and turn each cursor row into a MsgSecDto. The
 * queries filter on the direction values 'Rx' and 'Tx' and on the isSent and isAcked flags, which
 * are stored as 1 or 0.
 */
package com.calvivan.xopoz.dto;

import kotlin.Unit;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import kotlin.coroutines.Continuation;

import androidx.room.util.CursorUtil;

import androidx.room.util.DBUtil;

import androidx.room.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import androidx.sqlite.db.SupportSQLiteStatement;


import androidx.room.CoroutinesRoom;

/**
 * Every public method takes a Continuation as its last argument so Kotlin can call it as a suspend
 * function. The Object it returns is either the finished result or the coroutine suspension
 * marker. The work itself runs inside a Callable that CoroutinesRoom.execute schedules on Room's
 * executors rather than on the caller's thread.
 */
public final class IMsgSecDao_Impl implements IMsgSecDao {
  /**
   * The database that owns every statement, transaction and query in this class. It is shared by
   * all methods and is never replaced after construction.
   */
  private final RoomDatabase __db;

  /**
   * Turns a MsgSecDto into one INSERT row. It holds a compiled statement that it reuses across
   * inserts, so insertMessage needs no SQL of its own.
   */
  private final EntityInsertionAdapter<MsgSecDto> __insertionAdapterOfMsgSecDto;

  /**
   * Each SharedSQLiteStatement field caches one compiled SQL statement. acquire() hands out the
   * cached statement when it is free, and a fresh one otherwise. Each acquire must be matched by
   * release(), which is why every user releases in a finally block; a missed release leaves the
   * cached copy locked, so later calls compile new statements each time.
   */
  private final SharedSQLiteStatement __preparedStmtOfMarkAsSent;

  private final SharedSQLiteStatement __preparedStmtOfDeleteMessage;

  private final SharedSQLiteStatement __preparedStmtOfDeleteOlderThan;

  private final SharedSQLiteStatement __preparedStmtOfAckMsg;

  private final SharedSQLiteStatement __preparedStmtOfAckAllReceived;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllReceived;

  /**
   * Only stores the database and defines the SQL for each statement; no SQLite statement is
   * compiled here. The adapter and the SharedSQLiteStatements call createQuery and compile when
   * they are first used.
   */
  public IMsgSecDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // The bind method below must fill positions 1 to 10 in exactly the column order listed in the
    // INSERT text. If the two orders drift apart, values silently land in the wrong columns.
    this.__insertionAdapterOfMsgSecDto = new EntityInsertionAdapter<MsgSecDto>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // INSERT OR IGNORE skips a row that would break a table constraint, such as a duplicate
        // key, and raises no error. Inserting the same message twice therefore keeps the first
        // stored row unchanged, including its isSent and isAcked flags.
        return "INSERT OR IGNORE INTO `msg_sec` (`secId`,`secIdFrom`,`secIdTo`,`teamSecId`,`msgType`,`b64Payload`,`timestamp`,`direction`,`isSent`,`isAcked`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      // Binds the eight text fields with bindNull when they are null, because bindString does not
      // accept a null value. The two booleans are written as integers.
      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final MsgSecDto entity) {
        if (entity.getSecId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getSecId());
        }
        if (entity.getSecIdFrom() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getSecIdFrom());
        }
        if (entity.getSecIdTo() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getSecIdTo());
        }
        if (entity.getTeamSecId() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getTeamSecId());
        }
        if (entity.getMsgType() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getMsgType());
        }
        if (entity.getB64Payload() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getB64Payload());
        }
        if (entity.getTimestamp() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getTimestamp());
        }
        if (entity.getDirection() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getDirection());
        }
        // SQLite has no boolean type, so true is stored as 1 and false as 0. The read paths turn
        // any nonzero value back into true.
        final int _tmp;
        _tmp = entity.isSent() ? 1 : 0;
        statement.bindLong(9, _tmp);
        final int _tmp_1;
        _tmp_1 = entity.isAcked() ? 1 : 0;
        statement.bindLong(10, _tmp_1);
      }
    };
    // Marks a row as sent by its id, whatever its direction. A missing id changes zero rows and
    // raises no error.
    this.__preparedStmtOfMarkAsSent = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE msg_sec SET isSent = 1 WHERE secId = ?";
        return _query;
      }
    };
    // Removes at most the rows whose secId equals the bound id; an unknown id deletes nothing.
    this.__preparedStmtOfDeleteMessage = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM msg_sec WHERE secId = ?";
        return _query;
      }
    };
    // The cutoff is bound as a string, so the comparison follows SQLite's rules for the stored
    // timestamp values and the column's affinity rather than any date parsing in Java.
    this.__preparedStmtOfDeleteOlderThan = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM msg_sec WHERE timestamp < ?";
        return _query;
      }
    };
    // The direction = 'Rx' condition means only received rows can be acknowledged here. Passing
    // the id of a 'Tx' row updates nothing.
    this.__preparedStmtOfAckMsg = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE msg_sec SET isAcked = 1 WHERE direction = 'Rx' AND secId = ?";
        return _query;
      }
    };
    // Filtering on isAcked = 0 makes the affected-row count cover only newly acknowledged rows.
    // For example, with 5 received rows of which 2 are already acked, 3 rows change and 3 is
    // returned.
    this.__preparedStmtOfAckAllReceived = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE msg_sec SET isAcked = 1 WHERE direction = 'Rx' AND isAcked = 0";
        return _query;
      }
    };
    // With no WHERE clause this clears the whole table: sent, received, acked and unacked rows
    // alike.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM msg_sec";
        return _query;
      }
    };
    // Deletes received rows only, so 'Tx' rows, including ones still waiting to be sent, are kept.
    this.__preparedStmtOfDeleteAllReceived = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM msg_sec WHERE direction = 'Rx'";
        return _query;
      }
    };
  }

  /**
   * Adds one message in its own transaction. Because of OR IGNORE, a duplicate finishes normally
   * without telling the caller that nothing was written.
   */
  @Override
  public Object insertMessage(final MsgSecDto message, final Continuation $completion) {
    // The true argument tells CoroutinesRoom that the block runs in a transaction, so Room runs it
    // on its transaction executor.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // beginTransaction comes before the insert, and setTransactionSuccessful only after it
        // succeeds. If insert throws, endTransaction in the finally block rolls the change back.
        __db.beginTransaction();
        try {
          __insertionAdapterOfMsgSecDto.insert(message);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          // Called whether the insert succeeded or failed. Without it, the transaction would stay
          // open on this connection and block later writes.
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  /**
   * Sets isSent = 1 for one id and returns Unit. A null id binds NULL, and since secId = NULL is
   * never true in SQL, no row changes.
   */
  @Override
  public Object markAsSent(final String messageId, final Continuation $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The argument is bound before the transaction starts. The outer finally then returns the
        // statement to the cache even if beginTransaction or the update throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfMarkAsSent.acquire();
        int _argIndex = 1;
        if (messageId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, messageId);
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
          // Runs after endTransaction so the cached statement is released only once the
          // transaction is fully closed, on both the success path and the failure path.
          __preparedStmtOfMarkAsSent.release(_stmt);
        }
      }
    }, $completion);
  }

  /**
   * Marks a batch of ids as sent with a single UPDATE, built fresh for each call because the
   * number of placeholders depends on the list size. For example, three ids give the text secId IN
   * (?,?,?) with bind positions 1 to 3.
   */
  @Override
  public Object markMultipleAsSent(final List<String> messageIds,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // One "?" placeholder per id in the IN list
        final StringBuilder _sb = StringUtil.newStringBuilder().append("UPDATE msg_sec SET isSent = 1 WHERE secId IN (");
        // messageIds must not be null; calling size() on a null list throws before any SQL runs.
        final int _inputSize = messageIds.size();
        StringUtil.appendPlaceholders(_sb, _inputSize);
        _sb.append(")");
        final String _query = _sb.toString();
        // The SQL text changes with the list length, so one shared cached statement cannot serve
        // every call. The statement is therefore compiled directly on the database for this call
        // alone.
        final SupportSQLiteStatement _stmt = __db.compileStatement(_query);
        int _argIndex = 1;
        // _argIndex starts at 1 and goes up once per item, so item k in the list is bound at
        // position k+1. This matches the placeholders appended above. A null item is bound as NULL
        // and matches no row.
        for (String _item : messageIds) {
          if (_item == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindString(_argIndex, _item);
          }
          _argIndex++;
        }
        // The whole batch runs as one statement inside one transaction, so either every matching
        // row is marked sent or, if an error occurs, none are.
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  /**
   * Deletes the single row with the given id, whatever its direction or flags, and returns Unit.
   * The call does not report whether a row actually existed.
   */
  @Override
  public Object deleteMessage(final String messageId,
      final Continuation $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteMessage.acquire();
        int _argIndex = 1;
        // A null messageId binds NULL, and secId = NULL matches nothing in SQL, so nothing is
        // deleted.
        if (messageId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, messageId);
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
          __preparedStmtOfDeleteMessage.release(_stmt);
        }
      }
    }, $completion);
  }

  /**
   * Deletes every row whose timestamp is below the cutoff and returns how many rows were removed.
   * Rows with a NULL timestamp are never below any value, so they are kept.
   */
  @Override
  public Object deleteOlderThan(final String cutoffTimestamp,
      final Continuation $completion) {
    // Unlike the Unit methods, this one returns an Integer. The count comes from
    // executeUpdateDelete, which gives the number of rows the DELETE affected.
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteOlderThan.acquire();
        int _argIndex = 1;
        if (cutoffTimestamp == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, cutoffTimestamp);
        }
        try {
          __db.beginTransaction();
          try {
            // The count is read before setTransactionSuccessful. If a later step throws, the rows
            // are restored by rollback and no count is returned.
            final Integer _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteOlderThan.release(_stmt);
        }
      }
    }, $completion);
  }

  /**
   * Lists received messages not yet acknowledged, newest first by the timestamp column's sort
   * order. It returns an empty list, not null, when none match.
   */
  @Override
  public Object getUnAckedMsg(final Continuation $completion) {
    final String _sql = "SELECT * FROM msg_sec WHERE direction = 'Rx' AND isAcked = 0 ORDER BY timestamp DESC";
    // Takes a query object from Room's pool with room for 0 arguments. It must be returned with
    // release() after the cursor closes, which the finally block below does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // CoroutinesRoom.execute is given this signal, so cancelling the calling coroutine can cancel
    // the running query.
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    // false means the read runs without wrapping it in a transaction, on Room's ordinary query
    // executor.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<MsgSecDto>>() {
      @Override
      @NonNull
      public List<MsgSecDto> call() throws Exception {
        // Runs the query and returns a cursor over all matching rows. The false argument asks for
        // no in-memory copy of the cursor to be made.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up once by name, before the loop, because SELECT * gives
          // no fixed order in Java terms. If a column is missing, getColumnIndexOrThrow throws at
          // this point instead of returning a bad row.
          final int _cursorIndexOfSecId = CursorUtil.getColumnIndexOrThrow(_cursor, "secId");
          final int _cursorIndexOfSecIdFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "secIdFrom");
          final int _cursorIndexOfSecIdTo = CursorUtil.getColumnIndexOrThrow(_cursor, "secIdTo");
          final int _cursorIndexOfTeamSecId = CursorUtil.getColumnIndexOrThrow(_cursor, "teamSecId");
          final int _cursorIndexOfMsgType = CursorUtil.getColumnIndexOrThrow(_cursor, "msgType");
          final int _cursorIndexOfB64Payload = CursorUtil.getColumnIndexOrThrow(_cursor, "b64Payload");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfDirection = CursorUtil.getColumnIndexOrThrow(_cursor, "direction");
          final int _cursorIndexOfIsSent = CursorUtil.getColumnIndexOrThrow(_cursor, "isSent");
          final int _cursorIndexOfIsAcked = CursorUtil.getColumnIndexOrThrow(_cursor, "isAcked");
          // The list is sized to the row count up front, so it does not grow while rows are added.
          final List<MsgSecDto> _result = new ArrayList<MsgSecDto>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final MsgSecDto _item;
            final String _tmpSecId;
            // The null check comes first because a NULL column is mapped to a null field in the
            // DTO, not to whatever getString would return.
            if (_cursor.isNull(_cursorIndexOfSecId)) {
              _tmpSecId = null;
            } else {
              _tmpSecId = _cursor.getString(_cursorIndexOfSecId);
            }
            final String _tmpSecIdFrom;
            if (_cursor.isNull(_cursorIndexOfSecIdFrom)) {
              _tmpSecIdFrom = null;
            } else {
              _tmpSecIdFrom = _cursor.getString(_cursorIndexOfSecIdFrom);
            }
            final String _tmpSecIdTo;
            if (_cursor.isNull(_cursorIndexOfSecIdTo)) {
              _tmpSecIdTo = null;
            } else {
              _tmpSecIdTo = _cursor.getString(_cursorIndexOfSecIdTo);
            }
            final String _tmpTeamSecId;
            if (_cursor.isNull(_cursorIndexOfTeamSecId)) {
              _tmpTeamSecId = null;
            } else {
              _tmpTeamSecId = _cursor.getString(_cursorIndexOfTeamSecId);
            }
            final String _tmpMsgType;
            if (_cursor.isNull(_cursorIndexOfMsgType)) {
              _tmpMsgType = null;
            } else {
              _tmpMsgType = _cursor.getString(_cursorIndexOfMsgType);
            }
            final String _tmpB64Payload;
            if (_cursor.isNull(_cursorIndexOfB64Payload)) {
              _tmpB64Payload = null;
            } else {
              _tmpB64Payload = _cursor.getString(_cursorIndexOfB64Payload);
            }
            final String _tmpTimestamp;
            if (_cursor.isNull(_cursorIndexOfTimestamp)) {
              _tmpTimestamp = null;
            } else {
              _tmpTimestamp = _cursor.getString(_cursorIndexOfTimestamp);
            }
            final String _tmpDirection;
            if (_cursor.isNull(_cursorIndexOfDirection)) {
              _tmpDirection = null;
            } else {
              _tmpDirection = _cursor.getString(_cursorIndexOfDirection);
            }
            // Flags are read as integers and any nonzero value becomes true. For example, a stored
            // 1 reads back as true and a stored 0 as false.
            final boolean _tmpIsSent;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsSent);
            _tmpIsSent = _tmp != 0;
            final boolean _tmpIsAcked;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsAcked);
            _tmpIsAcked = _tmp_1 != 0;
            // Constructor arguments follow the same ten-column order as the insert adapter. A
            // change to MsgSecDto's constructor has to keep this order in step.
            _item = new MsgSecDto(_tmpSecId,_tmpSecIdFrom,_tmpSecIdTo,_tmpTeamSecId,_tmpMsgType,_tmpB64Payload,_tmpTimestamp,_tmpDirection,_tmpIsSent,_tmpIsAcked);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // The pooled query is released only after the cursor is closed, and on every path,
          // including when the mapping throws. This returns it to the pool for reuse.
          _statement.release();
        }
      }
    }, $completion);
  }

  /**
   * Returns every message where the given device is the sender or the receiver, newest first. A
   * message a device sent to itself appears only once, since each row is matched once.
   */
  @Override
  public Object getMessagesForDevice(final String deviceId,
      final Continuation $completion) {
    final String _sql = "SELECT * FROM msg_sec WHERE secIdFrom = ? OR secIdTo = ? ORDER BY timestamp DESC";
    // Two argument slots are reserved because the SQL has two placeholders. Both are filled with
    // the same deviceId.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (deviceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, deviceId);
    }
    // The second placeholder gets the same value, so deviceId is compared against both secIdFrom
    // and secIdTo. A null deviceId makes both comparisons false, which gives an empty list.
    _argIndex = 2;
    if (deviceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, deviceId);
    }
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<MsgSecDto>>() {
      @Override
      @NonNull
      public List<MsgSecDto> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfSecId = CursorUtil.getColumnIndexOrThrow(_cursor, "secId");
          final int _cursorIndexOfSecIdFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "secIdFrom");
          final int _cursorIndexOfSecIdTo = CursorUtil.getColumnIndexOrThrow(_cursor, "secIdTo");
          final int _cursorIndexOfTeamSecId = CursorUtil.getColumnIndexOrThrow(_cursor, "teamSecId");
          final int _cursorIndexOfMsgType = CursorUtil.getColumnIndexOrThrow(_cursor, "msgType");
          final int _cursorIndexOfB64Payload = CursorUtil.getColumnIndexOrThrow(_cursor, "b64Payload");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfDirection = CursorUtil.getColumnIndexOrThrow(_cursor, "direction");
          final int _cursorIndexOfIsSent = CursorUtil.getColumnIndexOrThrow(_cursor, "isSent");
          final int _cursorIndexOfIsAcked = CursorUtil.getColumnIndexOrThrow(_cursor, "isAcked");
          final List<MsgSecDto> _result = new ArrayList<MsgSecDto>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final MsgSecDto _item;
            final String _tmpSecId;
            if (_cursor.isNull(_cursorIndexOfSecId)) {
              _tmpSecId = null;
            } else {
              _tmpSecId = _cursor.getString(_cursorIndexOfSecId);
            }
            final String _tmpSecIdFrom;
            if (_cursor.isNull(_cursorIndexOfSecIdFrom)) {
              _tmpSecIdFrom = null;
            } else {
              _tmpSecIdFrom = _cursor.getString(_cursorIndexOfSecIdFrom);
            }
            final String _tmpSecIdTo;
            if (_cursor.isNull(_cursorIndexOfSecIdTo)) {
              _tmpSecIdTo = null;
            } else {
              _tmpSecIdTo = _cursor.getString(_cursorIndexOfSecIdTo);
            }
            final String _tmpTeamSecId;
            if (_cursor.isNull(_cursorIndexOfTeamSecId)) {
              _tmpTeamSecId = null;
            } else {
              _tmpTeamSecId = _cursor.getString(_cursorIndexOfTeamSecId);
            }
            final String _tmpMsgType;
            if (_cursor.isNull(_cursorIndexOfMsgType)) {
              _tmpMsgType = null;
            } else {
              _tmpMsgType = _cursor.getString(_cursorIndexOfMsgType);
            }
            final String _tmpB64Payload;
            if (_cursor.isNull(_cursorIndexOfB64Payload)) {
              _tmpB64Payload = null;
            } else {
              _tmpB64Payload = _cursor.getString(_cursorIndexOfB64Payload);
            }
            final String _tmpTimestamp;
            if (_cursor.isNull(_cursorIndexOfTimestamp)) {
              _tmpTimestamp = null;
            } else {
              _tmpTimestamp = _cursor.getString(_cursorIndexOfTimestamp);
            }
            final String _tmpDirection;
            if (_cursor.isNull(_cursorIndexOfDirection)) {
              _tmpDirection = null;
            } else {
              _tmpDirection = _cursor.getString(_cursorIndexOfDirection);
            }
            final boolean _tmpIsSent;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsSent);
            _tmpIsSent = _tmp != 0;
            final boolean _tmpIsAcked;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsAcked);
            _tmpIsAcked = _tmp_1 != 0;
            _item = new MsgSecDto(_tmpSecId,_tmpSecIdFrom,_tmpSecIdTo,_tmpTeamSecId,_tmpMsgType,_tmpB64Payload,_tmpTimestamp,_tmpDirection,_tmpIsSent,_tmpIsAcked);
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
   * Returns all messages with the given team id, newest first. A null teamSecId returns nothing,
   * because teamSecId = NULL is never true in SQL.
   */
  @Override
  public Object getMessagesForTeam(final String teamSecId,
      final Continuation $completion) {
    final String _sql = "SELECT * FROM msg_sec WHERE teamSecId = ? ORDER BY timestamp DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Binding happens on the calling thread, before CoroutinesRoom schedules the read. The query
    // object therefore already holds its argument when call() runs.
    if (teamSecId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, teamSecId);
    }
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<MsgSecDto>>() {
      @Override
      @NonNull
      public List<MsgSecDto> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfSecId = CursorUtil.getColumnIndexOrThrow(_cursor, "secId");
          final int _cursorIndexOfSecIdFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "secIdFrom");
          final int _cursorIndexOfSecIdTo = CursorUtil.getColumnIndexOrThrow(_cursor, "secIdTo");
          final int _cursorIndexOfTeamSecId = CursorUtil.getColumnIndexOrThrow(_cursor, "teamSecId");
          final int _cursorIndexOfMsgType = CursorUtil.getColumnIndexOrThrow(_cursor, "msgType");
          final int _cursorIndexOfB64Payload = CursorUtil.getColumnIndexOrThrow(_cursor, "b64Payload");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfDirection = CursorUtil.getColumnIndexOrThrow(_cursor, "direction");
          final int _cursorIndexOfIsSent = CursorUtil.getColumnIndexOrThrow(_cursor, "isSent");
          final int _cursorIndexOfIsAcked = CursorUtil.getColumnIndexOrThrow(_cursor, "isAcked");
          final List<MsgSecDto> _result = new ArrayList<MsgSecDto>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final MsgSecDto _item;
            final String _tmpSecId;
            if (_cursor.isNull(_cursorIndexOfSecId)) {
              _tmpSecId = null;
            } else {
              _tmpSecId = _cursor.getString(_cursorIndexOfSecId);
            }
            final String _tmpSecIdFrom;
            if (_cursor.isNull(_cursorIndexOfSecIdFrom)) {
              _tmpSecIdFrom = null;
            } else {
              _tmpSecIdFrom = _cursor.getString(_cursorIndexOfSecIdFrom);
            }
            final String _tmpSecIdTo;
            if (_cursor.isNull(_cursorIndexOfSecIdTo)) {
              _tmpSecIdTo = null;
            } else {
              _tmpSecIdTo = _cursor.getString(_cursorIndexOfSecIdTo);
            }
            final String _tmpTeamSecId;
            if (_cursor.isNull(_cursorIndexOfTeamSecId)) {
              _tmpTeamSecId = null;
            } else {
              _tmpTeamSecId = _cursor.getString(_cursorIndexOfTeamSecId);
            }
            final String _tmpMsgType;
            if (_cursor.isNull(_cursorIndexOfMsgType)) {
              _tmpMsgType = null;
            } else {
              _tmpMsgType = _cursor.getString(_cursorIndexOfMsgType);
            }
            final String _tmpB64Payload;
            if (_cursor.isNull(_cursorIndexOfB64Payload)) {
              _tmpB64Payload = null;
            } else {
              _tmpB64Payload = _cursor.getString(_cursorIndexOfB64Payload);
            }
            final String _tmpTimestamp;
            if (_cursor.isNull(_cursorIndexOfTimestamp)) {
              _tmpTimestamp = null;
            } else {
              _tmpTimestamp = _cursor.getString(_cursorIndexOfTimestamp);
            }
            final String _tmpDirection;
            if (_cursor.isNull(_cursorIndexOfDirection)) {
              _tmpDirection = null;
            } else {
              _tmpDirection = _cursor.getString(_cursorIndexOfDirection);
            }
            final boolean _tmpIsSent;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsSent);
            _tmpIsSent = _tmp != 0;
            final boolean _tmpIsAcked;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsAcked);
            _tmpIsAcked = _tmp_1 != 0;
            _item = new MsgSecDto(_tmpSecId,_tmpSecIdFrom,_tmpSecIdTo,_tmpTeamSecId,_tmpMsgType,_tmpB64Payload,_tmpTimestamp,_tmpDirection,_tmpIsSent,_tmpIsAcked);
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
   * Returns outgoing messages that are not yet marked sent. Only rows with isSent = 0 and
   * direction 'Tx' qualify, which leaves out received rows even when their isSent is 0.
   */
  @Override
  public Object getUnsentMessages(final Continuation $completion) {
    // Unlike the other list queries, this one sorts ascending, so the oldest pending message comes
    // first in the returned list.
    final String _sql = "SELECT * FROM msg_sec WHERE direction = 'Tx' AND isSent = 0 ORDER BY timestamp ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<MsgSecDto>>() {
      @Override
      @NonNull
      public List<MsgSecDto> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfSecId = CursorUtil.getColumnIndexOrThrow(_cursor, "secId");
          final int _cursorIndexOfSecIdFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "secIdFrom");
          final int _cursorIndexOfSecIdTo = CursorUtil.getColumnIndexOrThrow(_cursor, "secIdTo");
          final int _cursorIndexOfTeamSecId = CursorUtil.getColumnIndexOrThrow(_cursor, "teamSecId");
          final int _cursorIndexOfMsgType = CursorUtil.getColumnIndexOrThrow(_cursor, "msgType");
          final int _cursorIndexOfB64Payload = CursorUtil.getColumnIndexOrThrow(_cursor, "b64Payload");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfDirection = CursorUtil.getColumnIndexOrThrow(_cursor, "direction");
          final int _cursorIndexOfIsSent = CursorUtil.getColumnIndexOrThrow(_cursor, "isSent");
          final int _cursorIndexOfIsAcked = CursorUtil.getColumnIndexOrThrow(_cursor, "isAcked");
          final List<MsgSecDto> _result = new ArrayList<MsgSecDto>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final MsgSecDto _item;
            final String _tmpSecId;
            if (_cursor.isNull(_cursorIndexOfSecId)) {
              _tmpSecId = null;
            } else {
              _tmpSecId = _cursor.getString(_cursorIndexOfSecId);
            }
            final String _tmpSecIdFrom;
            if (_cursor.isNull(_cursorIndexOfSecIdFrom)) {
              _tmpSecIdFrom = null;
            } else {
              _tmpSecIdFrom = _cursor.getString(_cursorIndexOfSecIdFrom);
            }
            final String _tmpSecIdTo;
            if (_cursor.isNull(_cursorIndexOfSecIdTo)) {
              _tmpSecIdTo = null;
            } else {
              _tmpSecIdTo = _cursor.getString(_cursorIndexOfSecIdTo);
            }
            final String _tmpTeamSecId;
            if (_cursor.isNull(_cursorIndexOfTeamSecId)) {
              _tmpTeamSecId = null;
            } else {
              _tmpTeamSecId = _cursor.getString(_cursorIndexOfTeamSecId);
            }
            final String _tmpMsgType;
            if (_cursor.isNull(_cursorIndexOfMsgType)) {
              _tmpMsgType = null;
            } else {
              _tmpMsgType = _cursor.getString(_cursorIndexOfMsgType);
            }
            final String _tmpB64Payload;
            if (_cursor.isNull(_cursorIndexOfB64Payload)) {
              _tmpB64Payload = null;
            } else {
              _tmpB64Payload = _cursor.getString(_cursorIndexOfB64Payload);
            }
            final String _tmpTimestamp;
            if (_cursor.isNull(_cursorIndexOfTimestamp)) {
              _tmpTimestamp = null;
            } else {
              _tmpTimestamp = _cursor.getString(_cursorIndexOfTimestamp);
            }
            final String _tmpDirection;
            if (_cursor.isNull(_cursorIndexOfDirection)) {
              _tmpDirection = null;
            } else {
              _tmpDirection = _cursor.getString(_cursorIndexOfDirection);
            }
            final boolean _tmpIsSent;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsSent);
            _tmpIsSent = _tmp != 0;
            final boolean _tmpIsAcked;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsAcked);
            _tmpIsAcked = _tmp_1 != 0;
            _item = new MsgSecDto(_tmpSecId,_tmpSecIdFrom,_tmpSecIdTo,_tmpTeamSecId,_tmpMsgType,_tmpB64Payload,_tmpTimestamp,_tmpDirection,_tmpIsSent,_tmpIsAcked);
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
   * Returns all received messages, acked or not, newest first. It returns an empty list when there
   * are none.
   */
  @Override
  public Object getReceivedMessages(final Continuation $completion) {
    // Only the 'Rx' value is matched, and the comparison is case-sensitive under SQLite's default
    // collation, so a row stored with a different case is left out.
    final String _sql = "SELECT * FROM msg_sec WHERE direction = 'Rx' ORDER BY timestamp DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<MsgSecDto>>() {
      @Override
      @NonNull
      public List<MsgSecDto> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfSecId = CursorUtil.getColumnIndexOrThrow(_cursor, "secId");
          final int _cursorIndexOfSecIdFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "secIdFrom");
          final int _cursorIndexOfSecIdTo = CursorUtil.getColumnIndexOrThrow(_cursor, "secIdTo");
          final int _cursorIndexOfTeamSecId = CursorUtil.getColumnIndexOrThrow(_cursor, "teamSecId");
          final int _cursorIndexOfMsgType = CursorUtil.getColumnIndexOrThrow(_cursor, "msgType");
          final int _cursorIndexOfB64Payload = CursorUtil.getColumnIndexOrThrow(_cursor, "b64Payload");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfDirection = CursorUtil.getColumnIndexOrThrow(_cursor, "direction");
          final int _cursorIndexOfIsSent = CursorUtil.getColumnIndexOrThrow(_cursor, "isSent");
          final int _cursorIndexOfIsAcked = CursorUtil.getColumnIndexOrThrow(_cursor, "isAcked");
          final List<MsgSecDto> _result = new ArrayList<MsgSecDto>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final MsgSecDto _item;
            final String _tmpSecId;
            if (_cursor.isNull(_cursorIndexOfSecId)) {
              _tmpSecId = null;
            } else {
              _tmpSecId = _cursor.getString(_cursorIndexOfSecId);
            }
            final String _tmpSecIdFrom;
            if (_cursor.isNull(_cursorIndexOfSecIdFrom)) {
              _tmpSecIdFrom = null;
            } else {
              _tmpSecIdFrom = _cursor.getString(_cursorIndexOfSecIdFrom);
            }
            final String _tmpSecIdTo;
            if (_cursor.isNull(_cursorIndexOfSecIdTo)) {
              _tmpSecIdTo = null;
            } else {
              _tmpSecIdTo = _cursor.getString(_cursorIndexOfSecIdTo);
            }
            final String _tmpTeamSecId;
            if (_cursor.isNull(_cursorIndexOfTeamSecId)) {
              _tmpTeamSecId = null;
            } else {
              _tmpTeamSecId = _cursor.getString(_cursorIndexOfTeamSecId);
            }
            final String _tmpMsgType;
            if (_cursor.isNull(_cursorIndexOfMsgType)) {
              _tmpMsgType = null;
            } else {
              _tmpMsgType = _cursor.getString(_cursorIndexOfMsgType);
            }
            final String _tmpB64Payload;
            if (_cursor.isNull(_cursorIndexOfB64Payload)) {
              _tmpB64Payload = null;
            } else {
              _tmpB64Payload = _cursor.getString(_cursorIndexOfB64Payload);
            }
            final String _tmpTimestamp;
            if (_cursor.isNull(_cursorIndexOfTimestamp)) {
              _tmpTimestamp = null;
            } else {
              _tmpTimestamp = _cursor.getString(_cursorIndexOfTimestamp);
            }
            final String _tmpDirection;
            if (_cursor.isNull(_cursorIndexOfDirection)) {
              _tmpDirection = null;
            } else {
              _tmpDirection = _cursor.getString(_cursorIndexOfDirection);
            }
            final boolean _tmpIsSent;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsSent);
            _tmpIsSent = _tmp != 0;
            final boolean _tmpIsAcked;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsAcked);
            _tmpIsAcked = _tmp_1 != 0;
            _item = new MsgSecDto(_tmpSecId,_tmpSecIdFrom,_tmpSecIdTo,_tmpTeamSecId,_tmpMsgType,_tmpB64Payload,_tmpTimestamp,_tmpDirection,_tmpIsSent,_tmpIsAcked);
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
   * Returns messages whose msgType equals the argument exactly, newest first. A null msgType binds
   * NULL and yields an empty list.
   */
  @Override
  public Object getMessagesByType(final String msgType,
      final Continuation $completion) {
    final String _sql = "SELECT * FROM msg_sec WHERE msgType = ? ORDER BY timestamp DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The single placeholder matches the 1 argument slot reserved when the query was acquired.
    if (msgType == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, msgType);
    }
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<MsgSecDto>>() {
      @Override
      @NonNull
      public List<MsgSecDto> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfSecId = CursorUtil.getColumnIndexOrThrow(_cursor, "secId");
          final int _cursorIndexOfSecIdFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "secIdFrom");
          final int _cursorIndexOfSecIdTo = CursorUtil.getColumnIndexOrThrow(_cursor, "secIdTo");
          final int _cursorIndexOfTeamSecId = CursorUtil.getColumnIndexOrThrow(_cursor, "teamSecId");
          final int _cursorIndexOfMsgType = CursorUtil.getColumnIndexOrThrow(_cursor, "msgType");
          final int _cursorIndexOfB64Payload = CursorUtil.getColumnIndexOrThrow(_cursor, "b64Payload");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfDirection = CursorUtil.getColumnIndexOrThrow(_cursor, "direction");
          final int _cursorIndexOfIsSent = CursorUtil.getColumnIndexOrThrow(_cursor, "isSent");
          final int _cursorIndexOfIsAcked = CursorUtil.getColumnIndexOrThrow(_cursor, "isAcked");
          final List<MsgSecDto> _result = new ArrayList<MsgSecDto>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final MsgSecDto _item;
            final String _tmpSecId;
            if (_cursor.isNull(_cursorIndexOfSecId)) {
              _tmpSecId = null;
            } else {
              _tmpSecId = _cursor.getString(_cursorIndexOfSecId);
            }
            final String _tmpSecIdFrom;
            if (_cursor.isNull(_cursorIndexOfSecIdFrom)) {
              _tmpSecIdFrom = null;
            } else {
              _tmpSecIdFrom = _cursor.getString(_cursorIndexOfSecIdFrom);
            }
            final String _tmpSecIdTo;
            if (_cursor.isNull(_cursorIndexOfSecIdTo)) {
              _tmpSecIdTo = null;
            } else {
              _tmpSecIdTo = _cursor.getString(_cursorIndexOfSecIdTo);
            }
            final String _tmpTeamSecId;
            if (_cursor.isNull(_cursorIndexOfTeamSecId)) {
              _tmpTeamSecId = null;
            } else {
              _tmpTeamSecId = _cursor.getString(_cursorIndexOfTeamSecId);
            }
            final String _tmpMsgType;
            if (_cursor.isNull(_cursorIndexOfMsgType)) {
              _tmpMsgType = null;
            } else {
              _tmpMsgType = _cursor.getString(_cursorIndexOfMsgType);
            }
            final String _tmpB64Payload;
            if (_cursor.isNull(_cursorIndexOfB64Payload)) {
              _tmpB64Payload = null;
            } else {
              _tmpB64Payload = _cursor.getString(_cursorIndexOfB64Payload);
            }
            final String _tmpTimestamp;
            if (_cursor.isNull(_cursorIndexOfTimestamp)) {
              _tmpTimestamp = null;
            } else {
              _tmpTimestamp = _cursor.getString(_cursorIndexOfTimestamp);
            }
            final String _tmpDirection;
            if (_cursor.isNull(_cursorIndexOfDirection)) {
              _tmpDirection = null;
            } else {
              _tmpDirection = _cursor.getString(_cursorIndexOfDirection);
            }
            final boolean _tmpIsSent;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsSent);
            _tmpIsSent = _tmp != 0;
            final boolean _tmpIsAcked;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsAcked);
            _tmpIsAcked = _tmp_1 != 0;
            _item = new MsgSecDto(_tmpSecId,_tmpSecIdFrom,_tmpSecIdTo,_tmpTeamSecId,_tmpMsgType,_tmpB64Payload,_tmpTimestamp,_tmpDirection,_tmpIsSent,_tmpIsAcked);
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
   * Counts all rows in msg_sec regardless of direction or flags. The result is returned as a Long.
   */
  @Override
  public Object getMessageCount(final Continuation $completion) {
    // COUNT(*) returns exactly one row even on an empty table, and that row holds 0.
    final String _sql = "SELECT COUNT(*) FROM msg_sec";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Long>() {
      @Override
      @Nullable
      public Long call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Long _result;
          // The value is read from column 0 of the first row, since the query selects nothing
          // else.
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
      }
    }, $completion);
  }

  /**
   * Returns the secId of every row in table order, with no sorting. A row whose secId is NULL adds
   * a null entry to the list.
   */
  @Override
  public Object getAllSecIds(final Continuation $completion) {
    // Selecting only secId keeps the cursor small, so the single column is always at index 0
    // below.
    final String _sql = "SELECT secId FROM msg_sec";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<String>>() {
      @Override
      @NonNull
      public List<String> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<String> _result = new ArrayList<String>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final String _item;
            // The null check keeps NULL ids as null list entries instead of dropping them. The
            // list size therefore always equals the row count.
            if (_cursor.isNull(0)) {
              _item = null;
            } else {
              _item = _cursor.getString(0);
            }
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
   * Loads the whole table, newest first, using the same row mapping as the filtered queries. On a
   * large table every row is loaded into memory at once.
   */
  @Override
  public Object getAllMessages(final Continuation $completion) {
    // There is no WHERE clause, so rows of both directions and all flag states are returned.
    final String _sql = "SELECT * FROM msg_sec ORDER BY timestamp DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<MsgSecDto>>() {
      @Override
      @NonNull
      public List<MsgSecDto> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfSecId = CursorUtil.getColumnIndexOrThrow(_cursor, "secId");
          final int _cursorIndexOfSecIdFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "secIdFrom");
          final int _cursorIndexOfSecIdTo = CursorUtil.getColumnIndexOrThrow(_cursor, "secIdTo");
          final int _cursorIndexOfTeamSecId = CursorUtil.getColumnIndexOrThrow(_cursor, "teamSecId");
          final int _cursorIndexOfMsgType = CursorUtil.getColumnIndexOrThrow(_cursor, "msgType");
          final int _cursorIndexOfB64Payload = CursorUtil.getColumnIndexOrThrow(_cursor, "b64Payload");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfDirection = CursorUtil.getColumnIndexOrThrow(_cursor, "direction");
          final int _cursorIndexOfIsSent = CursorUtil.getColumnIndexOrThrow(_cursor, "isSent");
          final int _cursorIndexOfIsAcked = CursorUtil.getColumnIndexOrThrow(_cursor, "isAcked");
          final List<MsgSecDto> _result = new ArrayList<MsgSecDto>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final MsgSecDto _item;
            final String _tmpSecId;
            if (_cursor.isNull(_cursorIndexOfSecId)) {
              _tmpSecId = null;
            } else {
              _tmpSecId = _cursor.getString(_cursorIndexOfSecId);
            }
            final String _tmpSecIdFrom;
            if (_cursor.isNull(_cursorIndexOfSecIdFrom)) {
              _tmpSecIdFrom = null;
            } else {
              _tmpSecIdFrom = _cursor.getString(_cursorIndexOfSecIdFrom);
            }
            final String _tmpSecIdTo;
            if (_cursor.isNull(_cursorIndexOfSecIdTo)) {
              _tmpSecIdTo = null;
            } else {
              _tmpSecIdTo = _cursor.getString(_cursorIndexOfSecIdTo);
            }
            final String _tmpTeamSecId;
            if (_cursor.isNull(_cursorIndexOfTeamSecId)) {
              _tmpTeamSecId = null;
            } else {
              _tmpTeamSecId = _cursor.getString(_cursorIndexOfTeamSecId);
            }
            final String _tmpMsgType;
            if (_cursor.isNull(_cursorIndexOfMsgType)) {
              _tmpMsgType = null;
            } else {
              _tmpMsgType = _cursor.getString(_cursorIndexOfMsgType);
            }
            final String _tmpB64Payload;
            if (_cursor.isNull(_cursorIndexOfB64Payload)) {
              _tmpB64Payload = null;
            } else {
              _tmpB64Payload = _cursor.getString(_cursorIndexOfB64Payload);
            }
            final String _tmpTimestamp;
            if (_cursor.isNull(_cursorIndexOfTimestamp)) {
              _tmpTimestamp = null;
            } else {
              _tmpTimestamp = _cursor.getString(_cursorIndexOfTimestamp);
            }
            final String _tmpDirection;
            if (_cursor.isNull(_cursorIndexOfDirection)) {
              _tmpDirection = null;
            } else {
              _tmpDirection = _cursor.getString(_cursorIndexOfDirection);
            }
            final boolean _tmpIsSent;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsSent);
            _tmpIsSent = _tmp != 0;
            final boolean _tmpIsAcked;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsAcked);
            _tmpIsAcked = _tmp_1 != 0;
            _item = new MsgSecDto(_tmpSecId,_tmpSecIdFrom,_tmpSecIdTo,_tmpTeamSecId,_tmpMsgType,_tmpB64Payload,_tmpTimestamp,_tmpDirection,_tmpIsSent,_tmpIsAcked);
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
   * Acknowledges a single received message and returns Unit. The SQL only touches rows with
   * direction 'Rx', so using a 'Tx' row's id changes nothing.
   */
  @Override
  public Object ackMsg(final String messageId, final Continuation $completion) {
    // Like the other writes, this passes true so the update runs on Room's transaction executor.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfAckMsg.acquire();
        int _argIndex = 1;
        // A null messageId is bound as NULL, which matches no secId, so no row is acked.
        if (messageId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, messageId);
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
          __preparedStmtOfAckMsg.release(_stmt);
        }
      }
    }, $completion);
  }

  /**
   * Marks every unacked received message as acked in one statement, and returns how many rows
   * changed. Calling it twice in a row returns 0 the second time.
   */
  @Override
  public Object ackAllReceived(final Continuation $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfAckAllReceived.acquire();
        try {
          __db.beginTransaction();
          try {
            // executeUpdateDelete counts only rows the WHERE clause matched. Rows that were
            // already acked are not counted.
            final Integer _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfAckAllReceived.release(_stmt);
        }
      }
    }, $completion);
  }

  /**
   * Empties the table and returns the number of rows deleted, which is 0 when the table was
   * already empty.
   */
  @Override
  public Object deleteAll(final Continuation $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        try {
          __db.beginTransaction();
          try {
            // The count is captured inside the transaction. It reflects the rows removed by this
            // DELETE alone.
            final Integer _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteAll.release(_stmt);
        }
      }
    }, $completion);
  }

  /**
   * Removes every received message, keeping only outgoing rows, and returns how many rows were
   * deleted.
   */
  @Override
  public Object deleteAllReceived(final Continuation $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllReceived.acquire();
        try {
          __db.beginTransaction();
          try {
            // Only rows with direction 'Rx' are counted. For example, a table with 4 'Rx' rows and
            // 2 'Tx' rows returns 4 and keeps the 2 'Tx' rows.
            final Integer _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteAllReceived.release(_stmt);
        }
      }
    }, $completion);
  }

  /**
   * Returns an empty list because every column is handled directly as text or as a 0/1 integer.
   * The mapping therefore needs no custom type converter.
   */
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
