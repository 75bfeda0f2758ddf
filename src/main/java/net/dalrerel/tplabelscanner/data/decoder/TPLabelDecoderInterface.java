/*
 * Contract every label decoder meets: turn one raw DataMatrix string into a filled TPLabel,
 * throwing on input it cannot read.
 */
package net.dalrerel.tplabelscanner.data.decoder;

import net.dalrerel.tplabelscanner.data.entity.TPLabel;

public interface TPLabelDecoderInterface {
    TPLabel decode(String dmvalue);
}
