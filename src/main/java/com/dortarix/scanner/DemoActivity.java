/*
 * Shows the text of a scanned barcode and lets the user view it as raw text with control
 * characters marked, as hex codes, or as parsed GS1 fields. Scan text arrives through a broadcast
 * receiver that is registered only between onResume and onPause. The activity is also set as the
 * ScannerManager callback over the same span when a scanner provider exists. Each result is stored
 * in scanResult and drawn by updateResult, which every settings checkbox calls again so the
 * display is rebuilt from the stored text.
 */
package com.dortarix.scanner;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.dortarix.devtools.scanner.ScannerContract;
import com.dortarix.devtools.scanner.ScannerManager;
import com.dortarix.scanner.helpers.PreferenceHelper;
import com.dortarix.scanner.helpers.gs1.ApplicationIdentifier;
import com.dortarix.scanner.helpers.gs1.Gs1Reader;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class DemoActivity extends AppCompatActivity implements ScannerManager.ScannerCallback {
    public ScannerManager scanner;

    /**
     * Created once in the constructor and reused for each register and unregister pair, so
     * unregisterReceiver in onPause removes the same instance that onResume added.
     */
    private final Receiver receiver;

    /**
     * Last received scan text, possibly empty; updateResult always redraws from this value, never
     * from the text already on screen.
     */
    public String scanResult;

    /**
     * Indexed by character code, so CONTROL_NAMES[10] is LF; it covers codes 0 to 31 only, and
     * codes past its length fall back to hex labels in replaceControlCharacters.
     */
    public final String[] CONTROL_NAMES = new String[]{"NUL", "SOH", "STX", "ETX", "EOT",
            "ENQ", "ACK", "BEL", "BS", "HT", "LF", "VT", "FF", "CR", "SO", "SI", "DLE", "DC1",
            "DC2", "DC3", "DC4", "NAK", "SYN", "ETB", "CAN", "EM", "SUB", "ESC", "FS", "GS",
            "RS", "US"};

    public DemoActivity() {
        // Registered while the activity is in front, for the results sent in broadcast mode
        receiver = new Receiver();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demo);

        // A non-null MIME type means a content provider answers for the scanner authority; only
        // then is a ScannerManager created and the start button wired, otherwise the button is
        // hidden and scanner stays null.
        if (getContentResolver().getType(ScannerContract.AUTHORITY_URI) != null) {
            scanner = new ScannerManager(this);
            findViewById(R.id.buttonStart).setOnClickListener(v -> {
                ContentValues values = new ContentValues();
                values.put("cmd", "start_scan");
                // Scanning is triggered by inserting a row with cmd=start_scan into the command
                // URI rather than by a direct method call.
                scanner.context.getContentResolver().insert(ScannerContract.COMMAND_URI, values);
            });
        } else {
            findViewById(R.id.buttonStart).setVisibility(View.GONE);
        }

        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linearLayoutSettings);
        // Lays the settings row side by side in landscape and stacked in portrait; this is read
        // once per onCreate.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        } else {
            linearLayout.setOrientation(LinearLayout.VERTICAL);
        }

        ((CheckBox) findViewById(R.id.checkBoxReplace)).setOnCheckedChangeListener(new CheckedChangeListener());
        ((CheckBox) findViewById(R.id.checkBoxReplaceNamed)).setOnCheckedChangeListener(new CheckedChangeListener());
        ((CheckBox) findViewById(R.id.checkBoxKeepLines)).setOnCheckedChangeListener(new CheckedChangeListener());
        ((CheckBox) findViewById(R.id.checkBoxHex)).setOnCheckedChangeListener(new CheckedChangeListener());
        ((CheckBox) findViewById(R.id.checkBoxGs1)).setOnCheckedChangeListener(new CheckedChangeListener());
        // The GS1 checkbox keeps its listener but is hidden, and its checked state still selects
        // the GS1 branch in updateResult.
        findViewById(R.id.checkBoxGs1).setVisibility(View.GONE);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Must mirror the registerReceiver call in onResume; the two are paired through the
        // activity lifecycle.
        unregisterReceiver(receiver);
        // Clears the callback while paused so scan results are not delivered to an activity that
        // is off screen.
        if (scanner != null && scanner.scannerCallback != null) {
            scanner.setScannerCallback(null);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Listens for the action stored under wedge.broadcast.action plus two fixed actions; the
        // receiver is registered as not exported, so broadcasts from other apps are not delivered
        // to it.
        IntentFilter filter = new IntentFilter(new PreferenceHelper(this).getString("wedge.broadcast.action"));
        filter.addAction("android.intent.action.SCANRESULT");
        filter.addAction("com.barcodeservice.broadcast.string");
        registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        if (scanner != null) {
            scanner.setScannerCallback(this);
        }
    }

    /**
     * Walks every code from start to end inclusive and replaces each occurrence with a printable
     * label, returning the new string. For example, with names and kept line breaks, code 10
     * becomes "[LF]" followed by a real line feed, while 0x85 becomes "[0x85]" since it is past
     * the names table. Labels contain no control characters other than a kept 10 or 13, and those
     * codes have already been handled by the time later codes are processed, so nothing is
     * replaced twice.
     */
    public final String replaceControlCharacters(String input, int start, int end, boolean keepLineBreaks, boolean withNames) {
        for (int i = start; i <= end; i++) {
            String replacement = String.format("[0x%02X]", i);
            if (withNames && i < CONTROL_NAMES.length) {
                replacement = "[" + CONTROL_NAMES[i] + "]";
            }
            if (keepLineBreaks && (i == 10 || i == 13)) {
                replacement += (char) i;
            }
            input = input.replace(String.valueOf((char) i), replacement);
        }
        return input;
    }

    public final void updateResult() {
        final TextView textResult = (TextView) findViewById(R.id.textResult);
        // Null or empty text shows the hint and skips every formatting mode.
        if (TextUtils.isEmpty(scanResult)) {
            textResult.setText(R.string.demo_result_hint);
            return;
        }

        String result = scanResult;
        final CheckBox checkBoxReplace = (CheckBox) findViewById(R.id.checkBoxReplace);
        final CheckBox checkBoxReplaceNamed = (CheckBox) findViewById(R.id.checkBoxReplaceNamed);
        final CheckBox checkBoxKeepLines = (CheckBox) findViewById(R.id.checkBoxKeepLines);
        final CheckBox checkBoxHex = (CheckBox) findViewById(R.id.checkBoxHex);
        final CheckBox checkBoxGs1 = (CheckBox) findViewById(R.id.checkBoxGs1);
        // Hex wins over GS1 and over replacement. Each UTF-16 char is printed as uppercase hex
        // with at least two digits, so "A" followed by code 29 gives "41 1D", and a char above
        // 0xFF gives four digits.
        if (checkBoxHex.isChecked()) {
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < result.length(); i++) {
                stringBuilder.append(String.format("%02X ", (int) result.charAt(i)));
            }
            textResult.setText(stringBuilder.toString().trim());
        } else if (checkBoxGs1.isChecked()) {
            // parsedFields holds every AI string found; the second map holds only AIs matched to
            // the enum. Both keep the scan order for output.
            Map<String, Object> parsedFields = new LinkedHashMap<>();
            Map<ApplicationIdentifier, Object> parsedFieldsWithUnknownIDs = new LinkedHashMap<>();
            String errorMessage = null;

            // Parse GS1 data
            if (result == null) {
                throw new NullPointerException("Sequence must not be null");
            }
            Gs1Reader decoder = new Gs1Reader();
            // The reader is driven by setting its text and read offset directly; each read call
            // below advances position.
            decoder.position = 0;
            decoder.text = result;
            // The loop ends only when the read position reaches the end of the input. Every pass
            // either moves decoder.position forward or breaks with an error, so it cannot spin
            // forever.
            while (decoder.text.length() - decoder.position != 0) {
                int startPos = decoder.position;
                String applicationIdentifier = null;
                ApplicationIdentifier ai = null;
                Object dataField = null;
                Exception decoderException = null;

                try {
                    // Try to determine the AI code length from codes known by us
                    for (ApplicationIdentifier item : ApplicationIdentifier.values()) {
                        // The first enum entry, in declaration order, whose key matches at the
                        // current offset is taken, so if one key were a prefix of another, their
                        // order would decide which one matches.
                        if (decoder.text.startsWith(item.key, decoder.position)) {
                            int aiLength = item.key.length();
                            applicationIdentifier = decoder.text.substring(decoder.position, decoder.position + aiLength);
                            decoder.position += aiLength;
                            ai = item;
                            break;
                        }
                    }

                    // If we recognized the AI code, parse data by its definition
                    if (ai != null) {
                        // The enum's format field picks between the custom and standard readers
                        // for the data that follows the AI.
                        if (ai.format == ApplicationIdentifier.CUSTOM) {
                            dataField = decoder.readDataFieldInCustomFormat(ai);
                        } else {
                            dataField = decoder.readDataFieldInStandardFormat(ai);
                        }
                    }

                    // Otherwise, try the AI families that are matched by prefix: 703n, 71n and 9n
                    if (applicationIdentifier == null) {
                        // AI 703n needs four chars, "703" and a digit. A numeric part and a text
                        // part are read, each followed by an optional group separator skip, and
                        // both are stored as a two-element list.
                        if (decoder.text.length() - decoder.position >= 4 && decoder.text.startsWith("703", decoder.position)) {
                            String ai703Str = decoder.text.substring(decoder.position, decoder.position + 4);
                            if (ai703Str.charAt(3) >= '0' && ai703Str.charAt(3) <= '9') {
                                applicationIdentifier = ai703Str;
                                decoder.position += 4;
                                String numericPart = decoder.readNumericDataField(3, 3);
                                decoder.skipGroupSeparator();
                                String textPart = decoder.readDataField(1, 27);
                                decoder.skipGroupSeparator();
                                dataField = Arrays.asList(numericPart, textPart);
                            }
                        }
                    }

                    // Check AI 71
                    if (applicationIdentifier == null) {
                        // AI 71n is "71" plus any digit, such as "710", followed by a
                        // variable-length field.
                        if (decoder.text.length() - decoder.position >= 3 && decoder.text.startsWith("71", decoder.position)) {
                            String ai71Str = decoder.text.substring(decoder.position, decoder.position + 3);
                            if (ai71Str.charAt(2) >= '0' && ai71Str.charAt(2) <= '9') {
                                applicationIdentifier = ai71Str;
                                decoder.position += 3;
                                dataField = decoder.readDataField(1, 20);
                                decoder.skipGroupSeparator();
                            }
                        }
                    }

                    // Check AI 9
                    if (applicationIdentifier == null) {
                        // AI 9n takes a second digit of 1 to 9 only, so "91" matches here but "90"
                        // does not.
                        if (decoder.text.length() - decoder.position >= 2 && decoder.text.startsWith("9", decoder.position)) {
                            String ai9Str = decoder.text.substring(decoder.position, decoder.position + 2);
                            if (ai9Str.charAt(1) >= '1' && ai9Str.charAt(1) <= '9') {
                                applicationIdentifier = ai9Str;
                                decoder.position += 2;
                                dataField = decoder.readDataField(1, 30);
                                decoder.skipGroupSeparator();
                            }
                        }
                    }

                    // Detect if unable to recognize AI
                    if (applicationIdentifier == null) {
                        // Stops parsing at the first unknown AI; fields already read are discarded
                        // because the error message replaces all output.
                        errorMessage = "Unrecognized AI at position " + startPos;
                        break;
                    }
                } catch (Exception e) {
                    // Any reader failure is kept rather than rethrown, and it is reported below
                    // with the AI, which may still be null if the failure came before one was set.
                    decoderException = e;
                }

                // Detect if unable to parse data field
                if (decoderException != null) {
                    errorMessage = "Error parsing data field for AI " + applicationIdentifier + " at position " + startPos + ", " + decoderException.getMessage();
                    break;
                }
                // A known AI whose reader returned null ends parsing just as an exception would.
                if (dataField == null) {
                    errorMessage = "Error parsing data field for AI " + applicationIdentifier + " at position " + startPos;
                    break;
                }

                // Store parsed value in map by AI code
                parsedFields.put(applicationIdentifier, dataField);

                // If AI is known, store also by its enum
                if (ai != null) {
                    parsedFieldsWithUnknownIDs.put(ai, dataField);
                }
            }

            // Format the parsed result as plain text
            if (errorMessage != null) {
                textResult.setText("Failed to parse - " + errorMessage);
            } else {
                // Date values are printed as year-month-day in a fixed locale; all other values
                // use their toString.
                SimpleDateFormat iso8601Formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                StringBuilder sb = new StringBuilder();
                for (ApplicationIdentifier ai : parsedFieldsWithUnknownIDs.keySet()) {
                    // Remove known AIs from the map by code, so only unknown ones remain there
                    parsedFields.remove(ai.key);

                    Object obj = parsedFieldsWithUnknownIDs.get(ai);
                    sb.append(ai.name());
                    sb.append(" (");
                    sb.append(ai.key);
                    sb.append(") = ");
                    if (obj instanceof Date) {
                        sb.append(iso8601Formatter.format(obj));
                    } else {
                        sb.append(obj);
                    }
                    sb.append("\n");
                }

                // Print data of AIs that are not in our list
                for (String ai : parsedFields.keySet()) {
                    sb.append("UNKNOWN (");
                    sb.append(ai);
                    sb.append(") = ");
                    sb.append(parsedFields.get(ai));
                    sb.append("\n");
                }

                textResult.setText(sb.toString().trim());
            }
        } else {
            // Covers C0 codes 0 to 31, then DEL and the C1 range 0x7F to 0x9F; with replacement
            // off, the raw text is shown unchanged.
            if (checkBoxReplace.isChecked()) {
                result = replaceControlCharacters(result, 0, 31, checkBoxKeepLines.isChecked(), checkBoxReplaceNamed.isChecked());
                result = replaceControlCharacters(result, 0x7f, 0x9f, checkBoxKeepLines.isChecked(), checkBoxReplaceNamed.isChecked());
            }
            textResult.setText(result);
        }
    }

    private class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Any checkbox toggle re-renders the stored scanResult in the newly selected mode.
            updateResult();
        }
    }

    private class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Resetting first means an intent with none of the known extras shows the hint and a
            // blank type.
            scanResult = "";
            final TextView textType = (TextView) findViewById(R.id.textType);
            textType.setText("");

            // Extras are checked in a fixed order, value, barcodedata, result and text, and the
            // first one present supplies the scan text.
            if (intent.hasExtra("value")) {
                scanResult = intent.getStringExtra("value");
                // The type extra is shown with the simple name of its runtime class, because it
                // may be of any type.
                Object typeObj = intent.getExtras().get("type");
                textType.setText(typeObj + " (" + typeObj.getClass().getSimpleName() + ")");
            } else if (intent.hasExtra("barcodedata")) {
                scanResult = intent.getStringExtra("barcodedata");
            } else if (intent.hasExtra("result")) {
                scanResult = intent.getStringExtra("result");
            } else if (intent.hasExtra("text")) {
                scanResult = intent.getStringExtra("text");
            }
            updateResult();
        }
    }
}
