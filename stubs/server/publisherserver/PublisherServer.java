/*
 * Stand-in for the publisher's server (www.publisher.example/Api and publisher.example), which can't
 * be had here. The tests and the start call start(); the JVM's hosts file (stubs/server/hosts) sends
 * the app's given URLs to it. Its answers are computed from the data file beside it (data.json, or
 * the file named by -Dpublisher.data): accounts and their passwords, companies, subscriptions.
 * Sessions are kept by the CAKEPHP cookie. Each area of the API is one HttpHandler registered in
 * start() under the paths it serves.
 */
package publisherserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class PublisherServer {

    public static final String COOKIE = "CAKEPHP";
    public static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private static HttpServer sServer;
    private static Data sData;
    private static final Map<String, Session> SESSIONS = new ConcurrentHashMap<>();

    /** A session: the account that logged in with it. */
    public static class Session {
        public final String id;
        public final Data.User user;
        public Integer parentId;

        Session(String id, Data.User user) {
            this.id = id;
            this.user = user;
        }
    }

    /** Starts the server on 127.0.0.1:80 once per JVM. */
    public static synchronized void start() {
        if (sServer != null) {
            return;
        }
        try (Reader reader = Files.newBufferedReader(Paths.get(System.getProperty("publisher.data",
                "stubs/server/publisherserver/data.json")), StandardCharsets.UTF_8)) {
            sData = GSON.fromJson(reader, Data.class);
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 80), 0);
            register(server, new AccountApi(), AccountApi.PATHS);
            register(server, new LibraryApi(), LibraryApi.PATHS);
            register(server, new BookletApi(), BookletApi.PATHS);
            register(server, new ItemApi(), ItemApi.PATHS);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread thread = new Thread(r, "publisher-server");
                thread.setDaemon(true);
                return thread;
            }));
            server.start();
            sServer = server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void register(HttpServer server, HttpHandler handler, String... paths) {
        for (String path : paths) {
            server.createContext(path, handler);
        }
    }

    public static Data data() {
        return sData;
    }

    /** The query's parameters, decoded. */
    public static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> params = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
                }
            }
        }
        return params;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    public static int intParam(Map<String, String> params, String name, int fallback) {
        try {
            return Integer.parseInt(params.get(name));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** The session named by the request's CAKEPHP cookie, or null. */
    public static Session session(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Cookie");
        if (header != null) {
            for (String cookie : header.split(";")) {
                String[] kv = cookie.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(COOKIE) && SESSIONS.containsKey(kv[1])) {
                    return SESSIONS.get(kv[1]);
                }
            }
        }
        return null;
    }

    /** Opens a session for the account and sets its cookie on the answer. */
    public static Session openSession(HttpExchange exchange, Data.User user) {
        Session session = new Session(UUID.randomUUID().toString().replace("-", ""), user);
        SESSIONS.put(session.id, session);
        exchange.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + session.id + "; Path=/");
        return session;
    }

    public static void closeSession(Session session) {
        if (session != null) {
            SESSIONS.remove(session.id);
        }
    }

    /** Answers in the API's envelope: {"error_code": ..., "message": ..., "data": ...}. */
    public static void answer(HttpExchange exchange, int errorCode, String message, Object data) throws IOException {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("error_code", errorCode);
        body.put("message", message);
        body.put("data", data);
        byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
