// Plain stand-in for the shop's book server: a small working replacement on this machine.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * The book server the shop calls, on loopback: a catalogue made in code, accounts and purchases
 * kept in memory, covers drawn and EPUB files built on request.
 * Start: java stubs/server/BookServer.java <port>; the app's serverUrl is http://127.0.0.1:<port>/
 */
public class BookServer {

	static final int PAGE_SIZE = 20;
	static final String[] GENRES = { "Sea Stories", "Mysteries", "Poetry", "Travel" };
	static final String[] ADJECTIVES = { "Quiet", "Northern", "Silver", "Hidden", "Long", "Painted", "Lost", "Winter" };
	static final String[] NOUNS = { "Harbour", "Orchard", "Bridge", "Lantern", "Garden", "River", "Station", "Letter" };
	static final String[] FIRST = { "Ada", "Bram", "Celia", "Dorian", "Elsa", "Felix", "Greta", "Hugo" };
	static final String[] LAST = { "Marsh", "Fenwick", "Holt", "Ashby", "Lorne", "Pryce", "Stroud" };

	static class Book {
		int id, genreId;
		String title, author, description;
		double price;
		boolean recommended, top;
	}

	static final List<Book> books = new ArrayList<Book>();
	/** e-mail -> { password, key } */
	static final Map<String, String[]> users = new ConcurrentHashMap<String, String[]>();
	/** key -> ids of the books bought */
	static final Map<String, Set<Integer>> purchases = new ConcurrentHashMap<String, Set<Integer>>();

	public static void main(String[] args) throws IOException {
		System.setProperty("java.awt.headless", "true");
		int port = Integer.parseInt(args[0]);
		makeCatalogue();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", BookServer::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		System.out.println("BookServer listening on " + port);
	}

	/** Ids 1 and 2 are the app's recommended books; genre 1 holds more than one page. */
	static void makeCatalogue() {
		addBook(1, 1, "The Lighthouse Keeper", "Mara Quill", 0,
				"A keeper counts the ships that pass his light and writes a letter to each of them.");
		addBook(2, 1, "Salt and Cedar", "Oren Vale", 1.99,
				"Two families share one boat for a summer on the northern coast.");
		books.get(0).recommended = true;
		books.get(1).recommended = true;
		books.get(1).top = true;
		int[] perGenre = { 23, 6, 5, 4 };
		int id = 3;
		for (int g = 0; g < perGenre.length; g++) {
			for (int i = 0; i < perGenre[g]; i++, id++) {
				String title = "The " + ADJECTIVES[id % ADJECTIVES.length] + " " + NOUNS[(id / ADJECTIVES.length) % NOUNS.length];
				String author = FIRST[id % FIRST.length] + " " + LAST[(id * 3) % LAST.length];
				String description = "From the " + GENRES[g] + " shelf: " + author + " writes of the "
						+ NOUNS[(id / ADJECTIVES.length) % NOUNS.length].toLowerCase(Locale.ROOT) + " and the people who keep coming back to it."
						+ " Each chapter follows one of them through a single day, from the first light to the last lamp,"
						+ " and the book closes where it opened, with the place unchanged and everyone around it changed a little."
						+ " Readers of the whole shelf will meet some of them again, older and no wiser.";
				Book b = addBook(id, g + 1, title, author, id % 3 == 0 ? 0 : id % 4 + 0.99, description);
				b.recommended = id % 5 == 0;
				b.top = id % 4 == 1;
			}
		}
	}

	static Book addBook(int id, int genreId, String title, String author, double price, String description) {
		Book b = new Book();
		b.id = id;
		b.genreId = genreId;
		b.title = title;
		b.author = author;
		b.price = price;
		b.description = description;
		books.add(b);
		return b;
	}

	static Book findBook(String id) {
		for (Book b : books) {
			if (String.valueOf(b.id).equals(id)) {
				return b;
			}
		}
		return null;
	}

