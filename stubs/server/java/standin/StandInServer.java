/*
 * Stand-in for the app's backend servers (the tax service under the chosen domain, the cloud platform,
 * the upload pages, the web pages the app opens and the invoice check service). It is not the real
 * backend: it keeps its state in memory, seeded from standin/seed.json, and listens on 127.0.0.1 only.
 * Hosts that the app names (example domains, fixed addresses) reach it through the JVM's
 * http.proxyHost/http.proxyPort setting, so no request leaves this machine.
 *
 * Routes: any path with /v2/Tax/<name> -> tax endpoint <name>; a path with etax_admin -> cloud endpoint
 * named by the last act= in the query; /jsp/upload/<name>.jsp -> upload; the check service's path;
 * anything else -> pages.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class StandInServer {

	/** A request as the endpoints see it. */
	public static class Req {
		public String method;
		public String path;
		public final Map<String, String> p = new LinkedHashMap<String, String>();
		public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
		public byte[] body = new byte[0];
		public Map<String, List<String>> headers;

		public String get(String k) {
			String v = p.get(k);
			return v == null ? "" : v;
		}
	}

	/** Answers with a JSON object (tax and cloud endpoints, uploads). */
	public interface Json {
		JSONObject handle(Req r) throws Exception;
	}

	/** Answers with raw bytes (pages, the check service). */
	public interface Raw {
		Reply handle(Req r) throws Exception;
	}

	public static class Reply {
		public final int status;
		public final String type;
		public final byte[] body;

		public Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		public static Reply html(String html) {
			return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
		}
	}

	private final HttpServer http;
	public final Store store;
	private final Map<String, Json> tax = new HashMap<String, Json>();
	private final Map<String, Json> cloud = new HashMap<String, Json>();
	private final Map<String, Json> upload = new HashMap<String, Json>();
	private final Map<String, Raw> raw = new LinkedHashMap<String, Raw>();

	private StandInServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::serve);
		http.setExecutor(Executors.newFixedThreadPool(4));
		store = Store.load(this);
		Areas.register(this);
	}

	public static StandInServer start(int port) throws IOException {
		StandInServer s = new StandInServer(port);
		s.http.start();
		return s;
	}

	public void stop() {
		http.stop(0);
		((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** The address this stand-in answers on. */
	public String base() {
		return "http://127.0.0.1:" + port();
	}

	/** The domain get_province_url hands to the app. */
	public String domain() {
		return base() + "/Itaxer";
	}

	public void tax(String name, Json h) {
		tax.put(name, h);
	}

	public void cloud(String act, Json h) {
		cloud.put(act, h);
	}

	public void upload(String jsp, Json h) {
		upload.put(jsp, h);
	}

	/** Raw handler for paths ending with the given suffix. */
	public void raw(String pathSuffix, Raw h) {
		raw.put(pathSuffix, h);
	}

	public static JSONObject ok() {
		return code(0, "ok");
	}

	public static JSONObject code(int code, String message) {
		try {
			return new JSONObject().put("code", code).put("message", message).put("msg", message);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private void serve(HttpExchange ex) throws IOException {
		Reply reply;
		try {
			Req r = parse(ex);
			reply = route(r);
		} catch (Exception e) {
			e.printStackTrace();
			reply = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
		ex.getResponseHeaders().set("Content-Type", reply.type);
		ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
		if (reply.body.length > 0) {
			OutputStream os = ex.getResponseBody();
			os.write(reply.body);
			os.close();
		}
		ex.close();
	}

	private Reply route(Req r) throws Exception {
		String path = r.path;
		Json h = null;
		String name = null;
		int i = path.indexOf("/v2/Tax/");
		if (i >= 0) {
			name = path.substring(i + "/v2/Tax/".length());
			h = tax.get(name);
		} else if (path.contains("etax_admin")) {
			name = r.get("act");
			h = cloud.get(name);
		} else if (path.contains("/jsp/upload/")) {
			name = path.substring(path.lastIndexOf('/') + 1);
			h = upload.get(name);
		} else {
			for (Map.Entry<String, Raw> e : raw.entrySet()) {
				if (path.endsWith(e.getKey())) {
					return e.getValue().handle(r);
				}
			}
			return new Reply(404, "text/plain", ("no page " + path).getBytes(StandardCharsets.UTF_8));
		}
		if (h == null) {
			return json(code(404, "unknown endpoint " + name));
		}
		return json(h.handle(r));
	}

	private static Reply json(JSONObject o) {
		return new Reply(200, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static Req parse(HttpExchange ex) throws IOException {
		Req r = new Req();
		r.method = ex.getRequestMethod();
		r.headers = ex.getRequestHeaders();
		URI uri = ex.getRequestURI();
		r.path = uri.getRawPath() == null ? "/" : uri.getRawPath();
		form(uri.getRawQuery(), r.p);
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			bo.write(buf, 0, n);
		}
		r.body = bo.toByteArray();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		List<String> types = ex.getRequestHeaders().get("Content-Type");
		if (types != null) {
			for (String t : types) {
				if (t.startsWith("multipart/")) {
					type = t;
				}
			}
		}
		if (type != null && type.startsWith("multipart/form-data")) {
			Multipart.parse(r, type);
		} else if (type != null && type.contains("x-www-form-urlencoded")) {
			form(new String(r.body, StandardCharsets.UTF_8), r.p);
		}
		return r;
	}

	static void form(String s, Map<String, String> into) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String kv : s.split("&")) {
			int e = kv.indexOf('=');
			String k = e < 0 ? kv : kv.substring(0, e);
			String v = e < 0 ? "" : kv.substring(e + 1);
			try {
				into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
			} catch (Exception ignore) {
				into.put(k, v);
			}
		}
	}

	/** README's start command: java standin.StandInServer [port] */
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8585;
		StandInServer s = start(port);
		System.out.println("stand-in server on " + s.base() + " (domain " + s.domain() + ")");
		Thread.currentThread().join();
	}
}
