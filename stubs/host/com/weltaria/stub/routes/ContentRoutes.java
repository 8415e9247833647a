/*
 * Stand-in for the policy content host (content.example): serves the content file that a
 * Credentials' extra key names, built from the file's name and the v(ersion) parameter.
 */
package com.weltaria.stub.routes;

import com.weltaria.stub.StubServer;

import java.nio.charset.StandardCharsets;

public class ContentRoutes {
	public static void register(StubServer s) {
		s.route("/policy/", exchange -> {
			String name = exchange.getRequestURI().getPath().substring("/policy/".length());
			if (name.isEmpty() || !"GET".equals(exchange.getRequestMethod())) {
				StubServer.reply(exchange, 404, "text/plain", new byte[0]);
				return;
			}
			String version = StubServer.params(exchange).getOrDefault("v", "1");
			String body = "policy=" + name + "\nversion=" + version + "\n";
			StubServer.reply(exchange, 200, "text/plain", body.getBytes(StandardCharsets.UTF_8));
		});
	}
}
