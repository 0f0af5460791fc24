/*
 * Keeps a table of default values for every setting key and reads and writes those settings in the
 * app's default SharedPreferences file. The instance getters fall back to the table entry when
 * nothing is stored. The Java type of each default, Boolean or String, therefore decides which
 * getter and storage form a key uses, and numeric settings live as strings that are parsed on
 * read. The static put writes one value through a fresh instance, while keySet and get expose the
 * table so callers can walk every setting. ALL_SYMBOLOGIES gives the DecodeConfigHelper IDs as a
 * fixed array.
 */
package com.dortarix.scanner.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashMap;
import java.util.Set;

public final class PreferenceHelper {

    /**
     * Opened in the constructor; every instance getter reads from it, and put creates an instance
     * only to reach its editor.
     */
    public final SharedPreferences preferences;

    /**
     * Raw map from setting key to default, whose values are Booleans or Strings. Numeric settings
     * are held as strings such as "300" so that getInteger can parse them and put stores them the
     * same way.
     */
    public static final HashMap DEFAULTS = new HashMap();

    static {
        // General
        DEFAULTS.put("general.enabled", false);
        DEFAULTS.put("general.output", "paste");
        DEFAULTS.put("general.terminator", "enter");

        // Scanner
        DEFAULTS.put("scanner.timeout", "5");
        DEFAULTS.put("scanner.charset", "auto");
        DEFAULTS.put("scanner.continuous", false);
        DEFAULTS.put("scanner.continuous_delay", "300");
        DEFAULTS.put("scanner.lights", "3");
        DEFAULTS.put("scanner.decode_center", "0");

        // Notification
        DEFAULTS.put("notification.beep_on_success", true);
        DEFAULTS.put("notification.beep_on_error", true);
        DEFAULTS.put("notification.beep_volume", "80");
        DEFAULTS.put("notification.vibrate_on_success", "none");
        DEFAULTS.put("notification.vibrate_on_error", "none");

        // Wedge
        DEFAULTS.put("wedge.broadcast.action", "com.dortarix.scanner.RESULT");
        DEFAULTS.put("wedge.broadcast.key.result", "result");
        DEFAULTS.put("wedge.broadcast.key.type", "type");
        DEFAULTS.put("wedge.broadcast.key.length", "length");
        DEFAULTS.put("wedge.broadcast.key.bytes", "bytes");

        DEFAULTS.put("wedge.aim_id", "none");
        DEFAULTS.put("wedge.prefix", "");
        DEFAULTS.put("wedge.suffix", "");
        DEFAULTS.put("wedge.trim_left", "");
        DEFAULTS.put("wedge.trim_right", "");
        // These wedge defaults are empty strings, so they are read with getString; an unset
        // wedge.max_length passed through getInteger would give "" to Integer.parseInt and throw
        // NumberFormatException.
        DEFAULTS.put("wedge.max_length", "");

        // Symbologies
        DEFAULTS.put("symbology.aztec", true);
        DEFAULTS.put("symbology.aztec.min_length", "1");
        // Length limits come in min/max pairs per symbology and are read with getInteger, so when
        // unset, getInteger("symbology.aztec.max_length") returns 3832.
        DEFAULTS.put("symbology.aztec.max_length", "3832");

        DEFAULTS.put("symbology.codabar", true);
        DEFAULTS.put("symbology.codabar.start_stop", false);
        DEFAULTS.put("symbology.codabar.min_length", "4");
        DEFAULTS.put("symbology.codabar.max_length", "60");

        DEFAULTS.put("symbology.code11", true);
        DEFAULTS.put("symbology.code11.min_length", "4");
        DEFAULTS.put("symbology.code11.max_length", "80");

        DEFAULTS.put("symbology.code128", true);
        DEFAULTS.put("symbology.code128.min_length", "0");
        DEFAULTS.put("symbology.code128.max_length", "80");

        DEFAULTS.put("symbology.code39", true);
        DEFAULTS.put("symbology.code39.start_stop", false);
        DEFAULTS.put("symbology.code39.full_ascii", false);
        DEFAULTS.put("symbology.code39.min_length", "0");
        DEFAULTS.put("symbology.code39.max_length", "48");

        DEFAULTS.put("symbology.code93", true);
        DEFAULTS.put("symbology.code93.min_length", "0");
        DEFAULTS.put("symbology.code93.max_length", "80");

        DEFAULTS.put("symbology.composite", false);
        DEFAULTS.put("symbology.composite.min_length", "1");
        DEFAULTS.put("symbology.composite.max_length", "300");

        DEFAULTS.put("symbology.datamatrix", true);
        DEFAULTS.put("symbology.datamatrix.min_length", "1");
        DEFAULTS.put("symbology.datamatrix.max_length", "3116");

        DEFAULTS.put("symbology.ean8", true);
        DEFAULTS.put("symbology.ean8.check_transmit", true);
        DEFAULTS.put("symbology.ean8.2_digit_addenda", false);
        DEFAULTS.put("symbology.ean8.5_digit_addenda", false);
        DEFAULTS.put("symbology.ean8.addenda_required", false);
        DEFAULTS.put("symbology.ean8.convert_to_ean13", false);

        DEFAULTS.put("symbology.ean13", true);
        DEFAULTS.put("symbology.ean13.check_transmit", true);
        DEFAULTS.put("symbology.ean13.2_digit_addenda", false);
        DEFAULTS.put("symbology.ean13.5_digit_addenda", false);
        DEFAULTS.put("symbology.ean13.addenda_required", false);

        DEFAULTS.put("symbology.int25", true);
        DEFAULTS.put("symbology.int25.start_stop", false);
        DEFAULTS.put("symbology.int25.check_digit", false);
        DEFAULTS.put("symbology.int25.min_length", "4");
        DEFAULTS.put("symbology.int25.max_length", "80");
        DEFAULTS.put("symbology.maxicode", true);
        DEFAULTS.put("symbology.maxicode.min_length", "1");
        DEFAULTS.put("symbology.maxicode.max_length", "150");

        DEFAULTS.put("symbology.micropdf", true);
        DEFAULTS.put("symbology.micropdf.min_length", "1");
        DEFAULTS.put("symbology.micropdf.max_length", "366");

        DEFAULTS.put("symbology.pdf417", true);
        DEFAULTS.put("symbology.pdf417.min_length", "1");
        DEFAULTS.put("symbology.pdf417.max_length", "2750");

        DEFAULTS.put("symbology.qr", true);
        DEFAULTS.put("symbology.qr.min_length", "1");
        DEFAULTS.put("symbology.qr.max_length", "7089");

        DEFAULTS.put("symbology.upca", true);
        DEFAULTS.put("symbology.upca.check_transmit", true);
        DEFAULTS.put("symbology.upca.num_sys_transmit", true);
        DEFAULTS.put("symbology.upca.2_digit_addenda", false);
        DEFAULTS.put("symbology.upca.5_digit_addenda", false);
        DEFAULTS.put("symbology.upca.addenda_required", false);
        DEFAULTS.put("symbology.upca.convert_to_ean13", false);

        DEFAULTS.put("symbology.upce0", true);
        DEFAULTS.put("symbology.upce0.check_transmit", true);
        DEFAULTS.put("symbology.upce0.num_sys_transmit", true);
        DEFAULTS.put("symbology.upce0.2_digit_addenda", false);
        DEFAULTS.put("symbology.upce0.5_digit_addenda", false);
        DEFAULTS.put("symbology.upce0.addenda_required", false);

        DEFAULTS.put("symbology.upce1", false);

        DEFAULTS.put("symbology.isbt", true);

        DEFAULTS.put("symbology.iata25", true);
        DEFAULTS.put("symbology.iata25.min_length", "4");
        DEFAULTS.put("symbology.iata25.max_length", "48");

        DEFAULTS.put("symbology.msi", false);
        DEFAULTS.put("symbology.msi.min_length", "4");
        DEFAULTS.put("symbology.msi.max_length", "48");

        DEFAULTS.put("symbology.tlcode39", false);
        DEFAULTS.put("symbology.code32", false);

        DEFAULTS.put("symbology.matrix25", false);
        DEFAULTS.put("symbology.matrix25.min_length", "4");
        DEFAULTS.put("symbology.matrix25.max_length", "80");

        DEFAULTS.put("symbology.gs1_128", true);
        DEFAULTS.put("symbology.gs1_128.min_length", "0");
        DEFAULTS.put("symbology.gs1_128.max_length", "80");

        DEFAULTS.put("symbology.hanxin", false);
        DEFAULTS.put("symbology.hanxin.min_length", "1");
        DEFAULTS.put("symbology.hanxin.max_length", "6000");

        // Unlike the other symbology switches this default is a String, so it is read with
        // getString or getInteger, not getBoolean.
        DEFAULTS.put("symbology.postal", "0");

        DEFAULTS.put("symbology.ocr", false);

        // Special
        DEFAULTS.put("special.emulation", "none");
        DEFAULTS.put("special.sdk_output_only", true);
    }

