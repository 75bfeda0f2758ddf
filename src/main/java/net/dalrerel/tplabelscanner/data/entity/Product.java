/*
 * Base product type for the Olivetti and Pitney subclasses. A subclass constructor sets identifier
 * to one of the string constants. The two final getters map that identifier through string
 * switches to Android string-resource ids, one for a display name and one for a URL. Identifiers
 * not listed fall back to the unknown resources. A null identifier, which a plain Product built
 * directly has, makes either switch throw NullPointerException. The class is Serializable so that
 * a TPLabel holding a product can be serialized.
 */
package net.dalrerel.tplabelscanner.data.entity;

import java.io.Serializable;

import net.dalrerel.tplabelscanner.R;

public class Product implements Serializable {

    private static final long serialVersionUID = 1270457926415071410L;

    // identificativo del prodotto
    protected String identifier;

    /**
     * Each constant's value equals its name. The subclasses assign only these values, and the
     * switch cases below match on them, so renaming a value changes which resource is chosen.
     */
    public final static String POSTARACCOMANDATA = "POSTARACCOMANDATA";

    public final static String POSTARACCOMANDATA_AS = "POSTARACCOMANDATA_AS";

    public final static String POSTARACCOMANDATA_AR = "POSTARACCOMANDATA_AR";

    public final static String POSTAASSICURATA_RACCOMANDATA = "POSTAASSICURATA_RACCOMANDATA";

    public final static String POSTAASSICURATA_RACCOMANDATA_AS = "POSTAASSICURATA_RACCOMANDATA_AS";

    public final static String POSTAASSICURATA_RACCOMANDATA_AR = "POSTAASSICURATA_RACCOMANDATA_AR";

    public final static String POSTAORDINARIA = "POSTAORDINARIA";

    public final static String POSTAPRIORITARIA = "POSTAPRIORITARIA";

    public final static String POSTACELERE_1 = "POSTACELERE_1";

    public final static String PACCO_ORDINARIO_EDITORIALE = "PACCO_ORDINARIO_EDITORIALE";

    public final static String RACCOMANDATA_1 = "RACCOMANDATA_1";

    public final static String RACCOMANDATA_1_PROVA_CONSEGNA = "RACCOMANDATA_1_PROVA_CONSEGNA";

    public final static String PACCOCELERE3 = "PACCOCELERE3";

    public final static String POSTA_4_PRO = "POSTA_4_PRO";

    public final static String POSTA_4 = "POSTA_4";

    public final static String POSTALIGHT = "POSTALIGHT";

    public final static String POSTA_1 = "POSTA_1";

    public final static String UNKNOWN = "UNKNOWN";


    /**
     * Final, so subclasses cannot alter the mapping. Each constant has its own name resource, and
     * UNKNOWN shares product_unknown with any other string. A switch on a String matches with
     * equals, so case matters.
     */
    public final int getProductName() {
        int result;

        switch (identifier) {
            case POSTARACCOMANDATA:
                result = R.string.product_postaraccomandata;
                // Every branch needs its break; without one, control falls into the next case and
                // result is overwritten by the following resource.
                break;
            case POSTARACCOMANDATA_AS:
                result = R.string.product_postaraccomandata_as;
                break;
            case POSTARACCOMANDATA_AR:
                result = R.string.product_postaraccomandata_ar;
                break;
            case POSTAASSICURATA_RACCOMANDATA:
                result = R.string.product_postaassicurata_raccomandata;
                break;
            case POSTAASSICURATA_RACCOMANDATA_AS:
                result = R.string.product_postaassicurata_raccomandata_as;
                break;
            case POSTAASSICURATA_RACCOMANDATA_AR:
                result = R.string.product_postaassicurata_raccomandata_ar;
                break;
            case POSTAORDINARIA:
                result = R.string.product_postaordinaria;
                break;
            case POSTAPRIORITARIA:
                result = R.string.product_postaprioritaria;
                break;
            case POSTACELERE_1:
                result = R.string.product_postacelere;
                break;
            case PACCO_ORDINARIO_EDITORIALE:
                result = R.string.product_pacco_ordinario_editoriale;
                break;
            case RACCOMANDATA_1:
                result = R.string.product_raccomandata_1;
                break;
            case RACCOMANDATA_1_PROVA_CONSEGNA:
                result = R.string.product_raccomandata_1_prova_consegna;
                break;
            case PACCOCELERE3:
                result = R.string.product_paccocelere3;
                break;
            case POSTA_4_PRO:
                result = R.string.product_posta_4_pro;
                break;
            case POSTA_4:
                result = R.string.product_posta_4;
                break;
            case POSTALIGHT:
                result = R.string.product_postalight;
                break;
            case POSTA_1:
                result = R.string.product_posta_1;
                break;
            // UNKNOWN shares the default branch; it is the last branch, so no break is needed.
            case UNKNOWN:
            default:
                result = R.string.product_unknown;
        }

        return result;
    }

    /**
     * Unlike the name mapping, POSTA_4_PRO, POSTA_4 and POSTALIGHT have no URL of their own. For
     * example, a Pitney label with price list 500 becomes POSTALIGHT and gets url_unknown, though
     * its name resource is product_postalight.
     */
    public final int getProductURL() {
        int result;

        switch (identifier) {
            case POSTARACCOMANDATA:
                result = R.string.url_postaraccomandata;
                break;
            case POSTARACCOMANDATA_AS:
                result = R.string.url_postaraccomandata_as;
                break;
            case POSTARACCOMANDATA_AR:
                result = R.string.url_postaraccomandata_ar;
                break;
            case POSTAASSICURATA_RACCOMANDATA:
                result = R.string.url_postaassicurata_raccomandata;
                break;
            case POSTAASSICURATA_RACCOMANDATA_AS:
                result = R.string.url_postaassicurata_raccomandata_as;
                break;
            case POSTAASSICURATA_RACCOMANDATA_AR:
                result = R.string.url_postaassicurata_raccomandata_ar;
                break;
            case POSTAORDINARIA:
                result = R.string.url_postaordinaria;
                break;
            case POSTAPRIORITARIA:
                result = R.string.url_postaprioritaria;
                break;
            case POSTACELERE_1:
                result = R.string.url_postacelere;
                break;
            case PACCO_ORDINARIO_EDITORIALE:
                result = R.string.url_pacco_ordinario_editoriale;
                break;
            case RACCOMANDATA_1:
                result = R.string.url_raccomandata_1;
                break;
            case RACCOMANDATA_1_PROVA_CONSEGNA:
                result = R.string.url_raccomandata_1_prova_consegna;
                break;
            case PACCOCELERE3:
                result = R.string.url_paccocelere3;
                break;
            case POSTA_1:
                result = R.string.url_posta_1;
                break;
            case UNKNOWN:
            case POSTA_4_PRO:
            case POSTA_4:
            case POSTALIGHT:
            default:
                result = R.string.url_unknown;
        }

        return result;
    }

    /**
     * Returns the raw constant, or null for a Product constructed directly rather than through a
     * subclass.
     */
    public String getIdentifier() {
        return identifier;
    }

}
