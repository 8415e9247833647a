/*
 * Stand-in for the app's outside servers (app server, ad servers, SDK config, update and token
 * hosts): one HTTP server on 127.0.0.1:80 and the same routes over HTTPS on 127.0.0.1:443, where
 * stubs/hosts points their names. The HTTPS key is stubs/tls.p12, which the JVM also trusts
 * (javax.net.ssl.trustStore in the pom). Each route computes its answer from the request.
 * Started once per JVM by the tests and by AppHost.
 */
package com.weltaria.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {
	/** The route classes, each with a static register(StubServer). */
	private static final String[] ROUTES = {
		"com.weltaria.stub.routes.ContentRoutes",
		"com.weltaria.stub.routes.VendingRoutes",
		"com.weltaria.stub.routes.AppServerRoutes",
		"com.weltaria.stub.routes.JalbedorRoutes",
		"com.weltaria.stub.routes.SdkPatchRoutes",
		"com.weltaria.stub.routes.AdsApiRoutes",
	};

	private static StubServer instance;
	private final HttpServer server;
	private final HttpsServer secure;
	/** Hits per path (the tracking and report routes read and tests check these). */
	public final Map<String, AtomicInteger> hits = new ConcurrentHashMap<>();
	/** Paths that were asked over HTTPS. */
	public final Set<String> securePaths = ConcurrentHashMap.newKeySet();

	private StubServer() throws IOException {
		server = bind(80);
		secure = (HttpsServer) bind(443);
		try (InputStream key = Files.newInputStream(Paths.get("stubs/tls.p12"))) {
			KeyStore keys = KeyStore.getInstance("PKCS12");
			char[] pass = "stubpass".toCharArray();
			keys.load(key, pass);
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keys, pass);
			SSLContext tls = SSLContext.getInstance("TLS");
			tls.init(kmf.getKeyManagers(), null, null);
			secure.setHttpsConfigurator(new HttpsConfigurator(tls));
		} catch (GeneralSecurityException e) {
			throw new IOException("stubs/tls.p12", e);
		}
		server.setExecutor(Executors.newCachedThreadPool());
		secure.setExecutor(Executors.newCachedThreadPool());
		for (String name : ROUTES) {
			try {
				Class.forName(name).getMethod("register", StubServer.class).invoke(null, this);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException("route " + name, e);
			}
		}
		server.start();
		secure.start();
	}

	/** The ports are one per machine: while another JVM's stand-in holds one, wait (up to 10 minutes). */
	private static HttpServer bind(int port) throws IOException {
		long deadline = System.currentTimeMillis() + 600_000;
		while (true) {
			try {
				InetSocketAddress address = new InetSocketAddress("127.0.0.1", port);
				return port == 443 ? HttpsServer.create(address, 50) : HttpServer.create(address, 50);
			} catch (java.net.BindException e) {
				if (System.currentTimeMillis() > deadline) throw e;
				try {
					Thread.sleep(500);
				} catch (InterruptedException ie) {
					throw e;
				}
			}
		}
	}

	public static synchronized StubServer start() {
		if (instance == null) {
			try {
				instance = new StubServer();
			} catch (IOException e) {
				throw new IllegalStateException("stub server", e);
			}
		}
		return instance;
	}

	/** Handles every request under path, over HTTP and HTTPS, counting it. */
	public void route(String path, HttpHandler handler) {
		HttpHandler counted = exchange -> {
			hits.computeIfAbsent(exchange.getRequestURI().getPath(), k -> new AtomicInteger()).incrementAndGet();
			if (exchange instanceof HttpsExchange) securePaths.add(exchange.getRequestURI().getPath());
			try {
				handler.handle(exchange);
			} catch (RuntimeException e) {
				reply(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			}
		};
		server.createContext(path, counted);
		secure.createContext(path, counted);
	}

	public int hitCount(String path) {
		AtomicInteger n = hits.get(path);
		return n == null ? 0 : n.get();
	}

	/** Query and form parameters of the request, decoded. */
	public static Map<String, String> params(HttpExchange exchange) throws IOException {
		Map<String, String> out = new LinkedHashMap<>();
		parse(exchange.getRequestURI().getRawQuery(), out);
		if ("POST".equals(exchange.getRequestMethod())) {
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			if (type == null || type.contains("form-urlencoded")) {
				parse(new String(body(exchange), StandardCharsets.UTF_8), out);
			}
		}
		return out;
	}

	private static void parse(String query, Map<String, String> out) {
		if (query == null || query.isEmpty()) return;
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			out.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	public static byte[] body(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}

	public static void reply(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(data);
		}
	}

	public static void json(HttpExchange exchange, String json) throws IOException {
		reply(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
	}
}
