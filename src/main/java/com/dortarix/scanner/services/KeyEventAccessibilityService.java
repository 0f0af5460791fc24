/*
 * Accessibility service that watches hardware key events. When the application's current device
 * claims a key code, it sends the event inside the app as a SCAN_KEY broadcast; accessibility
 * events and interrupts are ignored. The static setTriggerServiceEnable turns the service on or
 * off by editing the secure list of enabled accessibility services directly. Writing that list
 * requires WRITE_SECURE_SETTINGS. Without the permission, the method opens the system
 * accessibility screen so the user can make the change.
 */
package com.dortarix.scanner.services;

import android.Manifest;
import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.accessibility.AccessibilityEvent;

import androidx.core.content.ContextCompat;

import com.dortarix.scanner.ScannerApplication;

import java.util.Arrays;

import timber.log.Timber;

public class KeyEventAccessibilityService extends AccessibilityService {

    @Override
    public void onInterrupt() {
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {

    }

    /** Forwards key events the current device wants handled as a scan key broadcast. */
    @Override
    public boolean onKeyEvent(KeyEvent event) {
        ScannerApplication scannerApplication = (ScannerApplication) getApplication();
        // With no device set, no broadcast is sent and the key simply passes on.
        if (scannerApplication.device != null) {
            if (scannerApplication.device.handleKeyEventAccessibilityServiceKeyCode(event.getKeyCode())) {
                Intent intent = new Intent("com.dortarix.scanner.SCAN_KEY");
                // The whole KeyEvent travels in the keyevent extra, so the receiver gets the
                // action and repeat count along with the key code. setPackage limits delivery to
                // this application's package.
                intent.putExtra("keyevent", event);
                intent.setPackage("com.dortarix.scanner");
                sendBroadcast(intent);
            }
        }

        // The event is not consumed here. The base implementation returns false, so the key still
        // reaches the app in focus.
        return super.onKeyEvent(event);
    }

    /**
     * Adds or removes this service in the enabled accessibility services setting,
     * or opens the accessibility settings if secure settings can't be written.
     */
    public static void setTriggerServiceEnable(ScannerService  context,boolean enable)
    {
        // success is only logged; the method returns void, so callers get no result.
        boolean success = false;
        int has = ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_SECURE_SETTINGS);

        if(has == PackageManager.PERMISSION_GRANTED){
            boolean ok = true;
            String name = KeyEventAccessibilityService.class.getCanonicalName();
            String prefix = "com.dortarix.scanner";
            // Turns the class name into the short component form. For example
            // "com.dortarix.scanner.services.KeyEventAccessibilityService" becomes
            // ".services.KeyEventAccessibilityService", giving
            // "com.dortarix.scanner/.services.KeyEventAccessibilityService". The settings
            // entry is compared with this exact string, so another spelling of the same component
            // would not be found.
            if(name.startsWith(prefix)) name = name.substring(prefix.length());
            String triggerString = "com.dortarix.scanner/"+name;

            Timber.tag("Helper").i("Try to enable %s", triggerString);

            // The master accessibility switch is set to 1 in both branches, including when
            // disabling, so it stays on.
            ok &= Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, "1");
            if (enable) {
                String currentString = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
                if(currentString == null) currentString = "";
                // An empty setting splits into [""], whose length is 1, so a leading ":" is added.
                // The trim loops below remove it: "" becomes ":com.dortarix.scanner/..." and
                // then "com.dortarix.scanner/...".
                String[] enabledServices = currentString.split(":");
                // Only an exact whole-entry match counts. If the entry is already present, nothing
                // is written.
                int idx = Arrays.asList(enabledServices).indexOf(triggerString);
                if(idx < 0)
                {
                    String finalString = currentString;
                    if(enabledServices.length > 0) finalString += ":";
                    finalString += triggerString;
                    String workingString = finalString;
                    while (workingString.startsWith(":")) {
                        workingString = workingString.substring(1);
                    }
                    while (workingString.endsWith(":")) {
                        workingString = workingString.substring(0, workingString.length() - 1);
                    }

                    Timber.tag("KeyeventAccessibility").v("save \"" + workingString + "\" for \"" + Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES + "\"");
                    boolean current = Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, workingString);
                    ok &= current;
                }
            }else{
                String currentString = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
                String[] enabledServices;
                // A missing setting means no services are enabled. The lookup below then fails and
                // nothing is written.
                if(currentString == null) enabledServices = new String[0];
                else enabledServices = currentString.split(":");
                int idx = Arrays.asList(enabledServices).indexOf(triggerString);
                if(idx >= 0)
                {
                    StringBuilder newList = new StringBuilder();
                    // Every copy of the entry is dropped, not only the first one indexOf found.
                    // For example, "a:trig:b" becomes "a:b:".
                    for (String s : enabledServices) {
                        if(!s.equals(triggerString)) {
                            newList.append(s);
                            newList.append(":");
                        }
                    }
                    // Strips the one trailing colon, so "a:b:" becomes "a:b". If the service was
                    // the only entry, the list stays empty and an empty string is written.
                    if(newList.length() > 0) newList = new StringBuilder(newList.substring(0, newList.length() - 1));
                    Timber.tag("KeyeventAccessibility").v("save \"" + newList + "\" for \"" + Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES + "\"");
                    boolean current = Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, newList.toString());
                    ok &= current;
                }
            }
            success = ok;
            Timber.tag("KeyeventAccessibility").v("Accessibility enable = "+ enable + " > "+success);
        }else{
            Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
            // The context is a Service rather than an Activity, and starting an activity from a
            // non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
