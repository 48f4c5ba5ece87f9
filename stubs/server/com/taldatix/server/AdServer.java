package com.taldatix.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the TaldaTix ad server, on this machine's loopback only. It serves what an
 * inventory file (stubs/inventory.json: source id -> platform and ads) and the images folder
 * beside it hold:
 * GET /config?source=S              {"platform": P}
 * GET /ad?source=S&width=W&height=H the source's next ad that fits the view, in turn; 404 if none
 * GET /images/NAME                  an image that ads' frames name
 * GET /click?source=S&ad=ID         counts the click and redirects to the ad's "target"
 */
public class AdServer {
	private final HttpServer server;
	private final File folder;
	private final JSONObject inventory;
	private final Map<String, Integer> next = new HashMap<>();
	private final Map<String, Integer> clicks = new HashMap<>();

	public AdServer(int port, File inventoryFile) throws Exception {
		folder = inventoryFile.getAbsoluteFile().getParentFile();
		inventory = new JSONObject(new String(Files.readAllBytes(inventoryFile.toPath()), StandardCharsets.UTF_8));
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			String[] kv = pair.split("=", 2);
			query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		String path = exchange.getRequestURI().getPath();
		String sourceId = query.getOrDefault("source", "");
		JSONObject source = inventory.optJSONObject(sourceId);
		JSONArray ads = source == null ? null : source.optJSONArray("ads");
		if (ads == null) ads = new JSONArray();
		int status = 404;
		byte[] body = new byte[0];
		try {
			if (path.startsWith("/images/")) {
				File image = new File(folder, "images/" + new File(path).getName());
				if (image.isFile()) {
					status = 200;
					body = Files.readAllBytes(image.toPath());
				}
			} else if (source != null && path.equals("/config")) {
				status = 200;
				body = new JSONObject().put("platform", source.getInt("platform")).toString().getBytes(StandardCharsets.UTF_8);
			} else if (source != null && path.equals("/ad")) {
				int width = Integer.parseInt(query.get("width"));
				int height = Integer.parseInt(query.get("height"));
				int first = next.getOrDefault(sourceId, 0);
				for (int i = 0; i < ads.length(); i++) {
					int index = (first + i) % ads.length();
					JSONObject ad = ads.getJSONObject(index);
					if (ad.optInt("width") <= width && ad.optInt("height") <= height) {
						next.put(sourceId, index + 1);
						status = 200;
						body = ad.toString().getBytes(StandardCharsets.UTF_8);
						break;
					}
				}
			} else if (source != null && path.equals("/click")) {
				for (int i = 0; i < ads.length(); i++) {
					JSONObject ad = ads.getJSONObject(i);
					if (ad.getString("id").equals(query.get("ad"))) {
						int count = clicks.merge(sourceId + "/" + ad.getString("id"), 1, Integer::sum);
						System.out.println("ad server: click " + count + " on " + ad.getString("id"));
						status = 302;
						exchange.getResponseHeaders().set("Location", ad.getString("target"));
					}
				}
			}
		} catch (Exception e) {
			status = 400;
		}
		System.out.println("ad server: " + exchange.getRequestURI() + " -> " + status);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
