/*
 * Checks that the Settings button opens PreferenceActivity hosting TPPreferenceFragment. It then
 * checks that tapping the two switches by their visible titles writes false for both keys to the
 * default shared preferences, and that ResultActivity afterwards shows no progress dialog.
 */
package net.dalrerel.tplabelscanner;

import android.content.Intent;

import androidx.preference.PreferenceManager;

import net.dalrerel.tplabelscanner.ui.activity.MainActivity;
import net.dalrerel.tplabelscanner.ui.activity.PreferenceActivity;
import net.dalrerel.tplabelscanner.ui.activity.ResultActivity;
import net.dalrerel.tplabelscanner.ui.fragment.TPPreferenceFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTestBase {

    @Test
    public void switchesPersistAndTurnTheLookupsOff() {
        final MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.ButtonSettings).performClick();
        final Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(PreferenceActivity.class.getName(), settings.getComponent().getClassName());

        final PreferenceActivity activity = Robolectric.buildActivity(PreferenceActivity.class, settings).setup().get();
        // The fragment is looked up in the content container, so it must be added there and not to
        // another view.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof TPPreferenceFragment);
        // Both switches start on, as StartTest checks, so one tap each turns them off. The titles
        // must match the displayed text exactly.
        tap(activity.getWindow().getDecorView(), "Decodifica i CAP");
        tap(activity.getWindow().getDecorView(), "Cerca l'ufficio postale");

        // The default true passed to getBoolean makes these checks fail if a key was never
        // written, so they prove that the taps were saved.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(app.getString(R.string.preference_key_decode_cap), true));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(app.getString(R.string.preference_key_find_up), true));

        // with both off ResultActivity starts no lookup, so no progress dialog shows
        Robolectric.buildActivity(ResultActivity.class, scan(main, EL02)).setup();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
