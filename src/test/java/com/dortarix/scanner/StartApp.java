package com.dortarix.scanner;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import standin.ScanEngine;

/**
 * Starts the app in Robolectric, its host, on an X6 Pro whose scan engine is the stand-in: the
 * application, its provider and ScannerService come up, the service connects to the engine, and
 * the launcher activity opens on its root screen. What it shows is written to target/start.png.
 * A run, not a test: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * NATIVE graphics mode is needed for view.draw to put real pixels into the bitmap.
     */
    @Test
    public void start() throws Exception {
        try (ScanEngine engine = new ScanEngine("/dev/ttyHS1")) {
            AppHost.start("X6 Pro", true);
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            AppHost.await(() -> activity.getSupportFragmentManager().findFragmentById(android.R.id.content) != null);
            View view = activity.getWindow().getDecorView().getRootView();
            // The decor view is measured and laid out by hand at exactly 480x1000 to match the
            // bitmap.
            view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 480, 1000);
            Bitmap bitmap = Bitmap.createBitmap(480, 1000, Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            // The path is relative to the working directory. Opening it throws if target/ does not
            // exist.
            try (FileOutputStream png = new FileOutputStream("target/start.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            }
            // get(0) throws if the engine received no commands.
            System.out.println("Engine commands: " + engine.commands.size() + ", first " + engine.commands.get(0));
            System.out.println("Screen written to target/start.png");
            // The service is destroyed inside the try, before the engine closes.
            AppHost.provider.scannerService.scannerDestroy();
        }
    }
}
