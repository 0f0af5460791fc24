/*
 * Builds the top-level settings screen and fills in read-only summaries. Preferences are inflated
 * through a PreferenceTypesDataStore and walked under the "general" key. The engine entry then
 * shows the connected scanner's product name and decoder, the version entry shows fixed text, and
 * the demo entry starts DemoActivity.
 */
package com.dortarix.scanner.fragments;

import android.content.Intent;
import android.os.Bundle;

import androidx.preference.Preference;

import com.dortarix.scanner.DemoActivity;
import com.dortarix.scanner.R;
import com.dortarix.scanner.hardware.scanners.HoneywellSerialScanner;
import com.dortarix.scanner.services.ScannerService;

public class RootSettingsFragment extends SettingsFragment {
    @Override
    public String getTitle() {
        return getString(R.string.app_name);
    }

    @Override
    public boolean hasHelp() {
        return true;
    }

    @Override
    public String getHelpPath() {
        return "root.html";
    }

    @Override
    public void onCreatePreferencesFix(Bundle savedInstanceState, String rootKey) {
        getPreferenceManager().setPreferenceDataStore(new PreferenceTypesDataStore());
        setPreferencesFromResource(R.xml.preferences_root, rootKey);
        preferenceTreeWalker.walkPreferenceTree(this.getPreferenceScreen(), "general");
        requireActivity().setTitle(R.string.app_name);

        ScannerService scannerService = scannerServiceHolder.getScannerService();

        Preference engineInfo = requirePreference("engine_info");
        // With no scanner the product name is empty, so the summary reads " - 2D" and then
        // "Decoder: HSS" on a second line; otherwise the name is the "Product Name" entry of the
        // scanner's softwareRevision.
        String productName = scannerService.scanner == null ? "" : (String) ((HoneywellSerialScanner) scannerService.scanner).softwareRevision.get("Product Name");
        String decoderType = "HSS";
        String text = productName + " - ";
        text += "2D";
        text += "\nDecoder: " + decoderType;
        engineInfo.setSummary(text);

        Preference appVersion = requirePreference("app_version");
        String appVersionText = "v1.1.1 - SDK 1.0";
        appVersion.setSummary(appVersionText);

        Preference preference = requirePreference("demo");
        preference.setOnPreferenceClickListener(this::startDemo);
    }

    private boolean startDemo(Preference preference) {
        Intent intent = new Intent(requireContext(), DemoActivity.class);
        startActivity(intent);
        // Returning true marks the click as handled.
        return true;
    }
}
