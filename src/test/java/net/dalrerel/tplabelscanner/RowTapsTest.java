/*
 * Taps each row of an EL02 result after the post office lookup completes. It checks the intent
 * each tap starts: custom tabs for the product and tracking pages, map choosers for the two CAPs,
 * the post office dialog for the frazionario, and nothing for the cost.
 */
package net.dalrerel.tplabelscanner;

import android.content.Intent;

import androidx.browser.customtabs.CustomTabsIntent;

import net.dalrerel.tplabelscanner.ui.activity.ResultActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static net.dalrerel.tplabelscanner.AppStart.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RowTapsTest extends AppTestBase {

    private ResultActivity activity;

    /**
     * Returns the intent the tap started, or null when the tap started no activity.
     */
    private Intent tapRow(String title) {
        tap(activity.findViewById(android.R.id.list), title);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void assertCustomTab(String url, Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // A session extra shows the view intent was built by CustomTabsIntent rather than as a
        // plain link.
        assertTrue(intent.hasExtra(CustomTabsIntent.EXTRA_SESSION));
        assertEquals(url, intent.getDataString());
    }

    private static void assertMapChooser(String geo, Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        final Intent map = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertEquals(geo, map.getDataString());
    }

    @Test
    public void rowsOpenTheirPagesMapsAndPostOffice() throws Exception {
        // the town of the recipient's CAP 99999 stays unknown
        activity = Robolectric.buildActivity(ResultActivity.class, scan(EL02.replace("00184", "99999"))).setup().get();
        // The frazionario tap opens the dialog directly only once its office is known, so the
        // lookup must finish first.
        waitFor(() -> texts(activity.findViewById(android.R.id.list)).contains("55123 MILANO CORDUSIO"));

        assertCustomTab(activity.getString(R.string.url_postaraccomandata), tapRow("Prodotto"));
        assertCustomTab(activity.getString(R.string.url_dovequando) + "RA123456789IT", tapRow("Numero di tracciamento"));
        // Without a known town, the map query is just the CAP and IT; with one, as for 20121, the
        // town and province are added.
        assertMapChooser("geo:0,0?q=99999%20IT", tapRow("Destinatario"));
        assertMapChooser("geo:0,0?q=20121%20Milano%20MI%20IT", tapRow("Mittente"));

        // the office is known: the tap opens its dialog
        assertNull(tapRow("Frazionario"));
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("ufficio_postale_dialog"));

        // the cost row does nothing
        assertNull(tapRow("Costo"));
    }
}
