/*
 * Opens the about dialog from the main screen and checks that it shows BuildConfig's version name.
 * It also checks that each contact icon starts a view intent for its URL string, and that OK
 * dismisses the dialog.
 */
package net.dalrerel.tplabelscanner;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import net.dalrerel.tplabelscanner.ui.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class AboutTest extends AppTestBase {

    @Test
    public void showsVersionAndOpensContactLinks() {
        final MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.ButtonAbout).performClick();
        // The dialog appears only after the click's posted work runs.
        idle();
        final Dialog dialog = ShadowDialog.getLatestDialog();
        final View view = dialog.getWindow().getDecorView();
        assertEquals(BuildConfig.VERSION_NAME, ((TextView) view.findViewById(R.id.about_version)).getText().toString());

        // icons and urls are parallel arrays: the icon at index i must open the URL string at the
        // same index.
        final int[] icons = { R.id.about_twitter, R.id.about_facebook, R.id.about_gplay };
        final int[] urls = { R.string.url_contacts_twitter, R.string.url_contacts_facebook, R.string.url_contacts_gplay };
        for (int i = 0; i < icons.length; i++) {
            view.findViewById(icons[i]).performClick();
            // The intent is removed when read, so each pass sees only its own icon's start.
            final Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(main.getString(urls[i]), intent.getDataString());
        }

        view.findViewById(R.id.dialog_ok).performClick();
        idle();
        assertFalse(dialog.isShowing());
    }
}
