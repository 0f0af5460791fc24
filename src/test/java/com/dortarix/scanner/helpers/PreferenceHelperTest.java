/*
 * Checks how PreferenceHelper reads settings. Values stored in the default SharedPreferences win
 * over the built-in defaults, the static get and keySet expose that defaults table, and the typed
 * getters fail when a key's value has another type.
 */
package com.dortarix.scanner.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferenceHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void storedValuesWinOverDefaults() {
        PreferenceHelper helper = new PreferenceHelper(context);
        // The defaults apply when nothing is stored: timeout 5, and general.enabled false.
        assertEquals(5, helper.getInteger("scanner.timeout"));
        assertFalse(helper.getBoolean("general.enabled"));

        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("scanner.timeout", "9").putBoolean("general.enabled", true).commit();
        assertEquals(9, helper.getInteger("scanner.timeout"));
        assertEquals("9", helper.getString("scanner.timeout"));
        assertTrue(helper.getBoolean("general.enabled"));
        // The static get returns the default object itself, here Boolean.TRUE for aztec.
        assertEquals(Boolean.TRUE, PreferenceHelper.get("symbology.aztec"));
        assertTrue(PreferenceHelper.keySet().contains("wedge.max_length"));
    }

    @Test
    public void keyOfTheWrongTypeFails() {
        PreferenceHelper helper = new PreferenceHelper(context);
        // A getter of the wrong type throws ClassCastException. An unknown key also throws for
        // getString, but getBoolean returns false for it. The default of wedge.max_length does not
        // parse as an integer, so getInteger throws NumberFormatException.
        assertThrows(ClassCastException.class, () -> helper.getBoolean("symbology.postal"));
        assertThrows(ClassCastException.class, () -> helper.getString("symbology.aztec"));
        assertThrows(ClassCastException.class, () -> helper.getString("no.such.key"));
        assertFalse(helper.getBoolean("no.such.key"));
        assertThrows(NumberFormatException.class, () -> helper.getInteger("wedge.max_length"));
    }
}
