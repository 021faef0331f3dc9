// Stand-in for the app's web API server (Constants.HOST): a small working replacement on the
// JDK's com.sun.net.httpserver with only the endpoints the app calls. POST bodies are read as
// form fields or multipart/form-data; answers are JSON with code, msg and data. State lives in
// memory; uploaded files are kept and served back under /uploads/. Seed data that users don't
// create is read from the plain files in seed/ beside this class.
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

public class ApiServer implements HttpHandler {

	/** One endpoint: answers the request (see ok), or throws Refused for a code/msg answer. */
	public interface Endpoint {
		Object handle(Request r) throws Exception;
	}

	/** An answer other than success: code "100" is a lost login, others carry their msg. */
	public static class Refused extends Exception {
		final String code;

		public Refused(String code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	public static class Request {
		public final Map<String, List<String>> params = new HashMap<String, List<String>>();
		public final Map<String, List<String>> files = new HashMap<String, List<String>>();
		/** What follows the endpoint's path, e.g. the id in order/comment/{id}; "" when none. */
		public String arg = "";
		ApiServer server;

		public String get(String name) {
			List<String> v = params.get(name);
			return v == null || v.isEmpty() ? "" : v.get(0);
		}

		public List<String> all(String name) {
			List<String> v = params.get(name);
			return v == null ? new ArrayList<String>() : v;
		}

		/** The user whose token the request carries; a missing or unknown token is a lost login. */
		public JSONObject user() throws Refused {
			String token = get("token");
			for (JSONObject u : server.table("users")) {
				if (!token.isEmpty() && token.equals(u.optString("token"))) {
					return u;
				}
			}
			throw new Refused("100", "登录已失效，请重新登录");
		}
	}

	private final HttpServer http;
	private final Map<String, Endpoint> endpoints = new HashMap<String, Endpoint>();
	private final Map<String, List<JSONObject>> tables = new HashMap<String, List<JSONObject>>();
	private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	private int nextId = 1;

	/** Starts on 127.0.0.1 with a free port and points the app at it (Constants reads yz.host). */
	public static ApiServer start() throws IOException {
		ApiServer server = new ApiServer();
		server.http.start();
		System.setProperty("yz.host", server.root());
		return server;
	}

	private ApiServer() throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", this);
		UserApi.register(this);
		CatalogApi.register(this);
		ProductApi.register(this);
		DemandApi.register(this);
		OrderApi.register(this);
		AccountApi.register(this);
	}

	public void stop() {
		http.stop(0);
	}

	public String root() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	/** Serves the path with the endpoint; returns the one it replaces. */
	public Endpoint on(String path, Endpoint endpoint) {
		return endpoints.put(path, endpoint);
	}

	public synchronized List<JSONObject> table(String name) {
		List<JSONObject> rows = tables.get(name);
		if (rows == null) {
			rows = new ArrayList<JSONObject>();
			tables.put(name, rows);
		}
		return rows;
	}

	/** Adds a row with a new "id" and returns it. */
	public synchronized JSONObject insert(String table, JSONObject row) throws Exception {
		row.put("id", String.valueOf(nextId++));
		table(table).add(row);
		return row;
	}

	public synchronized JSONObject find(String table, String key, String value) {
		for (JSONObject row : table(table)) {
			if (value != null && value.equals(row.optString(key))) {
				return row;
			}
		}
		return null;
	}

	/** Reads seed/NAME.json beside this class. */
	public static JSONArray seed(String name) throws Exception {
		InputStream in = ApiServer.class.getResourceAsStream("seed/" + name + ".json");
		Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
		return new JSONArray(s.next());
	}

