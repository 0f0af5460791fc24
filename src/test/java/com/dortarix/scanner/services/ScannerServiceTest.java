/*
 * Runs ScannerService against a ScanEngine on the serial path, with the device reported as "X6
 * Pro". Output is set to clipboard and the timeout to 1 before the service starts. The tests cover
 * setup, screen off and on, trigger broadcasts and timeouts, restarts, continuous mode, result
 * processing by wedge settings and replacement rules, SDK consumption, output modes and emulation
 * intents. trigger() sends the SCAN_KEY broadcast, result() builds a DecodeResult, and output()
 * feeds that result to onScanResult and waits for clipboard text.
 */
package com.dortarix.scanner.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.ToneGenerator;
import android.view.KeyEvent;

import com.dortarix.scanner.AppHost;
import com.dortarix.scanner.ScannerApplication;
import com.dortarix.scanner.hardware.scanners.HoneywellSerialScanner;
import com.dortarix.scanner.helpers.PreferenceHelper;
import com.dortarix.scanner.room.entities.ReplaceValue;
import com.hsm.barcode.DecodeResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToneGenerator;

import java.util.ArrayList;
import java.util.List;

import standin.NodePowerProvider;
import standin.ScanEngine;

@RunWith(RobolectricTestRunner.class)
public class ScannerServiceTest {
    private final ScannerApplication app = (ScannerApplication) RuntimeEnvironment.getApplication();
    private ScanEngine engine;
    private ScannerService service;

    /**
     * The preferences are stored before AppHost.start so that setup sends them. TRGSTO1000 below
     * comes from the timeout of 1.
     */
    @Before
    public void startOnX6Pro() throws Exception {
        engine = new ScanEngine("/dev/ttyHS1");
        PreferenceHelper.put(app, "clipboard", "general.output");
        PreferenceHelper.put(app, "1", "scanner.timeout");
        service = AppHost.start("X6 Pro", true);
    }

    @After
    public void stop() {
        // The scanner is destroyed before the engine closes.
        service.scannerDestroy();
        engine.close();
    }

    private String clipboard() {
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Returns null when there is no clip, which is the state output() waits to leave.
        return clipboard.hasPrimaryClip() ? clipboard.getPrimaryClip().getItemAt(0).getText().toString() : null;
    }

    private void trigger(int action) {
        // Uses the same action, package, extra name and key code that KeyEventAccessibilityService
        // broadcasts for a trigger key.
        Intent intent = new Intent("com.dortarix.scanner.SCAN_KEY").setPackage("com.dortarix.scanner");
        app.sendBroadcast(intent.putExtra("keyevent", new KeyEvent(action, 264)));
        AppHost.await(() -> true);
    }

    /**
     * The AIM id is fixed as E with modifier 4. Length comes from the string, and the bytes use
     * the default charset.
     */
    private static DecodeResult result(char codeId, String data) {
        DecodeResult result = new DecodeResult();
        result.codeId = (byte) codeId;
        result.aimId = 'E';
        result.aimModifier = '4';
        result.barcodeData = data;
        result.byteBarcodeData = data.getBytes();
        result.length = data.length();
        return result;
    }

