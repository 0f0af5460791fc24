/*
 * Backs a settings screen that exports the scanner settings to a document the user picks, imports
 * them back, resets them to defaults after confirmation, and exports the log files as a zip. Each
 * export or import preference opens a system document picker with its own request code.
 * onActivityResult branches on that code and does the file work once a location has been chosen.
 * Export writes one key=value line for each key in PreferenceHelper.keySet(), and import reads the
 * same format back through ScannerService.putSetting. Reset removes those keys from the default
 * shared preferences and reloads the scanner defaults.
 */
package com.dortarix.scanner.fragments;

import static android.app.Activity.RESULT_OK;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.OpenableColumns;
import android.text.Html;
import android.text.format.DateFormat;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.dortarix.scanner.R;
import com.dortarix.scanner.helpers.DummyDataStore;
import com.dortarix.scanner.helpers.PreferenceHelper;
import com.dortarix.scanner.services.ScannerService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Objects;
import java.util.Set;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;

import timber.log.Timber;

public class SaveRestoreSettingsFragment extends SettingsFragment {

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; they must
     * stay distinct, or a result would take the wrong branch.
     */
    private static final int CREATE_FILE = 1;
    private static final int PICK_CONF_FILE = 2;
    private static final int EXPORT_LOGS = 3;

    private boolean onExportSettingsClick(Preference preference) {
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        // Only suggests a name, which the user can change in the picker; the chosen URI comes back
        // through onActivityResult.
        intent.putExtra(Intent.EXTRA_TITLE, "scanner.conf");
        intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, Uri.fromFile(Environment.getExternalStorageDirectory()));
        startActivityForResult(intent, CREATE_FILE);
        return true;
    }

    public static boolean exportSettingsClick(SaveRestoreSettingsFragment self, Preference preference) {
        return self.onExportSettingsClick(preference);
    }

    /**
     * Runs only from the dialog's Reset button. commit writes synchronously, so the keys are
     * removed before this method continues.
     */
    private void onResetConfirmed(DialogInterface dialog, int which) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(requireContext());
        SharedPreferences.Editor edit = pref.edit();
        for(String key : PreferenceHelper.keySet()) {
            edit.remove(key);
        }
        edit.commit();

        ScannerService scannerService = scannerServiceHolder.getScannerService();
        // With no scanner attached, only the stored preferences are cleared, and the success toast
        // still appears.
        if (scannerService.scanner != null) {
            scannerService.scanner.loadDefaults();
            try {
                // A failure to apply the settings is logged and shown instead of the success toast.
                scannerService.scanner.applySettings();
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(requireContext(), "Reset to defaults failed: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                return;
            }
        }

        Toast.makeText(requireContext(), "Reset to defaults completed", Toast.LENGTH_SHORT).show();
    }

    private boolean onResetDefaultClick(Preference preference) {
        // Nothing changes here. The reset waits for the Reset button, and the null Cancel listener
        // just lets the dialog dismiss.
        new MaterialAlertDialogBuilder(requireContext())
                .setTitle(preference.getTitle())
                .setMessage(Html.fromHtml("All setting will be reset to their default values.<br><br><b>This operation can not be reverted!</b><br><br>Are you sure you want to reset all settings?", Html.FROM_HTML_MODE_LEGACY))
                .setPositiveButton("Reset", this::onResetConfirmed)
                .setNegativeButton("Cancel", null)
                .show();
        return true;
    }

    /**
     * Called by ResetDefaultClickListener to reach the private handler on the given fragment.
     */
    public static boolean resetDefaultClick(SaveRestoreSettingsFragment self, Preference preference) {
        return self.onResetDefaultClick(preference);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result other than RESULT_OK, as when the user leaves the picker, matches no branch and
        // goes to the superclass.
        if((requestCode == CREATE_FILE) && resultCode == RESULT_OK) {
            Uri fileUri = data.getData();
            OutputStream os = null;
            try {
                os = requireContext().getContentResolver().openOutputStream(fileUri);
                OutputStreamWriter osw = new OutputStreamWriter(os);
                Context context = requireContext();
                PreferenceHelper preferenceHelper = new PreferenceHelper(context);

                // The header line starts with "#" and contains no "=", so import skips it.
                StringBuilder string = new StringBuilder("# MaxGo Scanner configuration export" + " - v" + "1.0.1" + "\n");
                for (String str : PreferenceHelper.keySet()) {
                    // PreferenceHelper.get(key) decides the type. Boolean keys are written as
                    // "true" or "false", and every other key as its string value, for example
                    // "key=value".
                    if (PreferenceHelper.get(str) instanceof Boolean) {
                        string.append(str).append("=")
                                .append(preferenceHelper.getBoolean(str)).append("\n");
                    } else {
                        string.append(str).append("=").append(preferenceHelper.getString(str)).append("\n");
                    }
                }
                osw.write(string.toString());
                // Closing the writer flushes it and also closes the underlying content stream.
                osw.close();
                Timber.tag("Export").i("Saved to %s", fileUri);
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(requireContext(), "Export failed: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        } else if((requestCode == PICK_CONF_FILE) && resultCode == RESULT_OK) {
            Uri fileUri = data.getData();
            // The display name is read only for the import log message.
            Cursor cursor = requireContext().getContentResolver().query(fileUri, null, null, null, null);
            int fileNameColumn = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            cursor.moveToFirst();
            String filename = cursor.getString(fileNameColumn);
            cursor.close();

            Timber.tag("Import").v("From %s with name %s", fileUri, filename);
            try (InputStream inputStream = requireContext().getContentResolver().openInputStream(fileUri);
                 BufferedReader reader = new BufferedReader(
                         new InputStreamReader(Objects.requireNonNull(inputStream)))) {
                Set<String> keySet = PreferenceHelper.keySet();
                ScannerService scannerService = scannerServiceHolder.getScannerService();
                String line;
                while ((line = reader.readLine()) != null) {
                    line = line.trim();
                    // A line is skipped only when it starts with "#" and has no "=". "# note" is
                    // dropped, while "#a=1" is split and kept only if "#a" is a known key.
                    if(!line.startsWith("#") || line.contains("=")) {
                        // Only the first "=" separates, so "a=b=c" imports a as "b=c".
                        String[] split = line.split("=", 2);
                        String key = split[0];
                        // Keys outside PreferenceHelper.keySet() are ignored rather than stored.
                        if (!keySet.contains(key)) continue;
                        // A line without "=", such as "key", imports an empty value.
                        String value = split.length >= 2 ? split[1] : "";
                        Timber.tag("Import").v("%s=\"%s\"", key, value);
                        if (PreferenceHelper.get(key) instanceof Boolean) {
                            // parseBoolean gives true only for "true" in any letter case, so "yes"
                            // or "1" import as false.
                            scannerService.putSetting(Boolean.parseBoolean(value), key);
                        } else {
                            scannerService.putSetting(value, key);
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(requireContext(), "Import failed: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        } else if((requestCode == EXPORT_LOGS) && resultCode == RESULT_OK) {
            Uri fileUri = data.getData();

            File outputDir = requireContext().getCacheDir();
            File outputFile = new File(outputDir, "export_logs.zip");
            // Deleted first so that entries from an earlier export are not carried into the new
            // archive.
            if(outputFile.exists()) {
                outputFile.delete();
            }

            Timber.tag("SendLogs").v("Creating zip file at %s", outputFile);
            ZipFile zipFile = new ZipFile(outputFile);
            try {
                File logsDir = new File(requireContext().getExternalFilesDir(null), "logs");
                File[] logFiles = logsDir.listFiles();
                if(logFiles != null && logFiles.length > 0) {
                    ZipParameters parameters = new ZipParameters();
                    // Puts every log file under a "logs" folder inside the archive.
                    parameters.setRootFolderNameInZip("logs");
                    zipFile.addFiles(Arrays.asList(logFiles), parameters);
                }
                // Closed before it is read back, so the copy below reads the finished archive.
                zipFile.close();

                FileInputStream fis = new FileInputStream(outputFile);
                OutputStream fos = requireContext().getContentResolver().openOutputStream(fileUri);

                byte[] buf = new byte[8192];
                int len;
                // read returns -1 at end of stream, which ends the loop; each pass writes only the
                // len bytes actually read into the 8192-byte buffer.
                while ((len = fis.read(buf)) > 0) {
                    fos.write(buf, 0, len);
                }
                fos.flush();
                fos.close();
                fis.close();

                Timber.tag("SendLogs").v("Saving zip file at %s", fileUri);
                // The cached zip is deleted only after the copy completes; any exception is
                // rethrown unchecked.
                outputFile.delete();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @SuppressLint("ApplySharedPref")
    @Override
    public void onCreatePreferencesFix(@Nullable Bundle savedInstanceState, String rootKey) {
        // Set before the XML is inflated, so the preferences created from it use this store
        // instead of shared preferences.
        getPreferenceManager().setPreferenceDataStore(new DummyDataStore());
        setPreferencesFromResource(R.xml.preferences_save_restore, rootKey);

        requirePreference("export_settings").setOnPreferenceClickListener(this::onExportSettingsClick);

        requirePreference("import_settings").setOnPreferenceClickListener((preference) -> {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");

            // Specify a URI for the directory that should be opened in
            // the system file picker.
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, Uri.fromFile(Environment.getExternalStorageDirectory()));

            startActivityForResult(intent, PICK_CONF_FILE);
            return true;
        });

        requirePreference("reset_default").setOnPreferenceClickListener(this::onResetDefaultClick);

        requirePreference("export_logs").setOnPreferenceClickListener((preference) -> {
            Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("application/zip");
            // The suggested name is built from the current time. Minutes and seconds are joined by
            // underscores, so the name holds no colons.
            intent.putExtra(Intent.EXTRA_TITLE, DateFormat.format("yyyy-MM-ddTkk_mm_ss", Calendar.getInstance()) + "_logs.zip");
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, Uri.fromFile(Environment.getExternalStorageDirectory()));
            startActivityForResult(intent, EXPORT_LOGS);
            return true;
        });
    }

    @Override
    public String getTitle() {
        // The screen title comes from a string resource.
        return getString(R.string.fragment_title_save_and_restore);
    }

}