	static void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String name = path.substring(path.lastIndexOf('/') + 1);
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			if ("get_genres.html".equals(name)) {
				StringBuilder sb = new StringBuilder("[");
				for (int g = 0; g < GENRES.length; g++) {
					int count = 0;
					for (Book b : books) {
						if (b.genreId == g + 1) count++;
					}
					sb.append(g > 0 ? "," : "").append("{\"id\":").append(g + 1).append(",\"name\":").append(json(GENRES[g]))
							.append(",\"books\":").append(count).append("}");
				}
				send(ex, 200, "application/json; charset=utf-8", bytes(sb.append("]").toString()));
			} else if ("get_books.html".equals(name)) {
				int genreId = Integer.parseInt(q.getOrDefault("genreId", "-1"));
				String filter = q.get("filter");
				List<Book> found = new ArrayList<Book>();
				for (Book b : books) {
					if ((genreId == -1 || b.genreId == genreId) && (filter == null
							|| ("recommended".equals(filter) && b.recommended) || ("top".equals(filter) && b.top))) {
						found.add(b);
					}
				}
				Comparator<Book> order = Comparator.comparingInt(b -> b.id);
				if ("name".equals(q.get("order"))) order = Comparator.comparing(b -> b.title);
				if ("author".equals(q.get("order"))) order = Comparator.comparing(b -> b.author);
				found.sort("desc".equals(q.get("orderDir")) ? order.reversed() : order);
				sendPage(ex, found, q);
			} else if ("search_books.html".equals(name)) {
				String keyword = q.getOrDefault("keyword", "").toLowerCase(Locale.ROOT);
				String fields = q.getOrDefault("fields", "name,author");
				List<Book> found = new ArrayList<Book>();
				for (Book b : books) {
					if ((fields.contains("name") && b.title.toLowerCase(Locale.ROOT).contains(keyword))
							|| (fields.contains("author") && b.author.toLowerCase(Locale.ROOT).contains(keyword))) {
						found.add(b);
					}
				}
				sendPage(ex, found, q);
			} else if ("get_book_info.html".equals(name)) {
				Book b = findBook(q.get("id"));
				if (b == null) {
					send(ex, 404, "text/plain; charset=utf-8", bytes("book not found"));
				} else {
					String s = bookJson(b);
					s = s.substring(0, s.length() - 1) + ",\"description\":" + json(b.description) + ",\"purchased\":"
							+ purchased(q.get("uid"), b) + "}";
					send(ex, 200, "application/json; charset=utf-8", bytes(s));
				}
			} else if ("get_cover.html".equals(name)) {
				Book b = findBook(q.get("id"));
				if (b == null) {
					send(ex, 404, "text/plain; charset=utf-8", bytes("book not found"));
				} else {
					send(ex, 200, "image/png", cover(b));
				}
			} else if ("register.html".equals(name)) {
				String email = q.getOrDefault("email", "");
				String password = q.getOrDefault("password", "");
				String answer = "0";
				if (!email.isEmpty() && !password.isEmpty()) {
					answer = users.putIfAbsent(email, new String[] { password, UUID.randomUUID().toString().replace("-", "") }) == null ? "1" : "2";
				}
				send(ex, 200, "text/plain; charset=utf-8", bytes(answer));
			} else if ("signin.html".equals(name)) {
				String[] user = users.get(q.getOrDefault("email", ""));
				boolean ok = user != null && user[0].equals(q.get("password"));
				send(ex, 200, "text/plain; charset=utf-8", bytes(ok ? user[1] : "user not found"));
			} else if ("purchase_book.html".equals(name)) {
				Book b = findBook(q.get("id"));
				String uid = q.getOrDefault("uid", "");
				boolean bought = b != null && isKey(uid);
				if (bought) {
					purchases.computeIfAbsent(uid, k -> Collections.synchronizedSet(new HashSet<Integer>())).add(b.id);
				}
				send(ex, 200, "application/json; charset=utf-8", bytes("{\"bookBought\":" + bought + "}"));
			} else if ("get_book.html".equals(name)) {
				Book b = findBook(q.get("id"));
				if (b == null) {
					send(ex, 404, "text/plain; charset=utf-8", bytes("book not found"));
				} else if (b.price >= 0.01 && !purchased(q.get("uid"), b)) {
					send(ex, 403, "text/plain; charset=utf-8", bytes("book not purchased"));
				} else {
					send(ex, 200, "application/epub+zip", epub(b));
				}
			} else {
				send(ex, 404, "text/plain; charset=utf-8", bytes("unknown call"));
			}
		} catch (RuntimeException e) {
			send(ex, 400, "text/plain; charset=utf-8", bytes("bad request: " + e));
		}
	}

	static Map<String, String> query(String query) {
		Map<String, String> q = new HashMap<String, String>();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return q;
	}

	static boolean isKey(String uid) {
		for (String[] user : users.values()) {
			if (user[1].equals(uid)) return true;
		}
		return false;
	}

	static boolean purchased(String uid, Book b) {
		Set<Integer> ids = uid == null ? null : purchases.get(uid);
		return ids != null && ids.contains(b.id);
	}

	static void sendPage(HttpExchange ex, List<Book> found, Map<String, String> q) throws IOException {
		int from = Integer.parseInt(q.getOrDefault("page", "0")) * PAGE_SIZE;
		StringBuilder sb = new StringBuilder("[");
		for (int i = from; i < Math.min(from + PAGE_SIZE, found.size()); i++) {
			sb.append(i > from ? "," : "").append(bookJson(found.get(i)));
		}
		send(ex, 200, "application/json; charset=utf-8", bytes(sb.append("]").toString()));
	}

	static String bookJson(Book b) {
		return "{\"id\":" + b.id + ",\"title\":" + json(b.title) + ",\"author\":" + json(b.author) + ",\"price\":" + b.price + "}";
	}

	static String json(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	static byte[] bytes(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}

	/** A solid cover, its colour from the id, with the title and the author in white. */
	static byte[] cover(Book b) throws IOException {
		int w = 120, h = 180;
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.getHSBColor((b.id * 0.13f) % 1f, 0.55f, 0.6f));
		g.fillRect(0, 0, w, h);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setColor(Color.WHITE);
		g.setFont(new Font(Font.SERIF, Font.BOLD, 16));
		FontMetrics fm = g.getFontMetrics();
		int y = 40;
		String line = "";
		for (String word : b.title.split(" ")) {
			if (!line.isEmpty() && fm.stringWidth(line + " " + word) > w - 16) {
				g.drawString(line, (w - fm.stringWidth(line)) / 2, y);
				y += fm.getHeight();
				line = word;
			} else {
				line = line.isEmpty() ? word : line + " " + word;
			}
		}
		g.drawString(line, (w - fm.stringWidth(line)) / 2, y);
		g.setFont(new Font(Font.SERIF, Font.ITALIC, 12));
		g.drawString(b.author, (w - g.getFontMetrics().stringWidth(b.author)) / 2, h - 20);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/** An EPUB of two short chapters written from the book's own data. */
	static byte[] epub(Book b) throws IOException {
		String title = xml(b.title), author = xml(b.author), description = xml(b.description);
		String[][] chapters = {
				{ "Arrival", description, "Nobody remembered when the story of " + title + " had begun, but everyone agreed that it began here.",
						"The first morning was grey and still, and the only sound was the water against the stones." },
				{ "Departure", "By the end of the season the place had changed, or the people had.",
						"They left with fewer bags than they had brought and more stories than they could tell.",
						"Here ends " + title + " by " + author + "." } };
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(out);
		byte[] mimetype = bytes("application/epub+zip");
		ZipEntry entry = new ZipEntry("mimetype");
		entry.setMethod(ZipEntry.STORED);
		entry.setSize(mimetype.length);
		CRC32 crc = new CRC32();
		crc.update(mimetype);
		entry.setCrc(crc.getValue());
		zip.putNextEntry(entry);
		zip.write(mimetype);
		put(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?>\n<container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
				+ "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
		put(zip, "OEBPS/content.opf", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\" unique-identifier=\"bookid\">"
				+ "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>" + title + "</dc:title><dc:creator>" + author
				+ "</dc:creator><dc:description>" + description + "</dc:description><dc:language>en</dc:language>"
				+ "<dc:identifier id=\"bookid\">bookserver-" + b.id + "</dc:identifier></metadata><manifest>"
				+ "<item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>"
				+ "<item id=\"chapter1\" href=\"chapter1.xhtml\" media-type=\"application/xhtml+xml\"/>"
				+ "<item id=\"chapter2\" href=\"chapter2.xhtml\" media-type=\"application/xhtml+xml\"/></manifest>"
				+ "<spine toc=\"ncx\"><itemref idref=\"chapter1\"/><itemref idref=\"chapter2\"/></spine></package>");
		StringBuilder nav = new StringBuilder();
		for (int i = 0; i < chapters.length; i++) {
			nav.append("<navPoint id=\"chapter").append(i + 1).append("\" playOrder=\"").append(i + 1).append("\"><navLabel><text>")
					.append(chapters[i][0]).append("</text></navLabel><content src=\"chapter").append(i + 1).append(".xhtml\"/></navPoint>");
			StringBuilder text = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>")
					.append(chapters[i][0]).append("</title></head><body><h1>").append(chapters[i][0]).append("</h1>");
			for (int p = 1; p < chapters[i].length; p++) {
				text.append("<p>").append(chapters[i][p]).append("</p>");
			}
			put(zip, "OEBPS/chapter" + (i + 1) + ".xhtml", text.append("</body></html>").toString());
		}
		put(zip, "OEBPS/toc.ncx", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\">"
				+ "<head><meta name=\"dtb:uid\" content=\"bookserver-" + b.id + "\"/></head><docTitle><text>" + title
				+ "</text></docTitle><navMap>" + nav + "</navMap></ncx>");
		zip.close();
		return out.toByteArray();
	}

	static void put(ZipOutputStream zip, String name, String text) throws IOException {
		zip.putNextEntry(new ZipEntry(name));
		zip.write(bytes(text));
	}

	static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
