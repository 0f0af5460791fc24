/*
 * Delivers scan results that are broadcast inside the app to a registered callback and shows them
 * on screen. The constructor registers a ScanResultReceiver for the internal result action at
 * once. setScannerCallback later removes that registration when the callback becomes null, and
 * creates a new one when a non-null callback arrives. For each intent the receiver reads the
 * result text and an integer type code, writes the text into the callback activity, turns the code
 * into a symbology name for its type view, and marks the broadcast's result extras as consumed.
 * Results that arrive while no callback is set are ignored.
 */
package com.dortarix.devtools.scanner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.dortarix.scanner.DemoActivity;
import com.dortarix.scanner.R;

public final class ScannerManager {

    /**
     * Kept for the whole life of the manager, because registering and unregistering the receiver
     * both go through this same context.
     */
    public final Context context;
    /**
     * Becomes null only after a null callback has unregistered it; setScannerCallback reads this
     * to decide whether a new receiver must be registered.
     */
    public ScanResultReceiver scanResultReceiver;
    public ScannerCallback scannerCallback;

    /**
     * Registering here means results can arrive before any callback exists, and onReceive drops
     * them until one is set. RECEIVER_NOT_EXPORTED keeps broadcasts sent by other apps out.
     */
    public ScannerManager(Context context) {
        this.context = context;

        scanResultReceiver = new ScanResultReceiver();
        context.registerReceiver(scanResultReceiver, new IntentFilter("com.dortarix.scanner.internal.RESULT"), Context.RECEIVER_NOT_EXPORTED);
    }

    public final class ScanResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(scannerCallback != null) {
                String result = intent.getStringExtra("result");
                // -1 marks a missing type extra and falls to the default case below, which shows
                // it as "N/A - -1".
                int type = intent.getIntExtra("type", -1);

                // The registered callback is the demo activity that displays the result
                DemoActivity activity = (DemoActivity) scannerCallback;
                activity.scanResult = result;
                activity.updateResult();
                TextView typeView = (TextView) activity.findViewById(R.id.textType);

                String identifier;
                // Listed codes map to fixed names. Any other code is shown as "N/A - " followed by
                // its decimal value, so 0x30 reads "N/A - 48".
                switch (type) {
                    case 0x2C: identifier = "InfoMail"; break;
                    case 0x59: identifier = "NEC 2 of 5"; break;
                    case 0x54: identifier = "TCIF Linked Code 39 (TLC39)"; break;
                    case 0x56: identifier = "Codablock A"; break;
                    case 0x5A: identifier = "Aztec Mesas"; break;
                    case 0x6C: identifier = "Code 49"; break;
                    case 0x6D: identifier = "Matrix 2 of 5"; break;
                    case 0x42: identifier = "British Post"; break;
                    case 0x43: identifier = "Canadian Post"; break;
                    case 0x44: identifier = "EAN-8"; break;
                    case 0x45: identifier = "UPC-E0"; break;
                    case 0x46: identifier = "Label Code"; break;
                    case 0x48: identifier = "Hanxin"; break;
                    case 0x49: identifier = "GS1-128"; break;
                    case 0x4A: identifier = "Japanese Post"; break;
                    case 0x4B: identifier = "KIX (Netherlands) Post"; break;
                    case 0x4C: identifier = "Planet Code"; break;
                    case 0x4D: identifier = "Intelligent Mail"; break;
                    case 0x4E: identifier = "UPU 4-state"; break;
                    case 0x4F: identifier = "OCR"; break;
                    case 0x50: identifier = "Postnet"; break;
                    case 0x51: identifier = "China Post"; break;
                    case 0x52: identifier = "Micro PDF"; break;
                    case 0x61: identifier = "Codabar"; break;
                    case 0x62: identifier = "Code 39"; break;
                    case 0x63: identifier = "UPC-A"; break;
                    case 0x64: identifier = "EAN-13"; break;
                    case 0x65: identifier = "Interleaved 2 of 5"; break;
                    case 0x66: identifier = "Straight 2 of 5 Industrial"; break;
                    case 0x67: identifier = "MSI"; break;
                    case 0x68: identifier = "Code 11"; break;
                    case 0x69: identifier = "Code 93"; break;
                    case 0x6A: identifier = "Code 128"; break;
                    case 0x71: identifier = "Codablock F"; break;
                    case 0x72: identifier = "PDF417"; break;
                    case 0x73: identifier = "QR Code"; break;
                    case 0x74: identifier = "Telepen"; break;
                    case 0x77: identifier = "Data Matrix"; break;
                    case 0x78: identifier = "Maxicode"; break;
                    case 0x79: identifier = "EAN/UCC Composite"; break;
                    case 0x7A: identifier = "Aztec"; break;
                    case 0x7B: identifier = "GS1 Databar Limited"; break;
                    case 0x7D: identifier = "GS1 Databar Expanded"; break;
                    case 0x3B: identifier = "Merged Coupon Code"; break;
                    case 0x3C: identifier = "Code 32 Italian Pharmacy Code"; break;
                    case 0x3D: identifier = "Trioptic Code"; break;
                    case 0x41: identifier = "Australian Post"; break;
                    case 0x3F: identifier = "Korean Post"; break;
                    default:
                        identifier = "N/A - " + type;
                        break;
                }

                typeView.setText(identifier);
                // Passing true creates the bundle if none exists, so the flag can be set. When the
                // broadcast is ordered, receivers that run after this one see "__sdk_consumed" as
                // true.
                Bundle bundle = getResultExtras(true);
                bundle.putBoolean("__sdk_consumed", true);
            }
        }
    }

    /**
     * Declares no methods, so it serves only as the parameter type of setScannerCallback; results
     * reach the callback through the receiver, not through this interface.
     */
    public interface ScannerCallback {
    }

    /**
     * Passing null while no callback is set changes nothing, so the receiver registered by the
     * constructor stays registered.
     */
    public final void setScannerCallback(ScannerCallback scannerCallback) {
        Log.i("ScannerManager", "setScannerCallback: to " + scannerCallback + ", current = " + this.scannerCallback);
        // Setting the same callback again does nothing. Setting a different non-null callback
        // keeps the registered receiver, or registers a new one after a null callback removed it.
        if(scannerCallback != null && this.scannerCallback != scannerCallback) {
            if (scanResultReceiver == null) {
                scanResultReceiver = new ScanResultReceiver();
                context.registerReceiver(scanResultReceiver, new IntentFilter("com.dortarix.scanner.internal.RESULT"), Context.RECEIVER_NOT_EXPORTED);
            }
            this.scannerCallback = scannerCallback;
        } else if(scannerCallback == null && this.scannerCallback != null) {
            // The same instance that was registered must be passed here. Clearing the field
            // afterwards makes the next non-null callback register a fresh receiver.
            context.unregisterReceiver(this.scanResultReceiver);
            scanResultReceiver = null;
            this.scannerCallback = null;
        }
    }
}
