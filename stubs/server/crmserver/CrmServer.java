/*
 * Replacement for the app's server (which can't be had), written from the client's calls.
 * A small HTTP server on 127.0.0.1 (JDK com.sun.net.httpserver only) that answers:
 *   - the CRM backend, any path ending /live_3_4/index.php, routed on the "action" parameter
 *     (query string and form-urlencoded UTF-8 body);
 *   - Google reverse geocoding, GET /maps/api/geocode/json?latlng=lat,lng;
 *   - a small Google Calendar v3 events API under /calendar/v3/calendars/{calendarId}/events;
 *   - analytics hits, GET /__utm.gif?params (or POST /p/__utm.gif with the params as body),
 *     logged as "analytics" and answered 200 with no body.
 * Every answer is computed from the store, which is loaded from one data file.
 *
 * Run alone: java crmserver.CrmServer <port> [dataFile]   (port 0 = any free port)
 * In tests:  CrmServer s = CrmServer.start(0, Paths.get("stubs/server/data.txt")); s.port(); s.stop();
 */
package crmserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class CrmServer {

	/** The data file used when none is named. */
	public static final Path DEFAULT_DATA = Paths.get("stubs", "server", "data.txt");

	/** A backend action: answers the request with a body in the action's format. */
	interface Action {
		String run(Req r);
	}

	/** Actions answered in JSON; all others in XML. */
	private static final Set<String> JSON_ACTIONS = new HashSet<String>(Arrays.asList("getEmployeeByEmail",
			"getInventoryItems", "getSelectValue", "getCountryList"));
	/** Actions that carry no credentials, or refuse whoever asks. */
	private static final Set<String> OPEN_ACTIONS = new HashSet<String>(Arrays.asList("getCountryList",
			"reportError", "getLicenseStatus", "performRegistration", "confirmRegistrationWithCard"));

	private final Store store;
	private final HttpServer http;
	private final ExecutorService executor = Executors.newFixedThreadPool(4);
	private final Map<String, Action> actions = new HashMap<String, Action>();

	private CrmServer(Store store, int port) throws IOException {
		this.store = store;
		Accounts.register(actions);
		Entities.register(actions);
		Sales.register(actions);
		Activities.register(actions);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.setExecutor(executor);
		http.start();
	}

	public static CrmServer start(int port, Path dataFile) throws IOException {
		try (InputStream in = Files.newInputStream(dataFile)) {
			return new CrmServer(Store.load(in), port);
		}
	}

	public static CrmServer start(int port) throws IOException {
		return start(port, DEFAULT_DATA);
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** e.g. http://127.0.0.1:8080 */
	public String baseUrl() {
		return "http://127.0.0.1:" + port();
	}

	/** The live store, for in-process test calls such as store().grantBundle(...). */
	public Store store() {
		return store;
	}

	public void stop() {
		http.stop(0);
		executor.shutdownNow();
	}

	public static void main(String[] args) throws IOException {
		if (args.length < 1) {
			System.err.println("usage: java crmserver.CrmServer <port> [dataFile]");
			System.exit(2);
		}
		CrmServer s = start(Integer.parseInt(args[0]), args.length > 1 ? Paths.get(args[1]) : DEFAULT_DATA);
		System.out.println("CRM server listening on " + s.baseUrl());
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String body = new String(readBody(ex), StandardCharsets.UTF_8);
			if (path.endsWith("/live_3_4/index.php")) {
				backend(ex, body);
			} else if (path.equals("/maps/api/geocode/json")) {
				String out;
				synchronized (store) {
					out = Google.geocode(store, query(ex.getRequestURI().getRawQuery(), new LinkedHashMap<String, String>()));
				}
				send(ex, 200, "application/json; charset=UTF-8", out);
			} else if (path.startsWith("/calendar/v3/calendars/")) {
				Google.Reply r;
				synchronized (store) {
					r = Google.calendar(store, ex.getRequestMethod(), path,
							query(ex.getRequestURI().getRawQuery(), new LinkedHashMap<String, String>()), body);
				}
				send(ex, r.code, "application/json; charset=UTF-8", r.body);
			} else if (path.endsWith("/__utm.gif")) {
				Map<String, String> hit = query(body, query(ex.getRequestURI().getRawQuery(), new LinkedHashMap<String, String>()));
				synchronized (store) {
					store.log("analytics", hit);
				}
				// Analytics hits get an empty 200 reply here, and send sets no Content-Type when
				// the body is empty, so the "image/gif" type is never sent. The real __utm.gif
				// endpoint answers with a one-pixel GIF image.
				send(ex, 200, "image/gif", null);
			} else {
				send(ex, 404, "text/plain; charset=UTF-8", "Not found: " + path);
			}
		} catch (RuntimeException e) {
			send(ex, 500, "text/plain; charset=UTF-8", "Server error: " + e);
		} finally {
			ex.close();
		}
	}

	private void backend(HttpExchange ex, String body) throws IOException {
		Map<String, String> params = query(ex.getRequestURI().getRawQuery(), new LinkedHashMap<String, String>());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (!body.isEmpty() && (type == null || type.startsWith("application/x-www-form-urlencoded"))) {
			query(body, params);
		}
		String action = params.get("action");
		boolean json = JSON_ACTIONS.contains(action);
		String out;
		synchronized (store) {
			try {
				Action a = action == null ? null : actions.get(action);
				if (a == null) {
					throw new Req.Fail("Unknown action: " + action);
				}
				Req r = new Req(store, params);
				if (!OPEN_ACTIONS.contains(action)) {
					r.authenticate();
				}
				out = a.run(r);
			} catch (Req.Fail f) {
				out = json ? Json.write(Json.obj("status", "false", "message", f.getMessage(), "number", "0",
						"pages", "0", "list", new java.util.ArrayList<Object>())) : Xml.fail(f.getMessage());
			}
		}
		send(ex, 200, json ? "application/json; charset=UTF-8" : "text/xml; charset=UTF-8", out);
	}

	/**
	 * Adds form-urlencoded pairs to params. A repeated name keeps its last non-empty value (the
	 * client may send a custParamVal_N twice; the last one belongs to custParamId_N).
	 */
	static Map<String, String> query(String raw, Map<String, String> params) {
		if (raw == null) {
			return params;
		}
		for (String pair : raw.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
			if (!value.isEmpty() || !params.containsKey(name)) {
				params.put(name, value);
			}
		}
		return params;
	}

	private static byte[] readBody(HttpExchange ex) throws IOException {
		InputStream in = ex.getRequestBody();
		if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) {
			in = new GZIPInputStream(in);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
		byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
		if (bytes.length > 0) {
			ex.getResponseHeaders().set("Content-Type", type);
		}
		ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		if (bytes.length > 0) {
			try (OutputStream os = ex.getResponseBody()) {
				os.write(bytes);
			}
		}
	}
}