    public PreferenceHelper(Context context) {
        // Uses the file name PreferenceManager gives its default preferences, with MODE_PRIVATE,
        // so these values are the ones the default preference screens see and stay private to this
        // app.
        preferences = context.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(context), Context.MODE_PRIVATE);
    }

    // Symbology IDs as used by DecodeConfigHelper.getNameBySymbologyID
    public static final int[] ALL_SYMBOLOGIES = {
            0, 1, 2, 3, 4, 6, 7, 8, 9, 10, 11, 12, 13, 15, 16, 17, 19, 20, 21, 22,
            26, 28, 29, 31, 32, 34, 36, 47, 48
    };

    /**
     * Every key that has a default, as the save, restore and reset steps walk them.
     */
    @SuppressWarnings("unchecked")
    public static Set<String> keySet() {
        // Returns the map's live key view, not a copy; the cast to Set<String> is unchecked
        // because DEFAULTS is a raw map.
        return DEFAULTS.keySet();
    }

    /**
     * The default value of a key; its type tells how the setting is stored.
     */
    public static Object get(String key) {
        // Gives null for a key with no default.
        return DEFAULTS.get(key);
    }

    /**
     * Stores a setting: Booleans as booleans, every other value as its string form.
     */
    public static void put(Context context, Object value, String key) {
        // Each call builds its own helper and editor, so several put calls write separately rather
        // than as one batch.
        SharedPreferences.Editor editor = new PreferenceHelper(context).preferences.edit();
        // Only Booleans keep their type; an Integer 80 is written as "80", matching the String
        // defaults that getInteger parses, and a null value becomes the text "null".
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean)value);
        } else {
            editor.putString(key, String.valueOf(value));
        }

        // commit writes synchronously before returning, so a read right after sees the new value.
        editor.commit();
    }

    public final String getString(String key) {
        // The key needs a String default; for a key missing from DEFAULTS, getOrDefault yields
        // Boolean false and the cast to String throws ClassCastException.
        String defaultValue = (String) DEFAULTS.getOrDefault(key, false);
        return preferences.getString(key, defaultValue);
    }

    public final int getInteger(String key) {
        // Parses base-10 text; for example, an unset scanner.timeout reads "5" and returns 5,
        // while non-numeric text throws NumberFormatException.
        String defaultValue = (String) DEFAULTS.getOrDefault(key, false);
        return Integer.parseInt(preferences.getString(key, defaultValue));
    }

    public final boolean getBoolean(String key) {
        // A key missing from DEFAULTS falls back to false here without error, but
        // SharedPreferences.getBoolean throws ClassCastException if the stored value is a String.
        boolean defaultValue = (boolean) DEFAULTS.getOrDefault(key, false);
        return preferences.getBoolean(key, defaultValue);
    }

}
