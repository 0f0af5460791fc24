package com.dortarix.scanner.hardware.devices;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.dortarix.scanner.hardware.scanners.HoneywellSerialScanner;
import com.dortarix.scanner.hardware.scanners.Scanner;
import com.dortarix.scanner.services.ScannerService;

import java.lang.reflect.Method;

/**
 * A handheld with a serial scan engine: its port, its scanner driver, its power switch, how it
 * types a result and which keys trigger a scan.
 */
public abstract class Device {

    public abstract String getSerialPort();

    public abstract HoneywellSerialScanner getScannerImplementation(ScannerService service);

    public abstract void setPower(ScannerService service, boolean enable) throws Scanner.PowerControlException;

    public abstract boolean handleKeyEventAccessibilityServiceKeyCode(int keyCode);

    // Might be overridden by specialized classes extending this class
    @SuppressWarnings("EmptyMethod")
    public void setPower(boolean active) throws Scanner.PowerControlException {
    }

    /**
     * Hands the result to the handheld's input method through the com.dortarix.scanner.INPUT
     * broadcast, with the key that the terminator stands for.
     */
    public void handleResultWithInputConnection(Context context, String result, String terminator) {
        Intent intent = new Intent();
        intent.setAction("com.dortarix.scanner.INPUT");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("content", result);
        // Each terminator is carried as a key press: tab, space and both line endings become one
        // key code, and "\r\n" gives a single Enter. Any other terminator sends only the content,
        // and a null one throws here.
        switch (terminator) {
            case "\t":
                intent.putExtra("simulate_keyboard", true);
                intent.putExtra("keycode", KeyEvent.KEYCODE_TAB);
                break;
            case "\n":
            case "\r\n":
                intent.putExtra("simulate_keyboard", true);
                intent.putExtra("keycode", KeyEvent.KEYCODE_ENTER);
                break;
            case " ":
                intent.putExtra("simulate_keyboard", true);
                intent.putExtra("keycode", KeyEvent.KEYCODE_SPACE);
                break;
        }
        context.sendBroadcast(intent);
    }

    /**
     * The sys.handheld.imsh system property, or null where it can't be read.
     */
    public static String getSystemProperty() {
        try {
            // SystemProperties is a hidden class reached by reflection. A missing class or method,
            // or a refused call, ends in the catch and yields null.
            @SuppressLint("PrivateApi") Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method get = systemProperties.getDeclaredMethod("get", String.class);
            return (String) get.invoke(null, "sys.handheld.imsh");
        } catch (Exception ignored) {
            return null;
        }
    }

}
