package com.dortarix.scanner.helpers;

import android.content.Context;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DecodeResultHelper {

    /**
     * Exactly two hex digits in brackets, in either case, so "[0x1d]" matches too.
     */
    private static final Pattern HEX_TAG = Pattern.compile("\\[0x([0-9A-Fa-f]{2})]");

    /**
     * Turns the "[0xHH]" tags that the demo screen shows for control characters back into those
     * characters, so that a replace rule can name them: "[0x1D]" becomes GS.
     */
    public static String replaceHexInString(String string) {
        // Null gives an empty string, never null.
        if (string == null) {
            return "";
        }
        Matcher matcher = HEX_TAG.matcher(string);
        StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            char character = (char) Integer.parseInt(matcher.group(1), 16);
            // quoteReplacement keeps a decoded '\\' or '$' from being read as replacement syntax.
            matcher.appendReplacement(result, Matcher.quoteReplacement(String.valueOf(character)));
        }
        matcher.appendTail(result);
        return result.toString();
    }

    /**
     * The characters of the "general.terminator" setting, as the devices handle them.
     */
    public static String getTerminator(Context context) {
        // Any value not listed here gives an empty terminator.
        switch (new PreferenceHelper(context).getString("general.terminator")) {
            case "enter":
                return "\n";
            case "crlf":
                return "\r\n";
            case "tab":
                return "\t";
            case "space":
                return " ";
            default:
                return "";
        }
    }

}
