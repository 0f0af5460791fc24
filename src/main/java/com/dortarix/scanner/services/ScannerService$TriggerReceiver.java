package com.dortarix.scanner.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;

import com.dortarix.scanner.ScannerApplication;

import timber.log.Timber;

public final class ScannerService$TriggerReceiver extends BroadcastReceiver {

    public long scanStartTime = 0;
    public final ScannerService scannerService;

    public ScannerService$TriggerReceiver(ScannerService scannerService) {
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
