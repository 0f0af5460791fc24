/*
 * Adapts the shared device behaviour to a handheld whose Honeywell scanner sits on a fixed serial
 * port. Power goes through a system content provider, which switches named GPIO nodes on request.
 * For text injection, a system property chooses between the base class and a hidden input-method
 * call followed by a terminator key. A static helper builds the provider request and turns an
 * error it reports back into a thrown exception.
 */
package com.dortarix.scanner.hardware.devices;

import android.app.Instrumentation;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;

import com.dortarix.scanner.hardware.scanners.HoneywellSerialScanner;
import com.dortarix.scanner.hardware.scanners.Scanner;
import com.dortarix.scanner.services.ScannerService;

import java.io.Serializable;
import java.lang.reflect.Method;

public final class NordalpX6proDevice extends Device {

    @Override
    public final String getSerialPort() {
        return "/dev/ttyHS1";
    }

    @Override
    public final HoneywellSerialScanner getScannerImplementation(ScannerService service)  {
        return new HoneywellSerialScanner(service, this);
    }

    @Override
    public final void setPower(ScannerService service, boolean enable) throws Scanner.PowerControlException {
        try {
            // The 5V node is switched before the battery node. If the first call throws, the
            // second is skipped. Either failure is wrapped in PowerControlException.
            writeX6ProNode(service, "sys/devices/platform/soc/soc:pogo-gpios/ext_dev_5v_enable", enable);
            writeX6ProNode(service, "sys/devices/platform/soc/soc:pogo-gpios/ext_dev_vbat_enable", enable);
        } catch (Exception e) {
            throw new Scanner.PowerControlException(e.getMessage(), e);
        }
    }

    @Override
    public final void handleResultWithInputConnection(Context context, String result, String terminator) {
        // Only the property value "1" hands injection to the base class; anything else uses the
        // hidden method below.
        if (TextUtils.equals("1", Device.getSystemProperty())) {
            super.handleResultWithInputConnection(context, result, terminator);
            return;
        }
        try {
            InputMethodManager imManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // The method exists only on input method managers that add it, so it is found by
            // reflection. A missing method or failed call is printed, and the result is lost.
            Method showTextMethod = imManager.getClass().getMethod("showTextFromUart", String.class);
            showTextMethod.invoke(imManager, result);
            // The terminator maps to one key: "\r\n" or "\n" to Enter, "\t" to Tab, " " to Space.
            // Anything else sends nothing. A null terminator throws, which the catch below only
            // prints.
            switch (terminator) {
                case "\r\n":
                case "\n":
                    new Instrumentation().sendKeyDownUpSync(KeyEvent.KEYCODE_ENTER);
                    break;
                case "\t":
                    new Instrumentation().sendKeyDownUpSync(KeyEvent.KEYCODE_TAB);
                    break;
                case " ":
                    new Instrumentation().sendKeyDownUpSync(KeyEvent.KEYCODE_SPACE);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final boolean handleKeyEventAccessibilityServiceKeyCode(int keyCode) {
        // Exactly these two raw key codes are accepted; all others return false.
        return keyCode == 264 || keyCode == 183;
    }

    /**
     * Helper function to power on/off the scanner on X6PRO
     */
    public static void writeX6ProNode(ScannerService service, String node, boolean powerState) throws Exception {
        // The provider reads the node path and the wanted state from these extras; powerState true
        // asks for on, false for off.
        Bundle extras = new Bundle();
        extras.putString("node", node);
        extras.putBoolean("powerOn", powerState);

        Bundle response = service.getContentResolver().call(Uri.parse("content://com.nordalp.devtools.device"), "setNodePower", null, extras);

        // A null response, or one without an error entry, counts as success. An error value is
        // thrown unchanged, and setPower wraps it.
        if (response != null) {
            if (response.containsKey("error")) {
                Serializable error = response.getSerializable("error");
                if (error != null) {
                    throw (Exception) error;
                }
            }
        }
    }
}
