/*
 * Exposes the scanner service to other apps through a content provider: reading settings and
 * symbology names, writing settings, and sending start and stop scan commands. onCreate starts and
 * binds ScannerService, and the connection callback stores the service in scannerService. Until
 * that happens, query, update and insert return null, 0 and null without acting. Settings are read
 * and written through the service's getSetting and putSetting, with read defaults taken from
 * PreferenceHelper.DEFAULTS.
 */
package com.dortarix.scanner.providers;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.IBinder;

import androidx.annotation.NonNull;

import com.dortarix.scanner.ScannerApplication;
import com.dortarix.scanner.helpers.DecodeConfigHelper;
import com.dortarix.scanner.helpers.PreferenceHelper;
import com.dortarix.scanner.services.ScannerService;

import timber.log.Timber;

public class ScannerProvider extends ContentProvider {
    /**
     * Match codes: 1 is the settings collection used by update, 2 a single setting used by query,
     * 3 the command path used by insert, 4 a data item used by query.
     */
    public static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Assigned from the binder in onServiceConnected; each operation checks it for null before
     * using the service.
     */
    public ScannerService scannerService = null;

    static {
        uriMatcher.addURI("com.dortarix.devtools.scanner", "setting", 1);
        uriMatcher.addURI("com.dortarix.devtools.scanner", "setting/*", 2);
        uriMatcher.addURI("com.dortarix.devtools.scanner", "command", 3);
        uriMatcher.addURI("com.dortarix.devtools.scanner", "data/*", 4);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("You can only read (query) or set (update) settings");
    }

    @Override
    public String getType(Uri uri) {
        Timber.tag("ScannerProvider").i("getType - %s", this.scannerService);
        // Every path gets the directory type except the exact path below, which gets its own type
        // string.
        String type = "vnd.android.cursor.dir/handheld_scanner";
        String path = uri.getPath();
        if (path.equals("/config/broadcast-action")) {
            type = "com.dortarix.scanner.SCAN_KEY";
        }

        return type;
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        // Until the service is bound, or while it has no scanner, a command does nothing
        if (values != null && scannerService != null && scannerService.scanner != null) {
            // Only the command URI is handled; unknown commands and other URIs are ignored.
            if (uriMatcher.match(uri) == 3) {
                String cmd = values.getAsString("cmd");
                if (cmd != null) {
                    switch (cmd) {
                        case "start_scan": {
                            ScannerApplication application = (ScannerApplication) scannerService.getApplication();
                            // Start and stop are ignored while scanning is disabled in the service
                            // or the main activity is active.
                            if (scannerService.enabled && !application.mainActivityActive) {
                                scannerService.scanner.startDecode();
                            }
                            break;
                        }
                        case "stop_scan": {
                            ScannerApplication application = (ScannerApplication) scannerService.getApplication();
                            if (scannerService.enabled && !application.mainActivityActive) {
                                scannerService.scanner.stopDecode();
                            }
                            break;
                        }
                    }
                }
            }
        }
        // No row is created, so no URI is returned even for a handled command.
        return null;
    }

    @Override
    public boolean onCreate() {
        Intent ix = new Intent(getContext(), ScannerService.class);
        // Starting the service as well as binding it keeps it running apart from this binding.
        getContext().startService(ix);
        getContext().bindService(ix, new ScannerServiceConnection(this), Context.BIND_AUTO_CREATE);

        // Binding completes later, on the connection callback, so operations arriving before then
        // see a null service.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        // A query or update before the service is bound returns no result
        if (uriMatcher.match(uri) == 2 && scannerService != null) {
            String key = uri.getLastPathSegment();
            Timber.tag("ScannerProvider").d("query setting %s", key);
            Object defaultVal = PreferenceHelper.DEFAULTS.get(key);
            MatrixCursor cursor = new MatrixCursor(new String[]{"key", "value"});
            // The type query parameter chooses how the setting is read; e.g.
            // setting/foo?type=boolean with value true yields the row [foo, "1"], and a missing or
            // unknown type yields an empty cursor with the two columns.
            if ("string".equals(uri.getQueryParameter("type"))) {
                String value = (String) scannerService.getSetting(defaultVal, key);
                cursor.addRow(new String[]{key, value});
            } else if ("boolean".equals(uri.getQueryParameter("type"))) {
                Boolean value = (Boolean) scannerService.getSetting(defaultVal, key);
                cursor.addRow(new String[]{key, value ? "1" : "0"});
            }
            return cursor;
        } else if (uriMatcher.match(uri) == 4) {
            String key = uri.getLastPathSegment();
            Timber.tag("ScannerProvider").d("query data %s", key);
            MatrixCursor cursor = new MatrixCursor(new String[]{"key", "value"});
            // E.g. symbology.id.5 looks up the name for ID 5; a non-numeric suffix or a failed
            // lookup is swallowed and leaves the cursor empty.
            if (key.startsWith("symbology.id.")) {
                try {
                    int symID = Integer.parseInt(key.substring("symbology.id.".length()));
                    cursor.addRow(new String[]{key, DecodeConfigHelper.getNameBySymbologyID(symID)});
                } catch (Exception e) {
                   // Ignore
                }
            }

            return cursor;
        }
        // Reached for unmatched URIs, or for a setting query while the service is unbound.
        return null;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (values != null && uriMatcher.match(uri) == 1 && scannerService != null) {
            Timber.tag("ScannerProvider").i("update - %s", uri);
            String key = values.getAsString("key");
            String type = values.getAsString("type");
            // The value is read to match the declared type before being stored under the given
            // key.
            if ("string".equals(type)) {
                String value = values.getAsString("value");
                scannerService.putSetting(value, key);
            } else if ("boolean".equals(type)) {
                Boolean value = values.getAsBoolean("value");
                scannerService.putSetting(value, key);
            }

            // Any matched update with a bound service reports one row, even when the type is
            // neither string nor boolean and nothing was stored.
            return 1;
        } else {
            return 0;
        }
    }

    public static final class ScannerServiceConnection implements ServiceConnection {
        public final ScannerProvider provider;

        public ScannerServiceConnection(ScannerProvider provider) {
            this.provider = provider;
        }

        @Override
        public final void onServiceConnected(ComponentName componentName, IBinder service) {
            Timber.tag("ScannerProvider").i("onServiceConnected: %s", componentName);
            // The cast works only for the service's own LocalBinder, which is what a bind within
            // the same process delivers.
            ScannerService.LocalBinder localBinder = (ScannerService.LocalBinder) service;
            provider.scannerService = localBinder.scannerService;
        }

        @Override
        public final void onServiceDisconnected(ComponentName componentName) {
            Timber.tag("ScannerProvider").i("onServiceDisconnected: %s", componentName);
        }
    }
}
