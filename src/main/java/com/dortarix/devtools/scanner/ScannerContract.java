package com.dortarix.devtools.scanner;

import android.net.Uri;

/**
 * The scanner's content provider API: settings, commands and data under one authority.
 */
public final class ScannerContract {
    public static final String AUTHORITY = "com.dortarix.devtools.scanner";
    public static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);
    /**
     * The command path sits under the same authority as the settings and data paths.
     */
    public static final Uri COMMAND_URI = Uri.withAppendedPath(AUTHORITY_URI, "command");
}
