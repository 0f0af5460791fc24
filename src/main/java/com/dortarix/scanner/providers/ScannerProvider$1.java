package com.dortarix.scanner.providers;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.dortarix.scanner.services.ScannerService$LocalBinder;

import timber.log.Timber;

public final class ScannerProvider$1 implements ServiceConnection {
    public final ScannerProvider provider;

    public ScannerProvider$1(ScannerProvider provider) {
        this.provider = provider;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder service) {
        Timber.tag("ScannerProvider").i("onServiceConnected: %s", componentName);
        ScannerService$LocalBinder localBinder = (ScannerService$LocalBinder) service;
        provider.scannerService = localBinder.scannerService;
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        Timber.tag("ScannerProvider").i("onServiceDisconnected: %s", componentName);
    }
}
