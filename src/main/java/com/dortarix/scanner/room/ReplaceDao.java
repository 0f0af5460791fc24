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
     * getAll and getAllReplace run the same query and return every row in the stored order
     * (positon).
     */
    @Query("SELECT * FROM replace_value ORDER BY positon, id")
    public abstract List<ReplaceValue> getAll();

    default List<ReplaceValue> getAllReplace() {
        return getAll();
    }

    /**
     * The rules that ScannerService applies to a scan, in the stored order.
     */
    @Query("SELECT * FROM replace_value WHERE active = 1 ORDER BY positon, id")
    List<ReplaceValue> getActive();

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
    void update(ReplaceValue replaceValue);

    default void updateReplaceValue(ReplaceValue replaceValue) {
        update(replaceValue);
    }

    /**
     * Returns the new row's id.
     */
    @Insert
    long insert(ReplaceValue replaceValue);

    default void insertReplaceValue(ReplaceValue replaceValue) {
        insert(replaceValue);
    }

    @Delete
    void remove(ReplaceValue replaceValue);

    default void deleteReplaceValue(ReplaceValue replaceValue) {
        remove(replaceValue);
    }

    default void delete(ReplaceValue replaceValue) {
        remove(replaceValue);
    }

}
