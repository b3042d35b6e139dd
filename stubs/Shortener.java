/*
 * Stand-in for a short-link server, which can't be reached from this machine.
 * Run: java stubs/Shortener.java PORT CODE=TARGET ...
 * Bound to 127.0.0.1. GET /CODE answers 301 with TARGET as Location; any other path answers 200,
 * so that a target on this same server is reached.
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

public class Shortener {

	/**
	 * Start the server.
	 * @param port Port to listen on; 0 takes a free one.
	 * @param links Short links as CODE=TARGET.
	 * @return The running server.
	 * @throws IOException
	 */
	public static HttpServer start(int port, String... links) throws IOException {
		Map<String, String> targets = new HashMap<String, String>();
		for (String link : links) {
			int eq = link.indexOf('=');
			targets.put("/" + link.substring(0, eq), link.substring(eq + 1));
		}
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			String target = targets.get(exchange.getRequestURI().getPath());
			if (target != null) {
				exchange.getResponseHeaders().set("Location", target);
				exchange.sendResponseHeaders(301, -1);
			} else {
				exchange.sendResponseHeaders(200, -1);
			}
			exchange.close();
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		String[] links = new String[args.length - 1];
		System.arraycopy(args, 1, links, 0, links.length);
		HttpServer server = start(Integer.parseInt(args[0]), links);
		System.out.println("Short links on http://127.0.0.1:" + server.getAddress().getPort() + "/");
	}
}
