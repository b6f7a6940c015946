// Stand-in for the app's card server, which is not available here. It listens on loopback only and is
// reached through the JVM's http.proxyHost/http.proxyPort settings, so the URLs in the app stay as they are.
// It keeps real state in memory (users, cards, friendships) and answers each call from that state.
package com.velneza.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class CardServer {
	private final HttpServer server;
	/** cards by MingPianId, in the app's card fields */
	public final Map<String, JsonObject> cards = new LinkedHashMap<>();
	/** card ids that each user id holds as friends */
	public final Map<String, Set<String>> friends = new LinkedHashMap<>();

	private CardServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Starts a server with the seed data and points the JVM's HTTP proxy at it. */
	public static CardServer start() throws IOException {
		CardServer cardServer = new CardServer();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(cardServer.server.getAddress().getPort()));
		return cardServer;
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if ("GET".equals(exchange.getRequestMethod())) {
			InputStream file = CardServer.class.getResourceAsStream("/stub" + path);
			if (file == null) {
				reply(exchange, 404, new byte[0]);
			} else {
				reply(exchange, 200, file.readAllBytes());
			}
			return;
		}
		JsonObject param = read(exchange);
		JsonObject answer;
		synchronized (this) {
			answer = answer(path.substring(path.lastIndexOf('/') + 1), param);
		}
		reply(exchange, answer == null ? 404 : 200,
				answer == null ? new byte[0] : answer.toString().getBytes(StandardCharsets.UTF_8));
	}

	private JsonObject answer(String call, JsonObject p) {
		switch (call) {
		case "addC": {
			JsonObject card = p.deepCopy();
			rename(card, "PerDescribtion", "PerDescription");
			rename(card, "ComZipcode", "CompZipcode");
			card.addProperty("Tag", 1);
			cards.put(str(p, "MingPianId"), card);
			return ok();
		}
		case "deleteRelativeC": {
			Set<String> held = friends.get(str(p, "UserId"));
			return held != null && held.remove(str(p, "CardId")) ? ok() : refuse("名片不存在");
		}
		case "saveLogC": // 收下别人发来的名片
		case "erWeiMaC": { // 扫描二维码得到的名片
			JsonObject card = cards.get(str(p, "CardId"));
			if (card == null) {
				return refuse("名片不存在");
			}
			friends.computeIfAbsent(str(p, "uId"), k -> new LinkedHashSet<>()).add(str(p, "CardId"));
			JsonObject result = ok();
			if (call.equals("erWeiMaC")) {
				JsonArray list = new JsonArray();
				list.add(card.deepCopy());
				result.add("MingPians", list);
			}
			return result;
		}
		default:
			return null;
		}
	}

	static JsonObject ok() {
		JsonObject result = new JsonObject();
		result.addProperty("Code", 0);
		return result;
	}

	static JsonObject refuse(String message) {
		JsonObject result = new JsonObject();
		result.addProperty("Code", 1);
		result.addProperty("Message", message);
		return result;
	}

	static String str(JsonObject o, String name) {
		JsonElement e = o.get(name);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	private static void rename(JsonObject o, String from, String to) {
		JsonElement value = o.remove(from);
		if (value != null) {
			o.add(to, value);
		}
	}

	/** A JSON body as it is; a form body as an object of its fields. */
	private static JsonObject read(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("application/json")) {
			return body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
		}
		JsonObject form = new JsonObject();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.addProperty(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return form;
	}

	private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", status == 200 && body.length > 0 && body[0] == '{'
				? "application/json; charset=UTF-8" : "application/octet-stream");
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
