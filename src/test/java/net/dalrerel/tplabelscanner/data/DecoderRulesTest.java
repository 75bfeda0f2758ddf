/*
 * JVM tests of the label decoders. The factory chooses a decoder class from the format of a Data
 * Matrix value, and each decoder fills a TPLabel's fields. Values with the wrong length, a
 * frazionario that disagrees with itself, non-digits or a date that can't be parsed must throw
 * IllegalArgumentException. The samples are AppTestBase's EL01, EL02, FP and UP constants, and the
 * variants are built by replacing or splicing substrings of them.
 */
package net.dalrerel.tplabelscanner.data;

import net.dalrerel.tplabelscanner.data.decoder.TPLabelDecoderFactory;
import net.dalrerel.tplabelscanner.data.decoder.TPLabelDecoderOlivettiEL01;
import net.dalrerel.tplabelscanner.data.decoder.TPLabelDecoderOlivettiEL02;
import net.dalrerel.tplabelscanner.data.decoder.TPLabelDecoderPitneyF;
import net.dalrerel.tplabelscanner.data.decoder.TPLabelDecoderPitneyU;
import net.dalrerel.tplabelscanner.data.entity.Product;
import net.dalrerel.tplabelscanner.data.entity.TPLabel;

import org.junit.Test;

import java.util.GregorianCalendar;

import static net.dalrerel.tplabelscanner.AppTestBase.EL01;
import static net.dalrerel.tplabelscanner.AppTestBase.EL02;
import static net.dalrerel.tplabelscanner.AppTestBase.FP;
import static net.dalrerel.tplabelscanner.AppTestBase.UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class DecoderRulesTest {

    private static TPLabel decode(String dmValue) {
        return TPLabelDecoderFactory.getDecoderForLabel(dmValue).decode(dmValue);
    }

    private static void assertDate(TPLabel label, int year, int month, int day, int hour, int minute, int second) {
        // GregorianCalendar months are zero-based, so month - 1 lets callers write March as 3.
        // Both sides use the default time zone.
        assertEquals(new GregorianCalendar(year, month - 1, day, hour, minute, second).getTime(), label.getDate());
    }

    private static void assertRejected(String dmValue) {
        // Any other exception, or none, fails the test: fail throws an AssertionError, which the
        // catch for IllegalArgumentException does not stop.
        try {
            decode(dmValue);
            fail("accepted " + dmValue);
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void factoryPicksTheDecoderOfEachFormat() {
        assertTrue(TPLabelDecoderFactory.getDecoderForLabel(EL01) instanceof TPLabelDecoderOlivettiEL01);
        assertTrue(TPLabelDecoderFactory.getDecoderForLabel(EL02) instanceof TPLabelDecoderOlivettiEL02);
        // A value marked EL04 instead of EL02 still gets the EL02 decoder, so that decoder serves
        // more than one marker.
        assertTrue(TPLabelDecoderFactory.getDecoderForLabel(EL02.replace("EL02", "EL04")) instanceof TPLabelDecoderOlivettiEL02);
        assertTrue(TPLabelDecoderFactory.getDecoderForLabel(FP) instanceof TPLabelDecoderPitneyF);
        assertTrue(TPLabelDecoderFactory.getDecoderForLabel(UP) instanceof TPLabelDecoderPitneyU);
        try {
            // With its first two characters replaced by XX, a Pitney U value matches no known
            // format, and the factory throws rather than returning null.
            TPLabelDecoderFactory.getDecoderForLabel("XX" + UP.substring(2));
            fail();
        } catch (UnsupportedOperationException expected) {
        }
    }

    @Test
    public void olivettiEL02ReadsEveryField() {
        final TPLabel label = decode(EL02);
        assertEquals("55123", label.getFrazionario());
        assertEquals(3, label.getPostazionelavoro());
        assertEquals(2.5f, label.getCost(), 0.001f);
        assertDate(label, 2024, 3, 15, 10, 30, 45);
        assertEquals("00184", label.getCapDestinatario());
        assertEquals("20121", label.getCapMittente());
        assertEquals("RA123456789IT", label.getTracking());
        assertEquals("IT", label.getNazioneDestinatario());
        assertEquals("IT", label.getNazioneMittente());
        assertEquals(Product.POSTARACCOMANDATA, label.getProduct().getIdentifier());
    }

    @Test
    public void olivettiEL01ReadsEveryField() {
        final TPLabel label = decode(EL01);
        assertEquals("00000000000EL01", label.getRelease());
        assertEquals("55123", label.getFrazionario());
        assertEquals(4, label.getPostazionelavoro());
        assertEquals(0f, label.getCost(), 0f);
        assertDate(label, 2024, 3, 15, 0, 0, 0);
        assertEquals("00184", label.getCapDestinatario());
        assertEquals("20121", label.getCapMittente());
        assertEquals("RA123456789IT", label.getTracking());
        assertEquals(TPLabel.NATION_IT, label.getNazioneMittente());
        assertEquals(Product.POSTARACCOMANDATA_AR, label.getProduct().getIdentifier());
        // a blank recipient CAP leaves none
        assertNull(decode(EL01.replace(",00184,", ",     ,")).getCapDestinatario());
    }

    @Test
    public void pitneyFormatsReadEveryField() {
        final TPLabel fp = decode(FP);
        // 1.1 and 5.4 have no exact float form, hence the 0.001 tolerance on costs.
        assertEquals(1.1f, fp.getCost(), 0.001f);
        assertDate(fp, 2024, 3, 15, 10, 30, 0);
        assertEquals("20121", fp.getCapMittente());
        // FP leaves the recipient CAP and the frazionario null, while UP below carries both.
        assertNull(fp.getCapDestinatario());
        assertNull(fp.getFrazionario());
        assertEquals(Product.POSTA_4, fp.getProduct().getIdentifier());
        // an all-zero sender CAP leaves none
        assertNull(decode(FP.replace("20121", "00000")).getCapMittente());

        final TPLabel up = decode(UP);
        assertEquals("00184", up.getCapDestinatario());
        assertEquals("20121", up.getCapMittente());
        assertEquals("55123", up.getFrazionario());
        assertEquals(2, up.getPostazionelavoro());
        assertEquals("123456789012", up.getTracking());
        assertEquals(5.4f, up.getCost(), 0.001f);
        assertDate(up, 2024, 3, 15, 10, 30, 45);
        assertEquals(Product.RACCOMANDATA_1, up.getProduct().getIdentifier());
        assertNull(decode(UP.replace("00184", "00000")).getCapDestinatario());
    }

    @Test
    public void malformedValuesAreRejected() {
        // wrong lengths
        assertRejected(EL01 + " ");
        // A value that is too short must still give IllegalArgumentException, not an index error
        // from reading a field past its end.
        assertRejected(EL02.substring(0, 110));
        assertRejected(FP + "0");
        assertRejected(UP.substring(0, 71));
        // the frazionario repeated elsewhere differs
        assertRejected(EL01.replace("0000551234", "0000551244"));
        assertRejected(EL02.substring(0, 57) + "55124" + EL02.substring(62));
        // letters where digits belong
        assertRejected(EL02.substring(0, 45) + "00X250" + EL02.substring(51));
        assertRejected(UP.substring(0, 36) + "AB" + UP.substring(38));
        // a date that can't be parsed
        assertRejected(FP.substring(0, 62) + "AA03241030");
    }
}
