package net.dalrerel.tplabelscanner;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.browser.customtabs.CustomTabsService;
import androidx.preference.PreferenceManager;

import net.dalrerel.tplabelscanner.stubs.LookupServer;
import net.dalrerel.tplabelscanner.ui.activity.CameraActivity;
import net.dalrerel.tplabelscanner.ui.activity.MainActivity;
import net.dalrerel.tplabelscanner.ws.PostOfficeFinder;
import net.dalrerel.tplabelscanner.ws.PostalCodeLookup;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test as a new process of the app. The labels are Data Matrix values of each format.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public abstract class AppTestBase {

    /** Olivetti EL02: raccomandata from 20121 (frazionario 55123) to 00184, 2.50 euro. */
    public static final String EL02 = "00ITIT0000000000000000000000EL02551230300000000025024031555123001840000000001000000020121103045RA123456789IT000";
    /** Olivetti EL01: raccomandata with AR subproduct, same offices and tracking as EL02. */
    public static final String EL01 = "00000000000EL01,1,0000551234,55123,20121,15032024,0,raccomandata,00184,0,0,RA123456789IT,                     ,AR";
    /** Pitney Bowes FP: price list 400, O4I, from 20121, 1.10 euro. */
    public static final String FP = "FP00000400201210000000000000000000000000000000000000O4I 0001101503241030";
    /** Pitney Bowes UP: price list 600, from 20121 (frazionario 55123) to 00184, 5.40 euro. */
    public static final String UP = "UP0000060000184000020121551230000000020123456789012___000540150324103045";

    private static LookupServer lookups;

    protected Application app;

    /**
     * Robolectric keeps the statics of the app's classes from one test to the next, while a real
     * process starts without them: they are cleared and the application starts again.
     */
    @Before
    public void newProcess() throws Exception {
        for (String name : new String[] { "context", "pd", "snackBar" }) {
            final Field field = Utils.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        if (lookups == null)
            lookups = LookupServer.start();
        System.setProperty(PostalCodeLookup.URL_PROPERTY, lookups.url());
        System.setProperty(PostOfficeFinder.URL_PROPERTY, lookups.url());
        app = RuntimeEnvironment.getApplication();
        app.onCreate();
        if (!browserInstalled())
            shadowOf(app).declareActionUnbindable(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION);
    }

    /** No browser is installed unless a test supplies one. */
    protected boolean browserInstalled() {
        return false;
    }

    protected void turnOff(int preferenceKey) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(preferenceKey), false).commit();
    }

    protected static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /** Lets the main looper and the background tasks run until done holds. */
    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
    }

    /** Scans dmValue from MainActivity with the camera permission granted; returns what it starts. */
    protected Intent scan(MainActivity main, String dmValue) {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        main.findViewById(R.id.ButtonScan).performClick();
        final Intent camera = shadowOf(main).getNextStartedActivity();
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra(CameraActivity.DM_VALUE, dmValue));
        return shadowOf(main).getNextStartedActivity();
    }

    protected Intent scan(String dmValue) {
        return scan(Robolectric.setupActivity(MainActivity.class), dmValue);
    }

    /** Taps the view that shows text, as a person would. */
    protected static void tap(View root, String text) {
        AppStart.find(root, text).performClick();
        idle();
    }
}
