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
        JSONArray jSONArray = new JSONArray(string);
        ReplaceValue[] replaceValues = new ReplaceValue[jSONArray.length()];
        for (int i11 = 0; i11 < jSONArray.length(); i11++) {
            JSONObject jSONObject = jSONArray.getJSONObject(i11);
            ReplaceValue replaceValue = new ReplaceValue();
            // Keys must match ReplaceValue.toJSON(), including the "positon" spelling; "search"
            // and "replace" map to fromValue and toValue.
            replaceValue.active = jSONObject.getBoolean("active");
            replaceValue.regex = jSONObject.getBoolean("regex");
            replaceValue.positon = jSONObject.getInt("positon");
            replaceValue.fromValue = jSONObject.getString("search");
            replaceValue.toValue = jSONObject.getString("replace");
            replaceValues[i11] = replaceValue;
        }
        replaceDao().deleteAll();
        for (int i12 = 0; i12 < replaceValues.length; i12++) {
            ReplaceValue replaceValue2 = replaceValues[i12];
            replaceDao().insertReplaceValue(replaceValue2);
        }
    }
}
