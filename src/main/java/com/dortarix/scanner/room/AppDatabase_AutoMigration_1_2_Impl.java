package com.dortarix.scanner.room;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * Holds the start and end versions of the 1 to 2 auto migration, matching version 2 declared on
 * AppDatabase. Version 1 kept the rules in the table ReplaceValue (id, fromValue, toValue,
 * active); version 2 keeps them in replace_value, with regex and positon.
 */
public final class AppDatabase_AutoMigration_1_2_Impl extends Migration {
    public final int classId;
    public final int endVersion;
    public final int startVersion;

    public AppDatabase_AutoMigration_1_2_Impl(int startVersion, int endVersion, int classId) {
        super(startVersion, endVersion);
        this.classId = classId;
        this.startVersion = startVersion;
        this.endVersion = endVersion;
    }

    @Override
    public void migrate(SupportSQLiteDatabase db) {
        db.execSQL(AppDatabase_Impl.CREATE_TABLE);
        db.execSQL("INSERT INTO `replace_value` (`id`,`fromValue`,`toValue`,`active`,`regex`,`positon`) "
                + "SELECT `id`,`fromValue`,`toValue`,`active`,0,0 FROM `ReplaceValue`");
        db.execSQL("DROP TABLE `ReplaceValue`");
    }
}
