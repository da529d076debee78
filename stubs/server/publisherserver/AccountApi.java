/*
 * Part of the publisher's server stand-in: the account area of the API. /Api/login checks the
 * name and password of data.json's accounts and a device limit and opens a session (CAKEPHP
 * cookie); /Api/setParent picks the session's company and answers its subscription; /Api/logout
 * frees the device and ends the session; /Api/statistics takes the app's usage statistics.
 */
package publisherserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AccountApi implements HttpHandler {

    public static final String[] PATHS = {"/Api/login", "/Api/logout", "/Api/setParent", "/Api/statistics"};

    public static final int OK = 0;
    public static final int NOT_AUTHORIZED = 401;
    public static final int TOO_MANY_DEVICES = 402;
    public static final int WRONG_LOGIN = 403;

    /** The statistics received, by device id. */
    public static final Map<String, List<JsonObject>> STATISTICS = new ConcurrentHashMap<>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = PublisherServer.query(exchange);
        switch (exchange.getRequestURI().getPath()) {
            case "/Api/login":
                login(exchange, params);
                break;
            case "/Api/logout":
                logout(exchange, params);
                break;
            case "/Api/setParent":
                setParent(exchange, params);
                break;
            default:
                statistics(exchange);
        }
    }

    private void login(HttpExchange exchange, Map<String, String> params) throws IOException {
        Data data = PublisherServer.data();
        String deviceId = params.get("deviceId");
        synchronized (data) {
            Data.User user = null;
            for (Data.User candidate : data.users) {
                if (candidate.name.equals(params.get("name")) && candidate.password.equals(params.get("password"))) {
                    user = candidate;
                }
            }
            if (user == null) {
                PublisherServer.answer(exchange, WRONG_LOGIN, "Niepoprawny login lub has\u0142o", null);
                return;
            }
            if (user.max_devices > 0 && !user.devices.contains(deviceId) && user.devices.size() >= user.max_devices) {
                PublisherServer.answer(exchange, TOO_MANY_DEVICES,
                        "Przekroczono limit urz\u0105dze\u0144 (" + user.max_devices + ")", null);
                return;
            }
            if (!user.guest) {
                user.devices.add(deviceId);
            }
            PublisherServer.openSession(exchange, user);

            Map<String, Object> account = new LinkedHashMap<>();
            account.put("id", user.id);
            account.put("name", user.name);
            account.put("parent_id", user.companies.isEmpty() ? null : user.companies.get(0));
            account.put("enabled", 1);
            account.put("max_click_count", user.max_click_count);
            if (!user.guest) {
                account.put("last_login", user.last_login);
                user.last_login = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
            }
            List<Object> companies = new ArrayList<>();
            for (int id : user.companies) {
                companies.add(data.company(id));
            }
            Map<String, Object> userData = new LinkedHashMap<>();
            userData.put("User", account);
            userData.put("Parent", companies.size() == 1 ? companies.get(0) : null);
            userData.put("UserCompany", companies.size() > 1 ? companies : new ArrayList<>());
            PublisherServer.answer(exchange, OK, "OK", userData);
        }
    }

    private void logout(HttpExchange exchange, Map<String, String> params) throws IOException {
        Data data = PublisherServer.data();
        synchronized (data) {
            Data.User user = data.user(PublisherServer.intParam(params, "userId", -1));
            if (user != null) {
                user.devices.remove(params.get("deviceId"));
            }
        }
        PublisherServer.closeSession(PublisherServer.session(exchange));
        PublisherServer.answer(exchange, OK, "OK", null);
    }

    private void setParent(HttpExchange exchange, Map<String, String> params) throws IOException {
        PublisherServer.Session session = PublisherServer.session(exchange);
        int parentId = PublisherServer.intParam(params, "parentId", -1);
        if (session == null || session.user.id != PublisherServer.intParam(params, "userId", -1)) {
            PublisherServer.answer(exchange, NOT_AUTHORIZED, "Brak autoryzacji", null);
            return;
        }
        if (!session.user.companies.contains(parentId)) {
            PublisherServer.answer(exchange, WRONG_LOGIN, "Brak dost\u0119pu do firmy", null);
            return;
        }
        session.parentId = parentId;
        Data.Subscription found = null;
        for (Data.Subscription subscription : PublisherServer.data().subscriptions) {
            if (subscription.user_id == session.user.id && subscription.company_id == parentId) {
                found = subscription;
            }
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("UserAbonament", found);
        PublisherServer.answer(exchange, OK, "OK", answer);
    }

    private void statistics(HttpExchange exchange) throws IOException {
        JsonObject body = PublisherServer.GSON.fromJson(
                new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
        List<JsonObject> received = STATISTICS.computeIfAbsent(body.get("deviceId").getAsString(), k -> new ArrayList<>());
        synchronized (received) {
            body.getAsJsonArray("actions").forEach(action -> received.add(action.getAsJsonObject()));
            PublisherServer.answer(exchange, OK, "OK", Map.of("count", received.size()));
        }
    }
}
