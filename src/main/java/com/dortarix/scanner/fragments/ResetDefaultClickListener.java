/*
 * Adapts one stored object to two roles. As a Function it runs that object as SQL on the given
 * database, and as a click listener it forwards to SaveRestoreSettingsFragment.resetDefaultClick.
 */
package com.dortarix.scanner.fragments;

import androidx.arch.core.util.Function;
import androidx.preference.Preference;
import androidx.sqlite.db.SupportSQLiteDatabase;

public final class ResetDefaultClickListener implements Function, Preference.OnPreferenceClickListener {
    /**
     * Must be a String for apply and a SaveRestoreSettingsFragment for clicks; the wrong kind
     * throws ClassCastException.
     */
    public final Object target;

    public ResetDefaultClickListener(Object obj) {
        this.target = obj;
    }

    @Override // androidx.arch.core.util.Function
    public final Object apply(Object obj) {
        String str = (String) this.target;
        ((SupportSQLiteDatabase) obj).execSQL(str);
        return null;
    }

    @Override // androidx.preference.Preference.OnPreferenceClickListener
    public final boolean onPreferenceClick(Preference preference) {
        return SaveRestoreSettingsFragment.resetDefaultClick((SaveRestoreSettingsFragment) this.target, preference);
    }
}
