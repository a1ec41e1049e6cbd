/*
 * Stand-in for the eIntranet GPS endpoint, https://<subdomain>.gpsservice.example/gps.php, which
 * cannot be reached from here. It serves HTTPS on 127.0.0.1:443 with a self-signed certificate
 * for *.gpsservice.example (keystore.p12 beside this file), checks each position the app sends,
 * prints a line for each one it accepts and answers as the app expects:
 * {"num":0} for an accepted position, {"num":1,"text":"<why>"} for a refused one.
 * Start it from the project's root: java stubs/gpsservice/GpsService.java
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class GpsService {
    static final String KEYSTORE = "stubs/gpsservice/keystore.p12";
    static final char[] PASSWORD = "gpsservice".toCharArray();

    public static void main(String[] args) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/gps.php", GpsService::handle);
        server.start();
        System.out.println("listening on https://127.0.0.1:443/gps.php");
    }

    static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        String why = check(query);
        String body;
        if (why == null) {
            System.out.println("position lat=" + query.get("lat") + " long=" + query.get("long") + " ts=" + query.get("ts")
                    + " idUser=" + query.get("idUser") + " idPhone=" + query.get("idPhone"));
            body = "{\"num\":0}";
        } else {
            body = "{\"num\":1,\"text\":\"" + why + "\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Returns what is wrong with the position, or null when it is accepted. */
    static String check(Map<String, String> query) {
        for (String name : new String[] {"lat", "long", "ts", "idUser", "idPhone"}) {
            if (query.get(name) == null || query.get(name).isEmpty()) {
                return name + " is missing";
            }
        }
        try {
            double latitude = Double.parseDouble(query.get("lat"));
            double longitude = Double.parseDouble(query.get("long"));
            Long.parseLong(query.get("ts"));
            if (Math.abs(latitude) > 90) {
                return "lat is out of range";
            }
            if (Math.abs(longitude) > 180) {
                return "long is out of range";
            }
        } catch (NumberFormatException e) {
            return "lat, long and ts must be numbers";
        }
        return null;
    }

    static Map<String, String> parse(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                query.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return query;
    }
}
