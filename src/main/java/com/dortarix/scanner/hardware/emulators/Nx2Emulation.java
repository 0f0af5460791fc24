package com.dortarix.scanner.hardware.emulators;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.appcompat.view.menu.BaseMenuWrapper;
import androidx.core.math.MathUtils;

import com.dortarix.scanner.DemoActivity$1;
import com.dortarix.scanner.hardware.scanners.Scanner;
import com.dortarix.scanner.services.ScannerService;
import com.hsm.barcode.DecodeResult;

/**
 * One class serves two broadcast protocols, chosen by classId: 0 uses the android.intent.action
 * names, anything else the com.barcodeservice names.
 */
public final class Nx2Emulation extends BaseMenuWrapper {

    public final /* synthetic */ int $r8$classId;

    public final BroadcastReceiver triggerReceiver;

    public Nx2Emulation(ScannerService scannerService, Scanner scanner, int classId) {
        super(scannerService, scanner);
        this.$r8$classId = classId;
        // classId 1 gets receiver variant 4; every other id, including 0, gets variant 3.
        switch (classId) {
            case 1:
                this.triggerReceiver = new DemoActivity$1(4, this);
                break;
            default:
                this.triggerReceiver = new DemoActivity$1(3, this);
                break;
        }
    }

    @Override
    public final Intent createBroadcast(String str, DecodeResult decodeResult) {
        // Variant 0 also sends the code id as an int and the raw bytes; the other sends only the
        // string.
        switch (this.$r8$classId) {
            case 0:
                Intent intent = new Intent();
                intent.setAction("android.intent.action.SCANRESULT");
                intent.putExtra("value", str);
                // codeId is narrowed to int, the extra type receivers must read.
                intent.putExtra("type", (int) decodeResult.codeId);
                intent.putExtra("bytedata", decodeResult.byteBarcodeData);
                return intent;
            default:
                Intent intent2 = new Intent();
                intent2.setAction("com.barcodeservice.broadcast.string");
                intent2.putExtra("barcodedata", str);
                return intent2;
        }
    }

    @Override
    public final void register() {
        // Start and stop actions share one receiver, which tells them apart by action.
        switch (this.$r8$classId) {
            case 0:
                IntentFilter filter = new IntentFilter();
                filter.addAction("android.intent.action.BARCODESTARTSCAN");
                filter.addAction("android.intent.action.BARCODESTOPSCAN");
                MathUtils.registerReceiver((ScannerService) this.mContext, (DemoActivity$1) this.triggerReceiver, filter);
                return;
            default:
                IntentFilter filter2 = new IntentFilter();
                filter2.addAction("com.barcodeservice.start.scan");
                filter2.addAction("com.barcodeservice.stop.scan");
                MathUtils.registerReceiver((ScannerService) this.mContext, (DemoActivity$1) this.triggerReceiver, filter2);
                return;
        }
    }

    @Override
    public final void unregister() {
        // Both branches unregister the same receiver; calling this without a prior register throws
        // IllegalArgumentException.
        switch (this.$r8$classId) {
            case 0:
                ((ScannerService) this.mContext).unregisterReceiver((DemoActivity$1) this.triggerReceiver);
                return;
            default:
                ((ScannerService) this.mContext).unregisterReceiver((DemoActivity$1) this.triggerReceiver);
                return;
        }
    }
}
