/*
 * Stand-in for the publisher's booklet server (a test-time replacement, not the real service).
 * From its data folder it serves /api/booklet/<id> (the booklet's JSON, <id>.json),
 * /content/page/<pageId> (the page image, content/page/<pageId>.png) and the element files named
 * in the JSON (/content/element/...); anything else, or a file it lacks, is a 404.
 */
package publisherserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

public class BookletApi implements HttpHandler {

	public static final String[] PATHS = {"/api/booklet/", "/content/page/", "/content/element/"};

	private final File mDir = new File("stubs/server/publisherserver/booklets");

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		File file = null;
		String type = "image/png";
		if (path.matches("/api/booklet/\\d+")) {
			file = new File(mDir, path.substring("/api/booklet/".length()) + ".json");
			type = "application/json";
		} else if (path.matches("/content/page/\\d+")) {
			file = new File(mDir, path.substring(1) + ".png");
		} else if (path.startsWith("/content/element/")) {
			file = new File(mDir, path.substring(1));
		}
		boolean found = file != null && file.isFile()
				&& file.getCanonicalPath().startsWith(mDir.getCanonicalPath() + File.separator);
		byte[] body = found ? Files.readAllBytes(file.toPath()) : ("not found: " + path).getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", found ? type : "text/plain");
		exchange.sendResponseHeaders(found ? 200 : 404, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
