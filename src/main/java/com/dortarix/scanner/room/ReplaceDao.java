package com.dortarix.scanner.room;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.dortarix.scanner.room.entities.ReplaceValue;

import java.util.List;

@Dao
public interface ReplaceDao {

    /**
     * getAll and getAllReplace run the same query and return every row in no defined order.
     */
    @Query("SELECT * FROM replace_value")
    public abstract List<ReplaceValue> getAll();

    @Query("SELECT * FROM replace_value")
    public abstract List<ReplaceValue> getAllReplace();

    /**
     * Removes every row; used before a JSON import reinserts the whole set.
     */
    @Query("DELETE FROM replace_value")
    void deleteAll();

    /**
     * Returns null when no row has this id.
     */
    @Query("SELECT * FROM replace_value WHERE id = :id LIMIT 1")
    ReplaceValue getReplaceValueById(int id);

    @Update
    void updateResalceValue(ReplaceValue replaceValue);

    @Insert
    void insertReplaceValue(ReplaceValue replaceValue);

    @Delete
    void deleteResalceValue(ReplaceValue replaceValue);

}
