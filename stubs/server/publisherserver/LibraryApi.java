/*
 * Part of the publisher's server stand-in: the library area of the API. /Api/getAllitems.json lists
 * data.json's items filtered by category (or its subcategories), subscription, free flag and search
 * phrase; /Api/getMyShelf lists the items the session's account has rented for its company; both
 * sort by the app's ten sort types and page by limit and offset (the 1-based page). /Api/getCategories
 * answers every category (full=yes) or those holding subscription items; /covers/ID.png draws a
 * plain cover for an item.
 */
package publisherserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

public class LibraryApi implements HttpHandler {

    public static final String[] PATHS = {"/Api/getAllitems.json", "/Api/getMyShelf", "/Api/getCategories", "/covers/"};

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/covers/")) {
            cover(exchange, path);
            return;
        }
        Map<String, String> params = PublisherServer.query(exchange);
        PublisherServer.Session session = PublisherServer.session(exchange);
        if (session == null) {
            PublisherServer.answer(exchange, AccountApi.NOT_AUTHORIZED, "Brak autoryzacji", null);
        } else if (path.equals("/Api/getCategories")) {
            categories(exchange, "yes".equals(params.get("full")));
        } else {
            list(exchange, params, session, path.equals("/Api/getMyShelf"));
        }
    }

    private void list(HttpExchange exchange, Map<String, String> params, PublisherServer.Session session,
            boolean shelf) throws IOException {
        Data data = PublisherServer.data();
        List<JsonObject> found = new ArrayList<>();
        synchronized (data) {
            int category = PublisherServer.intParam(params, "categoryId", -1);
            String phrase = params.get("searchPhrase") == null ? "" : params.get("searchPhrase").toLowerCase(Locale.ROOT);
            for (JsonObject stored : data.items) {
                JsonObject item = stored.deepCopy();
                Data.Rental rental = rental(data, session, item.get("id").getAsInt());
                item.addProperty("rented_till", rental == null ? 0 : rental.rented_till);
                item.addProperty("readed_time", rental == null ? 0 : rental.readed_time);
                if ((!shelf || rental != null)
                        && (category < 0 || has(item, "category_id", category) || has(item, "parent_category_id", category))
                        && (!"yes".equals(params.get("abonament")) || item.get("abonament").getAsBoolean())
                        && (!"yes".equals(params.get("free")) || item.get("is_free").getAsBoolean())
                        && (phrase.isEmpty() || matches(item, phrase))) {
                    found.add(item);
                }
            }
        }
        found.sort(order(PublisherServer.intParam(params, "sortType", 1)));
        int limit = PublisherServer.intParam(params, "limit", found.size());
        int from = Math.max(0, (PublisherServer.intParam(params, "offset", 1) - 1) * limit);
        PublisherServer.answer(exchange, AccountApi.OK, "OK",
                found.subList(Math.min(from, found.size()), Math.min(from + limit, found.size())));
    }

    static Data.Rental rental(Data data, PublisherServer.Session session, int itemId) {
        for (Data.Rental rental : data.rentals) {
            if (rental.user_id == session.user.id && session.parentId != null
                    && rental.company_id == session.parentId && rental.item_id == itemId) {
                return rental;
            }
        }
        return null;
    }

    private static boolean has(JsonObject item, String field, int id) {
        for (JsonElement element : item.getAsJsonArray(field)) {
            if (element.getAsInt() == id) {
                return true;
            }
        }
        return false;
    }

    private static boolean matches(JsonObject item, String phrase) {
        for (String field : new String[] {"title", "author", "publisher"}) {
            if (text(item, field).toLowerCase(Locale.ROOT).contains(phrase)) {
                return true;
            }
        }
        return false;
    }

    private static String text(JsonObject item, String field) {
        JsonElement value = item.getAsJsonObject("metadata").get(field);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    /** 1/2 title, 3/4 author, 5/6 publisher, 7/8 publication (timestamp), 9/10 reading time; odd ascending. */
    private static Comparator<JsonObject> order(int sortType) {
        Comparator<JsonObject> order;
        switch ((sortType - 1) / 2) {
            case 1:
                order = Comparator.comparing(item -> text(item, "author"));
                break;
            case 2:
                order = Comparator.comparing(item -> text(item, "publisher"));
                break;
            case 3:
                order = Comparator.comparingLong(item -> item.get("timestamp").getAsLong());
                break;
            case 4:
                order = Comparator.comparingLong(item -> item.get("readed_time").getAsLong());
                break;
            default:
                order = Comparator.comparing(item -> text(item, "title"));
        }
        order = order.thenComparingInt(item -> item.get("id").getAsInt());
        return sortType % 2 == 0 ? order.reversed() : order;
    }

    private void categories(HttpExchange exchange, boolean full) throws IOException {
        Data data = PublisherServer.data();
        JsonArray answer = new JsonArray();
        synchronized (data) {
            for (JsonObject category : data.categories) {
                int id = category.get("id").getAsInt();
                Predicate<JsonObject> holds = item -> item.get("abonament").getAsBoolean()
                        && (has(item, "category_id", id) || has(item, "parent_category_id", id));
                if (full || data.items.stream().anyMatch(holds)) {
                    JsonObject contener = new JsonObject();
                    contener.add("Category", category);
                    answer.add(contener);
                }
            }
        }
        PublisherServer.answer(exchange, AccountApi.OK, "OK", answer);
    }

    /** A cover of one colour per item, 120x170. */
    private void cover(HttpExchange exchange, String path) throws IOException {
        int id;
        try {
            id = Integer.parseInt(path.substring("/covers/".length()).replace(".png", ""));
        } catch (NumberFormatException e) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        BufferedImage image = new BufferedImage(120, 170, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor((id * 0.13f) % 1f, 0.5f, 0.8f));
        g.fillRect(0, 0, 120, 170);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, png.size());
        try (OutputStream out = exchange.getResponseBody()) {
            png.writeTo(out);
        }
    }
}
