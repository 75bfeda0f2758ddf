/*
 * Stand-in for the two web services that the app's lookups ask and that can't be reached from
 * here: GeoNames' postal code lookup (GET /postalCodeLookupJSON) and the geocms servlet of the
 * Italian post offices (GET /Server/servlet/S3JXServletCall). It serves both on loopback with the
 * JDK's HTTP server and computes every answer from postalcodes.tsv and postoffices.tsv beside it.
 */
package net.dalrerel.tplabelscanner.stubs;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class LookupServer {

    private final HttpServer server;
    private final List<Map<String, String>> postalCodes = read("postalcodes.tsv");
    private final List<Map<String, String>> postOffices = read("postoffices.tsv");

    private LookupServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/postalCodeLookupJSON", exchange -> answer(exchange, postalCodes(query(exchange.getRequestURI().getRawQuery()))));
        server.createContext("/Server/servlet/S3JXServletCall", exchange -> answer(exchange, postOffice(query(exchange.getRequestURI().getRawQuery()))));
        server.start();
    }

    public static LookupServer start() throws IOException {
        return new LookupServer();
    }

    /** The base address of both services. */
    public String url() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** {"postalcodes":[...]}: up to maxRows places whose code and country match. */
    private Map<String, Object> postalCodes(Map<String, String> query) {
        // Parameters other than postalcode, country and maxRows are ignored here. GeoNames itself
        // also requires a username and answers with an error status without one.
        final int maxRows = Integer.parseInt(query.getOrDefault("maxRows", "10"));
        final List<Map<String, Object>> places = new ArrayList<>();
        for (Map<String, String> row : postalCodes)
            if (places.size() < maxRows && row.get("postalcode").equals(query.get("postalcode"))
                    && row.get("countryCode").equals(query.get("country"))) {
                final Map<String, Object> place = new LinkedHashMap<>(row);
                place.put("lat", Double.parseDouble(row.get("lat")));
                place.put("lng", Double.parseDouble(row.get("lng")));
                places.add(place);
            }
        return Collections.singletonMap("postalcodes", places);
    }

    /** {"L":[{"D":type,"O":[{"U":office}]}]} for the office whose frazionario is idObject. */
    private Map<String, Object> postOffice(Map<String, String> query) {
        final Map<String, String> parameters = query(query.get("parameters"));
        final List<Object> layers = new ArrayList<>();
        for (Map<String, String> row : postOffices)
            if ("GetObject".equals(parameters.get("method_name")) && row.get("frazionario_ext").equals(parameters.get("idObject"))) {
                final Map<String, String> office = new LinkedHashMap<>(row);
                final Map<String, Object> layer = new LinkedHashMap<>();
                layer.put("D", office.remove("tipo"));
                layer.put("O", Collections.singletonList(Collections.singletonMap("U", office)));
                layers.add(layer);
            }
        return Collections.singletonMap("L", layers);
    }

    private static Map<String, String> query(String rawQuery) {
        final Map<String, String> query = new HashMap<>();
        if (rawQuery != null)
            for (String pair : rawQuery.split("&")) {
                final String[] parts = pair.split("=", 2);
                query.put(decode(parts[0]), parts.length > 1 ? decode(parts[1]) : "");
            }
        return query;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void answer(HttpExchange exchange, Object json) throws IOException {
        final byte[] body = new ObjectMapper().writeValueAsBytes(json);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The rows of a tab-separated file beside this class, keyed by its first line. */
    private static List<Map<String, String>> read(String name) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                LookupServer.class.getResourceAsStream(name), StandardCharsets.UTF_8))) {
            final String[] keys = reader.readLine().split("\t");
            return reader.lines().map(line -> {
                final String[] values = line.split("\t");
                final Map<String, String> row = new LinkedHashMap<>();
                for (int i = 0; i < keys.length; i++)
                    row.put(keys[i], values[i]);
                return row;
            }).collect(Collectors.toList());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
