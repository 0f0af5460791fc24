/*
 * Shows the wedge settings screen, built from the manipulation resource through a
 * PreferenceTypesDataStore. It links to the manipulation help page and hands the tree to the
 * walker under the path "wedge".
 */
package com.dortarix.scanner.fragments;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.dortarix.scanner.R;

public class WedgeSettingsFragment extends SettingsFragment {

    @Override
    public boolean hasHelp() {
        return true;
    }

    @Override
    public String getHelpPath() {
        return "manipulation.html";
    }

    @Override
    public void onCreatePreferencesFix(@Nullable Bundle savedInstanceState, @Nullable String rootKey) {
        getPreferenceManager().setPreferenceDataStore(new PreferenceTypesDataStore());
        setPreferencesFromResource(R.xml.preferences_manipulation, rootKey);
        preferenceTreeWalker.walkPreferenceTree(getPreferenceScreen(), "wedge");
    }

    @Override
    public String getTitle() {
        return getString(R.string.fragment_title_wedge);
    }
}
