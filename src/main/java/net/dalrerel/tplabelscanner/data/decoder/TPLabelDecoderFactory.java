/*
 * Chooses one of four shared, field-less decoder instances for a scanned DataMatrix string by
 * testing fixed character positions and prefixes in a set order, and throws when none matches.
 * Callers then call decode on the returned instance.
 */
package net.dalrerel.tplabelscanner.data.decoder;

import net.dalrerel.tplabelscanner.data.entity.TPLabel;

public class TPLabelDecoderFactory {

    private static final TPLabelDecoderInterface PITNEY_U_DECODER = new TPLabelDecoderPitneyU();

    private static final TPLabelDecoderInterface PITNEY_F_DECODER = new TPLabelDecoderPitneyF();

    private static final TPLabelDecoderInterface OLIVETTI_01_DECODER = new TPLabelDecoderOlivettiEL01();

    private static final TPLabelDecoderInterface OLIVETTI_02_DECODER = new TPLabelDecoderOlivettiEL02();

    /**
     * Order matters here. The substring checks run first, so a string shorter than 15 characters
     * throws StringIndexOutOfBoundsException before any test decides. A non-EL01 string shorter
     * than 32 characters does the same before the FP/UP prefix tests run. A null dmvalue throws
     * NullPointerException.
     */
    public static TPLabelDecoderInterface getDecoderForLabel( String dmvalue ) {

        if ( dmvalue.substring(11, 15).equals("EL01")) {

            return OLIVETTI_01_DECODER;

        } else if ( dmvalue.substring(28, 32).equals(TPLabel.RELEASE_EL02)) {

            return OLIVETTI_02_DECODER;

        } else if ( dmvalue.substring(28, 32).equals(TPLabel.RELEASE_EL04)) {

            // EL04 labels are decoded with the same fixed-width layout as EL02.
            return OLIVETTI_02_DECODER;

        } else if ( dmvalue.startsWith("FP") ) {

            return PITNEY_F_DECODER;

        } else if ( dmvalue.startsWith("UP") ) {
            return PITNEY_U_DECODER;

        } else {

            // Unknown formats surface as an UnsupportedOperationException with no message.
            throw new UnsupportedOperationException();

        }

    }
}
