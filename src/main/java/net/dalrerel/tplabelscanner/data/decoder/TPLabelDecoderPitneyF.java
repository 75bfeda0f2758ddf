/*
 * Decodes the 72-character Pitney Bowes FP layout by fixed offsets. It sets a constant release,
 * cost in cents at 56–62, a day-first date and time at 62–72 and an optional sender CAP at 10–15.
 * It builds a ProductPitney from the price-list id at 7–10 and a reference at 52–56. Frazionario,
 * workstation, tracking and recipient CAP are never set, so they keep the TPLabel defaults.
 */
package net.dalrerel.tplabelscanner.data.decoder;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import net.dalrerel.tplabelscanner.data.entity.Product;
import net.dalrerel.tplabelscanner.data.entity.ProductPitney;
import net.dalrerel.tplabelscanner.data.entity.TPLabel;

/**
 * Impronta marca Pitney Bowes modello FP
 */
public class TPLabelDecoderPitneyF implements TPLabelDecoderInterface {

    @Override
    public TPLabel decode( String dmvalue ) {

        // lunghezza stringa
        if ( dmvalue.length()  != 72 )
            throw new IllegalArgumentException( "Lunghezza errata: " + dmvalue.length() );

        TPLabel standardLabel = new TPLabel();

        standardLabel.setProduttore( TPLabel.PRODUCER_PITNEY );

        standardLabel.setDmvalue( dmvalue );

        // il valore è statico
            standardLabel.setRelease( TPLabel.RELEASE_PITNEY_F );

        float cost = Float.parseFloat(dmvalue.substring(56, 62)) / 100.0f;
        // Cents again: 000120 becomes 1.20f.
        standardLabel.setCost( cost );

        // data
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat( "ddMMyyHHmm" );
        try {
            // The ddMMyyHHmm pattern has no seconds field, so seconds are always zero for FP
            // labels.
            standardLabel.setDate( simpleDateFormat.parse( dmvalue.substring( 62, 72 ) ) );
        } catch ( ParseException e ) {
            throw new IllegalArgumentException( "Data invalida: " + dmvalue.substring( 62, 72) );
        }

        // An all-zero CAP leaves capMittente null. Otherwise the original text is stored, with its
        // leading zeros. Non-digits throw NumberFormatException.
        int cap_mittente = Integer.parseInt( dmvalue.substring(10, 15) );
        if ( cap_mittente > 0 )
            standardLabel.setCapMittente( dmvalue.substring(10, 15) );


        // l'impronta non indica la nazione,
        // quindi forzo Italia
        standardLabel.setNazioneDestinatario( TPLabel.NATION_IT );
        standardLabel.setNazioneMittente( TPLabel.NATION_IT );

        // il prodotto si ricava dall'identificativo del listino e da un riferimento
        String identificativo_pricelist = dmvalue.substring(7,10);
        // Trimmed before ProductPitney compares it with a fixed code, so trailing padding does not
        // prevent a match.
        String riferimento_prodotto = dmvalue.substring(52,56).trim();
        Product product = new ProductPitney( identificativo_pricelist, riferimento_prodotto );
        standardLabel.setProduct( product );

        return standardLabel;

    }

}
