/*
 * Writes a ReplaceValue as a new replace_value row: bind fills the six placeholders in the order
 * the columns are listed, turning null strings into SQL NULL and booleans into 1 or 0.
 */
package com.dortarix.scanner.room;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.dortarix.scanner.room.entities.ReplaceValue;

public final class ReplaceValueInsertionAdapter extends EntityInsertionAdapter<ReplaceValue> {
  public ReplaceValueInsertionAdapter(RoomDatabase database) {
    super(database);
  }

  @Override
  public String createQuery() {
    // nullif(?, 0) sends an id of 0 as NULL; with OR ABORT, a constraint conflict fails the
    // statement and throws, and the DAO's transaction then rolls back.
    return "INSERT OR ABORT INTO `replace_value` (`id`,`fromValue`,`toValue`,`active`,`regex`,`positon`) VALUES (nullif(?, 0),?,?,?,?,?)";
  }

  @Override
  public void bind(SupportSQLiteStatement statement, ReplaceValue entity) {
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
  }
}
