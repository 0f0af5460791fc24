/*
 * Inflates the notification settings through a PreferenceTypesDataStore, walks the built tree
 * under the "notification" key, and points help at notification.html.
 */
package com.dortarix.scanner.fragments;

import android.os.Bundle;


import com.dortarix.scanner.R;

public class NotificationSettingsFragment extends SettingsFragment {

    @Override
    public String getTitle() {
        return getString(R.string.fragment_title_notification);
    }

    @Override
    public boolean hasHelp() {
        return true;
    }

    @Override
    public String getHelpPath() {
        return "notification.html";
    }

    @Override
    public void onCreatePreferencesFix(Bundle savedInstanceState, String rootKey) {
        // The store must be set before setPreferencesFromResource, since inflation reads each
        // preference's initial value from it.
        getPreferenceManager().setPreferenceDataStore(new PreferenceTypesDataStore());
        setPreferencesFromResource(R.xml.preferences_notification, rootKey);
        preferenceTreeWalker.walkPreferenceTree(this.getPreferenceScreen(), "notification");
    }
}
