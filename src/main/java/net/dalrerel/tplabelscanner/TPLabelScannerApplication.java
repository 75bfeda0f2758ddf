/*
 * Application startup that tags every crash report with the device build string and kernel
 * version, then registers itself as the app-wide context that Utils needs.
 */
package net.dalrerel.tplabelscanner;

import android.os.Build;

import androidx.multidex.MultiDexApplication;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class TPLabelScannerApplication extends MultiDexApplication {
    @Override
    public void onCreate() {
        super.onCreate();

        // setup Crashlytics
        FirebaseCrashlytics fc = FirebaseCrashlytics.getInstance();
        fc.setCustomKey("Build number", Build.DISPLAY);
        fc.setCustomKey("Kernel version", System.getProperty("os.version"));

        // This must run before any Utils call that reads the stored context; the application
        // instance is passed, so that context lives as long as the process.
        Utils.setContext(this);
    }
}
