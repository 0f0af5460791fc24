/*
 * Boots the application through AppHost for several model strings and checks what comes up: the
 * device object picked for the model, the service instance held by the content provider, an empty
 * replace-rule table, the provider's MIME type and the file log. A boot broadcast is then sent,
 * and the log file must show both the service start and the receiver call. With a ScanEngine open,
 * a second model is started enabled and its power nodes are checked before and after
 * scannerDestroy. Last, a model with no matching device class leaves app.device null.
 */
package com.dortarix.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.dortarix.scanner.hardware.devices.NautizX6pDevice;
import com.dortarix.scanner.hardware.devices.NordalpX6proDevice;
import com.dortarix.scanner.receivers.BootReceiver;
import com.dortarix.scanner.services.ScannerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Objects;

import standin.ScanEngine;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Reads the first entry that listFiles returns for the logs folder, so the check expects one
     * log file there; requireNonNull fails if the folder is missing, and an IOException becomes an
     * AssertionError so the test fails instead of the helper throwing.
     */
    static String log(ScannerApplication app) {
        File[] logs = new File(app.getExternalFilesDir(null), "logs").listFiles();
        try {
            return new String(Files.readAllBytes(Objects.requireNonNull(logs)[0].toPath()));
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void appStartsItsServiceThroughTheProviderAndLogsToFiles() throws Exception {
        ScannerApplication app = (ScannerApplication) RuntimeEnvironment.getApplication();
        // The service returned here must be the very object the provider holds (assertSame below),
        // so the service is reached through the provider.
        ScannerService service = AppHost.start("X6 Pro", false);
        assertTrue(app.device instanceof NordalpX6proDevice);
        assertSame(service, AppHost.provider.scannerService);
        assertTrue(app.appDatabase.replaceDao().getAll().isEmpty());
        assertEquals("vnd.android.cursor.dir/handheld_scanner",
                app.getContentResolver().getType(Uri.parse("content://com.dortarix.devtools.scanner")));

        // setClass makes the intent explicit, so it reaches BootReceiver directly.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setClass(app, BootReceiver.class));
        // The condition holds at once, so the log is read right after this single await call.
        AppHost.await(() -> true);
        String log = log(app);
        assertTrue(log, log.contains("I/ScannerService: onStartCommand"));
        assertTrue(log, log.contains("I/BootReceiver: onReceive: android.intent.action.BOOT_COMPLETED"));

        try (ScanEngine engine = new ScanEngine("/dev/ttyHSL1")) {
            ScannerService x6p = AppHost.start("NAUTIZ_X6P", true);
            assertTrue(app.device instanceof NautizX6pDevice);
            assertNull(x6p.scannerException);
            // Waits until the service logs that its ordered test broadcast returned result code
            // -1, which is Activity.RESULT_OK.
            AppHost.await(() -> log(app).contains("D/ScannerService: ORDERED_BROADCAST_TEST came back: -1"));
            // The nodes map keeps the last value written per path: the 3v3 enable node holds "1"
            // while the scanner runs, and after scannerDestroy the 5v enable node holds "0".
            assertEquals("1", AppHost.mmiDevice.nodes.get("/sys/class/ext_dev/function/ext_dev_3v3_enable"));
            x6p.scannerDestroy();
            assertEquals("0", AppHost.mmiDevice.nodes.get("/sys/class/ext_dev/function/ext_dev_5v_enable"));
        }
        AppHost.start("Pixel 8", false);
        assertNull(app.device);
    }
}
