package com.dortarix.scanner.room;

/**
 * Holds the start and end versions of the 1 to 2 auto migration, matching version 2 declared on
 * AppDatabase.
 */
public final class AppDatabase_AutoMigration_1_2_Impl {
    public final int classId;
    public final int endVersion;
    public final int startVersion;

    public AppDatabase_AutoMigration_1_2_Impl(int startVersion, int endVersion, int classId) {
        this.classId = classId;
        this.startVersion = startVersion;
        this.endVersion = endVersion;
    }
}
