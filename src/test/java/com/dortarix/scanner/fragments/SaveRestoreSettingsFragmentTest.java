package com.dortarix.scanner.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.dortarix.scanner.AppHost;
import com.dortarix.scanner.MainActivity;
import com.dortarix.scanner.ScannerApplication;
import com.dortarix.scanner.helpers.PreferenceHelper;
import com.dortarix.scanner.services.ScannerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.zip.ZipFile;

import standin.ScanEngine;

@RunWith(RobolectricTestRunner.class)
public class SaveRestoreSettingsFragmentTest {
    /**
     * The Robolectric application, cast so it can be passed to PreferenceHelper when stored values
     * are checked.
     */
    private final ScannerApplication app = (ScannerApplication) RuntimeEnvironment.getApplication();

    /** The documents that the system's file picker would hand back. */
    public static class Documents extends ContentProvider {
        static File file(Uri uri) {
            return new File(RuntimeEnvironment.getApplication().getCacheDir(), uri.getLastPathSegment());
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The mode string comes from the resolver and is turned into ParcelFileDescriptor
            // flags. An export that opens for writing creates or truncates the cache file, and an
            // import opens it for reading.
            return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Answers every query with one DISPLAY_NAME row equal to the last path segment,
            // whatever projection is asked for.
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[]{uri.getLastPathSegment()});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            // Type, insert, delete and update are not served here: they return null or zero rows.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /**
     * Assigned only by open(), which current() and pick() depend on, so each test must call open()
     * before using them.
     */
    private MainActivity activity;

    private SaveRestoreSettingsFragment open() {
        // setup() moves the activity through create, start and resume so that its fragments get
        // attached.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until a SettingsFragment occupies the content view before any preference is
        // clicked.
        AppHost.await(() -> current() != null);
        // Registers Documents under authority "docs". This must happen before any pick(), or the
        // result URI would resolve to no provider.
        Robolectric.setupContentProvider(Documents.class, "docs");
        // Clicks the preference at index 9 of the root settings screen, which the wait and cast
        // below expect to open SaveRestoreSettingsFragment. Reordering the root screen would break
        // this index.
        current().getPreferenceScreen().getPreference(9).performClick();
        AppHost.await(() -> current() instanceof SaveRestoreSettingsFragment);
        return (SaveRestoreSettingsFragment) current();
    }

    /**
     * Returns the fragment in android.R.id.content only when it is a SettingsFragment, and null
     * otherwise, which is the value open() polls on.
     */
    private SettingsFragment current() {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        return fragment instanceof SettingsFragment ? (SettingsFragment) fragment : null;
    }

    private File pick(SaveRestoreSettingsFragment screen, String key, String document) {
        // Clicking makes the screen start an activity for result. The shadow records that request
        // instead of launching a real picker.
        screen.findPreference(key).performClick();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Answers the same recorded request with RESULT_OK and a docs URI, so the fragment writes
        // or reads the file through Documents.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://docs/" + document)));
        AppHost.await(() -> true);
        // Returns the file behind the chosen URI: the caller reads it after an export, and ignores
        // it after an import.
        return Documents.file(Uri.parse("content://docs/" + document));
    }

    @Test
    public void exportImportAndResetGoThroughTheService() throws Exception {
        // The engine is created before AppHost.start and is closed by try-with-resources after the
        // scanner is destroyed at the end.
        try (ScanEngine engine = new ScanEngine("/dev/ttyHS1")) {
            ScannerService service = AppHost.start("X6 Pro", true);
            SaveRestoreSettingsFragment screen = open();
            // The title shows that navigation reached the save-and-restore screen.
            assertEquals("Save and restore", activity.getTitle().toString());

            // The export is written through Documents into cache/scanner.conf and read back as
            // text.
            String export = new String(Files.readAllBytes(pick(screen, "export_settings", "scanner.conf").toPath()));
            // The export opens with a "# " comment line.
            assertTrue(export, export.startsWith("# "));
            // Each setting is written as key=value on its own line, with the defaults in force:
            // timeout 5 and qr true.
            assertTrue(export, export.contains("\nscanner.timeout=5\n") && export.contains("\nsymbology.qr=true\n"));
            // One header line plus one line per key in PreferenceHelper.keySet(). A trailing
            // newline adds no element, because split drops trailing empty strings.
            assertEquals(PreferenceHelper.keySet().size() + 1, export.split("\n").length);

            // The import file mixes a comment, a known key, an unknown key, an upper-case boolean,
            // a value containing '=', an empty value, a commented-out key and a line with no '='.
            // The asserts below show what each line becomes: timeout 9, qr false, prefix "a=b"
            // because only the first '=' splits, suffix "" because an empty value is kept, and
            // aim_id still "none" because the '#' line is skipped. The unknown and garbage lines
            // do not stop the import.
            Files.write(Documents.file(Uri.parse("content://docs/in.conf")).toPath(), String.join("\n",
                    "# comment", "scanner.timeout=9", "unknown.key=1", "symbology.qr=FALSE", "wedge.prefix=a=b",
                    "wedge.suffix=", "#wedge.aim_id=sym", "garbage").getBytes());
            // Cleared so that the check below sees only the commands caused by the import.
            engine.commands.clear();
            pick(screen, "import_settings", "in.conf");
            PreferenceHelper helper = new PreferenceHelper(app);
            assertEquals(9, helper.getInteger("scanner.timeout"));
            assertFalse(helper.getBoolean("symbology.qr"));
            assertEquals("a=b", helper.getString("wedge.prefix"));
            assertEquals("", helper.getString("wedge.suffix"));
            assertEquals("none", helper.getString("wedge.aim_id"));
            // The import also pushes the changed values to the engine: a timeout of 9 is sent as
            // TRGSTO9000, and qr false is sent as QRCENA0.
            assertTrue(engine.commands.contains("TRGSTO9000") && engine.commands.contains("QRCENA0"));

            engine.commands.clear();
            // Reset first shows a confirmation dialog. Only the positive button actually resets.
            screen.findPreference("reset_default").performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppHost.await(() -> true);
            // The reset restores the defaults, timeout 5 and qr true, and sends them to the engine
            // as TRGSTO5000 and QRCENA1.
            assertEquals(5, helper.getInteger("scanner.timeout"));
            assertTrue(helper.getBoolean("symbology.qr"));
            assertTrue(engine.commands.contains("TRGSTO5000") && engine.commands.contains("QRCENA1"));

            // Log export writes a zip, and at least one entry must sit under logs/ and end in
            // .log.
            try (ZipFile zip = new ZipFile(pick(screen, "export_logs", "logs.zip"))) {
                assertTrue(zip.stream().anyMatch(entry -> entry.getName().startsWith("logs/") && entry.getName().endsWith(".log")));
            }
            // The scanner is destroyed before the try block closes the engine.
            service.scannerDestroy();
        }
    }

    @Test
    public void resetWithoutAScanner() {
        // On "Pixel 8" the service reports an unsupported device and has no scanner, as
        // ScannerServiceTest shows. Reset must therefore restore the stored preferences without
        // any engine.
        AppHost.start("Pixel 8", true);
        // Stores 7 so that the reset has a value to change back to the default of 5. Arguments are
        // given as value, then key.
        PreferenceHelper.put(app, "7", "scanner.timeout");
        open().findPreference("reset_default").performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.await(() -> true);
        assertEquals(5, new PreferenceHelper(app).getInteger("scanner.timeout"));
    }
}
