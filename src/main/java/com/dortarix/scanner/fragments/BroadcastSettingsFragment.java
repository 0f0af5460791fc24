/*
 * Inflates the broadcast settings from preferences_broadcast through a PreferenceTypesDataStore,
 * then hands the built screen to the tree walker with the "wedge.broadcast" key.
 */
package com.dortarix.scanner.fragments;

import android.os.Bundle;


import com.dortarix.scanner.R;

public class BroadcastSettingsFragment extends SettingsFragment {

    @Override
    public String getTitle() {
        return getString(R.string.fragment_title_broadcast_settings);
    }

    @Override
    public void onCreatePreferencesFix(Bundle savedInstanceState, String rootKey) {
        // The store is set before inflation so the inflated preferences read their initial values
        // through it.
        getPreferenceManager().setPreferenceDataStore(new PreferenceTypesDataStore());
        setPreferencesFromResource(R.xml.preferences_broadcast, rootKey);
        preferenceTreeWalker.walkPreferenceTree(this.getPreferenceScreen(), "wedge.broadcast");
    }
}
