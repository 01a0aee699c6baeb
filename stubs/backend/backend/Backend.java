// Stand-in for the app's backend, https://www.studyportal.example, which can't be had here; not the real server.
// Tests start it in their own JVM on 127.0.0.1:443; the hosts file and trust store that pom.xml gives that JVM lead
// the app's unchanged URLs here. It answers from its data file (stubs/backend/data.json) and from what it was sent.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.conscrypt.Conscrypt;
import org.json.JSONArray;
import org.json.JSONObject;

public class Backend {

    /** The emails that a test made customers: the purchase check answers false for every other. */
    public static final Set<String> customers = ConcurrentHashMap.newKeySet();
    /** Every request that arrived: its path, "?", its decoded query. */
    public static final List<String> received = new CopyOnWriteArrayList<>();
    /** The paths that a test made fail: they answer 500. */
    public static final Set<String> failing = ConcurrentHashMap.newKeySet();
    private static HttpsServer server;

    public static synchronized void start() throws Exception {
        if (server != null) return;
        final JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/backend/data.json")), StandardCharsets.UTF_8));
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("JKS");
        keys.load(new FileInputStream("target/backend.jks"), password);
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS", Conscrypt.newProvider());
        ssl.init(keyManagers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                String query = exchange.getRequestURI().getRawQuery() == null ? "" : exchange.getRequestURI().getRawQuery();
                received.add(path + "?" + URLDecoder.decode(query, "UTF-8"));
                String body;
                try {
                    body = answer(data.opt(path), path, query);
                } catch (Exception e) {
                    body = "{\"error\":\"" + e.getMessage() + "\"}";
                }
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", body.startsWith("<") ? "text/html" : "application/json");
                exchange.sendResponseHeaders(failing.contains(path) ? 500 : 200, bytes.length);
                exchange.getResponseBody().write(bytes);
                exchange.close();
            }
        });
        server.start();
    }

    static String answer(Object data, String path, String rawQuery) throws Exception {
        JSONObject query = new JSONObject();
        for (String pair : rawQuery.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) query.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
        }
        String email = query.has("em") ? query.getString("em") : query.optString("email");
        if (path.startsWith("/users/is_")) {
            return new JSONObject().put("customer", customers.contains(email)).toString();
        }
        if (data instanceof JSONArray) {
            // my_classes lists only what a customer bought
            if ("my_classes".equals(query.optString("page_type")) && !customers.contains(email)) return "[]";
            // A list keeps the items whose fields agree with the query's parameters of the same name
            JSONArray kept = new JSONArray();
            for (int i = 0; i < ((JSONArray) data).length(); i++) {
                JSONObject item = ((JSONArray) data).getJSONObject(i);
                boolean agrees = true;
                for (java.util.Iterator<String> names = query.keys(); names.hasNext(); ) {
                    String name = names.next();
                    if (item.has(name) && !item.getString(name).equals(query.getString(name))) agrees = false;
                }
                if (agrees) kept.put(item);
            }
            return kept.toString();
        }
        if (data != null) return data.toString();
        if (path.endsWith(".json")) return "{\"status\":\"ok\"}";
        return "<html><body><h1>" + path + "</h1></body></html>";
    }
}
