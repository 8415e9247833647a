/*
 * Stand-in for the pop/banner SDK's servers (com.jalbedor): the URL list config on
 * sdk.config.example, the pop and banner ads it points to with their images and landing pages,
 * and the report pixel on t.tracker.example (each report's parameters are kept in REPORTS).
 */
package com.weltaria.stub.routes;

import com.sun.net.httpserver.HttpExchange;
import com.weltaria.stub.StubServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import org.json.JSONException;
import org.json.JSONObject;

public class JalbedorRoutes {
	/** Parameters of each accepted report pixel request, in order. */
	public static final List<Map<String, String>> REPORTS = new CopyOnWriteArrayList<>();
	/** Milliseconds after which the SDK syncs its URL list again. */
	public static final long SYNC_AFTER = 600000;
	private static final String[] REPORT_KEYS = {"datatype", "tpcode", "lid", "pn", "dk"};

	public static void register(StubServer s) {
		s.route("/v10/android/config", JalbedorRoutes::config);
		s.route("/v10/android/popad", ex -> ad(ex, false));
		s.route("/v10/android/banner", ex -> ad(ex, true));
		s.route("/v10/android/img", JalbedorRoutes::image);
		s.route("/v10/android/landing", ex -> {
			String id = StubServer.params(ex).getOrDefault("id", "");
			StubServer.reply(ex, 200, "text/html; charset=utf-8",
					("<html><body>Landing page of ad " + id + "</body></html>").getBytes(StandardCharsets.UTF_8));
		});
		s.route("/sm_av1.gif", JalbedorRoutes::report);
	}

	private static boolean publisher(String id) {
		return id != null && id.matches("[A-Za-z0-9_-]+");
	}

	private static String base(HttpExchange ex) {
		return "http://" + ex.getRequestHeaders().getFirst("Host") + "/v10/android";
	}

	/** A JSON object of the given keys and values. */
	private static JSONObject obj(Object... kv) {
		try {
			JSONObject o = new JSONObject();
			for (int i = 0; i < kv.length; i += 2) {
				o.put((String) kv[i], kv[i + 1]);
			}
			return o;
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	private static String fail(String message) {
		return obj("ResponseCode", "1", "message", message).toString();
	}

	private static void config(HttpExchange ex) throws IOException {
		String pub = StubServer.params(ex).get("publisherID");
		if (!publisher(pub)) {
			StubServer.json(ex, fail("unknown publisherID: " + pub));
			return;
		}
		String base = base(ex);
		JSONObject detail = obj("burl", base + "/banner", "popadurl", base + "/popad",
				"purl", base + "/push", "hsburl", base + "/hsbanner", "iurl", base + "/img",
				"rurl", "http://t.tracker.example/sm_av1.gif", "logurl", base + "/log",
				"djs", base + "/d.js", "feedbackurl", base + "/feedback", "syncafter", SYNC_AFTER);
		StubServer.json(ex, obj("ResponseCode", "0", "detail", detail).toString());
	}

	/** A pop ad (type FitSize) or a banner (of the asked w and h) for a known publisher and a location. */
	private static void ad(HttpExchange ex, boolean banner) throws IOException {
		Map<String, String> p = StubServer.params(ex);
		String pub = p.get("publisherID");
		String lid = p.getOrDefault("lid", "");
		if (!publisher(pub) || lid.isEmpty()) {
			StubServer.json(ex, fail("no ad for publisher " + pub + " location " + lid));
			return;
		}
		if (!banner && !"FitSize".equals(p.get("type"))) {
			StubServer.json(ex, fail("no pop ad of type " + p.get("type")));
			return;
		}
		int w = banner ? size(p.get("w"), 640) : 600;
		int h = banner ? size(p.get("h"), 100) : 500;
		String id = Integer.toHexString((pub + "/" + lid + "/" + (banner ? "banner" : "pop")).hashCode());
		String base = base(ex);
		JSONObject ad = obj("id", id, "img", base + "/img?id=" + id + "&w=" + w + "&h=" + h,
				"link", base + "/landing?id=" + id + "&lid=" + URLEncoder.encode(lid, StandardCharsets.UTF_8),
				"refresh", banner ? 30 : 0);
		StubServer.json(ex, obj("ResponseCode", "0", "ad", ad).toString());
	}

	private static int size(String v, int orElse) {
		try {
			int n = Integer.parseInt(v);
			return n > 0 ? Math.min(n, 2000) : orElse;
		} catch (NumberFormatException e) {
			return orElse;
		}
	}

	/** A PNG of the asked size, coloured from the ad id. */
	private static void image(HttpExchange ex) throws IOException {
		Map<String, String> p = StubServer.params(ex);
		int w = size(p.get("w"), 64);
		int h = size(p.get("h"), 64);
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(p.getOrDefault("id", "").hashCode() & 0xffffff));
		g.fillRect(0, 0, w, h);
		g.setColor(Color.WHITE);
		g.drawRect(0, 0, w - 1, h - 1);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		StubServer.reply(ex, 200, "image/png", out.toByteArray());
	}

	/** The report pixel: all of datatype, tpcode, lid, pn and dk are needed. */
	private static void report(HttpExchange ex) throws IOException {
		Map<String, String> p = StubServer.params(ex);
		for (String key : REPORT_KEYS) {
			if (p.getOrDefault(key, "").isEmpty()) {
				StubServer.reply(ex, 400, "text/plain", ("missing " + key).getBytes(StandardCharsets.UTF_8));
				return;
			}
		}
		REPORTS.add(p);
		byte[] gif = {'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, (byte) 0x80, 0, 0, 0, 0, 0, (byte) 0xff, (byte) 0xff,
				(byte) 0xff, '!', (byte) 0xf9, 4, 1, 0, 0, 0, 0, ',', 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 'D', 1, 0, ';'};
		StubServer.reply(ex, 200, "image/gif", gif);
	}
}
