/*
 * Base for classes that mimic another scanner's broadcast interface. Each one holds the context
 * and scanner its subclass needs, and builds the result intent used in broadcast output mode.
 */
package com.dortarix.scanner.hardware.emulators;

import android.content.Context;
import android.content.Intent;

import com.dortarix.scanner.hardware.scanners.Scanner;
import com.hsm.barcode.DecodeResult;

public abstract class ScannerEmulation {

    public Context context;
    public Scanner scanner;

    public ScannerEmulation(Context context, Scanner scanner) {
        this.context = context;
        this.scanner = scanner;
    }

    public abstract Intent createBroadcast(String code, DecodeResult decodeResult);

    public abstract void register();

    public abstract void unregister();

}
