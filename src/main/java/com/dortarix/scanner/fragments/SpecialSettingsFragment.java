/*
 * Shows the special settings screen with a help page. Its preferences are read and written through
 * a PreferenceTypesDataStore. After building the screen, it passes the whole tree to the host's
 * walker under the path "special".
 */
package com.dortarix.scanner.fragments;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.dortarix.scanner.R;

public class SpecialSettingsFragment extends SettingsFragment {

    @Override
    public boolean hasHelp() {
        return true;
    }

    @Override
    public String getHelpPath() {
        return "special.html";
    }

    @Override
    public void onCreatePreferencesFix(@Nullable Bundle savedInstanceState, @Nullable String rootKey) {
        // The store is set before inflation, so the preferences created next use it instead of
        // shared preferences.
        getPreferenceManager().setPreferenceDataStore(new PreferenceTypesDataStore());
        setPreferencesFromResource(R.xml.preferences_special, rootKey);
        preferenceTreeWalker.walkPreferenceTree(getPreferenceScreen(), "special");
    }

    @Override
    public String getTitle() {
        return getString(R.string.fragment_title_special);
    }
}
