/*
 * Mimics another scanner's broadcast interface. A result goes out as a
 * com.barcodeservice.broadcast.string intent, and com.barcodeservice.start.scan and
 * com.barcodeservice.stop.scan broadcasts start and stop decoding on the wrapped scanner.
 */
package com.dortarix.scanner.hardware.emulators;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.dortarix.scanner.hardware.scanners.Scanner;
import com.hsm.barcode.DecodeResult;

public final class Nx9pEmulation extends ScannerEmulation {

    public Nx9pEmulation(Context context, Scanner scanner) {
        super(context, scanner);
    }

    /**
     * Only the text is sent, under the barcodedata extra; decodeResult is ignored here.
     */
    @Override
    public final Intent createBroadcast(String code, DecodeResult decodeResult) {
        Intent intent = new Intent();
        intent.setAction("com.barcodeservice.broadcast.string");
        intent.putExtra("barcodedata", code);
        return intent;
    }

    /**
     * Must be paired with unregister, because Android throws when unregistering a receiver that
     * was never registered.
     */
    @Override
    public final void register() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.barcodeservice.start.scan");
        intentFilter.addAction("com.barcodeservice.stop.scan");
        context.registerReceiver(triggerReceiver, intentFilter);
    }

    @Override
    public final void unregister() {
        context.unregisterReceiver(triggerReceiver);
    }

    /**
     * Any other action that reaches this receiver is ignored.
     */
    public final BroadcastReceiver triggerReceiver = new BroadcastReceiver() {

        @Override
        public final void onReceive(Context context, Intent intent) {
            if ("com.barcodeservice.start.scan".equals(intent.getAction())) {
                scanner.startDecode();
            } else if ("com.barcodeservice.stop.scan".equals(intent.getAction())) {
                scanner.stopDecode();
            }
        }

    };

}
