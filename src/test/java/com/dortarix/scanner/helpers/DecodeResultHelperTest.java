/*
 * Checks two static helpers. replaceHexInString turns "[0xHH]" tags into the character with that
 * code, and getTerminator maps the stored "general.terminator" setting to the characters added
 * after a result.
 */
package com.dortarix.scanner.helpers;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DecodeResultHelperTest {

    @Test
    public void hexTagsBecomeTheirCharacters() {
        assertEquals("01\u001d10", DecodeResultHelper.replaceHexInString("01[0x1D]10"));
        assertEquals("\r\n", DecodeResultHelper.replaceHexInString("[0x0d][0x0A]"));
        assertEquals("[0x1]x[GS]", DecodeResultHelper.replaceHexInString("[0x1]x[GS]"));
        assertEquals("", DecodeResultHelper.replaceHexInString(null));
    }

    @Test
    public void eachTerminatorSettingGivesItsCharacters() {
        Context context = RuntimeEnvironment.getApplication();
        // With nothing stored, the terminator is "\n", the same as the "enter" setting.
        assertEquals("\n", DecodeResultHelper.getTerminator(context));
        String[][] cases = {{"none", ""}, {"enter", "\n"}, {"crlf", "\r\n"}, {"tab", "\t"}, {"space", " "}};
        for (String[] terminator : cases) {
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString("general.terminator", terminator[0]).commit();
            assertEquals(terminator[0], terminator[1], DecodeResultHelper.getTerminator(context));
        }
    }
}
