/*
 * Checks that the launcher intent resolves to MainActivity and that its content shows exactly the
 * Scan, About and Settings texts, in that order. It also checks that both lookup preferences read
 * true by default and that Utils received the application context it builds the user agent from.
 */
package net.dalrerel.tplabelscanner;

import android.content.Intent;

import net.dalrerel.tplabelscanner.ui.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

import static net.dalrerel.tplabelscanner.AppStart.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestBase {

    @Test
    public void launcherShowsMainScreenWithDefaultPreferences() {
        assertTrue(app instanceof TPLabelScannerApplication);
        final Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // resolveActivity reads the launcher intent filters, so this fails if MainActivity loses
        // its MAIN/LAUNCHER entry.
        assertEquals(MainActivity.class.getName(),
                app.getPackageManager().resolveActivity(launcher, 0).activityInfo.name);

        final MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();

        assertEquals(Arrays.asList("Scan", "About", "Settings"), texts(main.findViewById(android.R.id.content)));
        // These read true before any settings screen has run, so the defaults must already be in
        // place once the activity is set up.
        assertTrue(Utils.getBooleanValue(main.getString(R.string.preference_key_decode_cap)));
        assertTrue(Utils.getBooleanValue(main.getString(R.string.preference_key_find_up)));
        // the application handed its context to Utils
        assertTrue(Utils.getUserAgent().startsWith("TP Label Scanner/2.22.0 (firebase-link) (Android "));
    }
}
