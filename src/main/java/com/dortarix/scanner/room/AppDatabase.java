/*
 * Room database holding the replace_value table of replacement rules. It exposes the DAO and a
 * JSON import that swaps out the whole rule set. The import parses every entry before it touches
 * the table, so a malformed entry throws JSONException and leaves the stored rules as they were.
 */
package com.dortarix.scanner.room;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.dortarix.scanner.room.entities.ReplaceValue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Database(
        exportSchema = true,
        entities = {ReplaceValue.class},
        version = 2
)
public abstract class AppDatabase extends RoomDatabase {
    public abstract ReplaceDao replaceDao();

    /** Replaces all stored replace values with the ones from the given JSON array. */
    public final void importReplaceValueFromJson(String string) throws JSONException {
        JSONArray jsonArray = new JSONArray(string);
        ReplaceValue[] replaceValues = new ReplaceValue[jsonArray.length()];
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            ReplaceValue replaceValue = new ReplaceValue();
            replaceValue.active = jsonObject.getBoolean("active");
            replaceValue.regex = jsonObject.getBoolean("regex");
            // The keys read here are the ones ReplaceValue.toJSON writes, so its output can be
            // imported back unchanged.
            replaceValue.positon = jsonObject.getInt("positon");
            replaceValue.fromValue = jsonObject.getString("search");
            replaceValue.toValue = jsonObject.getString("replace");
            replaceValues[i] = replaceValue;
        }
        // Clearing happens only after all parsing has succeeded. An empty array "[]" still gets
        // here and removes every rule.
        replaceDao().deleteAll();
        for (int i = 0; i < replaceValues.length; i++) {
            replaceDao().insertReplaceValue(replaceValues[i]);
        }
    }
}
