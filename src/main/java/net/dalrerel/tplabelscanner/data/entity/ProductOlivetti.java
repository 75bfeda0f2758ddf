/*
 * Maps an Olivetti service code and a sub-product code onto one Product identifier constant. Most
 * codes map one-to-one. The raccomandata, prioritaria/400 and 800 codes also look at the
 * sub-product, and any unmatched code, including an empty one, becomes UNKNOWN.
 */
package net.dalrerel.tplabelscanner.data.entity;

import java.io.Serializable;

public class ProductOlivetti extends Product implements Serializable {

    // assegno l'identificativo del prodotto in base al codice servizio dell'impronta
    public ProductOlivetti ( String id_product, String subproduct ) {

        // A string switch calls hashCode on id_product, so a null service code throws
        // NullPointerException.
        switch ( id_product ) {

            case "raccomandata":
                // A subproduct starting "AR" gives POSTARACCOMANDATA_AR, as code 180 does. A null
                // subproduct throws here, though the equals checks below tolerate it.
                identifier = subproduct.startsWith("AR") ? POSTARACCOMANDATA_AR : POSTARACCOMANDATA;
                break;

            case "prioritaria":
            case "400":
                // The constant-first equals tolerates a null subproduct; only exactly P1I gives
                // POSTA_1.
                identifier = "P1I".equals(subproduct) ? POSTA_1 : POSTAPRIORITARIA;
                break;

            case "ordinaria":
            case "300":
                identifier = POSTAORDINARIA;
                break;

            case "100":
                identifier = POSTARACCOMANDATA;
                break;

            case "120":
                identifier = POSTARACCOMANDATA_AS;
                break;

            case "180":
                identifier = POSTARACCOMANDATA_AR;
                break;

            case "210":
                identifier = POSTAASSICURATA_RACCOMANDATA;
                break;

            case "230":
                identifier = POSTAASSICURATA_RACCOMANDATA_AS;
                break;

            case "290":
                identifier = POSTAASSICURATA_RACCOMANDATA_AR;
                break;

            case "PI1":
                identifier = POSTACELERE_1;
                break;

            case "POI":
            case "500":
                identifier = PACCO_ORDINARIO_EDITORIALE;
                break;

            case "600":
                identifier = RACCOMANDATA_1;
                break;

            case "800":
                // Code 800 splits on the sub-product: PJ3 gives PACCOCELERE3, and anything else,
                // null included, gives RACCOMANDATA_1_PROVA_CONSEGNA.
                identifier = "PJ3".equals(subproduct) ? PACCOCELERE3 : RACCOMANDATA_1_PROVA_CONSEGNA;
                break;

            default:
                identifier = UNKNOWN;
        }
    }
}
