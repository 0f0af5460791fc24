/*
 * Inflates the scanner settings through a PreferenceTypesDataStore, walks them under the "scanner"
 * key, and gives the timeout and continuous delay entries summaries with unit suffixes.
 */
package com.dortarix.scanner.fragments;

import android.os.Bundle;

import androidx.preference.Preference;

import com.dortarix.scanner.R;
import com.dortarix.scanner.preference.SuffixSummaryProvider;

public class ScannerSettingsFragment extends SettingsFragment {
    @Override
    public String getTitle() {
        return getString(R.string.fragment_title_scanner);
    }

    @Override
    public boolean hasHelp() {
        return true;
    }

    @Override
    public String getHelpPath() {
        return "scanner.html";
    }

    @Override
    public void onCreatePreferencesFix(Bundle savedInstanceState, String rootKey) {
        // The store is set before inflation so the inflated preferences read their initial values
        // through it.
        getPreferenceManager().setPreferenceDataStore(new PreferenceTypesDataStore());
        setPreferencesFromResource(R.xml.preferences_scanner, rootKey);
        preferenceTreeWalker.walkPreferenceTree(this.getPreferenceScreen(), "scanner");

        Preference timeout = requirePreference("timeout");

        // SuffixSummaryProvider gets the unit text for the summary: " s" for timeout and, below, "
        // ms" for continuous_delay.
        timeout.setSummaryProvider(new SuffixSummaryProvider(" s"));

        Preference continuousDelay = requirePreference("continuous_delay");
        continuousDelay.setSummaryProvider(new SuffixSummaryProvider(" ms"));
    }
}
