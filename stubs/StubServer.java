/*
 * Stand-in for the app's server, which can't be had here. It serves the profiles (data/profiles/ID.json)
 * and the image files (data/images/NAME) kept in its data folder, and stores the friend lists
 * (store/friendlist_USERID: "id:type;" for each contact) and the reports (store/reports: a line
 * "userid<TAB>friendid<TAB>reason" each) that it is sent. Only loopback connections reach it.
 * Start by hand: java stubs/StubServer.java [port [data folder [store folder]]] (8080 stubs/data stubs/store).
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class StubServer {

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		HttpServer server = start(port, new File(args.length > 1 ? args[1] : "stubs/data"), new File(args.length > 2 ? args[2] : "stubs/store"));
		System.out.println("stub server on http://localhost:" + server.getAddress().getPort());
	}

	/** Starts the server on the loopback address; port 0 takes a free one. */
	public static HttpServer start(int port, File data, File store) throws IOException {
		store.mkdirs();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/profile", exchange -> send(exchange, data, "profiles", form(exchange.getRequestURI().getRawQuery()).get("id") + ".json"));
		server.createContext("/image", exchange -> send(exchange, data, "images", form(exchange.getRequestURI().getRawQuery()).get("filename")));
		server.createContext("/friendlist", exchange -> {
			Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			store(exchange, store, "friendlist_" + form.get("userid"), form.get("friends"), false);
		});
		server.createContext("/report", exchange -> {
			Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			store(exchange, store, "reports", form.get("userid") + "\t" + form.get("friendid") + "\t" + form.get("reason") + "\n", true);
		});
		server.start();
		return server;
	}

	private static Map<String, String> form(String text) {
		Map<String, String> form = new HashMap<>();
		for (String pair : (text == null ? "" : text).split("&")) {
			String[] kv = pair.split("=", 2);
			form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		return form;
	}

	/** A plain file name: no folders, nothing hidden. */
	private static boolean plain(String name) {
		return name.matches("[A-Za-z0-9_][A-Za-z0-9_.-]*");
	}

	private static void send(HttpExchange exchange, File data, String folder, String name) throws IOException {
		File file = new File(new File(data, folder), name);
		if (!plain(name) || !file.isFile()) {
			reply(exchange, 404, new byte[0]);
		} else {
			reply(exchange, 200, Files.readAllBytes(file.toPath()));
		}
	}

	private static void store(HttpExchange exchange, File store, String name, String text, boolean append) throws IOException {
		if (!plain(name)) {
			reply(exchange, 400, new byte[0]);
			return;
		}
		try (FileOutputStream out = new FileOutputStream(new File(store, name), append)) {
			out.write(text.getBytes(StandardCharsets.UTF_8));
		}
		reply(exchange, 200, new byte[0]);
	}

	private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
