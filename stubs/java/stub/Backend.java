/*
 * Backend replacement for the app's HTTP JSON server, written for this project from the client's side
 * (what com.ln.data.InTerfaceLoading sends and what the screens read). It is not the real server.
 *
 * A small HTTP/1.1 server on 127.0.0.1 (plain JDK sockets: the client sends most values unencoded, with raw UTF-8
 * and spaces, which com.sun.net.httpserver refuses). The app's hosts (portal.example, app.example) reach it
 * only through the JVM proxy settings http.proxyHost / http.proxyPort, which start() sets: every request
 * arrives with an absolute URI and is answered whatever its host. Seed data is read from the JSON files
 * in stubs/data; what the app submits is kept in memory for the life of the JVM.
 *
 * Run alone: java stub.Backend [port]  (then point a JVM at it with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=port)
 */
package stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

public class Backend {

	/** One request as the app sent it: path without host, and the raw query and form pairs. */
	public static class Req {
		public final String method;
		public final String path;
		public final Map<String, String> params = new LinkedHashMap<>();

		Req(String method, String path) {
			this.method = method;
			this.path = path;
		}

		public String get(String name) {
			String v = params.get(name);
			return v == null ? "" : v;
		}

		public int getInt(String name, int def) {
			try {
				return Integer.parseInt(get(name).trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}

		/** The user asking: the UserId that the client appends. */
		public String user() {
			return get("UserId");
		}
	}

	/** A reply that is not the JSON envelope (web pages, images, files). */
	public static class Raw {
		final String type;
		final byte[] body;

		public Raw(String type, byte[] body) {
			this.type = type;
			this.body = body;
		}
	}

	static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
	static final Map<String, Function<Req, Object>> ROUTES = new HashMap<>();
	static final Map<String, JsonElement> DATA = new HashMap<>();
	private static ServerSocket server;

	/** Starts the server once per JVM on a free port and points the JVM's HTTP proxy at it. */
	public static synchronized int start() {
		return start(0);
	}

	public static synchronized int start(int port) {
		if (server == null) {
			try {
				Accounts.register();
				Content.register();
				Activities.register();
				Courses.register();
				Exams.register();
				Reports.register();
				Pairing.register();
				Points.register();
				Maps.register();
				Pages.register();
				server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
				ExecutorService pool = Executors.newCachedThreadPool(r -> {
					Thread t = new Thread(r, "backend-replacement");
					t.setDaemon(true);
					return t;
				});
				pool.execute(() -> {
					while (true) {
						try {
							Socket s = server.accept();
							pool.execute(() -> serve(s));
						} catch (Exception e) {
							return;
						}
					}
				});
			} catch (Exception e) {
				throw new IllegalStateException("backend replacement did not start", e);
			}
		}
		int bound = server.getLocalPort();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(bound));
		System.setProperty("http.nonProxyHosts", "");
		return bound;
	}

	public static void main(String[] args) {
		int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("backend replacement listening on 127.0.0.1:" + port);
	}

	static void route(String path, Function<Req, Object> handler) {
		ROUTES.put(path.toLowerCase(), handler);
	}

	/** The seed file stubs/data/NAME, read once. */
	public static synchronized JsonElement data(String name) {
		JsonElement e = DATA.get(name);
		if (e == null) {
			InputStream in = Backend.class.getResourceAsStream("/stubdata/" + name);
			if (in == null) {
				throw new IllegalStateException("seed file missing: " + name);
			}
			e = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
			DATA.put(name, e);
		}
		return e;
	}