	/** Keeps an uploaded file and answers the path under which it is served back. */
	public synchronized String keep(String fileName, byte[] data) {
		String path = "/uploads/" + (uploads.size() + 1) + "_" + fileName.replaceAll("[^A-Za-z0-9._]", "");
		uploads.put(path, data);
		return path;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] body;
		int status = 200;
		String type = "application/json; charset=utf-8";
		if (path.startsWith("/uploads/") && uploads.containsKey(path)) {
			body = uploads.get(path);
			type = "image/jpeg";
		} else if (path.startsWith("/index.php/api/")) {
			String text;
			try {
				text = answer(path.substring("/index.php/api/".length()), ex);
			} catch (Exception e) {
				// An endpoint's unexpected error is a server error (HTTP 500), as a real server answers.
				e.printStackTrace();
				status = 500;
				text = "{\"code\":\"500\",\"msg\":" + JSONObject.quote(String.valueOf(e)) + "}";
			}
			body = text.getBytes("UTF-8");
			if (body.length > 0 && body[0] == '<') {
				type = "text/html; charset=utf-8";
			}
		} else {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private String answer(String path, HttpExchange ex) throws Exception {
		Request r = new Request();
		r.server = this;
		String name = path;
		while (!endpoints.containsKey(name) && name.contains("/")) {
			name = name.substring(0, name.lastIndexOf('/'));
		}
		r.arg = path.length() > name.length() ? path.substring(name.length() + 1) : "";
		Endpoint endpoint = endpoints.get(name);
		if (endpoint == null) {
			return "{\"code\":\"404\",\"msg\":\"no such api: " + path + "\"}";
		}
		try {
			readQuery(ex.getRequestURI().getRawQuery(), r);
			readBody(ex, r);
			synchronized (this) {
				return String.valueOf(endpoint.handle(r));
			}
		} catch (Refused e) {
			return "{\"code\":" + JSONObject.quote(e.code) + ",\"msg\":" + JSONObject.quote(e.getMessage()) + "}";
		}
	}

	private static void readQuery(String query, Request r) throws IOException {
		if (query == null || query.isEmpty()) {
			return;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			add(r.params, key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	private void readBody(HttpExchange ex, Request r) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		InputStream in = ex.getRequestBody();
		byte[] chunk = new byte[8192];
		for (int n; (n = in.read(chunk)) > 0;) {
			buf.write(chunk, 0, n);
		}
		byte[] body = buf.toByteArray();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			readMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), r);
		} else {
			readQuery(new String(body, "UTF-8"), r);
		}
	}

	private void readMultipart(byte[] body, String boundary, Request r) throws IOException {
		String all = new String(body, "ISO-8859-1");
		String delimiter = "--" + boundary;
		for (String part : all.split(java.util.regex.Pattern.quote(delimiter))) {
			int headEnd = part.indexOf("\r\n\r\n");
			if (headEnd < 0) {
				continue;
			}
			String head = part.substring(0, headEnd);
			String content = part.substring(headEnd + 4);
			if (content.endsWith("\r\n")) {
				content = content.substring(0, content.length() - 2);
			}
			String name = attribute(head, "name");
			String fileName = attribute(head, "filename");
			if (name == null) {
				continue;
			}
			if (fileName == null) {
				add(r.params, name, new String(content.getBytes("ISO-8859-1"), "UTF-8"));
			} else {
				add(r.files, name, keep(fileName, content.getBytes("ISO-8859-1")));
			}
		}
	}

	private static String attribute(String head, String name) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	private static void add(Map<String, List<String>> map, String key, String value) {
		List<String> list = map.get(key);
		if (list == null) {
			list = new ArrayList<String>();
			map.put(key, list);
		}
		list.add(value);
	}

	/** A success answer: code "0", msg, and the given keys and values (e.g. "data", list). */
	public static JSONObject ok(Object... keyValues) throws Exception {
		JSONObject o = obj(keyValues);
		o.put("code", "0");
		o.put("msg", "成功");
		return o;
	}

	/** A JSON object from alternating keys and values. */
	public static JSONObject obj(Object... keyValues) throws Exception {
		JSONObject o = new JSONObject();
		for (int i = 0; i < keyValues.length; i += 2) {
			o.put((String) keyValues[i], keyValues[i + 1]);
		}
		return o;
	}
}