    private String output(DecodeResult result) {
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).clearPrimaryClip();
        service.onScanResult(result);
        AppHost.await(() -> clipboard() != null);
        return clipboard();
    }

    @Test
    public void setupPowersTheEngineAndSendsEverySetting() {
        HoneywellSerialScanner scanner = (HoneywellSerialScanner) service.scanner;
        assertNull(service.scannerException);
        // Setup switches both power nodes on.
        assertEquals(Boolean.TRUE, NodePowerProvider.nodes.get("sys/devices/platform/soc/soc:pogo-gpios/ext_dev_5v_enable"));
        assertEquals(Boolean.TRUE, NodePowerProvider.nodes.get("sys/devices/platform/soc/soc:pogo-gpios/ext_dev_vbat_enable"));
        // The REVINF answer fills softwareRevision and the validator's range maps. The aztec
        // maximum of 3832 is also sent to the engine as AZTMAX3832.
        assertEquals("N6703SR-C", scanner.softwareRevision.get("Product Name"));
        assertEquals(Integer.valueOf(3832), scanner.validator.maxRangeMap.get("symbology.aztec.max_length"));
        assertEquals(Integer.valueOf(1), scanner.validator.minRangeMap.get("symbology.aztec.min_length"));
        List<String> commands = engine.commands;
        // REVINF is the first command, ahead of every setting.
        assertEquals("REVINF", commands.get(0));
        for (String command : new String[]{"BEPBEP0", "PREBK2995C815C80", "SUFBK2990203", "TRGSTO1000", "SCNLED1",
                "SCNAIM2", "PDCWIN0", "POSTAL0", "OCRENA0", "AZTENA1", "UPAENA1", "UPEEN10", "AZTMAX3832"}) {
            assertTrue(command, commands.contains(command));
        }
        assertNotNull(service.triggerReceiver);

        Intent screenOff = new Intent(Intent.ACTION_SCREEN_OFF);
        // Screen-off drops the scanner and switches power off. Screen-on sets the scanner up
        // again, with REVINF first once more.
        service.screenReceiver.onReceive(app, screenOff);
        assertNull(service.scanner);
        assertEquals(Boolean.FALSE, NodePowerProvider.nodes.get("sys/devices/platform/soc/soc:pogo-gpios/ext_dev_5v_enable"));
        engine.commands.clear();
        service.screenReceiver.onReceive(app, new Intent(Intent.ACTION_SCREEN_ON));
        assertNotNull(service.scanner);
        assertEquals("REVINF", engine.commands.get(0));
    }

    @Test
    public void unsupportedModelOrSilentEngineLeavesTheException() {
        // With the engine silent, a fresh setup leaves a timeout exception in scannerException.
        service.scannerDestroy();
        engine.answering = false;
        service.scannerSetup();
        assertEquals("Connect to scanner timed out", service.scannerException.getMessage());

        // A second start as "Pixel 8" yields a service with an unsupported-device exception and no
        // scanner. putSetting still stores the value and returns true.
        AppHost.start("Pixel 8", true);
        ScannerService other = AppHost.provider.scannerService;
        assertEquals("Not supported device \"Pixel 8\"", other.scannerException.getMessage());
        assertNull(other.scanner);
        assertTrue(other.putSetting("7", "scanner.timeout"));
        assertEquals(7, new PreferenceHelper(app).getInteger("scanner.timeout"));
    }

    @Test
    public void triggerScansAndTimesOut() {
        // A queued scan answers the trigger. Both clipboard forms are accepted, with or without
        // the "\n" terminator.
        engine.queueScan('E', '0', 'd', "4006381333931");
        trigger(KeyEvent.ACTION_DOWN);
        AppHost.await(() -> "4006381333931\n".equals(clipboard()) || "4006381333931".equals(clipboard()));
        trigger(KeyEvent.ACTION_UP);
        assertTrue(engine.commands.contains("SCAN_START"));

        // With nothing queued, the next trigger ends with the NACK tone once the 1-unit timeout
        // passes.
        ShadowToneGenerator.reset();
        trigger(KeyEvent.ACTION_DOWN);
        AppHost.await(() -> ShadowToneGenerator.getPlayedTones().stream()
                .anyMatch(tone -> tone.type() == ToneGenerator.TONE_PROP_NACK));

        // While mainActivityActive is true, a trigger starts no scan.
        app.mainActivityActive = true;
        engine.commands.clear();
        trigger(KeyEvent.ACTION_DOWN);
        assertFalse(engine.commands.contains("SCAN_START"));
    }

    @Test
    public void aSecondStartKeepsTheSetupAndDestroyReleasesIt() {
        Intent trigger = new Intent("com.dortarix.scanner.SCAN_KEY");
        engine.commands.clear();
        // A second start command sends no REVINF and registers no extra receivers, so there is one
        // for each action. onDestroy unregisters the trigger receiver and switches power off.
        service.onStartCommand(new Intent(app, ScannerService.class), 0, 2);
        assertFalse(engine.commands.contains("REVINF"));
        assertEquals(1, shadowOf(app).getReceiversForIntent(trigger).size());
        assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_SCREEN_OFF)).size());

        service.onDestroy();
        assertTrue(shadowOf(app).getReceiversForIntent(trigger).isEmpty());
        assertEquals(Boolean.FALSE, NodePowerProvider.nodes.get("sys/devices/platform/soc/soc:pogo-gpios/ext_dev_5v_enable"));
    }

    @Test
    public void screenOffDuringAScanEndsIt() {
        trigger(KeyEvent.ACTION_DOWN);
        AppHost.await(() -> engine.commands.contains("SCAN_START"));
        // Screen-off during a scan, then screen-on, must leave the service able to scan again on
        // the next trigger.
        service.screenReceiver.onReceive(app, new Intent(Intent.ACTION_SCREEN_OFF));
        service.screenReceiver.onReceive(app, new Intent(Intent.ACTION_SCREEN_ON));
        engine.queueScan('E', '0', 'd', "after");
        trigger(KeyEvent.ACTION_DOWN);
        AppHost.await(() -> "after\n".equals(clipboard()) || "after".equals(clipboard()));
    }

    @Test
    public void continuousModeScansAgainUntilStartedAgain() {
        // Continuous mode with a delay of 50 lets one startDecode deliver both queued scans, so
        // the clipboard ends at "second". A second startDecode clears g_bKeepGoing, and SCAN_STOP
        // follows.
        assertTrue(service.putSetting(true, "scanner.continuous"));
        service.putSetting("50", "scanner.continuous_delay");
        engine.queueScan('E', '0', 'd', "first");
        engine.queueScan('E', '0', 'd', "second");
        service.scanner.startDecode();
        AppHost.await(() -> "second".equals(clipboard()));
        service.scanner.startDecode();
        assertFalse(HoneywellSerialScanner.g_bKeepGoing);
        AppHost.await(() -> engine.commands.contains("SCAN_STOP"));
    }

    @Test
    public void resultIsProcessedBySettings() {
        // With the default wedge settings, the data reaches the clipboard unchanged.
        assertEquals("4006381333931", output(result('d', "4006381333931")));
        PreferenceHelper.put(app, "<", "wedge.prefix");
        PreferenceHelper.put(app, ">", "wedge.suffix");
        PreferenceHelper.put(app, "aim", "wedge.aim_id");
        PreferenceHelper.put(app, true, "symbology.ean8.convert_to_ean13");
        // EAN-8 "40123455" is padded with five zeros to the 13 digits "0000040123455". The "aim"
        // mode then prefixes "]E0" rather than the result's E4, and prefix and suffix wrap it:
        // "<]E00000040123455>".
        assertEquals("<]E00000040123455>", output(result('D', "40123455")));
        PreferenceHelper.put(app, "sym", "wedge.aim_id");
        // The "sym" mode prefixes the codeId character instead, so 'j' and "abc" give "jabc".
        assertEquals("<jabc>", output(result('j', "abc")));

        PreferenceHelper.put(app, "none", "wedge.aim_id");
        PreferenceHelper.put(app, "", "wedge.prefix");
        PreferenceHelper.put(app, "", "wedge.suffix");
        PreferenceHelper.put(app, "2", "wedge.trim_left");
        PreferenceHelper.put(app, "1", "wedge.trim_right");
        PreferenceHelper.put(app, "3", "wedge.max_length");
        // Trimming 2 from the left and 1 from the right turns "1234567" into "3456", and a max
        // length of 3 gives "345". Trimming 9 from either side of 7 characters gives "". The later
        // outputs still succeed with trim_right set to "x" and max_length empty.
        assertEquals("345", output(result('j', "1234567")));
        PreferenceHelper.put(app, "9", "wedge.trim_left");
        assertEquals("", output(result('j', "1234567")));
        PreferenceHelper.put(app, "0", "wedge.trim_left");
        PreferenceHelper.put(app, "9", "wedge.trim_right");
        assertEquals("", output(result('j', "1234567")));
        PreferenceHelper.put(app, "x", "wedge.trim_right");
        PreferenceHelper.put(app, "", "wedge.max_length");

        // With iso-8859-1 selected, the text is decoded from byteBarcodeData: byte 0xE9 gives "é",
        // and the empty barcodeData is ignored.
        PreferenceHelper.put(app, "iso-8859-1", "scanner.charset");
        DecodeResult latin = result('j', "");
        latin.byteBarcodeData = new byte[]{(byte) 0xE9};
        assertEquals("\u00e9", output(latin));
        PreferenceHelper.put(app, "auto", "scanner.charset");

        ReplaceValue gs = new ReplaceValue();
        gs.fromValue = "[0x1D]";
        gs.toValue = "|";
        gs.active = true;
        ReplaceValue digits = new ReplaceValue();
        digits.fromValue = "[0-9]{2}$";
        digits.toValue = "##";
        digits.regex = true;
        digits.active = true;
        digits.positon = 1;
        ReplaceValue inactive = new ReplaceValue();
        inactive.fromValue = "0";
        inactive.toValue = "o";
        app.appDatabase.replaceDao().insert(gs);
        app.appDatabase.replaceDao().insert(digits);
        app.appDatabase.replaceDao().insert(inactive);
        assertEquals("0101|1007", output(result('j', "0101\u001d10071")).replace("##", "7"));
    }

    @Test
    public void sdkConsumerStopsTheOutput() {
        List<String> seen = new ArrayList<>();
        BroadcastReceiver sdk = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                seen.add(intent.getStringExtra("result") + "/" + intent.getIntExtra("type", -1));
                // Setting "__sdk_consumed" in the ordered result extras stops the normal output,
                // so the clipboard stays empty. The type extra 106 is the code of 'j'.
                getResultExtras(true).putBoolean("__sdk_consumed", true);
            }
        };
        app.registerReceiver(sdk, new IntentFilter("com.dortarix.scanner.internal.RESULT"), Context.RECEIVER_NOT_EXPORTED);
        service.onScanResult(result('j', "consumed"));
        AppHost.await(() -> !seen.isEmpty());
        assertEquals("consumed/106", seen.get(0));
        assertNull(clipboard());

        // With sdk_output_only false, the SDK receiver and the clipboard both get the result.
        PreferenceHelper.put(app, false, "special.sdk_output_only");
        assertEquals("both", output(result('j', "both")));
        assertEquals(2, seen.size());
    }

    @Test
    public void outputModes() {
        // Broadcast mode sends RESULT with the text, the codeId as a byte extra, the length and
        // the raw bytes.
        PreferenceHelper.put(app, "broadcast", "general.output");
        service.onScanResult(result('j', "wedge"));
        AppHost.await(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "com.dortarix.scanner.RESULT".equals(i.getAction())));
        Intent sent = shadowOf(app).getBroadcastIntents().stream().filter(i -> "com.dortarix.scanner.RESULT".equals(i.getAction())).findFirst().get();
        assertEquals("wedge", sent.getStringExtra("result"));
        assertEquals((byte) 'j', sent.getByteExtra("type", (byte) 0));
        assertEquals(5, sent.getIntExtra("length", 0));
        assertArrayEquals("wedge".getBytes(), sent.getByteArrayExtra("bytes"));

        // Paste mode sends an INPUT broadcast carrying the text, with the tab terminator given as
        // KEYCODE_TAB rather than added to the content.
        PreferenceHelper.put(app, "paste", "general.output");
        PreferenceHelper.put(app, "tab", "general.terminator");
        ShadowSystemProperties.override("sys.handheld.imsh", "1");
        service.onScanResult(result('j', "typed"));
        AppHost.await(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "com.dortarix.scanner.INPUT".equals(i.getAction())));
        Intent input = shadowOf(app).getBroadcastIntents().stream().filter(i -> "com.dortarix.scanner.INPUT".equals(i.getAction())).findFirst().get();
        assertEquals("typed", input.getStringExtra("content"));
        assertEquals(KeyEvent.KEYCODE_TAB, input.getIntExtra("keycode", 0));

        PreferenceHelper.put(app, "keyboard", "general.output");
        // Keyboard mode without INJECT_EVENTS sends no broadcast.
        shadowOf(app).denyPermissions(android.Manifest.permission.INJECT_EVENTS);
        int before = shadowOf(app).getBroadcastIntents().size();
        service.outputHelper.handleResultOutput("keys", result('j', "keys"));
        assertEquals(before, shadowOf(app).getBroadcastIntents().size());
    }

    @Test
    public void emulationTriggersAndBroadcasts() {
        PreferenceHelper.put(app, "broadcast", "general.output");
        // The "nx9p" emulation reacts to its own start action and puts the data in "barcodedata".
        // The "nx2_41" emulation uses another start action and answers with SCANRESULT, carrying
        // "value" and the codeId 'd' as an int "type".
        assertTrue(service.putSetting("nx9p", "special.emulation"));
        engine.queueScan('E', '0', 'd', "emulated");
        app.sendBroadcast(new Intent("com.barcodeservice.start.scan"));
        AppHost.await(() -> shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "emulated".equals(i.getStringExtra("barcodedata"))));

        service.putSetting("nx2_41", "special.emulation");
        engine.queueScan('E', '0', 'd', "nx2");
        app.sendBroadcast(new Intent("android.intent.action.BARCODESTARTSCAN"));
        AppHost.await(() -> shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "android.intent.action.SCANRESULT".equals(i.getAction()) && "nx2".equals(i.getStringExtra("value"))
                        && i.getIntExtra("type", 0) == 'd'));
    }
}
