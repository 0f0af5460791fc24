/*
 * Checks KeyEventAccessibilityService in two ways. onKeyEvent forwards a trigger key as a SCAN_KEY
 * broadcast limited to the app package and ignores other keys. setTriggerServiceEnable edits the
 * colon-separated ENABLED_ACCESSIBILITY_SERVICES secure setting when WRITE_SECURE_SETTINGS is
 * granted, and opens the system accessibility settings when it is denied.
 */
package com.dortarix.scanner.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.provider.Settings;
import android.view.KeyEvent;

import com.dortarix.scanner.AppHost;
import com.dortarix.scanner.ScannerApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KeyEventAccessibilityServiceTest {
    /**
     * The component name exactly as it appears in the secure-setting list.
     */
    private static final String SELF = "com.dortarix.scanner/.services.KeyEventAccessibilityService";
    private final ScannerApplication app = (ScannerApplication) RuntimeEnvironment.getApplication();

    private String enabledServices() {
        return Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
    }

    @Test
    public void triggerKeysBecomeScanKeyBroadcasts() {
        AppHost.start("X6 Pro", false);
        KeyEventAccessibilityService service = Robolectric.setupService(KeyEventAccessibilityService.class);
        // Key code 264 is forwarded and KEYCODE_A is not, so exactly one broadcast is sent,
        // carrying the KeyEvent in the "keyevent" extra.
        service.onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, 264));
        service.onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        Intent sent = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("com.dortarix.scanner.SCAN_KEY", sent.getAction());
        assertEquals("com.dortarix.scanner", sent.getPackage());
        assertEquals(264, ((KeyEvent) sent.getParcelableExtra("keyevent")).getKeyCode());
        assertEquals(1, shadowOf(app).getBroadcastIntents().size());
    }

    @Test
    public void serviceIsAddedToAndRemovedFromTheSecureSetting() {
        // A ScannerService instance serves as the Context for the static helper.
        ScannerService context = Robolectric.setupService(ScannerService.class);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_SECURE_SETTINGS);
        // With the permission granted and no list present, enabling writes just SELF and sets
        // ACCESSIBILITY_ENABLED to "1".
        KeyEventAccessibilityService.setTriggerServiceEnable(context, true);
        assertEquals(SELF, enabledServices());
        assertEquals("1", Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED));

        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, "a/.A:" + SELF + ":b/.B");
        // Enabling when already listed leaves the list untouched, so there is no duplicate.
        // Disabling removes only this entry and rejoins the rest with ':', and enabling again
        // appends SELF at the end.
        KeyEventAccessibilityService.setTriggerServiceEnable(context, true);
        assertEquals("a/.A:" + SELF + ":b/.B", enabledServices());
        KeyEventAccessibilityService.setTriggerServiceEnable(context, false);
        assertEquals("a/.A:b/.B", enabledServices());
        KeyEventAccessibilityService.setTriggerServiceEnable(context, true);
        assertEquals("a/.A:b/.B:" + SELF, enabledServices());
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, SELF);
        // Removing the only entry leaves an empty string, and no activity is started while the
        // permission is held.
        KeyEventAccessibilityService.setTriggerServiceEnable(context, false);
        assertEquals("", enabledServices());
        assertNull(shadowOf(app).getNextStartedActivity());

        // Once the permission is denied, enabling starts the accessibility settings screen instead
        // of writing.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_SECURE_SETTINGS);
        KeyEventAccessibilityService.setTriggerServiceEnable(context, true);
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }
}
