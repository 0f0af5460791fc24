/*
 * Sends each decoded barcode to the output chosen by the general.output preference: the clipboard,
 * a broadcast, the device's input method, or injected key events. The paste and key event paths
 * restart themselves on a worker thread when called on the main looper. When scannerEmulation is
 * set, its intent replaces the broadcast built from the wedge preferences.
 */
package com.dortarix.scanner.helpers;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Application;
import android.app.Instrumentation;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;

import androidx.core.content.ContextCompat;

import com.dortarix.scanner.ScannerApplication;
import com.dortarix.scanner.hardware.emulators.ScannerEmulation;
import com.hsm.barcode.DecodeResult;

import java.util.Objects;

import timber.log.Timber;

public final class OutputHelper {

    public final Application context;

    public ScannerEmulation scannerEmulation;

    public OutputHelper(Application context) {
        this.context = context;
    }

    public final void handleResultOutput(String rawResult, DecodeResult decodeResult) {
        // Preferences are read on every call, so a changed setting applies from the next scan.
        PreferenceHelper preferenceHelper = new PreferenceHelper(context);
        String outputMode = preferenceHelper.getString("general.output");
        // A missing output preference throws a NullPointerException; a value matching no case does
        // nothing.
        switch (Objects.requireNonNull(outputMode)) {
            case "clipboard":
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null)
                    clipboard.setPrimaryClip(ClipData.newPlainText("scan", rawResult));
                break;
            case "broadcast":
                Intent intent = new Intent();
                // Without an emulation, the action and every extra key come from wedge.broadcast.*
                // preferences, and decodeResult must be non-null.
                if (scannerEmulation == null) {
                    intent.setAction(preferenceHelper.getString("wedge.broadcast.action"));
                    intent.putExtra(preferenceHelper.getString("wedge.broadcast.key.result"), rawResult);
                    intent.putExtra(preferenceHelper.getString("wedge.broadcast.key.type"), decodeResult.codeId);
                    intent.putExtra(preferenceHelper.getString("wedge.broadcast.key.length"), decodeResult.length);
                    intent.putExtra(preferenceHelper.getString("wedge.broadcast.key.bytes"), decodeResult.byteBarcodeData);
                } else {
                    intent = scannerEmulation.createBroadcast(rawResult, decodeResult);
                }
                context.sendBroadcast(intent);
                break;
            case "paste":
                // The terminator is passed separately so the device can map it to a key press
                // rather than text.
                String terminator = DecodeResultHelper.getTerminator(context);
                handleResultWithInputConnection(rawResult, terminator);
                break;
            case "keyboard":
                // Here the terminator is typed as characters, e.g. "123" with "\n" becomes
                // "123\n".
                String fullResult = new StringBuilder().append(rawResult).append(DecodeResultHelper.getTerminator(context)).toString();
                handleResultWithKeyEvents(fullResult);
                break;

        }
    }

    @SuppressLint("SoonBlockedPrivateApi")
    public final void handleResultWithInputConnection(String rawResult, String terminator) {
        // Restart this method on a new thread when called from the main thread
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Timber.tag("OutputHelper").v("handleResultWithInputConnection: we are running on the main looper. Restart in new thread");
            // A plain new Thread has no looper, so the rerun passes the check above and goes on to
            // the device.
            new Thread(() -> handleResultWithInputConnection(rawResult, terminator)).start();
            return;
        }

        // The application's device must already be set, or this throws a NullPointerException.
        Objects.requireNonNull(((ScannerApplication) context).device)
                .handleResultWithInputConnection(context, rawResult, terminator);
    }

    public final void handleResultWithKeyEvents(final String string) {
        // The permission is checked before the thread switch, so a denied permission returns
        // without starting a thread.
        int permission = ContextCompat.checkSelfPermission(context, Manifest.permission.INJECT_EVENTS);
        if (permission == PackageManager.PERMISSION_DENIED) {
            Timber.tag("OutputHelper").w("handleResultWithKeyEvents: can't send via Instrumentation/KeyEvents because the INJECT_EVENTS permission is missing");
            return;
        }

        // Restart this method on a new thread when called from the main thread
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Timber.tag("OutputHelper").v("handleResultWithKeyEvents: we are running on the main looper. Restart in new thread");
            new Thread(() -> handleResultWithKeyEvents(string)).start();
            return;
        }
        // getEvents returns null when any character has no key on the virtual keyboard; then
        // nothing at all is typed.
        KeyCharacterMap keyCharacterMap = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD);
        KeyEvent[] keyEvents = keyCharacterMap.getEvents(string.toCharArray());
        Instrumentation instrumentation = new Instrumentation();
        if (keyEvents != null) {
            // sendKeySync must not be called on the main thread, which is why the thread switch
            // comes first.
            for (KeyEvent event : keyEvents) instrumentation.sendKeySync(event);
        } else {
            Timber.tag("OutputHelper").w("handleResultWithKeyEvents: Unable to convert [" + string + "] to KeyEvents");
        }
    }

}
