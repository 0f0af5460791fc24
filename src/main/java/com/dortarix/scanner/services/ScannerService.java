/*
 * Runs a barcode scanner engine behind an Android service and turns its decodes into output text.
 * onStartCommand reads the "general.enabled" preference and, when set, scannerSetup builds the
 * scanner from the application's device, registers the trigger receiver, binds an optional
 * emulation and calls connectScanner, which powers the engine, opens its serial port, polls REVINF
 * and loads defaults and then settings. scannerDestroy undoes these steps and is driven by
 * screen-off broadcasts and by putSetting; screen-on and putSetting run setup again. onScanResult
 * turns a DecodeResult into text through a fixed chain of charset, symbology, replace and trim
 * steps before handing it to broadcasts and OutputHelper. The fields scanner, enabled and
 * outputHelper.scannerEmulation are the state these paths share.
 */
package com.dortarix.scanner.services;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.dortarix.scanner.ScannerApplication;
import com.dortarix.scanner.hardware.devices.Device;
import com.dortarix.scanner.hardware.emulators.Nx2Emulation;
import com.dortarix.scanner.hardware.emulators.ScannerEmulation;
import com.dortarix.scanner.hardware.scanners.HoneywellSerialScanner;
import com.dortarix.scanner.hardware.scanners.Scanner;
import com.dortarix.scanner.helpers.DecodeResultHelper;
import com.dortarix.scanner.helpers.DummyDataStore;
import com.dortarix.scanner.helpers.OutputHelper;
import com.dortarix.scanner.helpers.PreferenceHelper;
import com.dortarix.scanner.room.entities.ReplaceValue;
import com.dortarix.serialport.SerialPort;
import com.hsm.barcode.DecodeResult;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.List;

import timber.log.Timber;

public class ScannerService extends Service {
    /**
     * Holds this service, so a client bound in the same process reaches the service object
     * directly.
     */
    public final LocalBinder binder = new LocalBinder(this);
    /**
     * Null while disabled, after scannerDestroy, or when the device is unsupported; connectScanner
     * and scannerDestroy cast it to HoneywellSerialScanner.
     */
    public Scanner scanner;
    /**
     * Holds the reason the last setup failed; scannerSetup clears it before each connect attempt.
     */
    public Scanner.UnsupportedHardwareException scannerException;
    /**
     * Mirrors the "general.enabled" preference; onStartCommand reads it, putSetting changes it,
     * and both receivers check it before acting.
     */
    public boolean enabled = false;
    public OutputHelper outputHelper;
    public ScreenReceiver screenReceiver;
    public TriggerReceiver triggerReceiver;
    /**
     * Created on the first playTone call with that call's volume and reused afterwards, so later
     * volume values are not applied to it.
     */
    public ToneGenerator toneGenerator;

    public ScannerService() {
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        // Created before any setup because bindEmulation and scannerDestroy dereference it.
        outputHelper = new OutputHelper(getApplication());
        Timber.tag("ScannerService").i("onCreate");
    }

