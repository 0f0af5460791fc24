/*
 * Sets up shared state when the process starts. It plants a logcat tree and a daily file tree in
 * Timber, picks a Device implementation by exact Build.MODEL, and opens the Room database. Other
 * components read the public fields through the Application object.
 */
package com.dortarix.scanner;

import android.app.Application;
import android.os.Build;
import android.util.Log;

import androidx.room.Room;

import com.dortarix.scanner.hardware.devices.Device;
import com.dortarix.scanner.hardware.devices.NautizX6pDevice;
import com.dortarix.scanner.hardware.devices.NordalpX6proDevice;
import com.dortarix.scanner.room.AppDatabase;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import timber.log.Timber;

public class ScannerApplication extends Application {

    /** The handheld this runs on, or null on a model without a supported scan engine. */
    public Device device;
    public AppDatabase appDatabase;
    /** True while the settings activity is in front; scans are not started then. */
    public boolean mainActivityActive = false;

    @Override
    public void onCreate() {
        super.onCreate();
        Timber.plant(new Timber.DebugTree());
        // Logs go to a "logs" folder under the app's external files directory, which LogFileTree
        // creates.
        Timber.plant(new LogFileTree(new File(getExternalFilesDir(null), "logs")));

        // The match is exact and case-sensitive; any other model leaves device null.
        if ("NAUTIZ_X6P".equals(Build.MODEL)) {
            device = new NautizX6pDevice();
        } else if ("X6 Pro".equals(Build.MODEL)) {
            device = new NordalpX6proDevice();
        }
        Timber.tag("ScannerApplication").i("Model %s, device %s", Build.MODEL, device);

        // allowMainThreadQueries lets DAO calls run on the UI thread without Room rejecting them.
        appDatabase = Room.databaseBuilder(this, AppDatabase.class, "scanner.db")
                .allowMainThreadQueries()
                .build();
    }

    /**
     * Writes the log to one file a day in the logs folder, which "Export logs" zips.
     */
    static final class LogFileTree extends Timber.Tree {
        /**
         * Indexed by priority: VERBOSE 2 gives 'V', INFO 4 gives 'I', ASSERT 7 gives 'A'; the two
         * '?' fill the unused indexes 0 and 1.
         */
        private static final String LEVELS = "??VDIWEA";
        private final File directory;
        /**
         * SimpleDateFormat keeps internal state; log is synchronized, so only one thread uses
         * these formats at a time.
         */
        private final SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        private final SimpleDateFormat time = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US);

        LogFileTree(File directory) {
            this.directory = directory;
            directory.mkdirs();
        }

        @Override
        protected synchronized void log(int priority, String tag, String message, Throwable t) {
            Date now = new Date();
            // The day name chooses the file, so the first message after midnight starts a new
            // file.
            File file = new File(directory, day.format(now) + ".log");
            // Opened in append mode and closed after each message.
            try (FileWriter writer = new FileWriter(file, true)) {
                writer.write(time.format(now) + " "
                        + LEVELS.charAt(priority) + "/" + tag + ": " + message + "\n");
                if (t != null) {
                    writer.write(Log.getStackTraceString(t));
                }
            } catch (IOException e) {
                // Reported with android.util.Log rather than Timber, so the failure does not come
                // back into this tree.
                Log.e("LogFileTree", "Cannot write " + file, e);
            }
        }
    }
}
