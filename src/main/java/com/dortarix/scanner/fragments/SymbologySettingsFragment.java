/*
 * Shows the symbology settings either as the full list or as one nested screen. Which one depends
 * on whether the fragment arguments carry a root key. Both forms read the same resource and use a
 * PreferenceTypesDataStore. The nested form swaps in the sub-screen held by a
 * SplitSwitchPreference. It drops the help page and takes its title from the arguments.
 */
package com.dortarix.scanner.fragments;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.dortarix.scanner.R;
import com.dortarix.scanner.preference.SplitSwitchPreference;

public class SymbologySettingsFragment extends SettingsFragment {
    /**
     * Argument keys: the key of the SplitSwitchPreference whose screen to open, and the title to
     * show for it.
     */
    public static final String PREFERENCE_ROOT_KEY = "PREFERENCE_ROOT";
    public static final String TITLE_KEY = "TITLE";

    /**
     * Holds its value only after onCreatePreferencesFix has run; getTitle likewise returns null
     * until then.
     */
    private boolean hasHelp = true;
    private String title;

    @Override
    public boolean hasHelp() {
        return hasHelp;
    }

    @Override
    public String getHelpPath() {
        return "symbologies.html";
    }

    @Override
    public void onCreatePreferencesFix(@Nullable Bundle savedInstanceState, @Nullable String rootKey) {
        getPreferenceManager().setPreferenceDataStore(new PreferenceTypesDataStore());
        setPreferencesFromResource(R.xml.preferences_symbology, rootKey);
        // With no arguments, or arguments without the root key, the full list is shown.
        if (getArguments() != null && getArguments().containsKey(PREFERENCE_ROOT_KEY)) {
            String nestedKey = getArguments().getString(PREFERENCE_ROOT_KEY);
            title = getArguments().getString(TITLE_KEY);
            hasHelp = false;
            // For a root key of, say, "qr", the fragment finds the SplitSwitchPreference with key
            // "qr" and shows its own screen. The walker then gets the path "symbology.qr". A
            // missing key throws IllegalStateException through requirePreference.
            setPreferenceScreen(this.<SplitSwitchPreference>requirePreference(nestedKey).getPreferenceScreen());
            preferenceTreeWalker.walkPreferenceTree(getPreferenceScreen(), "symbology." + nestedKey);
        } else {
            title = getString(R.string.fragment_title_symbologies);
            hasHelp = true;
            preferenceTreeWalker.walkPreferenceTree(getPreferenceScreen(), "symbology");
        }
    }

    @Override
    public String getTitle() {
        return title;
    }
}
