/*
 * Stand-in for the game portal's sign-in, billing and score service, which is not here: a small HTTP
 * server on 127.0.0.1 that tests start. It answers the SDK's form POSTs to /api/{call} with JSON
 * ("code", "message" and the user's fields), keeps its consumers in memory, and answers unpaid: a
 * consumer is not subscribed and holds no free games, a purchase is not registered and the ad
 * service has no ad, unless a test's own call (giveFreeGames, allowNextSubscriptionForTest, addAd)
 * sets otherwise.
 */
package com.zenritra.portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class PortalServer {

	private static class User {
		String consumerId;
		String userId;
		int logins;
		int freeGames;
		/** Games granted by an eligibility answer whose score has not come yet. */
		int plays;
		boolean subscribed;
		boolean renewable;
		String start = "";
		String end = "";
		final Map<String, Integer> bestScores = new HashMap<String, Integer>();
	}

	private final HttpServer server;
	private final Map<String, User> byConsumer = new HashMap<String, User>();
	private final Map<String, User> byUserId = new HashMap<String, User>();
	private final List<String> ads = new ArrayList<String>();
	private boolean nextSubscriptionAllowed;

	public PortalServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/api/", exchange -> handle(exchange));
		server.start();
	}

	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	/** A test's own call: the user receives free games. */
	public synchronized void giveFreeGames(String userId, int games) {
		byUserId.get(userId).freeGames += games;
	}

	/** A test's own call: the next purchase proof is taken as verified. */
	public synchronized void allowNextSubscriptionForTest() {
		nextSubscriptionAllowed = true;
	}

	/** A test's own call: the ad service has one more ad to give. */
	public synchronized void addAd(String url) {
		ads.add(url);
	}

	/** The user's best score in the game, or null. */
	public synchronized Integer getBestScore(String userId, String gameId) {
		return byUserId.get(userId).bestScores.get(gameId);
	}

	private void handle(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;)
			body.write(buffer, 0, n);
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.toString("UTF-8").split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		String answer;
		try {
			synchronized (this) {
				answer = answer(exchange.getRequestURI().getPath().substring("/api/".length()), form).toString();
			}
		} catch (JSONException | RuntimeException e) {
			answer = "{\"code\":\"400\",\"message\":\"Bad request: " + e.getClass().getSimpleName() + "\"}";
		}
		byte[] bytes = answer.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private JSONObject answer(String call, Map<String, String> form) throws JSONException {
		if (call.equals("login")) {
			User user = byConsumer.get(form.get("consumer_id"));
			if (user == null) {
				user = new User();
				user.consumerId = UUID.randomUUID().toString();
				user.userId = "user" + (byUserId.size() + 1);
				byConsumer.put(user.consumerId, user);
				byUserId.put(user.userId, user);
			}
			user.logins++;
			return user(user, "200", "Welcome.").put("consumer_id", user.consumerId).put("first_login", user.logins == 1);
		}
		User user = byUserId.get(form.get("user_id"));
		if (user == null)
			return result("401", "Unknown user.");
		String gameId = form.get("game_id");
		switch (call) {
		case "user":
			return user(user, "200", "");
		case "eligibility":
			int games = Integer.parseInt(form.get("games"));
			boolean eligible = user.subscribed || user.freeGames >= games;
			if (eligible && !user.subscribed)
				user.freeGames -= games;
			if (eligible)
				user.plays += games;
			return user(user, "200", eligible ? "" : "No subscription and no free games left.").put("eligible", eligible);
		case "score":
			if (user.plays == 0)
				return result("403", "This score was not played for the league.");
			user.plays--;
			int score = Integer.parseInt(form.get("score"));
			Integer best = user.bestScores.get(gameId);
			if (best == null || score > best)
				user.bestScores.put(gameId, score);
			return result("200", "Score recorded.");
		case "subscribe":
			if (!nextSubscriptionAllowed || !hasProof(user, form))
				return result("402", "The purchase could not be verified: no subscription was registered.");
			nextSubscriptionAllowed = false;
			SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
			Calendar calendar = Calendar.getInstance();
			user.start = day.format(calendar.getTime());
			calendar.add(Calendar.MONTH, 1);
			user.end = day.format(calendar.getTime());
			user.subscribed = true;
			user.renewable = "1".equals(form.get("renewable"));
			return user(user, "200", "Your subscription is active until " + user.end + ".");
		case "unsubscribe":
			if (!user.subscribed || !user.renewable)
				return result("404", "There is no renewing subscription to end.");
			user.renewable = false;
			return user(user, "200", "Your subscription will not be renewed; it ends on " + user.end + ".");
		case "ad":
			if (ads.isEmpty())
				return result("204", "No ad to give.");
			return result("200", "").put("ad_url", ads.remove(0));
		default:
			return result("404", "Unknown call " + call + ".");
		}
	}

	/** The store's proof of a purchase made by this user. */
	private static boolean hasProof(User user, Map<String, String> form) throws JSONException {
		if ("AmazonAppStore".equals(form.get("store")))
			return !form.get("purchase_token").isEmpty() && !form.get("store_user_id").isEmpty();
		String data = form.get("purchase_data");
		return !data.isEmpty() && user.userId.equals(new JSONObject(data).optString("developerPayload"));
	}

	private static JSONObject user(User user, String code, String message) throws JSONException {
		return result(code, message)
				.put("user_id", user.userId)
				.put("user_name", "")
				.put("user_email", "")
				.put("user_age", "")
				.put("user_gender", "")
				.put("user_status", user.subscribed ? "A" : "I")
				.put("user_start_sub", user.start)
				.put("user_end_sub", user.end)
				.put("user_renewable", user.renewable)
				.put("free_games", user.freeGames)
				.put("product_sku", "zenritra_subscription_1month");
	}

	private static JSONObject result(String code, String message) throws JSONException {
		return new JSONObject().put("code", code).put("message", message);
	}
}
