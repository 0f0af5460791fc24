package com.dortarix.scanner;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Looper;

import com.dortarix.scanner.helpers.PreferenceHelper;
import com.dortarix.scanner.providers.ScannerProvider;
import com.dortarix.scanner.services.ScannerService;
import com.weldazo.IMmiDevice;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowServiceManager;

import java.util.function.BooleanSupplier;

import standin.MmiDeviceService;
import standin.NodePowerProvider;
import timber.log.Timber;

/**
 * Does in Robolectric what Android does when the app starts on a handheld: creates the application
 * on that model, the manifest's ScannerProvider, and the ScannerService that the provider starts
 * and binds, with the handheld's power control stand-ins in place.
 */
public final class AppHost {
    public static final MmiDeviceService mmiDevice = new MmiDeviceService();
    public static ScannerProvider provider;

    public static ScannerService start(String model, boolean enabled) {
        ScannerApplication app = (ScannerApplication) RuntimeEnvironment.getApplication();
        ShadowBuild.setModel(model);
        // Removes the trees planted by an earlier start, since onCreate plants them again.
        Timber.uprootAll();
        // Reset so that an unmatched model leaves null rather than the previous run's device.
        app.device = null;
        // This must follow setModel, because onCreate picks the device from Build.MODEL.
        app.onCreate();
        // Written before the service is created, so the service reads this value.
        PreferenceHelper.put(app, enabled, "general.enabled");
        NodePowerProvider.nodes.clear();
        Robolectric.setupContentProvider(NodePowerProvider.class, "com.nordalp.devtools.device");
        ShadowServiceManager.addBinderService("mmi_device", IMmiDevice.class, mmiDevice);

        ServiceController<ScannerService> service = Robolectric.buildService(ScannerService.class).create();
        // A bindService from the provider then receives this service instance's binder. This must
        // be set up before the provider is created.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ScannerService.class), service.get().onBind(null));
        provider = Robolectric.setupContentProvider(ScannerProvider.class, "com.dortarix.devtools.scanner");
        service.startCommand(0, 1);
        // Runs the posted callbacks, such as onServiceConnected.
        shadowOf(Looper.getMainLooper()).idle();
        return service.get();
    }

    /** Lets the main looper run until the condition holds, for at most ten seconds. */
    public static void await(BooleanSupplier condition) {
        // Wall-clock limit of 10,000 ms. The condition is polled every 10 ms, with the looper run
        // in between.
        long end = System.currentTimeMillis() + 10000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
