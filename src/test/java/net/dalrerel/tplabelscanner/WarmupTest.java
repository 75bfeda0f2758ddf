/*
 * Checks that ResultActivity, with both lookups turned off, connects to a browser's Custom Tabs
 * service and calls warmup. The tracking page for the label must be announced as the likely URL,
 * with the product page as the one extra candidate. Browser is a minimal CustomTabsService that
 * records those calls, and Robolectric hands its binder to any bind for the Custom Tabs action on
 * the browser package.
 */
package net.dalrerel.tplabelscanner;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.browser.customtabs.CustomTabsService;
import androidx.browser.customtabs.CustomTabsSessionToken;

import net.dalrerel.tplabelscanner.ui.activity.ResultActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WarmupTest extends AppTestBase {

    /** The browser's Custom Tabs service, as far as the warm-up reaches it. */
    static class Browser extends CustomTabsService {
        /**
         * Set by warmup and read by the test after idle().
         */
        boolean warmedUp;
        Uri likelyUrl;
        List<Bundle> otherLikelyBundles;

        /**
         * warmup and newSession return true so that the client can go on to mayLaunchUrl; the
         * remaining overrides refuse or return empty values because only the warm-up path is
         * checked.
         */
        @Override protected boolean warmup(long flags) { return warmedUp = true; }
        @Override protected boolean newSession(CustomTabsSessionToken sessionToken) { return true; }
        /**
         * Records the primary URL and the list of other candidates; each candidate is a Bundle
         * whose KEY_URL entry holds a Uri.
         */
        @Override protected boolean mayLaunchUrl(CustomTabsSessionToken sessionToken, Uri url, Bundle extras, List<Bundle> otherLikelyBundles) {
            likelyUrl = url;
            this.otherLikelyBundles = otherLikelyBundles;
            return true;
        }
        @Override protected Bundle extraCommand(String commandName, Bundle args) { return null; }
        @Override protected boolean updateVisuals(CustomTabsSessionToken sessionToken, Bundle bundle) { return false; }
        @Override protected boolean requestPostMessageChannel(CustomTabsSessionToken sessionToken, Uri postMessageOrigin) { return false; }
        @Override protected int postMessage(CustomTabsSessionToken sessionToken, String message, Bundle extras) { return 0; }
        @Override protected boolean validateRelationship(CustomTabsSessionToken sessionToken, int relation, Uri origin, Bundle extras) { return false; }
        @Override protected boolean receiveFile(CustomTabsSessionToken sessionToken, Uri uri, int purpose, Bundle extras) { return false; }
    }

    @Override
    protected boolean browserInstalled() {
        return true;
    }

    @Test
    public void resultActivityWarmsUpTheBrowserWithTrackingAndProductPages() {
        final Browser browser = new Browser();
        final Intent intent = new Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION).setPackage("com.android.chrome");
        // onBind yields the service's binder, which Robolectric returns to bindService for this
        // exact intent, so the activity's calls reach this Browser instance.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName("com.android.chrome", Browser.class.getName()), browser.onBind(intent));

        // With both lookups off, no lookup runs alongside the warm-up.
        turnOff(R.string.preference_key_decode_cap);
        turnOff(R.string.preference_key_find_up);
        final ResultActivity activity = Robolectric.buildActivity(ResultActivity.class, scan(EL02)).setup().get();
        // Lets queued work, such as the service connection callback, run before the recorded
        // values are read.
        idle();

        assertTrue(browser.warmedUp);
        // The expected URL is url_dovequando followed by RA123456789IT, the tracking number that
        // DecoderRulesTest expects EL02 to decode to.
        assertEquals(activity.getString(R.string.url_dovequando) + "RA123456789IT", browser.likelyUrl.toString());
        assertEquals(1, browser.otherLikelyBundles.size());
        assertEquals(Uri.parse(activity.getString(R.string.url_postaraccomandata)),
                browser.otherLikelyBundles.get(0).getParcelable(CustomTabsService.KEY_URL));
    }
}
