/*
 * Looks up a postal code within a country on the GeoNames postalCodeLookupJSON service and returns
 * the first match as a PostalCode. It returns null when nothing matches or the call fails. The
 * request asks for at most one row, and Jackson reads the array found under the "postalcodes" root
 * key, ignoring unknown fields. The HTTP call blocks the calling thread.
 */
package net.dalrerel.tplabelscanner.ws;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectReader;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.util.concurrent.TimeUnit;

import net.dalrerel.tplabelscanner.Constants;
import net.dalrerel.tplabelscanner.Utils;
import net.dalrerel.tplabelscanner.data.entity.PostalCode;

public class PostalCodeLookup {

    /** The system property that holds the service's base address, GeoNames' by default. */
    public static final String URL_PROPERTY = "geonames.url";

    public static PostalCode decode(String codicePostale, String isoPaese) {
        // addQueryParameter percent-encodes the code and country, and encodedPath replaces any
        // path in the configured base address.
        HttpUrl httpUrl = HttpUrl.parse(System.getProperty(URL_PROPERTY, "http://api.geonames.org")).newBuilder()
                .encodedPath("/postalCodeLookupJSON")
                .addQueryParameter("postalcode", codicePostale)
                .addQueryParameter("country", isoPaese)
                .addQueryParameter("username", "GEONAMES_USERNAME")
                .addQueryParameter("maxRows", "1")
                .build();

        PostalCode[] paesi;
        try {
            OkHttpClient okHttpClient = new OkHttpClient();
            okHttpClient.setConnectTimeout(Constants.TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
            okHttpClient.setReadTimeout(Constants.TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);

            Request request = new Request.Builder()
                    .url(httpUrl)
                    .addHeader("User-Agent", Utils.getUserAgent())
                    .addHeader("Accept", "application/json")
                    .build();

            Response response = okHttpClient.newCall(request).execute();
            ObjectMapper objectMapper = new ObjectMapper();
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

            // withRootName makes the reader expect an object whose "postalcodes" key wraps the
            // array, as in {"postalcodes":[{...}]}, and bind only that inner array.
            ObjectReader objectReader = objectMapper.readerFor(PostalCode[].class).withRootName("postalcodes");

            // charStream hands the body to Jackson as a reader, so no intermediate string is
            // built.
            paesi = objectReader.readValue(response.body().charStream());
        } catch (Exception ex) {
            Utils.logException(ex);
            // A failed call returns the same null as an empty result, so callers cannot tell the
            // two cases apart.
            return null;
        }

        // An empty "postalcodes" array ends here as null rather than throwing an index error.
        return paesi.length > 0 ? paesi[0] : null;
    }

}
