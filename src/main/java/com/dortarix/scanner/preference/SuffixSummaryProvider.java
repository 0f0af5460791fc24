/*
 * Turns a preference's current value into its summary text by appending a fixed suffix: a
 * text-entry preference uses its text, and a list preference uses the label of its selected entry.
 */
package com.dortarix.scanner.preference;

import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;

public final class SuffixSummaryProvider implements Preference.SummaryProvider<Preference> {
    /**
     * Appended exactly as given, so any space before the suffix must be part of this string.
     */
    public final String suffix;

    public SuffixSummaryProvider(String suffix) {
        this.suffix = suffix;
    }

    @Override
    public CharSequence provideSummary(Preference preference) {
        if (preference instanceof EditTextPreference) {
            String text = ((EditTextPreference) preference).getText();
            // A null text, like an unselected list entry, shows no summary.
            return text == null ? null : text + suffix;
        }

        if (preference instanceof ListPreference) {
            ListPreference listPreference = (ListPreference) preference;
            CharSequence entry = listPreference.getEntry();
            return entry == null ? null : entry + suffix;
        }
        return null;
    }
}
