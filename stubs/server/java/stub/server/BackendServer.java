// Backend stand-in (stubs/server): a plain JDK HTTP server answering the app's /flsi/<area>!<op>.action calls from in-memory state.
package stub.server;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Start: {@code java -cp <classes> stub.server.BackendServer} (port from -Dstub.server.port, default 9009; the map
 * suggestion hosts also on -Dstub.server.mapport, e.g. 80, when given). Tests: {@link #start(int)}, {@link #lastSmsCode},
 * {@link #stop()}.
 */
public class BackendServer {

	public interface Handler { J handle(Req r) throws Exception; }

	/** A refused request: answered {"success":false,"msg":...}. */
	public static class Fail extends RuntimeException {
		public Fail(String msg) { super(msg); }
	}

	/** A JSON object under construction. */
	public static class J extends LinkedHashMap<String, Object> {
		public J p(String k, Object v) { put(k, v); return this; }
	}

	static final Map<String, Handler> ROUTES = new HashMap<>();
	static State st;
	static BackendServer running;
	final List<HttpServer> servers = new ArrayList<>();

	static void route(String op, Handler h) { ROUTES.put(op, h); }

	static {
		Account.routes();
		Catalog.routes();
		Orders.routes();
	}

	public static void main(String[] args) throws IOException {
		start(Integer.getInteger("stub.server.port", 9009));
	}

	/** Starts a fresh server (new state) on stub.server.host (127.0.0.1):port, plus the map port if -Dstub.server.mapport is set. */
	public static synchronized BackendServer start(int port) throws IOException {
		st = new State();
		BackendServer b = new BackendServer();
		b.listen(port);
		Integer map = Integer.getInteger("stub.server.mapport");
		if (map != null && map != port) b.listen(map);
		running = b;
		for (State.User u : st.users.values()) new Thread(() -> xmppRegister(u.mobile)).start();
		return b;
	}

	void listen(int port) throws IOException {
		String host = System.getProperty("stub.server.host", "127.0.0.1");
		HttpServer s = HttpServer.create(new InetSocketAddress(host, port), 50);
		s.createContext("/", this::serve);
		s.setExecutor(Executors.newFixedThreadPool(8, t -> { Thread d = new Thread(t, "backend-" + port); d.setDaemon(true); return d; }));
		s.start();
		servers.add(s);
		log("listening on " + host + ":" + port);
	}

	public void stopServer() {
		for (HttpServer s : servers) {
			s.stop(0);
			((java.util.concurrent.ExecutorService) s.getExecutor()).shutdownNow();
		}
		servers.clear();
	}

	public static synchronized void stop() {
		if (running != null) running.stopServer();
		running = null;
	}

	/** The last SMS code sent to a phone number (the phone's part), or null. */
	public static synchronized String lastSmsCode(String mobile) {
		return st == null ? null : st.lastSms.get(mobile);
	}

	/** The form fields of the last call of an operation (e.g. "common!getorderbacktime"), or null: what the app sent. */
	public static synchronized Map<String, String> lastParams(String op) {
		return st == null ? null : st.lastParams.get(op);
	}

	/** The last location (latitude, longitude) a user's phone uploaded, or null (the dispatcher's view). */
	public static synchronized double[] userLocation(String mobile) {
		State.User u = st == null ? null : st.users.get(mobile);
		return u == null ? null : new double[] { u.lat, u.lon };
	}

	static void log(String s) { System.out.println("[backend] " + s); }

	// ---- request handling ----
	public static class Req {
		String op, base; Headers h; Map<String, String> p = new HashMap<>(); Map<String, byte[]> files = new LinkedHashMap<>();
		State.User user;

		public String s(String k) { String v = p.get(k); return v == null ? "" : v.trim(); }
		public boolean has(String k) { return p.containsKey(k); }
		public int i(String k, int def) { return lead(s(k), def); }
		public double d(String k) { try { return Double.parseDouble(s(k)); } catch (RuntimeException e) { return 0; } }
		public String hd(String k) { String v = h.getFirst(k); return v == null ? "" : v; }
		public double hdd(String k) { try { return Double.parseDouble(hd(k)); } catch (RuntimeException e) { return 0; } }
		public State.User need() { if (user == null) throw new Fail("请先登录"); return user; }
		public int page() { return Math.max(1, i("pageindex", 1)); }
		public int size() { return Math.max(1, i("pagesize", 10)); }
	}

	/** The leading integer of a text ("12|x" gives 12), or def. */
	static int lead(String s, int def) {
		int i = 0, n = s.length();
		if (i < n && s.charAt(i) == '-') i++;
		while (i < n && Character.isDigit(s.charAt(i))) i++;
		try { return Integer.parseInt(s.substring(0, i)); } catch (RuntimeException e) { return def; }
	}

	void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Req r = new Req();
		r.h = ex.getRequestHeaders();
		String host = r.hd("Host");
		r.base = "http://" + (host.isEmpty() ? "server.example:9009" : host);
		try {
			parseQuery(ex.getRequestURI().getRawQuery(), r.p);
			byte[] body = ex.getRequestBody().readAllBytes();
			String ct = r.hd("Content-Type");
			if (ct.startsWith("multipart/form-data")) multipart(body, ct.substring(ct.indexOf("boundary=") + 9).replace("\"", ""), r);
			else if (body.length > 0 && !ct.contains("json")) parseQuery(new String(body, StandardCharsets.UTF_8), r.p);
		} catch (RuntimeException e) {
			log("bad request " + path + ": " + e);
		}
		if (path.startsWith("/flsi/upload/") || path.startsWith("/flsi/img/")) {
			byte[] f;
			synchronized (BackendServer.class) { f = path.startsWith("/flsi/img/") ? PNG : st.files.get(path.substring(13)); }
			send(ex, f == null ? 404 : 200, f == null ? new byte[0] : f, path.startsWith("/flsi/img/") ? "image/png" : "application/octet-stream");
			return;
		}
		J reply;
		int code = 200;
		synchronized (BackendServer.class) {
			r.user = st.byToken(r.hd("token"));
			if (r.user != null) seen(r);
			Handler hd = null;
			if (path.startsWith("/flsi/") && path.endsWith(".action")) {
				r.op = path.substring(6, path.length() - 7);
				hd = ROUTES.get(r.op);
				st.lastParams.put(r.op, r.p);
			} else if (path.startsWith("/admin/")) {
				r.op = path.substring(1);
				hd = ROUTES.get(r.op);
			} else if (path.startsWith("/place/v2/suggestion") || path.startsWith("/ws/place/v1/suggestion")) {
				r.op = path;
				hd = Catalog::suggestion;
			}
			if (hd == null) {
				code = 404;
				reply = fail("未知接口: " + path);
			} else {
				try {
					reply = hd.handle(r);
					if (!reply.containsKey("success")) reply.put("success", true);
					if (!reply.containsKey("msg")) reply.put("msg", "");
				} catch (Fail f) {
					reply = fail(f.getMessage());
				} catch (Exception e) {
					e.printStackTrace();
					reply = fail("服务器错误: " + e);
				}
			}
			log(ex.getRequestMethod() + " " + r.op + " " + (r.user == null ? "-" : r.user.mobile) + " -> " + reply.get("success") + " " + reply.get("msg"));
		}
		send(ex, code, json(reply).getBytes(StandardCharsets.UTF_8), "application/json;charset=UTF-8");
	}

	/** A logged-in request records the device (pulled messages) and the chosen city. */
	static void seen(Req r) {
		if (!r.hd("deviceudid").isEmpty()) r.user.device = r.hd("deviceudid");
		State.City c = st.city(lead(r.hd("cityid"), -1));
		if (c != null && !r.hd("city").isEmpty()) { r.user.city = c.name; r.user.cityId = c.id; }
	}

	static J fail(String msg) { return new J().p("success", false).p("msg", msg); }
	static J ok(String msg) { return new J().p("success", true).p("msg", msg); }

	static void send(HttpExchange ex, int code, byte[] b, String type) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		try (OutputStream o = ex.getResponseBody()) { o.write(b); }
	}

	static void parseQuery(String q, Map<String, String> into) {
		if (q == null || q.isEmpty()) return;
		for (String kv : q.split("&")) {
			int e = kv.indexOf('=');
			String k = dec(e < 0 ? kv : kv.substring(0, e)), v = e < 0 ? "" : dec(kv.substring(e + 1));
			if (!k.isEmpty()) into.put(k, v);
		}
	}

	static String dec(String s) {
		try { return URLDecoder.decode(s, "UTF-8"); } catch (Exception e) { return s; }
	}

	/** multipart/form-data: text parts into params, file parts into files (by field name). */
	static void multipart(byte[] b, String boundary, Req r) {
		byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(b, sep, 0);
		while (pos >= 0) {
			int start = pos + sep.length;
			if (start + 1 < b.length && b[start] == '-' && b[start + 1] == '-') break;
			int next = indexOf(b, sep, start);
			if (next < 0) break;
			int hEnd = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (hEnd < 0 || hEnd > next) break;
			String head = new String(b, start, hEnd - start, StandardCharsets.UTF_8);
			int dataEnd = next - 2; // the CRLF before the boundary
			byte[] data = java.util.Arrays.copyOfRange(b, hEnd + 4, Math.max(hEnd + 4, dataEnd));
			String name = attr(head, "name");
			if (name != null) {
				if (attr(head, "filename") != null) r.files.put(name, data);
				else r.p.put(name, new String(data, StandardCharsets.UTF_8));
			}
			pos = next;
		}
	}

	static String attr(String head, String a) {
		int i = head.indexOf(" " + a + "=\"");
		if (i < 0) i = head.indexOf(";" + a + "=\"");
		if (i < 0) return null;
		int s = i + a.length() + 3;
		return head.substring(s, head.indexOf('"', s));
	}

	static int indexOf(byte[] b, byte[] p, int from) {
		outer:
		for (int i = from; i <= b.length - p.length; i++) {
			for (int j = 0; j < p.length; j++) if (b[i + j] != p[j]) continue outer;
			return i;
		}
		return -1;
	}

	/** Keeps an uploaded file and returns the URL it is served at. */
	static String keep(Req r, String field, String ext) {
		byte[] f = r.files.get(field);
		if (f == null) return null;
		String name = st.id() + "_" + field + ext;
		st.files.put(name, f);
		return r.base + "/flsi/upload/" + name;
	}

	/** A 1x1 PNG served for every image of the seed data. */
	static final byte[] PNG = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

	static String img(Req r, String name) { return r.base + "/flsi/img/" + name + ".png"; }

	// ---- JSON ----
	static String json(Object o) { StringBuilder b = new StringBuilder(); w(b, o); return b.toString(); }

	static void w(StringBuilder b, Object o) {
		if (o == null) b.append("null");
		else if (o instanceof Map) {
			b.append('{');
			boolean first = true;
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				if (!first) b.append(',');
				first = false;
				str(b, String.valueOf(e.getKey()));
				b.append(':');
				w(b, e.getValue());
			}
			b.append('}');
		} else if (o instanceof Collection) {
			b.append('[');
			boolean first = true;
			for (Object x : (Collection<?>) o) { if (!first) b.append(','); first = false; w(b, x); }
			b.append(']');
		} else if (o instanceof Double) {
			double d = (Double) o;
			b.append(Double.isNaN(d) || Double.isInfinite(d) ? "0" : BigDecimal.valueOf(d).stripTrailingZeros().toPlainString());
		} else if (o instanceof Number || o instanceof Boolean) b.append(o);
		else str(b, o.toString());
	}

	static void str(StringBuilder b, String s) {
		b.append('"');
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') b.append('\\').append(c);
			else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
			else b.append(c);
		}
		b.append('"');
	}

	/** Parses JSON text: objects as Map, arrays as List, numbers and strings as String, true/false/null. */
	static Object parse(String s) {
		if (s == null || s.trim().isEmpty()) return null;
		int[] i = {0};
		try { return val(s, i); } catch (RuntimeException e) { throw new Fail("参数格式错误"); }
	}

	static Object val(String s, int[] i) {
		ws(s, i);
		char c = s.charAt(i[0]);
		if (c == '{') {
			Map<String, Object> m = new LinkedHashMap<>();
			i[0]++; ws(s, i);
			if (s.charAt(i[0]) == '}') { i[0]++; return m; }
			while (true) {
				ws(s, i);
				String k = (String) val(s, i);
				ws(s, i); i[0]++; // ':'
				m.put(k, val(s, i));
				ws(s, i);
				if (s.charAt(i[0]++) == '}') return m;
			}
		}
		if (c == '[') {
			List<Object> l = new ArrayList<>();
			i[0]++; ws(s, i);
			if (s.charAt(i[0]) == ']') { i[0]++; return l; }
			while (true) {
				l.add(val(s, i));
				ws(s, i);
				if (s.charAt(i[0]++) == ']') return l;
			}
		}
		if (c == '"') {
			StringBuilder b = new StringBuilder();
			for (i[0]++; s.charAt(i[0]) != '"'; i[0]++) {
				char x = s.charAt(i[0]);
				if (x == '\\') {
					char e = s.charAt(++i[0]);
					if (e == 'u') { b.append((char) Integer.parseInt(s.substring(i[0] + 1, i[0] + 5), 16)); i[0] += 4; }
					else b.append(e == 'n' ? '\n' : e == 't' ? '\t' : e == 'r' ? '\r' : e == 'b' ? '\b' : e == 'f' ? '\f' : e);
				} else b.append(x);
			}
			i[0]++;
			return b.toString();
		}
		int st0 = i[0];
		while (i[0] < s.length() && ",]} \t\r\n".indexOf(s.charAt(i[0])) < 0) i[0]++;
		String t = s.substring(st0, i[0]);
		return t.equals("null") ? null : t.equals("true") ? Boolean.TRUE : t.equals("false") ? Boolean.FALSE : t;
	}

	static void ws(String s, int[] i) { while (Character.isWhitespace(s.charAt(i[0]))) i[0]++; }

	/** The objects of a JSON array field (e.g. clothes, services). */
	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> objects(String text) {
		List<Map<String, Object>> l = new ArrayList<>();
		Object o = parse(text);
		if (o instanceof List) for (Object x : (List<Object>) o) if (x instanceof Map) l.add((Map<String, Object>) x);
		return l;
	}

	static String f(Map<String, Object> m, String k) { Object o = m.get(k); return o == null ? "" : o.toString(); }

	// ---- paging ----
	static <T> J paged(Req r, List<T> all, String key, java.util.function.Function<T, Object> row) {
		int size = r.size(), page = r.page(), count = all.isEmpty() ? 0 : (all.size() + size - 1) / size;
		List<Object> data = new ArrayList<>();
		for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) data.add(row.apply(all.get(i)));
		return ok("").p("pagecount", count).p("pageindex", page).p(key, data);
	}

	// ---- XMPP accounts on the local prosody (the push login uses the login mobile and one fixed password) ----
	static final String XMPP_PASSWORD = "PUSH_PASSWORD_PLACEHOLDER";

	static void xmppRegister(String user) {
		String cmd = System.getProperty("stub.xmpp.prosodyctl", "prosodyctl");
		if (cmd.equals("none")) return;
		List<String> c = new ArrayList<>(List.of(cmd.trim().split("\\s+")));
		c.addAll(List.of("register", user, System.getProperty("stub.xmpp.domain", "localhost"), XMPP_PASSWORD));
		try {
			Process p = new ProcessBuilder(c).redirectErrorStream(true).start();
			String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
			if (!p.waitFor(20, TimeUnit.SECONDS)) p.destroy();
			log("xmpp account " + user + "@localhost: " + (p.exitValue() == 0 ? "registered" : "prosodyctl exit " + p.exitValue() + " " + out));
		} catch (Exception e) {
			log("xmpp account " + user + " not registered: " + e);
		}
	}

	// ---- online payment strings (Alipay / WeChat); these services answer unpaid here ----
	static String payString(int paytype, String code, String subject, double amount) {
		String nonce = State.token();
		// The WeChat Pay fields here are fixed values. The sign is a cut hash of the nonce and
		// order code, not the signature WeChat Pay computes over the request fields with the
		// merchant key.
		if (paytype == 2) {
			return json(new J().p("appid", "wx0000000000000000").p("partnerid", "1200000000").p("prepayid", "wx" + nonce)
					.p("package", "Sign=WXPay").p("noncestr", nonce).p("timestamp", "" + System.currentTimeMillis() / 1000)
					.p("sign", State.hash(nonce, code).substring(0, 32).toUpperCase()));
		}
		String s = "partner=\"2088000000000000\"&seller_id=\"pay@app.example\"&out_trade_no=\"" + code + "\"&subject=\"" + subject
				+ "\"&body=\"" + subject + "\"&total_fee=\"" + State.money(amount) + "\"&notify_url=\"http://server.example:9009/flsi/pay!notify.action\""
				+ "&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"&it_b_pay=\"30m\"";
		// sign_type says RSA, but this sign is a cut hash of the nonce and the order string, not
		// an RSA signature of the kind Alipay checks.
		return s + "&sign=\"" + State.hash(nonce, s).substring(0, 43) + "\"&sign_type=\"RSA\"";
	}
}
