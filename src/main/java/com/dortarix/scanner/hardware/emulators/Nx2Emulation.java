/*
 * Lets the scanner answer two broadcast protocols, chosen by the variant given at construction.
 * createBroadcast builds the outgoing intent: variant 0 carries the text, symbology id and raw
 * bytes, and every other variant carries only the text. The trigger receiver is built once in the
 * constructor and is the same object registered and unregistered later. Once registered, its start
 * and stop actions call startDecode and stopDecode on the shared scanner.
 */
package com.dortarix.scanner.hardware.emulators;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.dortarix.scanner.hardware.scanners.Scanner;
import com.dortarix.scanner.services.ScannerService;
import com.hsm.barcode.DecodeResult;

/**
 * One class serves two broadcast protocols, chosen by variant: 0 uses the android.intent.action
 * names, anything else the com.barcodeservice names.
 */
public final class Nx2Emulation extends ScannerEmulation {

    /**
     * Read by the constructor, createBroadcast and register to choose action names; it cannot
     * change after construction.
     */
    public final int variant;

    /**
     * Held so that unregister removes the same instance that register added.
     */
    public final BroadcastReceiver triggerReceiver;

    public Nx2Emulation(ScannerService scannerService, Scanner scanner, int variant) {
        super(scannerService, scanner);
        this.variant = variant;
        // Variant 1 gets the com.barcodeservice trigger actions; every other one, including 0, the
        // android.intent.action ones.
        switch (variant) {
            case 1:
                this.triggerReceiver = new TriggerReceiver("com.barcodeservice.start.scan", "com.barcodeservice.stop.scan");
                break;
            default:
                this.triggerReceiver = new TriggerReceiver("android.intent.action.BARCODESTARTSCAN", "android.intent.action.BARCODESTOPSCAN");
                break;
        }
    }

    @Override
    public final Intent createBroadcast(String code, DecodeResult decodeResult) {
        // Variant 0 sends three extras: "value" for the text, "type" for codeId as an int, and
        // "bytedata" for the raw bytes. Any other variant sends only "barcodedata". For example,
        // variant 2 gets the com.barcodeservice string broadcast.
        switch (this.variant) {
            case 0:
                Intent intent = new Intent();
                intent.setAction("android.intent.action.SCANRESULT");
                intent.putExtra("value", code);
                intent.putExtra("type", (int) decodeResult.codeId);
                intent.putExtra("bytedata", decodeResult.byteBarcodeData);
                return intent;
            default:
                Intent intent2 = new Intent();
                intent2.setAction("com.barcodeservice.broadcast.string");
                intent2.putExtra("barcodedata", code);
                return intent2;
        }
    }

    @Override
    public final void register() {
        switch (this.variant) {
            case 0:
                IntentFilter filter = new IntentFilter();
                filter.addAction("android.intent.action.BARCODESTARTSCAN");
                filter.addAction("android.intent.action.BARCODESTOPSCAN");
                // Exported so that trigger broadcasts from other apps reach the receiver.
                this.context.registerReceiver(this.triggerReceiver, filter, Context.RECEIVER_EXPORTED);
                return;
            default:
                IntentFilter filter2 = new IntentFilter();
                filter2.addAction("com.barcodeservice.start.scan");
                filter2.addAction("com.barcodeservice.stop.scan");
                this.context.registerReceiver(this.triggerReceiver, filter2, Context.RECEIVER_EXPORTED);
                return;
        }
    }

    @Override
    public final void unregister() {
        // Both branches do the same thing. Calling this without a matching register makes
        // unregisterReceiver throw IllegalArgumentException.
        switch (this.variant) {
            case 0:
                this.context.unregisterReceiver(this.triggerReceiver);
                return;
            default:
                this.context.unregisterReceiver(this.triggerReceiver);
                return;
        }
    }

    /**
     * The trigger broadcasts that other apps send: the start action starts a scan, the stop action
     * stops it.
     */
    private final class TriggerReceiver extends BroadcastReceiver {
        /**
         * Matched against each incoming action; they come from the constructor's variant choice.
         */
        private final String startAction;
        private final String stopAction;

        TriggerReceiver(String startAction, String stopAction) {
            this.startAction = startAction;
            this.stopAction = stopAction;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // An intent whose action matches neither is ignored; a null action matches neither,
            // because equals(null) is false.
            if (startAction.equals(intent.getAction())) {
                scanner.startDecode();
            } else if (stopAction.equals(intent.getAction())) {
                scanner.stopDecode();
            }
        }
    }
}
