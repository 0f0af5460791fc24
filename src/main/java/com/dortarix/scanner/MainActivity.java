/*
 * Shows the settings screens only once ScannerService is bound. onCreate binds the service, and
 * the first connection puts RootSettingsFragment in the content as the root screen. Deeper screens
 * open through the two preference callbacks, and each one replaces the content on the back stack.
 * Every screen change resets the title and the help item from the FragmentWithHelp on screen.
 * Screens call walkPreferenceTree, which loads each stored value and sends later changes to the
 * bound service.
 */
package com.dortarix.scanner;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;
import androidx.preference.TwoStatePreference;

import com.dortarix.scanner.fragments.FragmentWithHelp;
import com.dortarix.scanner.fragments.RootSettingsFragment;
import com.dortarix.scanner.fragments.SettingsFragment;
import com.dortarix.scanner.fragments.SymbologySettingsFragment;
import com.dortarix.scanner.helpers.PreferenceHelper;
import com.dortarix.scanner.preference.SplitSwitchPreference;
import com.dortarix.scanner.services.ScannerService;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import timber.log.Timber;

/**
 * The settings activity: binds ScannerService, hosts the settings screens and hands each changed
 * setting to the service under its full key.
 */
public class MainActivity extends AppCompatActivity implements SettingsFragment.PreferenceTreeWalker,
        SettingsFragment.ScannerServiceHolder, PreferenceFragmentCompat.OnPreferenceStartFragmentCallback,
        PreferenceFragmentCompat.OnPreferenceStartScreenCallback {

    /**
     * Item id used when the menu is built, when the help item is shown or hidden, and when a click
     * is matched.
     */
    private static final int MENU_HELP = 1;

    /**
     * Null until onServiceConnected and again after onServiceDisconnected; getScannerService hands
     * out whatever it holds at the time.
     */
    private ScannerService scannerService;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            scannerService = ((ScannerService.LocalBinder) service).scannerService;
            // Adds a root only when the content is empty, so a restored activity keeps its
            // restored screens and a reconnection does not put a second root on top.
            if (getSupportFragmentManager().findFragmentById(android.R.id.content) == null) {
                // The root is not added to the back stack, so the back stack listener does not
                // fire for it; runOnCommit sets the first title instead.
                getSupportFragmentManager().beginTransaction()
                        .replace(android.R.id.content, new RootSettingsFragment())
                        .runOnCommit(MainActivity.this::updateTitle)
                        .commit();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            scannerService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each push or pop of a screen refreshes the title and the help item.
        getSupportFragmentManager().addOnBackStackChangedListener(this::updateTitle);
        // BIND_AUTO_CREATE creates the service if it is not running. The connection arrives later,
        // so no screen exists when onCreate returns.
        bindService(new Intent(this, ScannerService.class), connection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onResume() {
        // The flag is true only between onResume and onPause, while this activity is in the
        // foreground.
        super.onResume();
        ((ScannerApplication) getApplication()).mainActivityActive = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        ((ScannerApplication) getApplication()).mainActivityActive = false;
    }

    @Override
    protected void onDestroy() {
        // Undoes the bind made in onCreate. Unbinding does not call onServiceDisconnected, so
        // scannerService keeps its last value.
        unbindService(connection);
        super.onDestroy();
    }

    @Override
    public ScannerService getScannerService() {
        return scannerService;
    }

    private FragmentWithHelp currentScreen() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
        // Null when the content is empty or the screen does not implement FragmentWithHelp;
        // callers then keep the title and hide help.
        return fragment instanceof FragmentWithHelp ? (FragmentWithHelp) fragment : null;
    }

    private void updateTitle() {
        FragmentWithHelp screen = currentScreen();
        if (screen != null) {
            setTitle(screen.getTitle());
        }
        // Rebuilds the menu so onPrepareOptionsMenu checks the help item again for the new screen.
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_HELP, Menu.NONE, R.string.help).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        FragmentWithHelp screen = currentScreen();
        // The item is hidden when no screen is found or the screen reports no help.
        menu.findItem(MENU_HELP).setVisible(screen != null && screen.hasHelp());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        FragmentWithHelp screen = currentScreen();
        if (item.getItemId() == MENU_HELP && screen != null) {
            // Reads the whole asset named by the screen as UTF-8 and shows it as compact HTML,
            // titled like the screen.
            try (InputStream page = getAssets().open(screen.getHelpPath())) {
                String html = new String(page.readAllBytes(), StandardCharsets.UTF_8);
                new AlertDialog.Builder(this)
                        .setTitle(screen.getTitle())
                        .setMessage(Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT))
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            } catch (IOException e) {
                // A missing or unreadable page is only logged and no dialog opens; the click still
                // counts as handled.
                Timber.tag("MainActivity").e(e, "No help page %s", screen.getHelpPath());
            }
            return true;
        }
        // Any other item falls through to the default handling.
        return super.onOptionsItemSelected(item);
    }

    private void show(Fragment fragment) {
        // Putting each screen on the back stack lets Back return to the previous screen.
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public boolean onPreferenceStartFragment(PreferenceFragmentCompat caller, Preference pref) {
        // The fragment class is named by the preference's fragment attribute and is built by
        // reflection through the manager's factory.
        Fragment fragment = getSupportFragmentManager().getFragmentFactory()
                .instantiate(getClassLoader(), pref.getFragment());
        // The preference's extras become the new screen's arguments.
        fragment.setArguments(pref.getExtras());
        show(fragment);
        // Returning true tells the preference library the screen change is handled here.
        return true;
    }

    /** A SplitSwitchPreference's own screen opens as a SymbologySettingsFragment. */
    @Override
    public boolean onPreferenceStartScreen(PreferenceFragmentCompat caller, PreferenceScreen pref) {
        Bundle arguments = new Bundle();
        // The new screen gets the key and title of the preference that opened it.
        arguments.putString(SymbologySettingsFragment.PREFERENCE_ROOT_KEY, pref.getKey());
        arguments.putString(SymbologySettingsFragment.TITLE_KEY, String.valueOf(pref.getTitle()));
        Fragment fragment = new SymbologySettingsFragment();
        fragment.setArguments(arguments);
        show(fragment);
        return true;
    }

    /**
     * Shows each setting under the screen with its stored value and hands its changes to
     * ScannerService. A setting's key is the path of its screen and groups, then its own key.
     */
    @Override
    public void walkPreferenceTree(PreferenceGroup group, String path) {
        // Supplies the stored values for every branch of this walk, including nested groups.
        PreferenceHelper helper = new PreferenceHelper(this);
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference preference = group.getPreference(i);
            String key = preference.getKey();
            // A keyless preference adds no segment. For example, path "general" and key
            // "terminator" give "general.terminator", and a keyless group passes "general" on to
            // its children.
            String fullKey = key == null ? path : path + "." + key;
            // Checked first, so a SplitSwitchPreference is always handled as a switch and never by
            // the later branches.
            if (preference instanceof SplitSwitchPreference) {
                ((SplitSwitchPreference) preference).setChecked(helper.getBoolean(fullKey));
            } else if (preference instanceof PreferenceGroup) {
                // Groups get no listener of their own; only their children, with the longer path,
                // do.
                walkPreferenceTree((PreferenceGroup) preference, fullKey);
                continue;
            } else if (preference instanceof TwoStatePreference) {
                ((TwoStatePreference) preference).setChecked(helper.getBoolean(fullKey));
            } else if (preference instanceof ListPreference) {
                ((ListPreference) preference).setValue(helper.getString(fullKey));
            } else if (preference instanceof EditTextPreference) {
                ((EditTextPreference) preference).setText(helper.getString(fullKey));
            } else {
                // Other preference types get neither a value nor a listener.
                continue;
            }
            // The listener reads scannerService when the change happens, not during the walk. Its
            // result decides whether the preference keeps the new value.
            preference.setOnPreferenceChangeListener((changed, value) -> scannerService.putSetting(value, fullKey));
        }
    }
}
