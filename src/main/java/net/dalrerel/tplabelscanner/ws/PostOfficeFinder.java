/*
 * Fetches one post office by its id from a geocms servlet and binds it to a PostOffice, returning
 * null on any failure. The remote method's arguments are first built as a throwaway URL only to
 * get its encoded query string, which then travels as the single "parameters" value of the servlet
 * call. From the JSON reply it takes the first entry's "D" value as the office type and adds it as
 * "tipo" to the nested "U" object, which Jackson binds while ignoring unknown keys. The HTTP call
 * blocks, so it cannot run on Android's main thread.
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
import net.dalrerel.tplabelscanner.data.entity.PostOffice;

import org.json.JSONObject;

public class PostOfficeFinder {

    /** The system property that holds the servlet's base address, geocms' by default. */
    public static final String URL_PROPERTY = "geocms.url";

    public static PostOffice find(String idObject) {
        // Only query() of this URL is ever used, so the scheme and "fake" host are never sent.
        // That query is already percent-encoded, for example
        // "method_name=GetObject&id=14&idObject=...", and addQueryParameter below encodes it once
        // more as one value.
        HttpUrl httpUrlParameters = new HttpUrl.Builder()
                .scheme("https")
                .host("fake")
                .addQueryParameter("method_name", "GetObject")
                .addQueryParameter("id", "14")
                .addQueryParameter("idObject", idObject)
                .addQueryParameter("licenza", "geo-posteitalianespa")
                .addQueryParameter("progetto", "Uffici")
                .build();

        // The base address can be swapped through the system property, and encodedPath replaces
        // whatever path that address carries.
        HttpUrl httpUrl = HttpUrl.parse(System.getProperty(URL_PROPERTY, "https://www.geocms.it")).newBuilder()
                .encodedPath("/Server/servlet/S3JXServletCall")
                .addQueryParameter("output", "text")
                .addQueryParameter("parameters", httpUrlParameters.query())
                .build();

        PostOffice ufficioPostale;
        try {
            // A fresh client is built for every call, applying the same timeout to connecting and
            // to reading.
            OkHttpClient okHttpClient = new OkHttpClient();
            okHttpClient.setConnectTimeout(Constants.TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
            okHttpClient.setReadTimeout(Constants.TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);

            Request request = new Request.Builder()
                    .url(httpUrl)
                    .addHeader("User-Agent",Utils.getUserAgent())
                    .build();

            Response response = okHttpClient.newCall(request).execute();
            // The whole body is read into a string; a body that is not a JSON object makes the
            // constructor throw, which ends in the catch.
            JSONObject jsonObject = new JSONObject(response.body().string());

            // Solo chiavi cherry-picked
            String tipo = jsonObject.getJSONArray("L").getJSONObject(0).getString("D");
            // put changes the "U" object in place and returns that object, so toString serialises
            // the office fields together with the added "tipo".
            String jsonUfficio = jsonObject.getJSONArray("L").getJSONObject(0)
                    .getJSONArray("O").getJSONObject(0)
                    .getJSONObject("U")
                    .put("tipo", tipo).toString();

            ObjectMapper objectMapper = new ObjectMapper();
            // Ignora proprietà sconosciute
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            ObjectReader objectReader = objectMapper.readerFor(PostOffice.class);
            ufficioPostale = objectReader.readValue(jsonUfficio);

        } catch (Exception ex) {
            // Every failure, whether network, JSON shape or binding, is logged and turned into a
            // null result, so callers check for null instead of catching.
            Utils.logException(ex);
            ufficioPostale = null;
        }

        return ufficioPostale;
    }

}
