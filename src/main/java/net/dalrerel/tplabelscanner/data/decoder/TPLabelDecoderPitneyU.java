/*
 * Decodes the 72-character Pitney Bowes UP layout by fixed offsets into a TPLabel. It reads the
 * frazionario, workstation, cost, a date and time to the second, both CAPs, a tracking number and
 * a ProductPitney. Unlike the FP decoder it fills the recipient CAP, tracking and frazionario, but
 * there is no repeated frazionario to cross-check. Both Pitney layouts have the same length, so
 * the factory separates them only by the FP/UP prefix.
 */
package net.dalrerel.tplabelscanner.data.decoder;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import net.dalrerel.tplabelscanner.data.entity.Product;
import net.dalrerel.tplabelscanner.data.entity.ProductPitney;
import net.dalrerel.tplabelscanner.data.entity.TPLabel;

/**
 * Impronta marca Pitney Bowes modello UP
 */
public class TPLabelDecoderPitneyU implements TPLabelDecoderInterface {

    @Override
    public TPLabel decode( String dmvalue ) {

        // lunghezza stringa
        if ( dmvalue.length()  != 72 )
            throw new IllegalArgumentException( "Lunghezza errata: " + dmvalue.length() );

        TPLabel standardLabel = new TPLabel();

        standardLabel.setProduttore( TPLabel.PRODUCER_PITNEY );

        standardLabel.setDmvalue( dmvalue );

        // il valore è statico
            standardLabel.setRelease( TPLabel.RELEASE_PITNEY_U );

        String frazionario = dmvalue.substring(24, 29);
        standardLabel.setFrazionario( frazionario );

        // The two digits at 36–38 give the workstation; non-digits throw NumberFormatException.
        int postazionelavoro = Integer.parseInt( dmvalue.substring(36, 38) );
        standardLabel.setPostazionelavoro(postazionelavoro);

        float cost = Float.parseFloat(dmvalue.substring(54, 60)) / 100.0f;
        // The cents at 54–60 are divided by 100: for example, 000095 becomes 0.95f.
        standardLabel.setCost( cost );

        // data
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat( "ddMMyyHHmmss" );
        try {
            // The twelve characters ddMMyyHHmmss start at 60 and run to the end of the
            // 72-character string.
            standardLabel.setDate( simpleDateFormat.parse( dmvalue.substring( 60, 72) ) );
        } catch ( ParseException e ) {
            throw new IllegalArgumentException( "Data invalida: " + dmvalue.substring( 60, 72) );
        }

        int cap_destinatario = Integer.parseInt( dmvalue.substring(10, 15) );
        // 00000 means no recipient CAP and leaves the field null. Other values keep the original
        // text with its leading zeros.
        if ( cap_destinatario > 0 )
            standardLabel.setCapDestinatario( dmvalue.substring(10,15) );

        String cap_mittente = dmvalue.substring(19, 24);
        standardLabel.setCapMittente( cap_mittente );

        // Underscores anywhere in slice 39–52 are removed before trimming, so padding inside the
        // slice disappears from the stored tracking number.
        String numero_lettera = dmvalue.substring(39, 52).replace("_","").trim();
        standardLabel.setTracking( numero_lettera );

        // l'impronta non indica la nazione, quindi forzo IT
        standardLabel.setNazioneDestinatario( TPLabel.NATION_IT );
        standardLabel.setNazioneMittente( TPLabel.NATION_IT );


        // il prodotto si ricava dall'identificativo del listino e da un riferimento
        String identificativo_pricelist = dmvalue.substring(7,10);
        // Passed untrimmed, unlike the FP reference. Index 51 also falls inside the tracking slice
        // read above.
        String riferimento_prodotto = dmvalue.substring(51,54);
        Product product = new ProductPitney( identificativo_pricelist, riferimento_prodotto );
        standardLabel.setProduct( product );

        return standardLabel;

    }

}
