/*
 * Stand-in for the app server (appserver.example, the host that res array servers_list names):
 * signon.do, signoff.do, cvData.do, cvtData.do, with accounts and data from stubs/appserver.txt.
 */
package com.weltaria.stub.routes;

import com.sun.net.httpserver.HttpExchange;
import com.weltaria.stub.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class AppServerRoutes {
	static final String SETTINGS = "stubs/appserver.txt";
	static final String BY_CLIENT = "LOGIN_BY_CLIENT";

	private final Map<String, String[]> accounts = new HashMap<>();
	private final List<String[]> cacheUps = new ArrayList<>();
	private final Map<String, String> cvs = new HashMap<>();
	private final Map<String, String> cvts = new HashMap<>();
	/** Open sessions: JSESSIONID to user name. */
	private final Map<String, String> sessions = new ConcurrentHashMap<>();
	private final AtomicLong usessionIds = new AtomicLong(1000);

	public static void register(StubServer s) throws IOException {
		AppServerRoutes r = new AppServerRoutes();
		for (String line : Files.readAllLines(Paths.get(SETTINGS), StandardCharsets.UTF_8)) {
			String[] f = line.trim().split("\\s+", 3);
			if (f[0].equals("account")) {
				String[] a = line.trim().split("\\s+");
				r.accounts.put(a[1], a);
			} else if (f[0].equals("cacheup")) {
				r.cacheUps.add(line.trim().split("\\s+"));
			} else if (f[0].equals("cv")) {
				r.cvs.put(f[1], f[2]);
			} else if (f[0].equals("cvt")) {
				r.cvts.put(f[1], f[2]);
			}
		}
		s.route("/signon.do", ex -> r.answer(ex, r::signOn));
		s.route("/signoff.do", ex -> r.answer(ex, r::signOff));
		s.route("/cvData.do", ex -> r.answer(ex, r::cvData));
		s.route("/cvtData.do", ex -> r.answer(ex, r::cvtData));
	}

	interface Handler {
		void handle(HttpExchange ex) throws Exception;
	}

	/** org.json's put throws a checked JSONException: it is answered as a server fault. */
	private void answer(HttpExchange ex, Handler h) throws IOException {
		try {
			h.handle(ex);
		} catch (IOException | RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private void signOn(HttpExchange ex) throws Exception {
		Map<String, String> p = StubServer.params(ex);
		String[] a = accounts.get(p.get("username"));
		String pass = p.get("password");
		boolean ok = a != null && pass != null;
		if (ok && BY_CLIENT.equals(pass)) {
			ok = BY_CLIENT.equals(p.get("token")) && a.length > 6 && a[6].equals("client");
		} else if (ok) {
			try {
				ok = pass.equals(String.format("%064x", new java.math.BigInteger(1,
						MessageDigest.getInstance("SHA-256").digest(a[2].getBytes(StandardCharsets.UTF_8)))));
			} catch (Exception e) {
				ok = false;
			}
		}
		if (!ok) {
			error(ex, "wrong user name or password");
			return;
		}
		JSONObject user = new JSONObject();
		user.put("USERID", Integer.parseInt(a[3]));
		user.put("USERNAME", a[1]);
		user.put("REALNAME", a[4]);
		user.put("PHONENUM", a[5]);
		JSONArray ups = new JSONArray();
		long last = Long.parseLong(p.getOrDefault("lastupid", "0"));
		for (String[] u : cacheUps) {
			if (Long.parseLong(u[1]) <= last) continue;
			JSONObject o = new JSONObject();
			o.put("ID", Integer.parseInt(u[1]));
			o.put("UPTYPE", u[2]);
			o.put("UPITEMID", Integer.parseInt(u[3]));
			o.put("UPTABLE", dash(u[4]));
			o.put("PARAM1", dash(u[5]));
			o.put("PARAM2", dash(u[6]));
			ups.put(o);
		}
		String sid = UUID.randomUUID().toString().replace("-", "");
		sessions.put(sid, a[1]);
		JSONObject out = new JSONObject();
		out.put("USERINFO", user);
		out.put("USESSIONID", usessionIds.addAndGet(1000));
		out.put("CACHEUPREC", ups);
		ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + sid + "; Path=/");
		StubServer.json(ex, out.toString());
	}

	private void signOff(HttpExchange ex) throws Exception {
		String sid = session(ex);
		String user = sid == null ? null : sessions.remove(sid);
		if (user == null) {
			byte[] msg = new JSONObject().put("ERRMSG", "not signed on").toString().getBytes(StandardCharsets.UTF_8);
			StubServer.reply(ex, 401, "application/json; charset=utf-8", msg);
			return;
		}
		JSONObject out = new JSONObject();
		out.put("USERNAME", user);
		out.put("SIGNEDOFF", 1);
		StubServer.json(ex, out.toString());
	}

	/** The asked cv's data, with the asked item and the session's user. */
	private void cvData(HttpExchange ex) throws Exception {
		Map<String, String> p = StubServer.params(ex);
		String data = cvs.get(p.get("cvId"));
		if (data == null) {
			error(ex, "no cv " + p.get("cvId"));
			return;
		}
		JSONObject out = new JSONObject(data);
		out.put("CVID", Integer.parseInt(p.get("cvId")));
		out.put("ITEMID", Integer.parseInt(p.getOrDefault("itemId", "0")));
		String sid = session(ex);
		out.put("USERNAME", sid != null && sessions.containsKey(sid) ? sessions.get(sid) : "guest");
		out.put("SERVED", StubServer.start().hitCount("/cvData.do"));
		StubServer.json(ex, out.toString());
	}

	/** The asked cv table's rows, kept where each parameter naming a column matches. */
	private void cvtData(HttpExchange ex) throws Exception {
		Map<String, String> p = StubServer.params(ex);
		String data = cvts.get(p.get("cvtid"));
		if (data == null) {
			error(ex, "no cvt " + p.get("cvtid"));
			return;
		}
		JSONArray rows = new JSONArray(data);
		JSONArray kept = new JSONArray();
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.getJSONObject(i);
			boolean match = true;
			for (Map.Entry<String, String> e : p.entrySet()) {
				if (row.has(e.getKey()) && !String.valueOf(row.get(e.getKey())).equals(e.getValue())) match = false;
			}
			if (match) kept.put(row);
		}
		JSONObject out = new JSONObject();
		out.put("CVTID", Integer.parseInt(p.get("cvtid")));
		out.put("ROWS", kept);
		out.put("SERVED", StubServer.start().hitCount("/cvtData.do"));
		StubServer.json(ex, out.toString());
	}

	private static String session(HttpExchange ex) {
		for (String h : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
			for (String c : h.split(";")) {
				String[] kv = c.trim().split("=", 2);
				if (kv.length == 2 && kv[0].equals("JSESSIONID")) return kv[1];
			}
		}
		return null;
	}

	private static void error(HttpExchange ex, String msg) throws Exception {
		StubServer.json(ex, new JSONObject().put("ERRMSG", msg).toString());
	}

	private static String dash(String v) {
		return v.equals("-") ? "" : v;
	}
}