	/**
	 * One connection: the request line is read whole (the client sends UTF-8 and spaces in the URI raw, so a
	 * stricter HTTP parser refuses it), then the headers and a Content-Length body; one reply, then close.
	 */
	static void serve(Socket socket) {
		try (Socket s = socket) {
			InputStream in = new BufferedInputStream(s.getInputStream());
			String line = readLine(in);
			int length = 0;
			for (String h = readLine(in); !h.isEmpty(); h = readLine(in)) {
				if (h.toLowerCase().startsWith("content-length:")) {
					length = Integer.parseInt(h.substring(15).trim());
				}
			}
			// Only a Content-Length body is read here; a chunked request body, which an HTTP/1.1
			// server has to accept, leaves length at 0, so its form pairs are lost.
			byte[] body = new byte[length];
			for (int off = 0, n; off < length && (n = in.read(body, off, length - off)) > 0; off += n) {
			}
			String method = line.substring(0, line.indexOf(' '));
			String rest = line.substring(method.length() + 1, line.lastIndexOf(' '));
			int scheme = rest.indexOf("://");
			if (scheme >= 0) {
				rest = rest.substring(scheme + 3);
				int slash = rest.indexOf('/');
				rest = slash >= 0 ? rest.substring(slash) : "/";
			}
			String query = "";
			int q = rest.indexOf('?');
			if (q >= 0) {
				query = rest.substring(q + 1);
				rest = rest.substring(0, q);
			}
			String path = rest.startsWith("/api/") ? rest.substring(5) : rest;
			Req req = new Req(method, path);
			parse(query, req.params);
			if ("POST".equalsIgnoreCase(method)) {
				parse(new String(body, StandardCharsets.UTF_8), req.params);
			}
			Function<Req, Object> handler = ROUTES.get(path.toLowerCase());
			if (handler == null) {
				// files under a folder: a route registered as "/folder/*"
				handler = ROUTES.get(path.substring(0, path.lastIndexOf('/') + 1).toLowerCase() + "*");
			}
			Object result;
			if (handler == null) {
				result = fail("没有这个接口: " + path);
			} else {
				synchronized (Backend.class) {
					result = handler.apply(req);
				}
			}
			byte[] reply;
			String type;
			if (result instanceof Raw) {
				reply = ((Raw) result).body;
				type = ((Raw) result).type;
			} else {
				reply = GSON.toJson((JsonElement) result).getBytes(StandardCharsets.UTF_8);
				type = "application/json; charset=utf-8";
			}
			OutputStream out = s.getOutputStream();
			// Every reply is 200 OK, an unknown path included (its envelope says success false),
			// and the connection closes after this one exchange, where an HTTP/1.1 server keeps
			// connections open by default.
			out.write(("HTTP/1.1 200 OK\r\nContent-Type: " + type + "\r\nContent-Length: " + reply.length
					+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
			out.write(reply);
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** One line of the request head, decoded as UTF-8, without its line end. */
	static String readLine(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int c = in.read(); c >= 0 && c != '\n'; c = in.read()) {
			if (c != '\r') {
				line.write(c);
			}
		}
		return new String(line.toByteArray(), StandardCharsets.UTF_8);
	}

	/**
	 * Splits on '&' and the first '=', then URL-decodes each value: the client encodes the text that users
	 * type, and sends ids, numbers and dates raw (spaces and raw UTF-8 included), which decoding leaves as is.
	 */
	static void parse(String s, Map<String, String> into) {
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			if (eq < 0) {
				into.put(pair, "");
			} else {
				into.put(pair.substring(0, eq), decode(pair.substring(eq + 1)));
			}
		}
	}

	static String decode(String value) {
		try {
			return URLDecoder.decode(value, "UTF-8");
		} catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
			return value;
		}
	}

	// ---- replies -------------------------------------------------------------------------------

	public static JsonObject ok(Object data) {
		return ok("", data);
	}

	public static JsonObject ok(String message, Object data) {
		JsonObject o = new JsonObject();
		o.addProperty("success", "true");
		o.addProperty("message", message);
		o.add("data", tree(data));
		return o;
	}

	public static JsonObject fail(String message) {
		JsonObject o = new JsonObject();
		o.addProperty("success", "false");
		o.addProperty("message", message);
		o.add("data", JsonNull.INSTANCE);
		return o;
	}

	/** One page of rows: TotalPage, TotalRecord and dataList (null when there is nothing at all). */
	public static JsonObject page(List<? extends JsonElement> rows, Req req) {
		int size = Math.max(1, req.getInt("rows", 10));
		int current = Math.max(1, req.getInt("CurrentPage", 1));
		JsonObject o = new JsonObject();
		o.addProperty("TotalPage", Math.max(1, (rows.size() + size - 1) / size));
		o.addProperty("TotalRecord", rows.size());
		if (rows.isEmpty()) {
			o.add("dataList", JsonNull.INSTANCE);
		} else {
			JsonArray list = new JsonArray();
			for (int i = (current - 1) * size; i < rows.size() && i < current * size; i++) {
				list.add(rows.get(i));
			}
			o.add("dataList", list);
		}
		return o;
	}

	/** The page with [] for a null dataList: the list screens that read dataList as an array. */
	public static JsonObject withEmptyList(JsonObject page) {
		if (page.get("dataList").isJsonNull()) {
			page.add("dataList", new JsonArray());
		}
		return page;
	}

	public static JsonElement tree(Object value) {
		if (value instanceof JsonElement) {
			return (JsonElement) value;
		}
		return GSON.toJsonTree(value);
	}

	/** A JSON object from name/value pairs. */
	public static JsonObject obj(Object... pairs) {
		JsonObject o = new JsonObject();
		for (int i = 0; i + 1 < pairs.length; i += 2) {
			o.add((String) pairs[i], tree(pairs[i + 1]));
		}
		return o;
	}

	public static String now(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	public static Raw html(String body) {
		return new Raw("text/html; charset=utf-8", ("<html><head><meta charset=\"utf-8\"></head><body>" + body
				+ "</body></html>").getBytes(StandardCharsets.UTF_8));
	}
}
