/*
 * Overwrites an existing replace_value row with every field of a ReplaceValue and finds the row by
 * the entity's id. Parameters one to six are bound as in the insertion adapter, and the seventh
 * feeds the WHERE clause.
 */
package com.dortarix.scanner.room;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.dortarix.scanner.room.entities.ReplaceValue;

public final class ReplaceValueUpdateAdapter extends EntityDeletionOrUpdateAdapter<ReplaceValue> {
  public ReplaceValueUpdateAdapter(RoomDatabase database) {
    super(database);
  }

  @Override
  public String createQuery() {
    // With OR ABORT, a constraint conflict throws, which leaves the DAO's update transaction
    // unmarked so it rolls back.
    return "UPDATE OR ABORT `replace_value` SET `id` = ?,`fromValue` = ?,`toValue` = ?,`active` = ?,`regex` = ?,`positon` = ? WHERE `id` = ?";
  }

  @Override
  public void bind(SupportSQLiteStatement statement, ReplaceValue entity) {
    // There is no nullif here, so an id of 0 is bound as 0 and matches only a row whose id really
    // is 0.
    statement.bindLong(1, (long)entity.id);
    if (entity.fromValue == null) {
      statement.bindNull(2);
    } else {
      statement.bindString(2, entity.fromValue);
    }

    if (entity.toValue == null) {
      statement.bindNull(3);
    } else {
      statement.bindString(3, entity.toValue);
    }

    final int _tmp;
    _tmp = entity.active ? 1 : 0;
    statement.bindLong(4, _tmp);
    statement.bindLong(5, entity.regex ? 1 : 0);
    statement.bindLong(6, entity.positon);
    // This seventh parameter selects the row; it repeats the id bound first so the SET leaves id
    // unchanged.
    statement.bindLong(7, (long)entity.id);
  }
}
