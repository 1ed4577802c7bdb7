package com.pollfish.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the survey service (the ad/survey web service the survey SDK posts to, not
 * rebuilt here): a small HTTP server on 127.0.0.1 that answers the SDK's form POSTs under
 * /v1/device/. Its surveys and awards come from data/surveys.json and data/awards.json next to
 * this source tree. Every request needs an api key; a device must register before it gets
 * anything (answers queued in an earlier run are taken without a registration); it is given the
 * first survey it has not answered yet, and an award only if the award file names its device id.
 * Answers sent are kept; a survey with answers from a device counts as answered by it. An info
 * click is taken for a survey in the file, an email for an award (by its id) given to the device.
 * Award pictures are served from the same folder under /images/.
 * Runs point the SDK at it with the system property survey.service.url.
 */
public final class SurveyServiceStandIn {

	public static final String DATA_DIR = "stubs/servers/data";

	private final HttpServer server;
	private final File dataDir;
	private final JSONArray surveys;
	private final JSONArray awards;
	private final Set<String> registered = Collections.synchronizedSet(new HashSet<String>());
	private final Set<String> answered = Collections.synchronizedSet(new HashSet<String>());
	private final Set<String> awardsGiven = Collections.synchronizedSet(new HashSet<String>());
	private final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	public SurveyServiceStandIn(int port, File dataDir) throws IOException, JSONException {
		this.dataDir = dataDir;
		surveys = new JSONArray(read(new File(dataDir, "surveys.json")));
		awards = new JSONArray(read(new File(dataDir, "awards.json")));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/v1/device/", new Handler());
		server.createContext("/images/", new ImageHandler());
		server.start();
	}

	/** Starts on a free port with the data files in stubs/servers/data. */
	public SurveyServiceStandIn() throws IOException, JSONException {
		this(0, new File(DATA_DIR));
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/**
	 * The requests received so far: each form's fields, "path" for the endpoint and, once answered,
	 * "status".
	 */
	public List<Map<String, String>> requests() {
		synchronized (requests) {
			return new ArrayList<Map<String, String>>(requests);
		}
	}

	/** Runs the stand-in on the given port (default 8086, the SDK's default address). */
	public static void main(String[] args) throws Exception {
		SurveyServiceStandIn s = new SurveyServiceStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8086,
				new File(DATA_DIR));
		System.out.println("survey service stand-in at " + s.url());
	}

	private static String read(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	private final class Handler implements HttpHandler {
		public void handle(HttpExchange ex) throws IOException {
			try {
				Map<String, String> form = parseForm(ex.getRequestBody());
				String path = ex.getRequestURI().getPath().substring("/v1/device/".length());
				form.put("path", path);
				requests.add(form);
				answer(ex, path, form);
				form.put("status", String.valueOf(ex.getResponseCode()));
			} catch (JSONException e) {
				send(ex, 500, null);
			}
		}
	}

	private final class ImageHandler implements HttpHandler {
		public void handle(HttpExchange ex) throws IOException {
			File image = new File(dataDir, new File(ex.getRequestURI().getPath()).getName());
			if (!image.isFile()) {
				send(ex, 404, null);
				return;
			}
			byte[] b = Files.readAllBytes(image.toPath());
			ex.getResponseHeaders().set("Content-Type", "image/png");
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		}
	}

	private void answer(HttpExchange ex, String path, Map<String, String> form) throws IOException, JSONException {
		String apiKey = form.get("api_key");
		String device = form.get("device_id");
		if (apiKey == null || apiKey.trim().isEmpty()) {
			send(ex, 403, null);
			return;
		}
		if (path.equals("register")) {
			registered.add(device);
			send(ex, 200, null);
			return;
		}
		if (path.startsWith("get/") && !registered.contains(device)) {
			send(ex, 404, null);
			return;
		}
		if (path.equals("get/awards")) {
			for (int i = 0; i < awards.length(); i++) {
				JSONObject award = awards.getJSONObject(i);
				if (award.getString("device_id").equals(device) && awardsGiven.add(device + "/" + award.getInt("id"))) {
					send(ex, 200, award.toString());
					return;
				}
			}
			send(ex, 204, null);
		} else if (path.equals("get/survey")) {
			for (int i = 0; i < surveys.length(); i++) {
				JSONObject survey = surveys.getJSONObject(i);
				if (!answered.contains(device + "/" + survey.getInt("survey_id"))) {
					send(ex, 200, survey.toString());
					return;
				}
			}
			send(ex, 204, null);
		} else if (path.equals("save/multi/answers") || path.equals("save/answers")) {
			if (form.get("s_id") == null) {
				send(ex, 400, null);
				return;
			}
			answered.add(device + "/" + form.get("s_id"));
			send(ex, 200, null);
		} else if (path.equals("set/info/clicked")) {
			int status = 404;
			for (int i = 0; i < surveys.length(); i++) {
				if (String.valueOf(surveys.getJSONObject(i).getInt("survey_id")).equals(form.get("s_id"))) {
					status = 200;
				}
			}
			send(ex, status, null);
		} else if (path.equals("update/email")) {
			send(ex, awardsGiven.contains(device + "/" + form.get("comp_id")) ? 200 : 404, null);
		} else if (path.startsWith("set/")) {
			send(ex, 200, null);
		} else {
			send(ex, 404, null);
		}
	}

	private static Map<String, String> parseForm(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			bytes.write(buf, 0, n);
		}
		Map<String, String> form = Collections.synchronizedMap(new LinkedHashMap<String, String>());
		String body = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}

	private static void send(HttpExchange ex, int status, String body) throws IOException {
		if (body == null) {
			ex.sendResponseHeaders(status, -1);
		} else {
			byte[] b = body.getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json");
			ex.sendResponseHeaders(status, b.length);
			OutputStream out = ex.getResponseBody();
			out.write(b);
		}
		ex.close();
	}
}
