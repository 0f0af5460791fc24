package com.dortarix.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dortarix.scanner.helpers.PreferenceHelper;
import com.dortarix.scanner.services.ScannerService;
import com.hsm.barcode.DecodeResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.NodePowerProvider;
import standin.ScanEngine;

@RunWith(RobolectricTestRunner.class)
public class DemoActivityTest {
    private final ScannerApplication app = (ScannerApplication) RuntimeEnvironment.getApplication();

    private static String text(DemoActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String show(DemoActivity activity, String scan, int... checked) {
        for (int id : new int[]{R.id.checkBoxReplace, R.id.checkBoxReplaceNamed, R.id.checkBoxKeepLines, R.id.checkBoxHex, R.id.checkBoxGs1}) {
            ((CheckBox) activity.findViewById(id)).setChecked(false);
        }
        activity.scanResult = scan;
        for (int id : checked) {
            ((CheckBox) activity.findViewById(id)).setChecked(true);
        }
        activity.updateResult();
        return text(activity, R.id.textResult);
    }

    @Test
    public void startButtonScansAndTheSdkCallbackShowsTheResult() throws Exception {
        try (ScanEngine engine = new ScanEngine("/dev/ttyHS1")) {
            ScannerService service = AppHost.start("X6 Pro", true);
            PreferenceHelper.put(app, "clipboard", "general.output");
            ActivityController<DemoActivity> controller = Robolectric.buildActivity(DemoActivity.class).setup();
            DemoActivity activity = controller.get();
            assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonStart).getVisibility());
            assertTrue(activity.scanner.scannerCallback == activity);

            engine.queueScan('Q', '1', 's', "A\u001dB");
            activity.findViewById(R.id.buttonStart).performClick();
            AppHost.await(() -> "A[GS]B".equals(show(activity, activity.scanResult, R.id.checkBoxReplace, R.id.checkBoxReplaceNamed)));
            assertEquals("QR Code", text(activity, R.id.textType));
            assertNull(((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip());

            controller.pause();
            assertNull(activity.scanner.scannerCallback);
            assertNull(activity.scanner.scanResultReceiver);
            assertTrue(shadowOf(app).getReceiversForIntent(new Intent("com.dortarix.scanner.internal.RESULT")).isEmpty());
            DecodeResult result = new DecodeResult();
            result.codeId = 'j';
            result.barcodeData = "after pause";
            service.onScanResult(result);
            AppHost.await(() -> ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).hasPrimaryClip());
            assertFalse("after pause".equals(activity.scanResult));
            service.scannerDestroy();
        }
    }

    private static DemoActivity open() {
        AppHost.start("Pixel 8", false);
        return Robolectric.buildActivity(DemoActivity.class).setup().get();
    }

    @Test
    public void broadcastResultsShowWhileInFront() {
        AppHost.start("Pixel 8", false);
        Robolectric.setupContentProvider(NodePowerProvider.class, "com.dortarix.devtools.scanner");
        DemoActivity activity = Robolectric.buildActivity(DemoActivity.class).setup().get();
        assertNull(activity.scanner);
        assertEquals(View.GONE, activity.findViewById(R.id.buttonStart).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.checkBoxGs1).getVisibility());

        app.sendBroadcast(new Intent("com.dortarix.scanner.RESULT").putExtra("result", "wedge"));
        AppHost.await(() -> "wedge".equals(activity.scanResult));
        app.sendBroadcast(new Intent("android.intent.action.SCANRESULT").putExtra("value", "nx2").putExtra("type", 100));
        AppHost.await(() -> "nx2".equals(activity.scanResult));
        assertEquals("100 (Integer)", text(activity, R.id.textType));
        app.sendBroadcast(new Intent("com.barcodeservice.broadcast.string").putExtra("barcodedata", "nx9p"));
        AppHost.await(() -> "nx9p".equals(text(activity, R.id.textResult)));
        app.sendBroadcast(new Intent("com.dortarix.scanner.RESULT").putExtra("other", "x"));
        AppHost.await(() -> "Scan a barcode".equals(text(activity, R.id.textResult)));
    }

    @Test
    public void displayOptionsRenderControlCharactersAndHex() {
        DemoActivity activity = open();
        String scan = "a\u0000\r\n\u001d\u007f\u0085\u009f\u00a0";
        assertEquals(scan, show(activity, scan));
        assertEquals("a[0x00][0x0D][0x0A][0x1D][0x7F][0x85][0x9F]\u00a0", show(activity, scan, R.id.checkBoxReplace));
        assertEquals("a[NUL][CR]\r[LF]\n[GS][0x7F][0x85][0x9F]\u00a0",
                show(activity, scan, R.id.checkBoxReplace, R.id.checkBoxReplaceNamed, R.id.checkBoxKeepLines));
        assertEquals("41 1D 20AC", show(activity, "A\u001d\u20ac", R.id.checkBoxHex));
        assertEquals("41", show(activity, "A", R.id.checkBoxHex, R.id.checkBoxGs1));
    }

    @Test
    public void gs1ViewListsTheFields() {
        DemoActivity activity = open();
        assertEquals("GTIN (01) = 04006381333931\nUSE_BY (17) = 2015-12-31\nBATCH_LOT (10) = AB12\nSERIAL (21) = 77",
                show(activity, "01040063813339311715123110AB12\u001d2177", R.id.checkBoxGs1));
        assertEquals("BEST_BEFORE (15) = 2024-02-29\nNET_WEIGHT_KG (310) = 1.250\nUNKNOWN (7030) = [276, ABC]\n"
                        + "UNKNOWN (710) = X1\nUNKNOWN (91) = internal",
                show(activity, "15240200" + "3103001250" + "7030276\u001dABC\u001d" + "710X1\u001d" + "91internal", R.id.checkBoxGs1));
        assertEquals("GRAI (8003) = [01234567890128, S1]", show(activity, "800301234567890128S1", R.id.checkBoxGs1));
        assertEquals("Failed to parse - Unrecognized AI at position 16", show(activity, "01040063813339318899", R.id.checkBoxGs1));
        assertEquals("Failed to parse - Error parsing data field for AI 01 at position 0, Field too short: 5 of at least 14 characters",
                show(activity, "0112345", R.id.checkBoxGs1));
        assertTrue(show(activity, "0112345678901X34", R.id.checkBoxGs1).startsWith("Failed to parse - Error parsing data field for AI 01"));
    }
}
