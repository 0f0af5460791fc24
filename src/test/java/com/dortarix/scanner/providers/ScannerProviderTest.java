/*
 * Drives ScannerProvider through the app's ContentResolver under authority
 * com.dortarix.devtools.scanner, with the service running against a ScanEngine.
 * "setting/<key>?type=" queries return the value in column 1, and updates on "setting" store a
 * preference and send it to the engine. Inserts on "command" start and stop scans, "data/..."
 * queries look up a name, and getType on "config/..." returns a constant. Unknown paths, wrong
 * operations and a destroyed scanner are covered as well.
 */
package com.dortarix.scanner.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.dortarix.scanner.AppHost;
import com.dortarix.scanner.ScannerApplication;
import com.dortarix.scanner.helpers.PreferenceHelper;
import com.dortarix.scanner.services.ScannerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ScanEngine;

@RunWith(RobolectricTestRunner.class)
public class ScannerProviderTest {
    private static final Uri BASE = Uri.parse("content://com.dortarix.devtools.scanner");

    /**
     * Moves to the first row and reads column index 1. The content of column 0 is not checked.
     */
    private static String value(Cursor cursor) {
        cursor.moveToFirst();
        return cursor.getString(1);
    }

    @Test
    public void settingsCommandsAndData() throws Exception {
        ScannerApplication app = (ScannerApplication) RuntimeEnvironment.getApplication();
        ContentResolver resolver = app.getContentResolver();
        try (ScanEngine engine = new ScanEngine("/dev/ttyHS1")) {
            ScannerService service = AppHost.start("X6 Pro", true);
            // A ScannerProvider built directly, outside the resolver, answers null, while the
            // registered one answers "5" for the same URI.
            assertNull(new ScannerProvider().query(BASE.buildUpon().appendPath("setting").appendPath("scanner.timeout")
                    .appendQueryParameter("type", "string").build(), null, null, null, null));
            assertEquals("5", value(resolver.query(BASE.buildUpon().appendPath("setting").appendPath("scanner.timeout")
                    .appendQueryParameter("type", "string").build(), null, null, null, null)));
            // A true boolean comes back as "1".
            assertEquals("1", value(resolver.query(BASE.buildUpon().appendPath("setting").appendPath("symbology.qr")
                    .appendQueryParameter("type", "boolean").build(), null, null, null, null)));

            ContentValues values = new ContentValues();
            values.put("key", "scanner.timeout");
            values.put("type", "string");
            values.put("value", "8");
            // Updating "setting" with key, type and value reports 1 row and stores 8. The
            // TRGSTO8000 command is awaited rather than asserted at once.
            assertEquals(1, resolver.update(Uri.withAppendedPath(BASE, "setting"), values, null, null));
            assertEquals(8, new PreferenceHelper(app).getInteger("scanner.timeout"));
            AppHost.await(() -> engine.commands.contains("TRGSTO8000"));
            values.put("key", "symbology.qr");
            values.put("type", "boolean");
            // A boolean setting is passed as a Boolean value, and false is sent to the engine as
            // QRCENA0.
            values.put("value", false);
            resolver.update(Uri.withAppendedPath(BASE, "setting"), values, null, null);
            AppHost.await(() -> engine.commands.contains("QRCENA0"));
            // The same values sent as an update to the "command" path change no rows.
            assertEquals(0, resolver.update(Uri.withAppendedPath(BASE, "command"), values, null, null));

            // A result is queued before the scan starts, so the engine has something to answer
            // with.
            engine.queueScan('E', '0', 'd', "api");
            ContentValues command = new ContentValues();
            command.put("cmd", "start_scan");
            // insert returns null even though the scan starts, which shows up as SCAN_START.
            assertNull(resolver.insert(Uri.withAppendedPath(BASE, "command"), command));
            AppHost.await(() -> engine.commands.contains("SCAN_START"));
            command.put("cmd", "stop_scan");
            resolver.insert(Uri.withAppendedPath(BASE, "command"), command);

            // Symbology id 10 names "ean13". A non-numeric id gives an empty cursor rather than
            // null, and an unknown path gives null.
            assertEquals("ean13", value(resolver.query(Uri.withAppendedPath(BASE, "data/symbology.id.10"), null, null, null, null)));
            assertEquals(0, resolver.query(Uri.withAppendedPath(BASE, "data/symbology.id.x"), null, null, null, null).getCount());
            assertNull(resolver.query(Uri.withAppendedPath(BASE, "other"), null, null, null, null));
            // The broadcast action returned here is the same SCAN_KEY action that
            // KeyEventAccessibilityService sends.
            assertEquals("com.dortarix.scanner.SCAN_KEY", resolver.getType(Uri.withAppendedPath(BASE, "config/broadcast-action")));
            assertThrows(UnsupportedOperationException.class, () -> resolver.delete(Uri.withAppendedPath(BASE, "setting"), null, null));
            // After scannerDestroy, a start_scan insert still returns null without throwing.
            service.scannerDestroy();
            command.put("cmd", "start_scan");
            assertNull(resolver.insert(Uri.withAppendedPath(BASE, "command"), command));
        }
    }
}
