/*
 * Drives MainActivity's preference screens against a ScanEngine opened on a serial path and checks
 * that each change is both persisted under a section-prefixed key through PreferenceHelper and,
 * for scanner settings, sent to the engine as a command string. Every test calls open first, which
 * starts the service and waits for a preference fragment, and the @After method destroys that
 * service and closes the engine. Sub-screens are reached by the position of their entry in the
 * current screen, so those indexes follow the preference order: on the root, 3 opens scanner
 * settings, 4 notification, 5 wedge, 6 symbologies and 7 the special screen.
 */
package com.dortarix.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.InputType;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreferenceCompat;

import com.dortarix.scanner.fragments.ScannerSettingsFragment;
import com.dortarix.scanner.fragments.SymbologySettingsFragment;
import com.dortarix.scanner.helpers.PreferenceHelper;
import com.dortarix.scanner.preference.SplitSwitchPreference;
import com.dortarix.scanner.services.ScannerService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import standin.ScanEngine;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final ScannerApplication app = (ScannerApplication) RuntimeEnvironment.getApplication();
    /**
     * Set by open and released by close; because each test calls open first, close never finds
     * these null.
     */
    private ScanEngine engine;
    private ScannerService service;
    private ActivityController<MainActivity> controller;

    /**
     * The engine is opened before the service starts; the wait is needed because the preference
     * fragment is added to android.R.id.content after setup returns.
     */
    MainActivity open(boolean enabled) throws Exception {
        engine = new ScanEngine("/dev/ttyHS1");
        service = AppHost.start("X6 Pro", enabled);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        AppHost.await(() -> screen() != null);
        return controller.get();
    }

    /**
     * Returns null while the content container is empty or holds another kind of fragment, so
     * await conditions can test for null or for a fragment class.
     */
    PreferenceFragmentCompat screen() {
        Fragment fragment = controller.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
        return fragment instanceof PreferenceFragmentCompat ? (PreferenceFragmentCompat) fragment : null;
    }

    /**
     * Builds a fresh menu and runs create then prepare, as the framework does, so visibility
     * reflects the current screen; item id 1 is the help entry that onOptionsItemSelected opens
     * below.
     */
    static boolean helpVisible(MainActivity activity) {
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        return menu.findItem(1).isVisible();
    }

    /**
     * callChangeListener only runs the listener and returns its verdict; it does not store the
     * value itself, so the later PreferenceHelper checks show that the listener wrote it.
     */
    static void change(Preference preference, Object value) {
        assertTrue(preference.callChangeListener(value));
    }

    @After
    public void close() {
        service.scannerDestroy();
        engine.close();
    }

    @Test
    public void rootScreenShowsSettingsAndOpensTheOthers() throws Exception {
        MainActivity activity = open(true);
        assertEquals("Scanner", activity.getTitle().toString());
        assertTrue(app.mainActivityActive);
        PreferenceFragmentCompat root = screen();
        assertTrue(root.<SwitchPreferenceCompat>findPreference("enabled").isChecked());
        assertEquals("paste", root.<ListPreference>findPreference("output").getValue());
        // The engine summary is composed from the engine's model and type on the first line and
        // the decoder on the second.
        assertEquals("N6703SR-C - 2D\nDecoder: HSS", root.findPreference("engine_info").getSummary().toString());
        assertEquals("v1.1.1 - SDK 1.0", root.findPreference("app_version").getSummary().toString());

        change(root.findPreference("output"), "clipboard");
        // The root screen's "output" key is stored with the "general." prefix.
        assertEquals("clipboard", new PreferenceHelper(app).getString("general.output"));

        root.findPreference("demo").performClick();
        assertEquals(DemoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Index 3 on the root is the scanner settings entry.
        root.getPreferenceScreen().getPreference(3).performClick();
        AppHost.await(() -> screen() instanceof ScannerSettingsFragment);
        assertEquals("Scanner", activity.getTitle().toString());
        assertEquals("5 s", screen().findPreference("timeout").getSummary().toString());
        // Clearing first makes the contains check below see only the command caused by this
        // change.
        engine.commands.clear();
        change(screen().findPreference("timeout"), "3");
        assertEquals(3, new PreferenceHelper(app).getInteger("scanner.timeout"));
        // A timeout of "3" seconds is sent in milliseconds: 3 × 1000 gives TRGSTO3000.
        AppHost.await(() -> engine.commands.contains("TRGSTO3000"));
        assertEquals("300 ms", screen().findPreference("continuous_delay").getSummary().toString());

        // Help is offered on the scanner settings screen but hidden on the Aztec options screen at
        // the end of symbologiesOpenTheirOptions.
        assertTrue(helpVisible(activity));
        activity.onOptionsItemSelected(new RoboMenuItem(1));
        AlertDialog help = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) help.findViewById(android.R.id.message)).getText().toString().contains("Continuous delay"));

        // Pausing the activity clears the application's active flag.
        controller.pause();
        assertFalse(app.mainActivityActive);
    }

    @Test
    public void timeoutDialogTakesDigitsOnly() throws Exception {
        open(true);
        openEntry(3).findPreference("timeout").performClick();
        AppHost.await(() -> ShadowDialog.getLatestDialog() != null);
        EditText field = ShadowDialog.getLatestDialog().findViewById(android.R.id.edit);
        // The timeout editor accepts only a number input type.
        assertEquals(InputType.TYPE_CLASS_NUMBER, field.getInputType());
    }

    @Test
    public void symbologiesOpenTheirOptions() throws Exception {
        MainActivity activity = open(true);
        screen().getPreferenceScreen().getPreference(6).performClick();
        AppHost.await(() -> screen() instanceof SymbologySettingsFragment);
        SplitSwitchPreference aztec = screen().findPreference("aztec");
        // mChecked is read directly instead of through a getter.
        assertTrue(aztec.mChecked);
        engine.commands.clear();
        // Turning Aztec off sends AZTENA0 and stores false under "symbology.aztec".
        change(aztec, false);
        AppHost.await(() -> engine.commands.contains("AZTENA0"));
        assertFalse(new PreferenceHelper(app).getBoolean("symbology.aztec"));

        // Clicking the preference body, not its switch, opens the symbology's own options screen.
        aztec.performClick();
        AppHost.await(() -> "Aztec".contentEquals(activity.getTitle()));
        EditTextPreference maxLength = screen().findPreference("max_length");
        assertEquals("3832", maxLength.getText());
        // The maximum length goes to the engine as AZTMAX followed by the value, here AZTMAX100.
        change(maxLength, "100");
        AppHost.await(() -> engine.commands.contains("AZTMAX100"));
        assertFalse(helpVisible(activity));
    }

    /**
     * Waits until the fragment object changes, which works whichever fragment class the entry
     * opens.
     */
    private PreferenceFragmentCompat openEntry(int index) {
        PreferenceFragmentCompat from = screen();
        from.getPreferenceScreen().getPreference(index).performClick();
        AppHost.await(() -> screen() != from);
        return screen();
    }

    @Test
    public void everyScreenWalksItsKeys() throws Exception {
        // Started disabled, yet every settings screen still opens and stores values.
        MainActivity activity = open(false);
        PreferenceHelper helper = new PreferenceHelper(app);
        PreferenceFragmentCompat notification = openEntry(4);
        assertEquals("Notification", activity.getTitle().toString());
        assertEquals("80", notification.<EditTextPreference>findPreference("beep_volume").getText());
        change(notification.findPreference("vibrate_on_error"), "tick");
        assertEquals("tick", helper.getString("notification.vibrate_on_error"));
        // Pops back to the root so the next index refers to the root list again.
        activity.getSupportFragmentManager().popBackStackImmediate();

        openEntry(5);
        assertEquals("Wedge", activity.getTitle().toString());
        // Index 6 here counts within the wedge screen, not the root.
        PreferenceFragmentCompat broadcast = openEntry(6);
        assertEquals("Broadcast settings", activity.getTitle().toString());
        EditTextPreference result = broadcast.findPreference("key.result");
        assertEquals("result", result.getText());
        change(result, "data");
        assertEquals("data", helper.getString("wedge.broadcast.key.result"));
        // The value lives only under its prefixed key, never under the bare "key.result" in the
        // default preferences file.
        assertFalse(app.getSharedPreferences(app.getPackageName() + "_preferences", 0).contains("key.result"));
        activity.getSupportFragmentManager().popBackStackImmediate();
        activity.getSupportFragmentManager().popBackStackImmediate();

        PreferenceFragmentCompat special = openEntry(7);
        assertEquals("none", special.<ListPreference>findPreference("emulation").getValue());
        assertTrue(special.<SwitchPreferenceCompat>findPreference("sdk_output_only").isChecked());

        // Builds a small tree by hand: walkPreferenceTree joins the prefix, the category key and
        // the preference key into "wedge.broadcast.action", fills in that key's default and routes
        // changes to it.
        PreferenceScreen group = special.getPreferenceManager().createPreferenceScreen(activity);
        PreferenceCategory category = new PreferenceCategory(activity);
        category.setKey("broadcast");
        group.addPreference(category);
        EditTextPreference action = new EditTextPreference(activity);
        action.setKey("action");
        category.addPreference(action);
        activity.walkPreferenceTree(group, "wedge");
        assertEquals("com.dortarix.scanner.RESULT", action.getText());
        change(action, "my.ACTION");
        assertEquals("my.ACTION", helper.getString("wedge.broadcast.action"));
    }

    @Test
    public void switchingTheScannerOffAndOnAndAnUnsupportedModel() throws Exception {
        open(true);
        change(screen().findPreference("enabled"), false);
        // Switching off drops the scanner and clears the enabled flag; switching on builds a new
        // scanner with no exception.
        assertTrue(service.scanner == null && !service.enabled);
        change(screen().findPreference("enabled"), true);
        assertTrue(service.scanner != null && service.scannerException == null);
        service.scannerDestroy();

        // This model string matches no device class, so the model part of the engine summary is
        // empty, while general settings still save.
        AppHost.start("Pixel 8", true);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        AppHost.await(() -> screen() != null);
        assertEquals(" - 2D\nDecoder: HSS", screen().findPreference("engine_info").getSummary().toString());
        change(screen().findPreference("terminator"), "tab");
        assertEquals("tab", new PreferenceHelper(app).getString("general.terminator"));
    }
}
