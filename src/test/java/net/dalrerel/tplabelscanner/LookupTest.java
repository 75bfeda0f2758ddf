/*
 * Runs ResultActivity on scanned labels while the LookupServer answers town and post office
 * lookups. It checks that known codes gain their town or office and unknown ones stay bare. The
 * tests also cover that preferences switch each lookup off and that results and progress survive
 * recreation. Finally, tapping the frazionario row opens the post office dialog, whose map and
 * call buttons start the matching intents.
 */
package net.dalrerel.tplabelscanner;

import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import net.dalrerel.tplabelscanner.ui.activity.ResultActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Arrays;
import java.util.List;

import static net.dalrerel.tplabelscanner.AppStart.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LookupTest extends AppTestBase {

    /**
     * The rows are the texts of the result list, titles and values interleaved in order.
     */
    private static List<String> rows(ResultActivity activity) {
        return texts(activity.findViewById(android.R.id.list));
    }

    @Test
    public void townLookupFillsKnownCapsAndKeepsThemOnRecreation() throws Exception {
        // 99999 is no CAP and 99998 no frazionario: their rows stay as they were
        final ActivityController<ResultActivity> controller = Robolectric.buildActivity(ResultActivity.class,
                scan(EL02.replace("00184", "99999").replace("55123", "99998"))).setup();
        // waitFor gives up after about 5 s without failing; the assertion after it then fails and
        // prints the rows.
        waitFor(() -> rows(controller.get()).contains("20121 Milano (MI)"));
        final List<String> rows = rows(controller.get());
        assertTrue(rows.toString(), rows.containsAll(Arrays.asList("20121 Milano (MI)", "99999", "99998")));

        controller.recreate();
        // The rows are compared right after recreation, with no wait, so found towns must come
        // back without another lookup.
        assertEquals(rows, rows(controller.get()));
    }

    @Test
    public void progressShowsInTheActivityThatIsRecreatedDuringALookup() {
        // With the office lookup off, only the town lookup runs, so the one dialog shown belongs
        // to it.
        turnOff(R.string.preference_key_find_up);
        // the lookups wait, so that the activity is recreated while its lookup runs
        ShadowPausedAsyncTask.overrideExecutor(new PausedExecutorService());
        final ActivityController<ResultActivity> controller = Robolectric.buildActivity(ResultActivity.class, scan(EL02)).setup();
        controller.recreate();
        final Dialog progress = ShadowDialog.getLatestDialog();
        // The dialog's base context must be the new activity, not the destroyed one.
        assertSame(controller.get(), ((ContextWrapper) progress.getContext()).getBaseContext());
        assertTrue(progress.isShowing());
    }

    @Test
    public void postOfficeLookupFillsTheFractionalRowAndTownsOffAreNotLookedUp() throws Exception {
        // With town decoding off, 20121 and 00184 stay bare while the frazionario row gains the
        // office name.
        turnOff(R.string.preference_key_decode_cap);
        final ResultActivity activity = Robolectric.buildActivity(ResultActivity.class, scan(UP)).setup().get();
        waitFor(() -> rows(activity).contains("55123 MILANO CORDUSIO"));
        assertTrue(rows(activity).containsAll(Arrays.asList("55123 MILANO CORDUSIO", "20121", "00184")));
    }

    @Test
    public void fractionalRowOpensThePostOfficeDialogWithMapAndCall() throws Exception {
        turnOff(R.string.preference_key_find_up);
        turnOff(R.string.preference_key_decode_cap);
        final ResultActivity activity = Robolectric.buildActivity(ResultActivity.class, scan(EL02)).setup().get();
        // the office is not known yet: offline, the tap's lookup finds nothing, and a later tap
        // looks it up again; the dialog opens when it is found
        final ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        final NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A null active network makes the device look offline; the saved network is restored
        // before the second tap.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        tap(activity.findViewById(android.R.id.list), "Frazionario");
        // The first tap's progress dialog closes when its lookup fails, and no post office dialog
        // follows it.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        tap(activity.findViewById(android.R.id.list), "Frazionario");
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("ufficio_postale_dialog") != null);
        final DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ufficio_postale_dialog");
        final View dialog = fragment.getDialog().getWindow().getDecorView();
        assertEquals(Arrays.asList("Ufficio Postale", "MILANO CORDUSIO", "PIAZZA CORDUSIO 1", "20123 MILANO (MI)",
                "Tel. 02 7248211", "Fax 02 7248219", "Mappa", "Chiama"), texts(dialog));

        tap(dialog, "Mappa");
        final Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        final Intent map = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // The geo URI carries the office coordinates, zoom 12, and the address as a query whose
        // spaces are percent-encoded as %20.
        assertEquals("geo:45.4651,9.1856?z=12&q=PIAZZA%20CORDUSIO%201%2020123%20MILANO%20MI", map.getDataString());

        tap(dialog, "Chiama");
        final Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial URI keeps only the digits of "Tel. 02 7248211".
        assertEquals("tel:027248211", dial.getDataString());
    }
}
