/*
 * Stand-in for the ad API server (ads.example, adserver.example): api.do answers a banner or an
 * interstitial built from the request; the images, click pages, app files and tracking pixels.
 */
package com.weltaria.stub.routes;

import com.sun.net.httpserver.HttpExchange;
import com.weltaria.stub.StubServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.imageio.ImageIO;

public class AdsApiRoutes {
	private static final String BASE = "/AdsApiServer/";
	private static final String HOST = "http://ads.example" + BASE;
	private static final String TRACK_HOST = "http://adserver.example" + BASE;
	/** Show tracking delay in ms that every ad asks for. */
	private static final int TRACK_TIME = 1000;
	/** The publishers (pid) this server knows: the app their ads promote and the click action (1 page, 2 app download). */
	private static final Map<String, String[]> PUBLISHERS = Map.of(
			"wlt-pub-a", new String[] {"Weltaria Quest", "1"},
			"wlt-pub-b", new String[] {"Weltaria Tiles", "2"},
			"wlt-pub-ma", new String[] {"Weltaria Cards", "1"},
			"wlt-pub-zx", new String[] {"Weltaria Blocks", "1"});

	public static void register(StubServer s) {
		s.route(BASE + "api.do", AdsApiRoutes::api);
		s.route(BASE + "img/", AdsApiRoutes::image);
		s.route(BASE + "logo/", AdsApiRoutes::image);
		s.route(BASE + "land/", AdsApiRoutes::landing);
		s.route(BASE + "app/", ex -> StubServer.reply(ex, 200, "application/vnd.android.package-archive",
				("APK " + ex.getRequestURI().getPath()).getBytes(StandardCharsets.UTF_8)));
		s.route(BASE + "track/", ex -> StubServer.reply(ex, 204, "text/plain", new byte[0]));
	}

	private static void api(HttpExchange ex) throws IOException {
		Map<String, String> p = StubServer.params(ex);
		String pid = p.getOrDefault("pid", "");
		String lid = p.getOrDefault("lid", "");
		String rqtype = p.getOrDefault("rqtype", "");
		String[] pub = PUBLISHERS.get(pid);
		try {
			JSONObject reply = new JSONObject();
			if (pub == null || !(rqtype.equals("1") || rqtype.equals("2"))) {
				reply.put("status", "fail").put("msg", pub == null ? "unknown pid " + pid : "unknown rqtype " + rqtype).put("count", "0");
				StubServer.json(ex, reply.toString());
				return;
			}
			boolean banner = rqtype.equals("1");
			int sw = num(p.get("sw"), 480), sh = num(p.get("sh"), 800);
			// A banner spans the screen width (at most 640) at 6.4:1; an interstitial 9/10 of the short side at 6:5.
			int w = banner ? Math.min(sw, 640) : Math.min(sw, sh) * 9 / 10;
			int h = banner ? w * 10 / 64 : w * 5 / 6;
			String ad = pid + "/" + lid;
			JSONObject info = new JSONObject()
					.put("type", banner ? "ban" : "itst")
					.put("url", HOST + "img/" + ad + "/" + w + "x" + h + ".png")
					.put("w", String.valueOf(w)).put("h", String.valueOf(h))
					.put("LogoUrl", HOST + "logo/" + pid + "/48x20.png")
					.put("title", pub[0])
					.put("subhead", (banner ? "Banner " : "Interstitial ") + lid)
					.put("text", "Adapter " + p.getOrDefault("AdapterID", "?") + " in " + p.getOrDefault("pn", "?"))
					.put("action", new JSONObject().put("att", pub[1]).put("atu", pub[1].equals("2")
							? HOST + "app/" + pub[0].replace(' ', '-') + ".apk" : HOST + "land/" + ad + ".html"));
			JSONArray tracking = new JSONArray();
			for (String tkt : new String[] {"Track_Show", "Track_Click", "Track_Colse"}) {
				JSONObject each = new JSONObject().put("tkt", tkt)
						.put("tku", new JSONArray().put(TRACK_HOST + "track/" + tkt.substring(6).toLowerCase() + "/" + ad));
				if (tkt.equals("Track_Show")) each.put("trackTime", String.valueOf(TRACK_TIME));
				tracking.put(each);
			}
			info.put("tracking", tracking);
			reply.put("status", "success").put("msg", "ok").put("count", "1").put("adsinfo", new JSONArray().put(info));
			StubServer.json(ex, reply.toString());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** img/PID/LID/WxH.png and logo/PID/WxH.png: a PNG of that size, coloured by its path, for a known pid. */
	private static void image(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String[] parts = path.substring(BASE.length()).split("/");
		String[] size = parts[parts.length - 1].replace(".png", "").split("x");
		int w = size.length == 2 ? num(size[0], 0) : 0, h = size.length == 2 ? num(size[1], 0) : 0;
		if (parts.length < 3 || !PUBLISHERS.containsKey(parts[1]) || w <= 0 || h <= 0 || w > 4096 || h > 4096) {
			StubServer.reply(ex, 404, "text/plain", ("no image " + path).getBytes(StandardCharsets.UTF_8));
			return;
		}
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(path.hashCode() & 0xffffff));
		g.fillRect(0, 0, w, h);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		StubServer.reply(ex, 200, "image/png", out.toByteArray());
	}

	private static void landing(HttpExchange ex) throws IOException {
		String ad = ex.getRequestURI().getPath().substring((BASE + "land/").length()).replace(".html", "");
		String[] pub = PUBLISHERS.get(ad.split("/")[0]);
		String html = pub == null ? "<html><body>No such ad</body></html>"
				: "<html><head><title>" + pub[0] + "</title></head><body><h1>" + pub[0] + "</h1><p>" + ad + "</p></body></html>";
		StubServer.reply(ex, pub == null ? 404 : 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}

	private static int num(String s, int def) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return def;
		}
	}
}
