// Stand-in for the app's card server, which is not available here. It listens on loopback only and is
// reached through the JVM's http.proxyHost/http.proxyPort settings, so the URLs in the app stay as they are.
// It keeps real state in memory (users, cards, friendships, cards sent by SMS, invitations, messages to the
// service, feedback, orders) and answers each call from that state.
package com.velneza.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CardServer {
	private final HttpServer server;
	/** cards by MingPianId, in the app's card fields */
	public final Map<String, JsonObject> cards = new LinkedHashMap<>();
	/** card ids that each user id holds as friends */
	public final Map<String, Set<String>> friends = new LinkedHashMap<>();
	/** businesses (id, Name, Type) with their series and products, seeded from stub/products.json */
	public final JsonArray businesses = JsonParser.parseReader(new InputStreamReader(
			CardServer.class.getResourceAsStream("/stub/products.json"), StandardCharsets.UTF_8))
			.getAsJsonObject().getAsJsonArray("businesses");
	/** pre-orders received, as posted */
	public final List<JsonObject> orders = new ArrayList<>();
	/** card ids sent by SMS to each number (logC), for when that number registers */
	public final Map<String, Set<String>> sentCards = new LinkedHashMap<>();
	/** invited numbers (saveFriC) with the id of the card made for them */
	public final Map<String, String> invitations = new LinkedHashMap<>();
	/** messages to the service (addFb): user id and text */
	public final List<String[]> serviceMessages = new ArrayList<>();
	private int lastCardId;
	/** users by mobile number: BAUserId and BAPassWord */
	public final Map<String, JsonObject> users = new LinkedHashMap<>();
	/** feedback received (feedbackFb): user id and text */
	public final List<String[]> feedback = new ArrayList<>();
	/** the service card and the newest app version, seeded from stub/service.json */
	private final JsonObject service = JsonParser.parseReader(new InputStreamReader(
			CardServer.class.getResourceAsStream("/stub/service.json"), StandardCharsets.UTF_8)).getAsJsonObject();
	public final JsonObject newestVersion = service.getAsJsonObject("newestVersion");

	private CardServer() throws IOException {
		JsonObject serviceCard = service.getAsJsonObject("serviceCard");
		cards.put(str(serviceCard, "MingPianId"), serviceCard);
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
		case "updateStencilC": {
			JsonObject card = cards.get(str(p, "MingPianId"));
			if (card == null) {
				return refuse("名片不存在");
			}
			card.addProperty("Style", str(p, "BackgroundStyle"));
			return ok();
		}
		case "deleteRelativeC": {
			Set<String> held = friends.get(str(p, "UserId"));
			return held != null && held.remove(str(p, "CardId")) ? ok() : refuse("名片不存在");
		}
		case "getBusB": {
			JsonArray list = new JsonArray();
			for (JsonElement business : businesses) {
				list.add(pick(business.getAsJsonObject(), "id", "Name", "Type"));
			}
			JsonObject result = ok();
			result.add("MingPians", list);
			return result;
		}
		case "getAllSenB":
		case "testB": {
			boolean series = call.equals("getAllSenB");
			JsonObject business = find(businesses, str(p, series ? "uId" : "UserId"));
			if (business == null) {
				return refuse("商家不存在");
			}
			JsonArray list = new JsonArray();
			for (JsonElement s : business.getAsJsonArray("series")) {
				JsonObject group = pick(s.getAsJsonObject(), series ? "sId=id" : "busId=id", series ? "sName=name" : "groupName=name");
				JsonArray arr = new JsonArray();
				for (JsonElement product : s.getAsJsonObject().getAsJsonArray("products")) {
					JsonObject item = pick(product.getAsJsonObject(), series ? "pId=id" : "id", series ? "pName=name" : "name",
							series ? "price" : "info", "img");
					if (!series) {
						item.addProperty("img", "proImg/" + str(item, "img"));
					}
					arr.add(item);
				}
				group.add("arr", arr);
				list.add(group);
			}
			JsonObject result = ok();
			result.add("Orders", list);
			return result;
		}
		case "getProB": {
			JsonObject product = product(str(p, "uId"));
			if (product == null) {
				return refuse("产品不存在");
			}
			JsonObject result = pick(product, "price", "img", "number", "content", "size", "comp", "function", "notes");
			result.addProperty("Code", 0);
			return result;
		}
		case "busOrdLogB": {
			JsonObject product = product(str(p, "OrderId"));
			if (product == null) {
				return refuse("产品不存在");
			}
			orders.add(p.deepCopy());
			JsonObject result = ok();
			result.addProperty("Message", "已预订" + str(product, "name") + " " + str(p, "OrderCount") + "件");
			return result;
		}
		case "getFriC": {
			// the user's own cards and the cards the user holds as friends
			String user = str(p, "uId");
			JsonArray list = new JsonArray();
			for (Map.Entry<String, JsonObject> card : cards.entrySet()) {
				if (user.equals(str(card.getValue(), "UserId"))
						|| friends.getOrDefault(user, Set.of()).contains(card.getKey())) {
					list.add(card.getValue());
				}
			}
			JsonObject result = ok();
			result.add("MingPians", list);
			return result;
		}
		case "responseModifyC": {
			// the card when it changed after the caller's modifyTime, else no card; no card id asks for the service card
			JsonObject card = cards.get(str(p, "CardId").isEmpty() ? "s0" : str(p, "CardId"));
			JsonArray list = new JsonArray();
			if (card != null && str(card, "modifyTime").compareTo(str(p, "modifyTime")) > 0) {
				list.add(card);
			}
			JsonObject result = ok();
			result.add("MingPians", list);
			return result;
		}
		case "saveFriC": {
			// a card for the invited person; its id goes into the invitation link
			JsonObject card = new JsonObject();
			String id = "i" + (++lastCardId);
			card.addProperty("MingPianId", id);
			card.addProperty("Name", str(p, "Name"));
			card.addProperty("Phone", str(p, "Phone"));
			cards.put(id, card);
			invitations.put(str(p, "Phone"), id);
			JsonObject result = ok();
			result.addProperty("Message", id);
			return result;
		}
		case "addFb": {
			if (str(p, "m").isEmpty()) {
				return refuse("内容为空");
			}
			serviceMessages.add(new String[] { str(p, "uId"), str(p, "m") });
			return ok();
		}
		case "logC": {
			// a card sent by SMS: kept for each number; an unsent card comes along and is stored as addC would
			JsonObject card = JsonParser.parseString(str(p, "MingPian")).getAsJsonObject();
			if (card.size() > 0) {
				answer("addC", card);
			}
			for (String number : str(p, "teleNum").split(",")) {
				if (!number.isEmpty()) {
					sentCards.computeIfAbsent(number, k -> new LinkedHashSet<>()).add(str(p, "MingPianId"));
				}
			}
			return ok();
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
		case "addU": {
			// registers a number once with its two own cards; the cards sent to it by SMS become the new user's
			String number = str(p, "BAUserName");
			if (users.containsKey(number)) {
				return refuse("该号码已注册");
			}
			JsonObject user = new JsonObject();
			user.addProperty("BAUserId", "u" + (users.size() + 1));
			user.addProperty("BAPassWord", str(p, "BAPassWord"));
			users.put(number, user);
			// the user's two empty own cards, as the app makes them on registering: ids BAUserId + 1 / 2, the first style
			for (int i = 1; i <= 2; i++) {
				JsonObject card = new JsonObject();
				card.addProperty("MingPianId", str(user, "BAUserId") + i);
				card.addProperty("UserId", str(user, "BAUserId"));
				card.addProperty("Name", "");
				card.addProperty("cardTag", String.valueOf(i - 1));
				card.addProperty("Style", "12");
				cards.put(str(card, "MingPianId"), card);
			}
			JsonArray list = new JsonArray();
			for (String id : sentCards.getOrDefault(number, Set.of())) {
				friends.computeIfAbsent(str(user, "BAUserId"), k -> new LinkedHashSet<>()).add(id);
				list.add(cards.get(id));
			}
			JsonObject result = ok();
			result.addProperty("BAUserId", str(user, "BAUserId"));
			result.add("MingPians", list);
			return result;
		}
		case "loginU":
		case "login1U": {
			// Code 1 for an unknown number or a wrong password; a phone without local data gets the user's cards
			JsonObject user = users.get(str(p, "BAUserName"));
			if (user == null || !str(user, "BAPassWord").equals(str(p, "BAPassWord"))) {
				return refuse("手机号或密码错误");
			}
			JsonObject result = ok();
			result.addProperty("BAUserId", str(user, "BAUserId"));
			result.add("MingPians", "NO".equals(str(p, "HaveValue"))
					? answer("getFriC", uid(str(user, "BAUserId"))).get("MingPians") : new JsonArray());
			return result;
		}
		case "modifyPWU": {
			for (JsonObject user : users.values()) {
				if (str(user, "BAUserId").equals(str(p, "uId"))) {
					user.addProperty("BAPassWord", str(p, "ps"));
					return ok();
				}
			}
			return refuse("用户不存在");
		}
		case "feedbackFb": {
			if (str(p, "Messages").isEmpty()) {
				return refuse("内容为空");
			}
			feedback.add(new String[] { str(p, "UserId"), str(p, "Messages") });
			return ok();
		}
		case "isNewV": {
			JsonObject result = newestVersion.deepCopy();
			result.addProperty("Code", 0);
			return result;
		}
		default:
			return null;
		}
	}

	private static JsonObject uid(String userId) {
		JsonObject o = new JsonObject();
		o.addProperty("uId", userId);
		return o;
	}

	/** the product of that id in any business's series, or null */
	private JsonObject product(String id) {
		for (JsonElement business : businesses) {
			for (JsonElement s : business.getAsJsonObject().getAsJsonArray("series")) {
				JsonObject product = find(s.getAsJsonObject().getAsJsonArray("products"), id);
				if (product != null) {
					return product;
				}
			}
		}
		return null;
	}

	private static JsonObject find(JsonArray list, String id) {
		for (JsonElement e : list) {
			if (str(e.getAsJsonObject(), "id").equals(id)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** a new object of the named fields; "to=from" renames one */
	private static JsonObject pick(JsonObject from, String... names) {
		JsonObject o = new JsonObject();
		for (String name : names) {
			String[] to = name.split("=");
			o.add(to[0], from.get(to[to.length - 1]));
		}
		return o;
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
