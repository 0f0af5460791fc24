/*
 * Gives every settings screen a shared base that, on attach, takes two callbacks from the host
 * activity: one that walks a preference tree and one that supplies the scanner service. Subclasses
 * inflate their preferences and then pass the root screen to the walker. By default a screen has
 * no help page. The base also offers a key lookup that fails loudly instead of returning null.
 */
package com.dortarix.scanner.fragments;

import android.content.Context;

import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;

import com.dortarix.scanner.services.ScannerService;
import com.takisoft.preferencex.PreferenceFragmentCompat;

public abstract class SettingsFragment extends PreferenceFragmentCompat implements FragmentWithHelp {

    /**
     * Subclasses call this after building their screen, passing the root group and a dotted path
     * that names where that group sits.
     */
    public interface PreferenceTreeWalker {
        void walkPreferenceTree(PreferenceGroup preference, String preferenceFullPath);
    }

    public interface ScannerServiceHolder {
        ScannerService getScannerService();
    }

    /**
     * Both fields are set in onAttach and used afterwards, so they are only valid once the
     * fragment is attached.
     */
    protected PreferenceTreeWalker preferenceTreeWalker;
    protected ScannerServiceHolder scannerServiceHolder;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that lacks either interface fails at once, so a wrong host never
        // reaches preference creation.
        if (context instanceof PreferenceTreeWalker) {
            preferenceTreeWalker = (PreferenceTreeWalker)context;
        } else {
            throw new RuntimeException("Host activity must implement PreferenceTreeWalker");
        }
        if (context instanceof ScannerServiceHolder) {
            scannerServiceHolder = (ScannerServiceHolder)context;
        } else {
            throw new RuntimeException("Host activity must implement ScannerServiceHolder");
        }
    }

    @Override
    public boolean hasHelp() {
        return false;
    }

    @Override
    public String getHelpPath() {
        return null;
    }

    /**
     * The cast to T is not checked here because of erasure; a preference of the wrong type fails
     * where the caller uses it as T.
     */
    @SuppressWarnings("unchecked")
    public <T extends Preference> T requirePreference(CharSequence key) {
        T preference = (T)findPreference(key);
        if (preference != null) {
            return preference;
        } else {
            throw new IllegalStateException("Preference " +key + " not found in " + this);
        }
    }

}
