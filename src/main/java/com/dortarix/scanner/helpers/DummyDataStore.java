package com.dortarix.scanner.helpers;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.preference.PreferenceDataStore;

import com.dortarix.scanner.R;

import java.lang.reflect.Method;

/**
 * The status bar icon of the scanner; as a data store it stores nothing, for screens that hold
 * buttons only.
 */
@SuppressLint("WrongConstant")
public final class DummyDataStore extends PreferenceDataStore {

    /**
     * The status bar service is a hidden API reached by reflection. Any failure is printed and
     * swallowed, so the icon just stays as it was.
     */
    public static void hideIcon(Context context) {
        try {
            Object statusBarService = context.getSystemService("statusbar");
            Method setIconVisibility = statusBarService.getClass().getDeclaredMethod("setIconVisibility", String.class, boolean.class);
            // Same "tty" slot that showErrorIcon fills, so this hides the error icon.
            setIconVisibility.invoke(statusBarService, "tty", false);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public static void showErrorIcon(Context context) {
        try {
            Object statusBarService = context.getSystemService("statusbar");
            Method setIcon = statusBarService.getClass().getDeclaredMethod("setIcon", String.class, int.class, int.class, String.class);
            Method setIconVisibility = statusBarService.getClass().getDeclaredMethod("setIconVisibility", String.class, boolean.class);
            // setIcon(String slot, int iconId, int iconLevel, String contentDescription)
            setIcon.invoke(statusBarService, "tty", R.drawable.ic_scanner_error, 0, "");
            // Make the icon visible
            setIconVisibility.invoke(statusBarService, "tty", true);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

}
