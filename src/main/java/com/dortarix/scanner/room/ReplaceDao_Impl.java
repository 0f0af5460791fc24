/*
 * Maps rows of the replace_value table to ReplaceValue objects and back for a RoomDatabase. Both
 * list queries share one row mapping and sort by positon, then id, and getActive keeps only rows
 * whose active column is 1. The insert, remove and update methods each use an adapter built once
 * in the constructor and run in their own transaction, which commits only when the adapter returns
 * without throwing. getReplaceValueById searches the result of getAll rather than querying by id.
 */
package com.dortarix.scanner.room;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.dortarix.scanner.room.entities.ReplaceValue;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ReplaceDao_Impl implements ReplaceDao {
  public final RoomDatabase __db;

  public final ReplaceValueInsertionAdapter __insertionAdapterOfReplaceValue;

  public final ReplaceValueDeletionAdapter __deletionAdapterOfReplaceValue;

  public final ReplaceValueUpdateAdapter __updateAdapterOfReplaceValue;

  public ReplaceDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfReplaceValue = new ReplaceValueInsertionAdapter(__db);
    this.__deletionAdapterOfReplaceValue = new ReplaceValueDeletionAdapter(__db);
    this.__updateAdapterOfReplaceValue = new ReplaceValueUpdateAdapter(__db);
  }

  @Override
  public List<ReplaceValue> getActive() {
    // Ordering by positon first and id second keeps ties in a fixed order: two rows at positon 2
    // with ids 7 and 3 come out as 3, then 7.
    final String _sql = "SELECT * FROM replace_value WHERE active = 1 ORDER BY positon, id";
    // The query has no ? placeholders, so zero bind arguments are acquired; release in the finally
    // block returns the pooled statement.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false skips copying the cursor into memory, and null means the query has no cancellation
    // signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop; a missing column throws
      // rather than reading the wrong field.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFromValue = CursorUtil.getColumnIndexOrThrow(_cursor, "fromValue");
      final int _cursorIndexOfToValue = CursorUtil.getColumnIndexOrThrow(_cursor, "toValue");
      final int _cursorIndexOfActive = CursorUtil.getColumnIndexOrThrow(_cursor, "active");
      final int _cursorIndexOfRegex = CursorUtil.getColumnIndexOrThrow(_cursor, "regex");
      final int _cursorIndexOfPositon = CursorUtil.getColumnIndexOrThrow(_cursor, "positon");
      // Sized to the row count; an empty result gives an empty list, not null.
      final List<ReplaceValue> _result = new ArrayList<ReplaceValue>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ReplaceValue _item;
        _item = new ReplaceValue();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.id = _tmpId;
        final String _tmpFromValue;
        // Text columns may hold NULL, so each is checked before getString and stored as a Java
        // null.
        if (_cursor.isNull(_cursorIndexOfFromValue)) {
          _tmpFromValue = null;
        } else {
          _tmpFromValue = _cursor.getString(_cursorIndexOfFromValue);
        }
        _item.fromValue = _tmpFromValue;
        final String _tmpToValue;
        if (_cursor.isNull(_cursorIndexOfToValue)) {
          _tmpToValue = null;
        } else {
          _tmpToValue = _cursor.getString(_cursorIndexOfToValue);
        }
        _item.toValue = _tmpToValue;
        final boolean _tmpActive;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfActive);
        // The flag is stored as an integer: 0 maps to false, and any other value, such as 1, maps
        // to true.
        _tmpActive = _tmp != 0;
        _item.active = _tmpActive;
        _item.regex = _cursor.getInt(_cursorIndexOfRegex) != 0;
        _item.positon = _cursor.getInt(_cursorIndexOfPositon);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ReplaceValue> getAll() {
    final String _sql = "SELECT * FROM replace_value ORDER BY positon, id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFromValue = CursorUtil.getColumnIndexOrThrow(_cursor, "fromValue");
      final int _cursorIndexOfToValue = CursorUtil.getColumnIndexOrThrow(_cursor, "toValue");
      final int _cursorIndexOfActive = CursorUtil.getColumnIndexOrThrow(_cursor, "active");
      final int _cursorIndexOfRegex = CursorUtil.getColumnIndexOrThrow(_cursor, "regex");
      final int _cursorIndexOfPositon = CursorUtil.getColumnIndexOrThrow(_cursor, "positon");
      final List<ReplaceValue> _result = new ArrayList<ReplaceValue>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ReplaceValue _item;
        _item = new ReplaceValue();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.id = _tmpId;
        final String _tmpFromValue;
        if (_cursor.isNull(_cursorIndexOfFromValue)) {
          _tmpFromValue = null;
        } else {
          _tmpFromValue = _cursor.getString(_cursorIndexOfFromValue);
        }
        _item.fromValue = _tmpFromValue;
        final String _tmpToValue;
        if (_cursor.isNull(_cursorIndexOfToValue)) {
          _tmpToValue = null;
        } else {
          _tmpToValue = _cursor.getString(_cursorIndexOfToValue);
        }
        _item.toValue = _tmpToValue;
        final boolean _tmpActive;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfActive);
        _tmpActive = _tmp != 0;
        _item.active = _tmpActive;
        _item.regex = _cursor.getInt(_cursorIndexOfRegex) != 0;
        _item.positon = _cursor.getInt(_cursorIndexOfPositon);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public long insert(final ReplaceValue value) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The adapter binds the entity and returns the new row's id; if it throws,
      // setTransactionSuccessful is skipped.
      long id = __insertionAdapterOfReplaceValue.insertAndReturnId(value);
      // Without this mark, endTransaction in the finally block rolls the insert back.
      __db.setTransactionSuccessful();
      return id;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void remove(final ReplaceValue value) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Matches by id only; a value whose id matches no row deletes nothing and raises no error.
      __deletionAdapterOfReplaceValue.handle(value);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final ReplaceValue value) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Rewrites every column of the row that has the entity's id; if no row matches, nothing
      // changes.
      __updateAdapterOfReplaceValue.handle(value);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __db.compileStatement("DELETE FROM replace_value");
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public ReplaceValue getReplaceValueById(int id) {
    // Loads and maps the whole table on every call, then scans it; it returns the first row with a
    // matching id, or null when none matches.
    for (ReplaceValue value : getAll()) {
      if (value.id == id) {
        return value;
      }
    }
    return null;
  }
}
