/*
 * Deletes the replace_value row whose id equals the entity's id and ignores every other field; the
 * DAO's remove passes each entity to bind, which fills the single placeholder.
 */
package com.dortarix.scanner.room;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.dortarix.scanner.room.entities.ReplaceValue;

public final class ReplaceValueDeletionAdapter extends EntityDeletionOrUpdateAdapter<ReplaceValue> {
  public ReplaceValueDeletionAdapter(RoomDatabase database) {
    super(database);
  }

  @Override
  public String createQuery() {
    return "DELETE FROM `replace_value` WHERE `id` = ?";
  }

  @Override
  public void bind(SupportSQLiteStatement statement, ReplaceValue entity) {
    statement.bindLong(1, (long)entity.id);
  }
}
