/*
 * Adapts the shared device behaviour to a handheld whose Honeywell scanner sits on a fixed serial
 * port. Power is switched by writing two sysfs nodes through a system binder service. Decoded text
 * is injected either by the base class or, by default, through a hidden input-method call followed
 * by a synthesized terminator key. Which way depends on a system property read through Device.
 */
package com.dortarix.scanner.hardware.devices;

import android.app.Instrumentation;
import android.content.Context;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;

import com.dortarix.scanner.hardware.scanners.HoneywellSerialScanner;
import com.dortarix.scanner.hardware.scanners.Scanner;
import com.dortarix.scanner.services.ScannerService;
import com.weldazo.IMmiDevice;

import java.lang.reflect.Method;

public final class NautizX6pDevice extends Device {

    @Override
    public final String getSerialPort() {
        return "/dev/ttyHSL1";
    }

    @Override
    public final HoneywellSerialScanner getScannerImplementation(ScannerService service) {
        return new HoneywellSerialScanner(service, this);
    }

    @Override
    public final void setPower(ScannerService service, boolean enable) throws Scanner.PowerControlException {
        try {
            // The service manager is a hidden class, so it is reached by reflection; a failure
            // anywhere in this block surfaces as PowerControlException.
            Class<?> serviceManager = Class.forName("android.os.ServiceManager");

            Object binder = serviceManager
                    .getMethod("getService", String.class)
                    .invoke(null, "mmi_device");

            IMmiDevice mmiDevice = IMmiDevice.Stub.asInterface((IBinder) binder);
            // Both supply rails get the same value, "1" to enable or "0" to disable. The 5V rail
            // is written first, so if that write throws, the 3.3V write is not attempted.
            mmiDevice.writeForBackNode("/sys/class/ext_dev/function/ext_dev_5v_enable", enable ? "1": "0");
            mmiDevice.writeForBackNode("/sys/class/ext_dev/function/ext_dev_3v3_enable", enable ? "1" : "0");
        } catch (Exception e) {
            throw new Scanner.PowerControlException(e.getMessage(), e);
        }
    }

    @Override
    public final void handleResultWithInputConnection(Context context, String result, String terminator) {
        // Only the exact property value "1" selects the base-class input path; any other value,
        // including null, falls through to the hidden method.
        if (TextUtils.equals("1", Device.getSystemProperty())) {
            super.handleResultWithInputConnection(context, result, terminator);
            return;
        }
        try {
            InputMethodManager imManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // The method is looked up on the runtime class of the input method manager, so it only
            // exists on builds that add it. Any failure here is printed and the result is dropped.
            Method showTextMethod = imManager.getClass().getMethod("showTextFromUart", String.class);
            showTextMethod.invoke(imManager, result);
            // Both "\r\n" and "\n" become a single Enter key, "\t" becomes Tab and " " becomes
            // Space. Any other terminator sends no key, though the text has already been shown. A
            // null terminator throws inside the try and is only printed.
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
        // Only these two raw key codes are claimed for the accessibility service; every other code
        // returns false.
        return keyCode == 264 || keyCode == 183;
    }
}
