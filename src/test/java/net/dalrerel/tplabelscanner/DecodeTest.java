/*
 * Feeds scanned values to the main screen through AppTestBase.scan. For each supported format it
 * checks the label that ResultActivity receives. For an unknown release and for malformed data, it
 * checks that nothing starts and that the matching message shows.
 */
package net.dalrerel.tplabelscanner;

import android.content.Intent;

import net.dalrerel.tplabelscanner.data.entity.TPLabel;
import net.dalrerel.tplabelscanner.ui.activity.MainActivity;
import net.dalrerel.tplabelscanner.ui.activity.ResultActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static net.dalrerel.tplabelscanner.AppStart.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class DecodeTest extends AppTestBase {

    @Test
    public void eachFormatOpensResultActivityWithItsLabel() {
        // Each case holds the scanned value, the expected release and the expected producer; the
        // EL04 case is EL02 with its release tag renamed.
        final String[][] cases = {
                { EL01, "00000000000EL01", TPLabel.PRODUCER_OLIVETTI },
                { EL02, TPLabel.RELEASE_EL02, TPLabel.PRODUCER_OLIVETTI },
                { EL02.replace("EL02", "EL04"), TPLabel.RELEASE_EL04, TPLabel.PRODUCER_OLIVETTI },
                { FP, TPLabel.RELEASE_PITNEY_F, TPLabel.PRODUCER_PITNEY },
                { UP, TPLabel.RELEASE_PITNEY_U, TPLabel.PRODUCER_PITNEY } };
        for (String[] c : cases) {
            // the camera hands the value on with the white space around it
            final Intent intent = scan(" " + c[0] + "\n");
            assertEquals(ResultActivity.class.getName(), intent.getComponent().getClassName());
            final TPLabel label = (TPLabel) intent.getSerializableExtra(ResultActivity.kBundleParamLabel);
            // The stored value equals c[0], without the added space and newline, so the scan path
            // trims the camera's text.
            assertEquals(c[0], label.getDmvalue());
            assertEquals(c[1], label.getRelease());
            assertEquals(c[2], label.getProduttore());
        }
    }

    @Test
    public void unknownFormatAndMalformedDataShowTheirMessages() {
        final MainActivity main = Robolectric.setupActivity(MainActivity.class);

        // Replacing the first two characters leaves an unknown release; null means no activity was
        // started, and the message is looked for among the main window's texts.
        assertNull(scan(main, "XX" + FP.substring(2)));
        assertTrue(texts(main.getWindow().getDecorView()).contains(main.getString(R.string.error_unsupported_release)));

        // A single extra character is enough for FP data to be rejected as invalid.
        assertNull(scan(main, FP + "0"));
        assertTrue(texts(main.getWindow().getDecorView()).contains(main.getString(R.string.error_invalid_data)));
    }
}
