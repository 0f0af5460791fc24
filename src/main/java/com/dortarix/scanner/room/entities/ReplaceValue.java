/*
 * Room entity for one replacement rule in the replace_value table, plus its JSON form, whose keys
 * are the ones AppDatabase.importReplaceValueFromJson reads back.
 */
package com.dortarix.scanner.room.entities;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

@Entity(tableName = "replace_value")
public final class ReplaceValue implements Serializable {
    public boolean active;
    public String fromValue;
    /**
     * A new object keeps id 0, which Room treats as unset and replaces with a generated id on
     * insert.
     */
    @PrimaryKey(
            autoGenerate = true
    )
    public int id;
    public boolean regex = false;
    public int positon = 0;
    public String toValue;

    public final JSONObject toJSON() throws JSONException {
        JSONObject jSONObject = new JSONObject();
        jSONObject.put("active", this.active);
        jSONObject.put("regex", this.regex);
        jSONObject.put("positon", this.positon);
        jSONObject.put("search", this.fromValue);
        jSONObject.put("replace", this.toValue);
        return jSONObject;
    }
}
