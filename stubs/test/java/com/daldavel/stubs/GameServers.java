// Stands for the game's own servers: the pre-registration server (api.example) and the user
// acquisition gateway (live-gateway.example, sandbox-gateway.example). One local HTTPS server on
// 127.0.0.1:443; the host names reach it through the JVM's hosts file and trust store settings.
package com.daldavel.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

public class GameServers {

    /**
     * Keys accepted by /pre-registration.php gather here for the life of the JVM; tests read them
     * through preRegisteredKeys(), and no code here removes any.
     */
    private static final Set<String> preRegisteredKeys = ConcurrentHashMap.newKeySet();
    private static HttpsServer server;

    /** Starts the server once; later calls return the same one. */
    public static synchronized HttpsServer start() {
        if (server == null) {
            try {
                server = create();
            } catch (Exception e) {
                throw new IllegalStateException("stub servers did not start", e);
            }
        }
        return server;
    }

    private static HttpsServer create() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer s = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        s.setHttpsConfigurator(new HttpsConfigurator(ssl));
        s.createContext("/pre-registration.php", GameServers::preRegistration);
        s.createContext("/api/ua/", GameServers::uaGateway);
        s.start();
        return s;
    }

    public static Set<String> preRegisteredKeys() {
        return preRegisteredKeys;
    }

    /** Registers body.uniquekey of a valid JSON body: 200 OK; anything else: 400. */
    private static void preRegistration(HttpExchange exchange) throws IOException {
        String key = null;
        try {
            JSONObject body = new JSONObject(readBody(exchange)).optJSONObject("body");
            if (body != null && body.opt("uniquekey") instanceof String)
                key = body.getString("uniquekey");
        } catch (JSONException e) {
            // not JSON: refused below
        }
        if (key != null) {
            preRegisteredKeys.add(key);
            send(exchange, 200, "");
        } else {
            send(exchange, 400, "");
        }
    }

    /**
     * /api/ua/user: result_code 0 with the request's fields; result_code 1 when did is missing or
     * null.
     */
    private static void uaGateway(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestURI().getPath().equals("/api/ua/user")) {
            send(exchange, 404, "");
            return;
        }
        JSONObject request;
        try {
            request = new JSONObject(readBody(exchange));
        } catch (JSONException e) {
            send(exchange, 400, "");
            return;
        }
        try {
            JSONObject response = new JSONObject();
            if (request.isNull("did")) {
                response.put("result_code", 1);
                response.put("result_message", "did is required");
            } else {
                response.put("result_code", 0);
                response.put("result_message", "success");
                for (Iterator<String> names = request.keys(); names.hasNext(); ) {
                    String name = names.next();
                    response.put(name, request.get(name));
                }
            }
            send(exchange, 200, response.toString());
        } catch (JSONException e) {
            send(exchange, 500, e.toString());
        }
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
