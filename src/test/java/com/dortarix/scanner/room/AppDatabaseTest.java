/*
 * Checks the Room database holding ReplaceValue rules. It covers DAO insert, update, delete and
 * queries, migration of a version-1 file, and a round trip of rules through JSON. open() builds
 * "rules.db" and @After closes it. The migration test creates the old schema with plain SQLite
 * before Room opens the same file.
 */
package com.dortarix.scanner.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import androidx.room.Room;

import com.dortarix.scanner.room.entities.ReplaceValue;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppDatabaseTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private AppDatabase database;

    private AppDatabase open() {
        // allowMainThreadQueries lets the DAO calls run on the test thread.
        database = Room.databaseBuilder(context, AppDatabase.class, "rules.db").allowMainThreadQueries().build();
        return database;
    }

    @After
    public void close() {
        // database is set only in open(), so every test must call open() before this runs.
        database.close();
    }

    /**
     * Builds a rule with all five fields set directly.
     */
    public static ReplaceValue rule(String from, String to, boolean active, boolean regex, int position) {
        ReplaceValue value = new ReplaceValue();
        value.fromValue = from;
        value.toValue = to;
        value.active = active;
        value.regex = regex;
        value.positon = position;
        return value;
    }

    @Test
    public void rulesGoInChangeAndComeOut() {
        ReplaceDao dao = open().replaceDao();
        // Both insert methods are used. The second rule is inactive, marked as a regex, has a null
        // replacement and position 0.
        dao.insert(rule("a", "b", true, false, 1));
        dao.insertReplaceValue(rule("[0-9]+", null, false, true, 0));
        // The open database reports schema version 2.
        assertEquals(2, database.getOpenHelper().getReadableDatabase().getVersion());

        List<ReplaceValue> all = dao.getAll();
        // The rule inserted second comes back first, so getAll orders by position, not insertion.
        assertEquals("[0-9]+", all.get(0).fromValue);
        assertTrue(all.get(0).regex);
        assertNull(all.get(0).toValue);
        // getActive returns only the active rule, "a".
        assertEquals(1, dao.getActive().size());
        assertEquals("a", dao.getActive().get(0).fromValue);

        ReplaceValue changed = all.get(0);
        changed.active = true;
        changed.toValue = "#";
        // The update matches by id. After the regex rule is activated, both rules are active.
        dao.update(changed);
        assertEquals("#", dao.getReplaceValueById(changed.id).toValue);
        assertEquals(2, dao.getActive().size());

        // Deleting by entity removes only that row, leaving one. deleteAll then empties the table.
        dao.delete(changed);
        assertNull(dao.getReplaceValueById(changed.id));
        assertEquals(1, dao.getAllReplace().size());
        dao.deleteAll();
        assertTrue(dao.getAll().isEmpty());
    }

    @Test
    public void versionOneDatabaseIsMigrated() {
        // Writes a version-1 database at Room's path with a table that has no regex or position
        // column, holding two rows.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("rules.db"), null);
        old.execSQL("CREATE TABLE ReplaceValue (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, fromValue TEXT, toValue TEXT, active INTEGER NOT NULL)");
        old.execSQL("INSERT INTO ReplaceValue (fromValue, toValue, active) VALUES ('x', 'y', 1), ('p', 'q', 0)");
        old.setVersion(1);
        old.close();

        // Opening through Room migrates the file. Both rows and their values survive, and regex
        // reads as false for the old rows.
        List<ReplaceValue> all = open().replaceDao().getAll();
        assertEquals(2, all.size());
        assertEquals("y", all.get(0).toValue);
        assertFalse(all.get(1).active);
        assertFalse(all.get(1).regex);
    }

    @Test
    public void exportedRulesImportBack() throws Exception {
        ReplaceDao dao = open().replaceDao();
        // One regex rule and one literal rule containing a hex tag, at positions 0 and 1.
        dao.insert(rule("\\d", "x", true, true, 0));
        dao.insert(rule("[0x1D]", "|", false, false, 1));
        JSONArray export = new JSONArray();
        for (ReplaceValue value : dao.getAll()) {
            // Each rule is serialized by its own toJSON.
            export.put(value.toJSON());
        }
        dao.deleteAll();
        // A third rule is added before the import. Only two rules remain afterwards, so the import
        // replaces the existing rules rather than adding to them.
        dao.insert(rule("gone", "", true, false, 5));

        database.importReplaceValueFromJson(export.toString());

        List<ReplaceValue> all = dao.getAll();
        assertEquals(2, all.size());
        // The pattern, regex flag, replacement, position and active flag all survive the round
        // trip.
        assertEquals("\\d", all.get(0).fromValue);
        assertTrue(all.get(0).regex);
        assertEquals("|", all.get(1).toValue);
        assertEquals(1, all.get(1).positon);
        assertFalse(all.get(1).active);
    }
}
