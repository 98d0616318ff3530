/*
 * Stand-in for the app's own backend server, which cannot be had here. It serves the paths the
 * app posts to, on 127.0.0.1 port 80 (http) and 443 (https, with the certificate in
 * stubs/backend.p12); stubs/hosts sends the app's host names to it. The README lists the stand-ins.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

/**
 * adddevicetoken.php keeps a device's token with its user, and whether it came over https;
 * isvalid_android.php gives the ad settings and crazy list to a version at or above the lowest
 * valid one; crash.php keeps a posted report. Its data is the JSON file named by backend.data (stubs/backend.json), read
 * per request; what it keeps goes under backend.dir (target/backend).
 */
public class BackendServer {

    private static final String PASSWORD = "changeit";

    /** Starts the server unless something already listens on port 80. */
    public static synchronized void startIfNeeded() throws Exception {
        try (Socket probe = new Socket("127.0.0.1", 80)) {
            return;
        } catch (Exception nothingListens) {
            // start it below
        }
        HttpHandler handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) {
                try {
                    answer(exchange);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    exchange.close();
                }
            }
        };
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        http.createContext("/", handler);
        http.start();

        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("backend.keystore", "stubs/backend.p12"))) {
            keys.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        managers.init(keys, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(managers.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", handler);
        https.start();
    }

    public static void main(String[] args) throws Exception {
        startIfNeeded();
        System.out.println("backend stand-in listening on 127.0.0.1:80 and :443");
    }

    private static void answer(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            form.putAll(parseForm(query));
        }
        String body;
        if (path.endsWith("/adddevicetoken.php")) {
            body = addDeviceToken(form, exchange instanceof HttpsExchange);
        } else if (path.endsWith("/isvalid_android.php")) {
            body = isValid(form);
        } else if (path.endsWith("/crash.php")) {
            append("crashes.txt", form.get("report") + "\n");
            body = "{\"success\":\"1\"}";
        } else {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String addDeviceToken(Map<String, String> form, boolean secure) throws Exception {
        String token = form.get("device_token");
        String fbId = form.get("fbID");
        if (token == null || token.isEmpty() || fbId == null || fbId.isEmpty()) {
            return "{\"success\":\"0\"}";
        }
        JSONObject device = new JSONObject();
        for (String key : new String[]{"device_token", "fbID", "fbName", "fbEmail", "imageURL", "type", "version", "osversion"}) {
            device.put(key, form.get(key));
        }
        device.put("secure", secure);
        append("devices.txt", device + "\n");
        return "{\"success\":\"1\"}";
    }

    private static String isValid(Map<String, String> form) throws Exception {
        String file = System.getProperty("backend.data", "stubs/backend.json");
        JSONObject data = new JSONObject(new String(Files.readAllBytes(new File(file).toPath()), StandardCharsets.UTF_8));
        int version;
        try {
            version = Integer.parseInt(form.get("version"));
        } catch (NumberFormatException e) {
            version = -1;
        }
        if (version < data.getInt("minVersion")) {
            return "{\"success\":\"0\"}";
        }
        data.remove("minVersion");
        data.put("success", "1");
        return data.toString();
    }

    private static synchronized void append(String name, String text) throws Exception {
        File dir = new File(System.getProperty("backend.dir", "target/backend"));
        dir.mkdirs();
        try (FileWriter writer = new FileWriter(new File(dir, name), StandardCharsets.UTF_8, true)) {
            writer.write(text);
        }
    }

    private static Map<String, String> parseForm(String text) throws Exception {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }
}
