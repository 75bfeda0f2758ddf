/*
 * Decodes the fixed-width Olivetti layout used for EL02 and EL04 purely by character offsets in a
 * 111-character string. It cross-checks the frazionario at 32–37 against its copy at 57–62, then
 * slices out cost, date and time, CAPs, nations, tracking and product codes. Any bad field fails
 * with IllegalArgumentException or its subclass NumberFormatException.
 */
package net.dalrerel.tplabelscanner.data.decoder;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import net.dalrerel.tplabelscanner.data.entity.Product;
import net.dalrerel.tplabelscanner.data.entity.ProductOlivetti;
import net.dalrerel.tplabelscanner.data.entity.TPLabel;

/**
 * Impronta marca Olivetti modello EL02
 */
public class TPLabelDecoderOlivettiEL02 implements TPLabelDecoderInterface {

    @Override
    public TPLabel decode( String dmvalue ) {

        // lunghezza stringa
        if ( dmvalue.length()  != 111 )
            throw new IllegalArgumentException( "Lunghezza errata: " + dmvalue.length() );

        TPLabel standardLabel = new TPLabel();

        standardLabel.setProduttore( TPLabel.PRODUCER_OLIVETTI );

        standardLabel.setDmvalue( dmvalue );

        // Reads the same 28–32 slice the factory tests, so the release holds EL02 or EL04.
        String release = dmvalue.substring(28, 32);
        standardLabel.setRelease( release );

        // frazionario presente integro
        String frazionario = dmvalue.substring(32, 37);
        standardLabel.setFrazionario( frazionario );

        // frazionario ripetuto più avanti nell'impronta
        String frazionarioRipetuto = dmvalue.substring(57, 62);
        if ( ! standardLabel.getFrazionario().equals(frazionarioRipetuto) )
            throw new IllegalArgumentException( "Frazionario incoerente: " + standardLabel.getFrazionario() + " " + frazionarioRipetuto );

        // The two digits at 37–39 give the workstation number; non-digits throw
        // NumberFormatException.
        int postazionelavoro = Integer.parseInt(dmvalue.substring(37,39));
        standardLabel.setPostazionelavoro(postazionelavoro);

        // costo, due decimali
        float cost = Float.parseFloat(dmvalue.substring(45, 51)) / 100.0f;
        // The six characters are in cents: for example, 000295 parses to 295.0 and is stored as
        // 2.95f. A float may not hold such decimals exactly.
        standardLabel.setCost( cost );

        // data
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat( "yyMMddHHmmss" );
        try {
            // The date at 51–57 (yyMMdd) and the time at 89–95 (HHmmss) are joined into one
            // 12-character string. Two-digit years resolve within SimpleDateFormat's window of 80
            // years before to 20 years after the current time.
            standardLabel.setDate( simpleDateFormat.parse( dmvalue.substring( 51, 57) + dmvalue.substring( 89, 95 ) ) );
        } catch ( ParseException e ) {
            throw new IllegalArgumentException( "Data invalida: " + dmvalue.substring( 51, 57) + dmvalue.substring( 89, 95 ) );
        }

        // The value is parsed only to test for zero. 00000 leaves capDestinatario null; any other
        // value stores the original 5-character text, so leading zeros are kept.
        int cap_destinatario = Integer.parseInt( dmvalue.substring(62, 67) );
        if ( cap_destinatario > 0 )
                standardLabel.setCapDestinatario( dmvalue.substring(62, 67) );

        String cap_mittente = dmvalue.substring(84, 89);
        standardLabel.setCapMittente( cap_mittente );

        String numero_lettera = dmvalue.substring(95, 108).trim();
        standardLabel.setTracking( numero_lettera );

        // Unlike EL01 and the Pitney layouts, the nations are read from the label: 2–4 for the
        // recipient and 4–6 for the sender.
        standardLabel.setNazioneDestinatario( dmvalue.substring(2,4) );
        standardLabel.setNazioneMittente( dmvalue.substring(4,6) );

        String codice_servizio = dmvalue.substring(76,79).trim();

        // The service code at 76–79 and the sub-product in the last three characters, 108–111,
        // both trimmed, decide the product.
        Product product = new ProductOlivetti(codice_servizio, dmvalue.substring(108,111).trim() );

        standardLabel.setProduct( product );

        return standardLabel;

    }

}
