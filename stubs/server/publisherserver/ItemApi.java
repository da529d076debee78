/*
 * Part of the publisher's server stand-in: the item area of the API. /Api/getItem answers one of
 * data.json's items as the session's account sees it (rented till when, last read); /Api/rentItem
 * rents a subscription item while the account's subscription for the session's company has count
 * left, /Api/returnItem gives it back, both answering the changed subscription. /files/ID.EXT
 * serves an item's content (a free item, or one the account has rented) and /samples/ID.EXT its
 * sample: an EPUB is zipped on request from the plain text chapters in files/ID/ (or
 * files/default/), a sample holding the first chapter; other types are the files/book.EXT file.
 */
package publisherserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ItemApi implements HttpHandler {

    public static final String[] PATHS = {"/Api/getItem", "/Api/rentItem", "/Api/returnItem", "/files/", "/samples/"};

    public static final int NOT_ALLOWED = 403;
    public static final int NOT_FOUND = 404;

    private static final Path FILES = Paths.get("stubs/server/publisherserver/files");

    private static final Map<String, String> TYPES = Map.of("epub", "application/epub+zip", "pdf", "application/pdf",
            "mp3", "audio/mpeg", "mobi", "application/x-mobipocket-ebook");

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        PublisherServer.Session session = PublisherServer.session(exchange);
        if (path.startsWith("/files/") || path.startsWith("/samples/")) {
            file(exchange, session, path);
            return;
        }
        Map<String, String> params = PublisherServer.query(exchange);
        Data data = PublisherServer.data();
        synchronized (data) {
            JsonObject item = item(data, PublisherServer.intParam(params, "itemId", -1));
            if (session == null) {
                PublisherServer.answer(exchange, AccountApi.NOT_AUTHORIZED, "Brak autoryzacji", null);
            } else if (item == null) {
                PublisherServer.answer(exchange, NOT_FOUND, "Nie znaleziono pozycji", null);
            } else if (path.equals("/Api/getItem")) {
                JsonObject seen = item.deepCopy();
                Data.Rental rental = LibraryApi.rental(data, session, item.get("id").getAsInt());
                seen.addProperty("rented_till", rental == null ? 0 : rental.rented_till);
                seen.addProperty("readed_time", rental == null ? 0 : rental.readed_time);
                PublisherServer.answer(exchange, AccountApi.OK, "OK", Collections.singletonList(seen));
            } else {
                rentOrReturn(exchange, data, session, item, path.equals("/Api/rentItem"));
            }
        }
    }

    private void rentOrReturn(HttpExchange exchange, Data data, PublisherServer.Session session, JsonObject item,
            boolean rent) throws IOException {
        Data.Subscription subscription = null;
        for (Data.Subscription candidate : data.subscriptions) {
            if (candidate.user_id == session.user.id && session.parentId != null
                    && candidate.company_id == session.parentId && candidate.enabled) {
                subscription = candidate;
            }
        }
        Data.Rental rental = LibraryApi.rental(data, session, item.get("id").getAsInt());
        String refusal = subscription == null ? "Brak abonamentu"
                : rent && !item.get("abonament").getAsBoolean() ? "Pozycja nie jest w abonamencie"
                : rent && rental != null ? "Pozycja jest ju\u017c wypo\u017cyczona"
                : rent && subscription.count <= 0 ? "Wyczerpano limit wypo\u017cycze\u0144 abonamentu"
                : !rent && rental == null ? "Pozycja nie jest wypo\u017cyczona"
                : !rent && !subscription.can_give_back ? "Abonament nie pozwala zwraca\u0107 pozycji" : null;
        if (refusal != null) {
            PublisherServer.answer(exchange, NOT_ALLOWED, refusal, null);
            return;
        }
        if (rent) {
            rental = new Data.Rental();
            rental.user_id = session.user.id;
            rental.company_id = session.parentId;
            rental.item_id = item.get("id").getAsInt();
            rental.rented_till = System.currentTimeMillis() / 1000 + subscription.days_left * 86400L;
            data.rentals.add(rental);
            subscription.count--;
        } else {
            data.rentals.remove(rental);
            subscription.count++;
        }
        PublisherServer.answer(exchange, AccountApi.OK, "OK", Map.of("UserAbonament", subscription));
    }

    private void file(HttpExchange exchange, PublisherServer.Session session, String path) throws IOException {
        String name = path.substring(path.lastIndexOf('/') + 1);
        String extension = name.substring(name.lastIndexOf('.') + 1);
        boolean sample = path.startsWith("/samples/");
        byte[] body = null;
        Data data = PublisherServer.data();
        synchronized (data) {
            JsonObject item = item(data, name.matches("\\d+\\.\\w+") ? Integer.parseInt(name.split("\\.")[0]) : -1);
            if (item == null || !TYPES.containsKey(extension)) {
                exchange.sendResponseHeaders(NOT_FOUND, -1);
                return;
            }
            if (!sample && !item.get("is_free").getAsBoolean() && (session == null || LibraryApi.rental(data, session, item.get("id").getAsInt()) == null)) {
                exchange.sendResponseHeaders(NOT_ALLOWED, -1);
                return;
            }
            if (extension.equals("epub")) {
                body = epub(item, sample);
            } else if (Files.exists(FILES.resolve("book." + extension))) {
                body = Files.readAllBytes(FILES.resolve("book." + extension));
            }
        }
        if (body == null) {
            exchange.sendResponseHeaders(NOT_FOUND, -1);
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", TYPES.get(extension));
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** An EPUB of the item's chapters: mimetype, container, OPF, NCX and one XHTML file a chapter. */
    private static byte[] epub(JsonObject item, boolean sample) throws IOException {
        Path folder = FILES.resolve(item.get("id").getAsString());
        List<Path> chapters;
        try (Stream<Path> files = Files.list(Files.isDirectory(folder) ? folder : FILES.resolve("default"))) {
            chapters = files.filter(p -> p.toString().endsWith(".txt")).sorted().collect(Collectors.toList());
        }
        if (sample) {
            chapters = chapters.subList(0, 1);
        }
        JsonObject metadata = item.getAsJsonObject("metadata");
        String title = escape(metadata.get("title").getAsString());
        StringBuilder manifest = new StringBuilder();
        StringBuilder spine = new StringBuilder();
        StringBuilder nav = new StringBuilder();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            byte[] mimetype = "application/epub+zip".getBytes(StandardCharsets.US_ASCII);
            ZipEntry entry = new ZipEntry("mimetype");
            entry.setMethod(ZipEntry.STORED);
            entry.setSize(mimetype.length);
            CRC32 crc = new CRC32();
            crc.update(mimetype);
            entry.setCrc(crc.getValue());
            zip.putNextEntry(entry);
            zip.write(mimetype);
            put(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" "
                    + "xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles><rootfile "
                    + "full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
            for (int i = 0; i < chapters.size(); i++) {
                List<String> lines = Files.readAllLines(chapters.get(i), StandardCharsets.UTF_8);
                StringBuilder html = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>")
                        .append(escape(lines.get(0))).append("</title></head><body><h1>").append(escape(lines.get(0))).append("</h1>");
                for (String line : lines.subList(1, lines.size())) {
                    if (!line.isBlank()) {
                        html.append("<p>").append(escape(line)).append("</p>");
                    }
                }
                put(zip, "OEBPS/c" + i + ".xhtml", html.append("</body></html>").toString());
                manifest.append("<item id=\"c").append(i).append("\" href=\"c").append(i).append(".xhtml\" media-type=\"application/xhtml+xml\"/>");
                spine.append("<itemref idref=\"c").append(i).append("\"/>");
                nav.append("<navPoint id=\"n").append(i).append("\" playOrder=\"").append(i + 1).append("\"><navLabel><text>")
                        .append(escape(lines.get(0))).append("</text></navLabel><content src=\"c").append(i).append(".xhtml\"/></navPoint>");
            }
            put(zip, "OEBPS/content.opf", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><package xmlns=\"http://www.idpf.org/2007/opf\" "
                    + "version=\"2.0\" unique-identifier=\"id\"><metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>" + title
                    + "</dc:title><dc:creator>" + escape(metadata.get("author").getAsString()) + "</dc:creator><dc:identifier id=\"id\">item-"
                    + item.get("id").getAsString() + "</dc:identifier><dc:language>pl</dc:language></metadata><manifest>"
                    + "<item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>" + manifest
                    + "</manifest><spine toc=\"ncx\">" + spine + "</spine></package>");
            put(zip, "OEBPS/toc.ncx", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" "
                    + "version=\"2005-1\"><head/><docTitle><text>" + title + "</text></docTitle><navMap>" + nav + "</navMap></ncx>");
        }
        return bytes.toByteArray();
    }

    private static void put(ZipOutputStream zip, String name, String text) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static JsonObject item(Data data, int id) {
        for (JsonObject item : data.items) {
            if (item.get("id").getAsInt() == id) {
                return item;
            }
        }
        return null;
    }
}
