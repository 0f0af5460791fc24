package com.dortarix.scanner.services;

import android.os.Binder;

public final class ScannerService$LocalBinder extends Binder {

    public final ScannerService scannerService;

    public ScannerService$LocalBinder(ScannerService scannerService) {
        this.scannerService = scannerService;
    }
}