    @Override
    public final IBinder onBind(Intent intent) {
        Timber.tag("ScannerService").i("onBind");
        // Every bind returns the same binder instance.
        return binder;
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        Timber.tag("ScannerService").i("onStartCommand");

        // A repeated start command keeps the receiver and the scanner that the first one set up
        if (screenReceiver == null) {
            // register for screen state changes
            IntentFilter screenIntentFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
            screenIntentFilter.addAction(Intent.ACTION_SCREEN_OFF);
            screenIntentFilter.addAction(Intent.ACTION_USER_PRESENT);
            screenReceiver = new ScreenReceiver(this);
            // Not exported, so broadcasts from other apps never reach it, while system screen
            // broadcasts still do; it stays registered until onDestroy, even while the scanner is
            // disabled.
            registerReceiver(screenReceiver, screenIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        }

        PreferenceHelper preferenceHelper = new PreferenceHelper(getApplicationContext());
        // Read again on each start command, so a restart picks up the stored value.
        enabled = preferenceHelper.getBoolean("general.enabled");

        if (enabled) {
            if (scanner == null) {
                scannerSetup();
            }
        } else {
            // When disabled only the icon is hidden; a scanner that is already set up is not torn
            // down here.
            DummyDataStore.hideIcon(this);
        }
        // Sticky, so the system recreates the service after killing it and this method runs again.
        return Service.START_STICKY;
    }

    /**
     * Callers must run scannerDestroy between two setups, or a second trigger receiver is
     * registered; the screen receiver and putSetting both guard against this.
     */
    public final void scannerSetup() {
        DummyDataStore.hideIcon(this);
        ScannerApplication application = (ScannerApplication) getApplication();
        // Without a device the method returns before scanner is assigned, so no trigger receiver
        // or emulation is set up.
        if (application.device == null) {
            scannerException = new Scanner.UnsupportedHardwareException(
                    "Not supported device \"" + Build.MODEL + "\"");
            DummyDataStore.showErrorIcon(this);
            return;
        }

        scanner = application.device.getScannerImplementation(this);
        // Points the scanner's callback at this service.
        scanner.callback = this;

        IntentFilter triggerIntentFilter = new IntentFilter("com.dortarix.scanner.SCAN_KEY");
        triggerReceiver = new TriggerReceiver(this);
        // Registered before the connect attempt, so a failed connection still leaves the receiver
        // and the scanner in place for scannerDestroy to remove.
        registerReceiver(triggerReceiver, triggerIntentFilter, Context.RECEIVER_NOT_EXPORTED);

        // Must follow the scanner assignment, because the emulation is constructed with the
        // current scanner.
        bindEmulation();

        KeyEventAccessibilityService.setTriggerServiceEnable(this, true);

        // connect to hardware and configure
        scannerException = null;
        try {
            connectScanner();
            Intent intent = new Intent("com.dortarix.scanner.internal.ORDERED_BROADCAST_TEST");
            Timber.tag("ScannerService").d("sendOrderedBroadcast: %s", intent.getAction());
            // Sent only after a successful connect; the final receiver just logs the result code,
            // data and extras, starting from RESULT_OK.
            sendOrderedBroadcast(intent, null,
                    new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            Timber.tag("ScannerService").d("ORDERED_BROADCAST_TEST came back: %s %s %s",
                                    getResultCode(), getResultData(), getResultExtras(false));
                        }
                    }, null, Activity.RESULT_OK, null, null);
        } catch (Scanner.UnsupportedHardwareException e) {
            // On failure the scanner field stays set and only the error is recorded and shown by
            // the icon.
            scannerException = e;
            DummyDataStore.showErrorIcon(this);
        }
    }

    /**
     * Each step checks its own field for null, so a repeated call only disables the trigger
     * service again and hides the icon.
     */
    public final void scannerDestroy() {
        if (triggerReceiver != null) {
            unregisterReceiver(triggerReceiver);
            triggerReceiver = null;
        }
        ScannerEmulation scannerEmulation = outputHelper.scannerEmulation;
        if (scannerEmulation != null) {
            scannerEmulation.unregister();
            outputHelper.scannerEmulation = null;
        }
        KeyEventAccessibilityService.setTriggerServiceEnable(this, false);
        if (scanner != null) {
            // Like connectScanner, this requires the scanner to be a HoneywellSerialScanner.
            HoneywellSerialScanner serialScanner = (HoneywellSerialScanner) scanner;
            // close the serial connection and power the scanner off
            synchronized (serialScanner) {
                try {
                    serialScanner.mInputStream.close();
                    serialScanner.mSerialPort.close();
                    serialScanner.mSerialPort = null;
                    serialScanner.device.setPower(serialScanner.context, false);
                    // The 300 ms pause after power-off runs inside the lock and blocks the calling
                    // thread, which is the main thread when a receiver triggers it.
                    Thread.sleep(300L);
                } catch (Exception e) {
                    // A failure skips the rest of the sequence: if closing the input stream
                    // throws, the port stays open and the power stays on.
                    e.printStackTrace();
                }
            }
            // Cleared even when closing failed, so later calls no longer touch this scanner.
            scanner = null;
        }
        DummyDataStore.hideIcon(this);
    }

    @Override
    public final void onDestroy() {
        Timber.tag("ScannerService").i("onDestroy");
        // Unregistered only here, since scannerDestroy leaves the screen receiver alone.
        if (screenReceiver != null) {
            unregisterReceiver(screenReceiver);
            screenReceiver = null;
        }
        scannerDestroy();
        if (toneGenerator != null) {
            // After the stopTone that playTone posted
            new Handler(Looper.getMainLooper()).postDelayed(toneGenerator::release, 200);
        }

        super.onDestroy();
    }

    /**
     * Power on, open the port, wait for the engine, then configure it; any failure ends in cleanup
     * and an UnsupportedHardwareException.
     */
    public final void connectScanner() throws Scanner.UnsupportedHardwareException {
        Timber.tag("ScannerService").i("connectScanner");
        HoneywellSerialScanner serialScanner = (HoneywellSerialScanner) scanner;
        Device device = serialScanner.device;
        try {
            long powerStart = System.currentTimeMillis();
            device.setPower(serialScanner.context, true);
            // Port path comes from the device, opened at 115200 baud with flags 0.
            serialScanner.mSerialPort = new SerialPort(new File(device.getSerialPort()), 115200, 0);
            serialScanner.mInputStream = serialScanner.mSerialPort.getInputStream();
            serialScanner.mOutputStream = serialScanner.mSerialPort.getOutputStream();
            Timber.tag("HoneywellSerialScanner").i("Power on took %sms",
                    System.currentTimeMillis() - powerStart);

            // Poll the scanner with REVINF until it answers or the timeout expires
            long waitStart = System.currentTimeMillis();
            // Stays null until the engine answers a REVINF request.
            String response = null;
            long waitTime;
            do {
                Timber.tag("HoneywellSerialScanner").v("Send REVINF command");
                serialScanner.send(HoneywellSerialScanner.createCommand("REVINF"));
                try {
                    // A read timeout is swallowed, so the loop sends REVINF again; the 5000 ms
                    // limit is checked after each attempt, so the total can overrun it by one
                    // attempt.
                    response = serialScanner.readSettingsResponse();
                } catch (SocketTimeoutException ignored) {
                }
                waitTime = System.currentTimeMillis() - waitStart;
                if (waitTime > 5000L) {
                    // Caught by the outer handler below, which closes the port and powers off.
                    throw new IOException("Connect to scanner timed out");
                }
            } while (response == null);
            Timber.tag("HoneywellSerialScanner").i("Wait for scanner took %sms", waitTime);

            // Each line with a colon yields a key before the first colon and a value between the
            // first and second colon, both trimmed, stored in softwareRevision.
            for (String line : response.split("\n")) {
                String trimmedLine = line.trim();
                if (trimmedLine.contains(":")) {
                    String[] parts = trimmedLine.split(":");
                    try {
                        serialScanner.softwareRevision.put(parts[0].trim(), parts[1].trim());
                    } catch (ArrayIndexOutOfBoundsException e) {
                        Timber.tag("HoneywellSerialScanner").e("Failed to parse REVINF line \"%s\"", trimmedLine);
                        throw new IOException("Connect to scanner failed on REVINF");
                    }
                }
            }

            long defaultsStart = System.currentTimeMillis();
            // Defaults are loaded first so that applySettings lays the stored settings over them.
            serialScanner.loadDefaults();
            Timber.tag("HoneywellSerialScanner").i("loadDefaults took %sms",
                    System.currentTimeMillis() - defaultsStart);

            long settingsStart = System.currentTimeMillis();
            serialScanner.applySettings();
            Timber.tag("HoneywellSerialScanner").i("applySettings took %sms",
                    System.currentTimeMillis() - settingsStart);
        } catch (Exception e) {
            Timber.tag("HoneywellSerialScanner").e(e);
            // A failed connect closes the port again and powers the engine off
            try {
                // The port is null when the failure came before it was opened; then only the power
                // is switched off.
                if (serialScanner.mSerialPort != null) {
                    serialScanner.mInputStream.close();
                    serialScanner.mSerialPort.close();
                    serialScanner.mSerialPort = null;
                }
                device.setPower(serialScanner.context, false);
            } catch (Exception closeException) {
                closeException.printStackTrace();
            }
            // Keeps the original message, which scannerSetup stores in scannerException.
            throw new Scanner.UnsupportedHardwareException(e.getMessage());
        }
    }

    /**
     * The emulation captures the scanner at construction, so this must run again whenever the
     * scanner changes; scannerSetup and putSetting do so.
     */
    public final void bindEmulation() {
        // Remove existing emulator
        ScannerEmulation scannerEmulation = outputHelper.scannerEmulation;
        if (scannerEmulation != null) {
            scannerEmulation.unregister();
            outputHelper.scannerEmulation = null;
        }
        String emulationType = new PreferenceHelper(this).getString("special.emulation");
        Nx2Emulation emulation = null;
        // "nx2_41" selects mode 0 and "nx9p" mode 1; any other value, including null, leaves no
        // emulation bound.
        if ("nx2_41".equals(emulationType)) {
            emulation = new Nx2Emulation(this, scanner, 0);
        } else if ("nx9p".equals(emulationType)) {
            emulation = new Nx2Emulation(this, scanner, 1);
        }
        outputHelper.scannerEmulation = emulation;
        Timber.tag("ScannerService").d("ScannerEmulation: %s", outputHelper.scannerEmulation);

        scannerEmulation = outputHelper.scannerEmulation;
        if (scannerEmulation != null) {
            scannerEmulation.register();
        }
    }

    /**
     * Order matters: feedback, prefix, charset decoding, EAN conversion, identifier, replace
     * rules, left trim, right trim, max length, suffix, then output. The trims and max length only
     * touch the data, never the prefix, identifier or suffix.
     */
    public final void onScanResult(DecodeResult result) {
        Context context = getApplicationContext();
        PreferenceHelper preferenceHelper = new PreferenceHelper(context);

        if (preferenceHelper.getBoolean("notification.beep_on_success")) {
            playTone(ToneGenerator.TONE_PROP_ACK,
                    preferenceHelper.getInteger("notification.beep_volume"));
        }

        playVibration("success");

        PreferenceHelper helper = new PreferenceHelper(this);

        String prefix = helper.getString("wedge.prefix");
        String data = "";
        String aimIdString = "";

        if (!TextUtils.isEmpty(prefix)) {
            aimIdString += prefix;
        }

        String charset = helper.getString("scanner.charset");
        // "auto" prefers the decoder's string and falls back to the raw bytes in the platform
        // default charset; an unknown charset value leaves data empty, so only prefix, identifier
        // and suffix are output.
        if ("auto".equals(charset)) {
            if (TextUtils.isEmpty(result.barcodeData)) {
                data = new String(result.byteBarcodeData);
            } else {
                data = result.barcodeData;
            }
        } else if ("utf8".equals(charset)) {
            data = new String(result.byteBarcodeData, StandardCharsets.UTF_8);
        } else if ("iso-8859-1".equals(charset)) {
            data = new String(result.byteBarcodeData, StandardCharsets.ISO_8859_1);
        } else if ("gb18030".equals(charset)) {
            data = new String(result.byteBarcodeData, Charset.forName("GB18030"));
        }

        // For codeId 0x44 with fewer than 13 characters, five zeros are prepended, so "12345670"
        // becomes "0000012345670"; the ids are rewritten so the identifier step below reports the
        // new values.
        if (helper.getBoolean("symbology.ean8.convert_to_ean13")) {
            if (data.length() < 13) {
                if (result.codeId == 0x44) {
                    data = "00000" + data;
                    result.codeId = 0x64; // Change to EAN13
                    result.aimId = 0x45; // Change to EAN13
                    result.aimModifier = 0x30;
                }
            }
        }

        String aimId = helper.getString("wedge.aim_id");
        if ("aim".equals(aimId)) {
            // "aim" adds "]" plus the aimId and modifier characters, so 0x45 and 0x30 give "]E0";
            // "sym" adds the single codeId character, so 0x64 gives "d".
            aimIdString += String.format("]%c%c", result.aimId, result.aimModifier);
        } else if ("sym".equals(aimId)) {
            aimIdString += String.format("%c", result.codeId);
        }

        // Queried on the calling thread; rules apply in list order, each working on the output of
        // the one before.
        List<ReplaceValue> replaceValues =
                ((ScannerApplication) getApplicationContext()).appDatabase.replaceDao().getActive();

        for (ReplaceValue replaceValue : replaceValues.toArray(new ReplaceValue[]{})) {
            // Both sides pass through replaceHexInString before use.
            String fromValue = DecodeResultHelper.replaceHexInString(replaceValue.fromValue);
            String toValue = DecodeResultHelper.replaceHexInString(replaceValue.toValue);
            if (replaceValue.regex) {
                // replaceAll treats fromValue as a regex and "$" or "\" in toValue as replacement
                // syntax; the plain branch matches literally.
                data = data.replaceAll(fromValue, toValue);
            } else {
                data = data.replace(fromValue, toValue);
            }
        }

        String trimLeftString = helper.getString("wedge.trim_left");
        // If trimLeft is actually a number
        try {
            // The first parse only checks that the value is numeric; a null or non-numeric value
            // skips the step. "ABCDEF" with "2" gives "CDEF", with "10" gives "".
            Integer.parseInt(trimLeftString);
            data = data.substring(
                    // Make sure we don't try to remove more characters than there are
                    Math.min(Integer.parseInt(trimLeftString), data.length()));
        } catch (NumberFormatException ignored) {
        }

        String trimRightString = helper.getString("wedge.trim_right");
        // If trimRight is actually a number
        try {
            Integer.parseInt(trimRightString);
            int trim = Integer.parseInt(trimRightString);
            // "ABCDEF" with trim 2 gives stopIndex 4 and "ABCD"; trim 9 gives -3, clamped to 0,
            // and "".
            int stopIndex = data.length() - trim;
            if (stopIndex < 0) stopIndex = 0;
            data = data.substring(
                    // Make sure we don't try to remove more characters than there are
                    0, stopIndex);
        } catch (NumberFormatException ignored) {
        }

        String maxLengthString = helper.getString("wedge.max_length");
        // If maxLength is actually a number
        try {
            Integer.parseInt(maxLengthString);
            int maxLength = Integer.parseInt(maxLengthString);
            // With max length 4, "ABCDEF" becomes "ABCD"; shorter data is left as is.
            if (data.length() > maxLength) {
                data = data.substring(0, maxLength);
            }
        } catch (NumberFormatException ignored) {
        }

        String text = aimIdString + data;

        String suffix = helper.getString("wedge.suffix");
        if (!TextUtils.isEmpty(suffix)) {
            text += suffix;
        }

        Timber.tag("ScannerService").i("onScanResult: text=%s", text);

        Intent intent = new Intent("com.dortarix.scanner.internal.RESULT");
        intent.putExtra("result", text); // extra - "result" : data
        intent.putExtra("type", (int) result.codeId); // extra - "type" : codeId

        // Final copy so the anonymous receiver below can capture it.
        final String outputText = text;
        // SDK-only mode sends an ordered broadcast and, once every receiver has run, skips normal
        // output if any receiver set "__sdk_consumed"; otherwise the broadcast and normal output
        // both happen.
        if (preferenceHelper.getBoolean("special.sdk_output_only")) {
            sendOrderedBroadcast(intent, null, new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    boolean consumed =
                            getResultExtras(true).getBoolean("__sdk_consumed", false);
                    Timber.tag("ScannerService").v("SDK CONSUMED = %s", consumed);
                    if (!consumed) {
                        outputHelper.handleResultOutput(outputText, result);
                    }
                }
            }, null, Activity.RESULT_OK, null, null);
        } else {
            sendBroadcast(intent);
            outputHelper.handleResultOutput(outputText, result);
        }
    }

    /**
     * Gives only error feedback; no text is produced or broadcast.
     */
    public final void onScanTimeout() {
        Timber.tag("ScannerService").i("onScanTimeout");
        Context context = getApplicationContext();
        PreferenceHelper preferenceHelper = new PreferenceHelper(context);

        if (preferenceHelper.getBoolean("notification.beep_on_error")) {
            playTone(ToneGenerator.TONE_PROP_NACK,
                    preferenceHelper.getInteger("notification.beep_volume"));
        }

        playVibration("error");
    }

    /**
     * The tone runs for 200 ms and a stop is posted 200 ms later on the main looper; onDestroy
     * delays release by the same 200 ms so it comes after that stop.
     */
    public final void playTone(int toneType, int volume) {
        if (toneGenerator == null) {
            toneGenerator = new ToneGenerator(AudioManager.STREAM_SYSTEM, volume);
        }

        toneGenerator.startTone(toneType, 200);

        // Stop toneGenerator again manually
        new Handler(Looper.getMainLooper()).postDelayed(
                () -> toneGenerator.stopTone(), 200);
    }

    public final void playVibration(String outcome) {
        Context context = getApplicationContext();
        PreferenceHelper preferenceHelper = new PreferenceHelper(context);

        // Key is "notification.vibrate_on_" plus outcome, e.g. "notification.vibrate_on_error";
        // values other than the three cases below give no vibration.
        String preference = preferenceHelper.getString("notification.vibrate_on_" + outcome);
        VibrationEffect vibe = null;
        switch (preference) {
            case "click":
                vibe = VibrationEffect.createPredefined(VibrationEffect.EFFECT_CLICK);
                break;
            case "double_click":
                vibe = VibrationEffect.createPredefined(VibrationEffect.EFFECT_DOUBLE_CLICK);
                break;
            case "tick":
                vibe = VibrationEffect.createPredefined(VibrationEffect.EFFECT_TICK);
                break;
        }
        if (vibe != null) {
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(vibe);
        }
    }

    /**
     * Reads the default shared preferences directly: a Boolean default uses getBoolean, anything
     * else is read as a String, so an Integer default 5 comes back as "5" when the key is missing.
     */
    public final Object getSetting(Object defaultValue, String key) {
        Context context = this;
        SharedPreferences sharedPreferences = context.getSharedPreferences
                (PreferenceManager.getDefaultSharedPreferencesName(context), Context.MODE_PRIVATE);
        Object value;
        if (defaultValue instanceof Boolean) {
            value = sharedPreferences.getBoolean(key, (boolean) defaultValue);
        } else { // Integer, String, all other as String
            value = sharedPreferences.getString(key, String.valueOf(defaultValue));
        }
        Timber.tag("ScannerService").d("getSetting for %s=%s", key, value);
        return value;
    }

    /**
     * Stores through the scanner when one exists, otherwise straight to preferences, then applies
     * side effects; returns false only on IOException.
     */
    public final boolean putSetting(Object value, String key) {
        Timber.tag("ScannerService").d("putSetting %s=%s", key, value);
        try {
            if (scanner != null) {
                scanner.putSetting(value, key);
            } else {
                PreferenceHelper.put(this, value, key);
            }
            // Acts only on a real change, so repeating the same value never runs setup twice; the
            // value must be a Boolean for this key.
            if ("general.enabled".equals(key) && enabled != (Boolean) value) {
                enabled = (Boolean) value;
                if (enabled) {
                    scannerSetup();
                } else {
                    scannerDestroy();
                }
            }
            // Without a scanner the emulation is left alone, since the next scannerSetup binds it.
            if ("special.emulation".equals(key) && scanner != null) {
                bindEmulation();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static final class LocalBinder extends Binder {

        public final ScannerService scannerService;

        public LocalBinder(ScannerService scannerService) {
            this.scannerService = scannerService;
        }
    }

    /**
     * Screen-off always tears the scanner down; screen-on rebuilds it only after an observed
     * screen-off and when enabled. USER_PRESENT is registered but matches neither branch.
     */
    public static final class ScreenReceiver extends BroadcastReceiver {
        public final ScannerService scannerService;
        /**
         * Starts true, so a SCREEN_ON arriving before any SCREEN_OFF does nothing.
         */
        public boolean wasScreenOn = true;

        public ScreenReceiver(ScannerService scannerService) {
            this.scannerService = scannerService;
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            Timber.tag("ScannerService").i("ScreenReceiver: %s - %s", intent.getAction(),
                    wasScreenOn);
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                scannerService.scannerDestroy();
                wasScreenOn = false;
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                if (!wasScreenOn && scannerService.enabled) {
                    scannerService.scannerSetup();
                }
                wasScreenOn = true;
            }
        }
    }

    /**
     * Registered only while a scanner exists and unregistered before scannerDestroy clears it.
     * Decoding is skipped while disabled or while the main activity is active.
     */
    public static final class TriggerReceiver extends BroadcastReceiver {

        /**
         * Zero until the first key-down; a key-up without one measures time since boot, which
         * exceeds 250 ms, so it never sleeps.
         */
        public long scanStartTime = 0;
        public final ScannerService scannerService;

        public TriggerReceiver(ScannerService scannerService) {
            this.scannerService = scannerService;
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            KeyEvent keyEvent = intent.getParcelableExtra("keyevent");
            Timber.tag("ScannerService").i("TriggerReceiver: %s - %s - %s", intent.getAction(),
                    keyEvent.getAction(), keyEvent.getKeyCode());
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                scanStartTime = SystemClock.elapsedRealtime();
                ScannerApplication application =
                        (ScannerApplication) scannerService.getApplication();
                if (scannerService.enabled && !application.mainActivityActive) {
                    scannerService.scanner.startDecode();
                }
            } else if (keyEvent.getAction() == KeyEvent.ACTION_UP) {

                // Keeps each decode at least 250 ms long: a key-up 100 ms after key-down sleeps
                // 150 ms on the receiving thread before stopDecode.
                long scanningTime = SystemClock.elapsedRealtime() - scanStartTime;
                if (scanningTime < 250) {
                    SystemClock.sleep(250 - scanningTime);
                }

                ScannerApplication application =
                        (ScannerApplication) scannerService.getApplication();
                if (scannerService.enabled && !application.mainActivityActive) {
                    scannerService.scanner.stopDecode();
                }
            }
        }
    }
}
