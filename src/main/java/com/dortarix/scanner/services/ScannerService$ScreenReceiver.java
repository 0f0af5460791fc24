package com.dortarix.scanner.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import timber.log.Timber;

public final class ScannerService$ScreenReceiver extends BroadcastReceiver {
    public final ScannerService scannerService;
    public boolean wasScreenOn = true;

    public ScannerService$ScreenReceiver(ScannerService scannerService) {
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
