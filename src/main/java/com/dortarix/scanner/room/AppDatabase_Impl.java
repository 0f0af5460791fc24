/*
 * A Room database of version 2 with one table, replace_value. createOpenHelper wires a
 * RoomOpenHelper whose delegate creates the table, writes the identity hash to Room's master table
 * and checks the table's real columns against the expected ones on open. A version-1 file is
 * brought up through the single auto migration. The invalidation tracker watches the same table,
 * and the DAO is built lazily on first use.
 */
package com.dortarix.scanner.room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomMasterTable;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * AppDatabase as Room's processor would generate it for version 2, written by hand since the DAO
 * implementation is the project's own.
 */
public final class AppDatabase_Impl extends AppDatabase {
    /**
     * These column names and types must match those in onValidateSchema exactly, `positon`
     * included, or opening fails validation.
     */
    static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS `replace_value` (`active` INTEGER NOT NULL, "
            + "`fromValue` TEXT, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `regex` INTEGER NOT NULL, "
            + "`positon` INTEGER NOT NULL, `toValue` TEXT)";
    /**
     * Written to Room's master table when the tables are created, and compared on each open; a
     * stored hash that differs makes Room refuse to open the file.
     */
    private static final String IDENTITY_HASH = "5d2b3c7f0e1a4b6c8d9e0f1a2b3c4d5e";

    /**
     * Volatile so the unlocked read in replaceDao sees a fully built DAO.
     */
    private volatile ReplaceDao _replaceDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The delegate's version 2 is the schema version; a file at version 1 goes through
        // getAutoMigrations.
        RoomOpenHelper callback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                db.execSQL(CREATE_TABLE);
                // Room's own master table holds the identity hash it checks on open.
                db.execSQL(RoomMasterTable.CREATE_QUERY);
                db.execSQL(RoomMasterTable.createInsertQuery(IDENTITY_HASH));
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                // Called when Room rebuilds the schema destructively; it drops only this table.
                db.execSQL("DROP TABLE IF EXISTS `replace_value`");
            }

            @Override
            public void onCreate(SupportSQLiteDatabase db) {
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // Keeps the open database and starts the invalidation tracker on it, so observers
                // learn of writes to replace_value.
                mDatabase = db;
                internalInitInvalidationTracker(db);
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                // Arguments are name, type, not-null and primary-key position: only id has
                // position 1, and both TEXT columns may be null.
                HashMap<String, TableInfo.Column> columns = new HashMap<>();
                columns.put("active", new TableInfo.Column("active", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columns.put("fromValue", new TableInfo.Column("fromValue", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columns.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                columns.put("regex", new TableInfo.Column("regex", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columns.put("positon", new TableInfo.Column("positon", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columns.put("toValue", new TableInfo.Column("toValue", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                TableInfo expected = new TableInfo("replace_value", columns, new HashSet<>(), new HashSet<>());
                // Reads the table as it exists in the file; TableInfo.equals compares the columns,
                // foreign keys and indices.
                TableInfo existing = TableInfo.read(db, "replace_value");
                if (!expected.equals(existing)) {
                    // An invalid result makes Room fail the open, with this text showing the
                    // expected and found schemas.
                    return new RoomOpenHelper.ValidationResult(false, "replace_value(ReplaceValue).\n Expected:\n"
                            + expected + "\n Found:\n" + existing);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, IDENTITY_HASH, IDENTITY_HASH);
        return configuration.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration
                .builder(configuration.context).name(configuration.name).callback(callback).build());
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Observes replace_value only; the empty maps mean no shadow tables and no views.
        return new InvalidationTracker(this, new HashMap<>(0), new HashMap<>(0), "replace_value");
    }

    @Override
    public void clearAllTables() {
        SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
        try {
            // The delete runs in a transaction; endTransaction in finally commits it, or rolls it
            // back if setTransactionSuccessful was not reached.
            beginTransaction();
            db.execSQL("DELETE FROM `replace_value`");
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    @Override
    public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> specs) {
        // One auto migration, from version 1 to version 2.
        return Arrays.asList(new AppDatabase_AutoMigration_1_2_Impl(1, 2, 0));
    }

    @Override
    public ReplaceDao replaceDao() {
        // Double-checked locking: the first check avoids the lock once the DAO exists, and the
        // second keeps two threads from each building one.
        if (_replaceDao == null) {
            synchronized (this) {
                if (_replaceDao == null) {
                    _replaceDao = new ReplaceDao_Impl(this);
                }
            }
        }
        return _replaceDao;
    }
}
