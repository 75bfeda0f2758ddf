/*
 * Checks how ProductOlivetti and ProductPitney map a product code and a subproduct code to a
 * Product identifier, and how that identifier picks the name and page string resources. Olivetti
 * accepts a word code and a numeric code for the same product, and subproducts can switch the
 * product. The same number can mean different products for the two printers, and unmatched codes
 * give Product.UNKNOWN.
 */
package net.dalrerel.tplabelscanner.data;

import net.dalrerel.tplabelscanner.R;
import net.dalrerel.tplabelscanner.data.entity.Product;
import net.dalrerel.tplabelscanner.data.entity.ProductOlivetti;
import net.dalrerel.tplabelscanner.data.entity.ProductPitney;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ProductRulesTest {

    private static String olivetti(String code, String subproduct) {
        // Only the identifier is compared, so these helpers ignore the rest of the Product.
        return new ProductOlivetti(code, subproduct).getIdentifier();
    }

    private static String pitney(String code, String subproduct) {
        return new ProductPitney(code, subproduct).getIdentifier();
    }

    @Test
    public void olivettiWordAndNumberCodesGiveTheSameProduct() {
        assertEquals(Product.POSTAPRIORITARIA, olivetti("prioritaria", ""));
        assertEquals(Product.POSTAPRIORITARIA, olivetti("400", ""));
        assertEquals(Product.POSTAORDINARIA, olivetti("ordinaria", ""));
        assertEquals(Product.POSTAORDINARIA, olivetti("300", ""));
        assertEquals(Product.PACCO_ORDINARIO_EDITORIALE, olivetti("POI", ""));
        assertEquals(Product.PACCO_ORDINARIO_EDITORIALE, olivetti("500", ""));
    }

    @Test
    public void subproductsChooseBetweenProducts() {
        assertEquals(Product.POSTARACCOMANDATA, olivetti("raccomandata", ""));
        // Compared with the numeric code 180 rather than with a constant: the word code with
        // subproduct AR1 must give whatever 180 gives.
        assertEquals(olivetti("180", ""), olivetti("raccomandata", "AR1"));
        assertEquals(Product.POSTA_1, olivetti("400", "P1I"));
        assertEquals(Product.PACCOCELERE3, olivetti("800", "PJ3"));
        assertEquals(Product.RACCOMANDATA_1_PROVA_CONSEGNA, olivetti("800", ""));
        // Subproduct matching is exact. 'O4I' gives POSTA_4, while 'O4I ' with a trailing space
        // falls back to POSTAPRIORITARIA, so nothing is trimmed.
        assertEquals(Product.POSTA_4, pitney("400", "O4I"));
        assertEquals(Product.POSTAPRIORITARIA, pitney("400", "O4I "));
    }

    @Test
    public void pitneyCodesDifferFromOlivettiOnes() {
        // Code 100 means POSTARACCOMANDATA for Olivetti but POSTA_4_PRO for Pitney, while 600
        // means the same on both.
        assertEquals(Product.POSTARACCOMANDATA, olivetti("100", ""));
        assertEquals(Product.POSTA_4_PRO, pitney("100", ""));
        assertEquals(Product.RACCOMANDATA_1, olivetti("600", ""));
        assertEquals(Product.RACCOMANDATA_1, pitney("600", ""));
        assertEquals(Product.POSTALIGHT, pitney("500", ""));
        assertEquals(Product.UNKNOWN, olivetti("999", ""));
        // PI1 is a known Olivetti code (PostaCelere, as shown below) but gives UNKNOWN for Pitney.
        assertEquals(Product.UNKNOWN, pitney("PI1", ""));
    }

    @Test
    public void namesAndPagesFollowTheIdentifier() {
        final Product unknown = new ProductPitney("999", "");
        assertEquals(R.string.product_unknown, unknown.getProductName());
        assertEquals(R.string.url_unknown, unknown.getProductURL());

        final Product posta4 = new ProductPitney("400", "O4I");
        assertEquals(R.string.product_posta_4, posta4.getProductName());
        // POSTA_4 has its own name but falls back to url_unknown, so a named product need not have
        // a page.
        assertEquals(R.string.url_unknown, posta4.getProductURL());

        final Product celere = new ProductOlivetti("PI1", "");
        assertEquals(R.string.product_postacelere, celere.getProductName());
        assertEquals(R.string.url_postacelere, celere.getProductURL());
    }
}
