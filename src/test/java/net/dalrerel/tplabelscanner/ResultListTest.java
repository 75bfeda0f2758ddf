/*
 * Opens ResultActivity with both lookups off and compares the list's texts with the rows each
 * label should give. EL02 fills every row and keeps them after recreation; FP lacks some fields,
 * so their rows are left out.
 */
package net.dalrerel.tplabelscanner;

import net.dalrerel.tplabelscanner.ui.activity.ResultActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.text.DateFormat;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;

import static net.dalrerel.tplabelscanner.AppStart.texts;
import static org.junit.Assert.assertEquals;

public class ResultListTest extends AppTestBase {

    @Before
    public void lookupsOff() {
        // With both lookups off, every value shows as decoded and no network request is made.
        turnOff(R.string.preference_key_decode_cap);
        turnOff(R.string.preference_key_find_up);
    }

    private static String date(int year, int month, int day, int hour, int minute, int second) {
        // Formatted in the default locale with a short date and medium time; month is 1-based
        // here, so date(2024, 3, 15, …) gives March 15 after the −1 for GregorianCalendar.
        return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM)
                .format(new GregorianCalendar(year, month - 1, day, hour, minute, second).getTime());
    }

    @Test
    public void listsEveryRowOfTheLabelAndKeepsThemOnRecreation() {
        final ActivityController<ResultActivity> controller = Robolectric.buildActivity(ResultActivity.class, scan(EL02)).setup();
        // Titles alternate with their values; the cost shows a comma decimal and a no-break space
        // before the euro sign.
        final List<String> rows = Arrays.asList(
                "Prodotto", "Raccomandata",
                "Data e ora", date(2024, 3, 15, 10, 30, 45),
                "Numero di tracciamento", "RA123456789IT",
                "Costo", "2,50\u00a0€",
                "Destinatario", "00184",
                "Mittente", "20121",
                "Frazionario", "55123",
                "Postazione di lavoro", "3",
                "Modello", "EL02",
                "Produttore", "Olivetti");
        assertEquals(rows, texts(controller.get().findViewById(android.R.id.list)));

        controller.recreate();
        // Recreation must rebuild the same list from saved state.
        assertEquals(rows, texts(controller.get().findViewById(android.R.id.list)));
    }

    @Test
    public void leavesOutTheRowsThatTheLabelLacks() {
        final ResultActivity activity = Robolectric.buildActivity(ResultActivity.class, scan(FP)).setup().get();
        // FP has no tracking number, recipient, frazionario or workstation, so those rows are
        // missing, and its time has zero seconds.
        assertEquals(Arrays.asList(
                "Prodotto", "Posta 4",
                "Data e ora", date(2024, 3, 15, 10, 30, 0),
                "Costo", "1,10\u00a0€",
                "Mittente", "20121",
                "Modello", "Affrancaposta",
                "Produttore", "Pitney Bowes"), texts(activity.findViewById(android.R.id.list)));
    }
}
