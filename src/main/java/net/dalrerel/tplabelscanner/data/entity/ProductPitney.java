/*
 * Maps a Pitney three-character price-list id to a Product identifier, and uses the sub-product
 * reference only for 400. Several ids are shared with ProductOlivetti but map differently here.
 * For example, 500 gives POSTALIGHT rather than PACCO_ORDINARIO_EDITORIALE, and 100 gives
 * POSTA_4_PRO rather than POSTARACCOMANDATA.
 */
package net.dalrerel.tplabelscanner.data.entity;

import java.io.Serializable;

public class ProductPitney extends Product implements Serializable {

    public ProductPitney( String id_price_list, String subproduct ) {

        switch ( id_price_list ) {

            case "600":
                identifier = RACCOMANDATA_1;
                break;

            case "500":
                identifier = POSTALIGHT;
                break;

            case "800":
                identifier = RACCOMANDATA_1_PROVA_CONSEGNA;
                break;

            case "100":
                identifier = POSTA_4_PRO;
                break;

            case "400":
                // O4I selects POSTA_4; any other reference, null included, gives POSTAPRIORITARIA.
                identifier = "O4I".equals(subproduct) ? POSTA_4 : POSTAPRIORITARIA;
                break;

            case "300":
                identifier = POSTAORDINARIA;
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

            case "120":
                identifier = POSTARACCOMANDATA_AS;
                break;

            case "180":
                identifier = POSTARACCOMANDATA_AR;
                break;

            // Any unlisted id, for example 999, becomes UNKNOWN; a null id throws before reaching
            // here.
            default:
                identifier = UNKNOWN;
        }
    }
}
