package com.dortarix.scanner.fragments;

import androidx.preference.PreferenceDataStore;

import java.util.HashMap;

/**
 * The data store of the value screens: it keeps each preference's value by its short key while the
 * screen lives, so that the preferences never write the app's settings themselves. The settings
 * are read and written under their full keys by the PreferenceTreeWalker.
 */
public class PreferenceTypesDataStore extends PreferenceDataStore {
    /**
     * Values live only in memory and are lost with the store.
     */
    private final HashMap<String, Object> values = new HashMap<>();

    @Override
    public void putString(String key, String value) {
        values.put(key, value);
    }

    @Override
    public String getString(String key, String defValue) {
        Object value = values.get(key);
        // A value stored under another type reads as defValue. Only Strings and Booleans are ever
        // stored.
        return value instanceof String ? (String) value : defValue;
    }

    @Override
    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    @Override
    public boolean getBoolean(String key, boolean defValue) {
        Object value = values.get(key);
        return value instanceof Boolean ? (Boolean) value : defValue;
    }
}
