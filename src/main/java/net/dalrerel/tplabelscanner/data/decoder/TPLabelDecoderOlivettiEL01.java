/*
 * Decodes the comma-separated Olivetti EL01 layout into a TPLabel. It checks the total length,
 * reads each value by its position in the split array and cross-checks the frazionario against a
 * copy inside field 2. It then parses a day-first date and builds a ProductOlivetti from fields 7
 * and 13.
 */
package net.dalrerel.tplabelscanner.data.decoder;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import net.dalrerel.tplabelscanner.data.entity.Product;
import net.dalrerel.tplabelscanner.data.entity.ProductOlivetti;
import net.dalrerel.tplabelscanner.data.entity.TPLabel;

/**
 * Impronta marca Olivetti modello EL01
 */
public class TPLabelDecoderOlivettiEL01 implements TPLabelDecoderInterface {

    /**
     * The length is checked only after split, and before any array access. String.split drops
     * trailing empty fields, so a 113-character string with fewer than 14 non-empty trailing
     * fields still throws ArrayIndexOutOfBoundsException, at array[13] or earlier.
     */
    @Override
    public TPLabel decode( String dmvalue ) {

        // campi separati da virgola
        String[] array = dmvalue.split(",");

        // lunghezza stringa
        if ( dmvalue.length() != 113 )
            throw new IllegalArgumentException( "Lunghezza errata: " + dmvalue.length() );

        TPLabel standardLabel = new TPLabel();

        standardLabel.setProduttore( TPLabel.PRODUCER_OLIVETTI );

        standardLabel.setDmvalue( dmvalue );

        String release = array[0];
        standardLabel.setRelease( release );

        // frazionario presente integro
        String frazionario = array[3];
        standardLabel.setFrazionario( frazionario );

        // frazionario ripetuto nel terzo campo, caratteri da 5 a 9
        String frazionarioRipetuto = array[2].substring( 4, 9 );
        // A mismatch rejects the whole label. substring(4, 9) requires field 2 to be at least 9
        // characters long, and the workstation read below requires 10.
        if ( ! standardLabel.getFrazionario().equals(frazionarioRipetuto) )
            throw new IllegalArgumentException( "Frazionario incoerente: " + standardLabel.getFrazionario() + " " + frazionarioRipetuto );

        // The single character at index 9 of field 2 is the workstation. A non-digit throws
        // NumberFormatException, which is itself an IllegalArgumentException like the other
        // failures here.
        int postazionelavoro = Integer.parseInt( array[2].substring( 9, 10) );
        standardLabel.setPostazionelavoro(postazionelavoro);

        String cap_mittente = array[4];
        standardLabel.setCapMittente( cap_mittente );

        // data
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat( "ddMMyyyy" );
        // SimpleDateFormat is lenient by default, so an out-of-range day such as 32 rolls into the
        // next month instead of failing. Only text that cannot be parsed at all reaches the catch.
        try {
            standardLabel.setDate( simpleDateFormat.parse( array[5] ) );
        } catch ( ParseException e ) {
            throw new IllegalArgumentException( "Data invalida: " + array[5]);
        }

        String cap_destinatario = array[8].trim();
        // A blank recipient CAP leaves capDestinatario at its null default.
        if ( cap_destinatario.length() > 0 )
            standardLabel.setCapDestinatario( cap_destinatario );

        // product
        Product product = new ProductOlivetti( array[7].trim(), array[13].trim() );
        // Field 7 is the service code and field 13 the sub-product. Both are trimmed before
        // ProductOlivetti maps them to an identifier.
        standardLabel.setProduct( product );

        String tracking = array[11].trim();
        // Stored trimmed; it can be empty if the field held only spaces.
        standardLabel.setTracking( tracking );


        // questo formato non indica la nazione,
        // quindi forzo Italia
        standardLabel.setNazioneDestinatario( TPLabel.NATION_IT );
        standardLabel.setNazioneMittente( TPLabel.NATION_IT );

        // questo formato non indica il costo
        standardLabel.setCost( 0);

        return standardLabel;

    }

}
