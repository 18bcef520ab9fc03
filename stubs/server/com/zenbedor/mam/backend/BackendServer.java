/*
 * Stand-in for the app's backend (Constants.host and Constants.imagesHost), which can't be had:
 * a small HTTP server on 127.0.0.1 that computes each answer from the request and stubs/server/data.json.
 *   /app/?p=shops&lat=A&long=B                 all shops with their distance from (A, B), nearest first
 *   /app/?p=products&cat=N                     group N's description and its products by age category
 *   /app/?p=products&id=N&lat=A&long=B         product N with its descriptions and its closest shop
 *   /app/?p=products&id=N&lat=A&long=B&all=1   all shops that have product N, nearest first
 *   /app/images/NAME.png                       a solid PNG, in a colour of its own, for the image names the data holds
 */
package com.zenbedor.mam.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackendServer {

	private final JSONObject data;
	private final HttpServer server;

	public BackendServer() throws IOException, JSONException {
		data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), StandardCharsets.UTF_8));
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/app/", this::handle);
		server.start();
	}

	/** The address that Constants.host and Constants.imagesHost start with. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/app/";
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		byte[] body;
		try {
			String path = exchange.getRequestURI().getPath();
			if (path.startsWith("/app/images/")) {
				body = image(path.substring("/app/images/".length()));
			} else {
				Object answer = answer(query(exchange.getRequestURI().getRawQuery()));
				body = answer == null ? null : answer.toString().getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			body = null;
		}

		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
		}
		exchange.close();
	}

	private static Map<String, String> query(String raw) throws IOException {
		Map<String, String> query = new HashMap<>();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			String[] parts = pair.split("=", 2);
			query.put(parts[0], parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
		}
		return query;
	}

	private Object answer(Map<String, String> query) throws JSONException {
		if ("shops".equals(query.get("p"))) {
			return byDistance(list(data.getJSONArray("shops")), query);
		}
		if (!"products".equals(query.get("p"))) {
			return null;
		}
		if (query.containsKey("cat")) {
			return group(query.get("cat"));
		}

		JSONObject product = find(data.getJSONArray("products"), query.get("id"));
		if (product == null) {
			return null;
		}
		List<JSONObject> shops = new ArrayList<>();
		JSONArray shopIds = product.getJSONArray("shops");
		for (int i = 0; i < shopIds.length(); i++) {
			shops.add(find(data.getJSONArray("shops"), shopIds.getString(i)));
		}
		JSONArray nearestFirst = byDistance(shops, query);
		if ("1".equals(query.get("all"))) {
			return nearestFirst;
		}

		JSONObject answer = select(product, "nev", "kep", "leirokep");
		JSONArray descriptions = new JSONArray();
		JSONArray lines = product.getJSONArray("descriptions");
		for (int i = 0; i < lines.length(); i++) {
			descriptions.put(new JSONObject().put("leiras", lines.getString(i)));
		}
		return answer.put("descriptions", descriptions).putOpt("closestShop", nearestFirst.optJSONObject(0));
	}

	private JSONObject group(String cat) throws JSONException {
		JSONObject group = find(data.getJSONArray("groups"), cat);
		if (group == null) {
			return null;
		}
		List<JSONObject> products = new ArrayList<>();
		for (JSONObject product : list(data.getJSONArray("products"))) {
			if (product.getString("cat").equals(cat)) {
				products.add(product);
			}
		}
		products.sort(Comparator.comparingInt(product -> Integer.parseInt(product.optString("korhat_id"))));

		JSONArray answer = new JSONArray();
		for (JSONObject product : products) {
			answer.put(select(product, "id", "nev", "kep", "korhat_id"));
		}
		return new JSONObject().put("cat", select(group, "leiras")).put("products", answer);
	}

	private static JSONArray byDistance(List<JSONObject> shops, Map<String, String> query) throws JSONException {
		double lat = Double.parseDouble(query.get("lat"));
		double lon = Double.parseDouble(query.get("long"));
		shops.sort(Comparator.comparingDouble(shop -> kilometres(lat, lon, shop)));

		JSONArray answer = new JSONArray();
		for (JSONObject shop : shops) {
			String distance = String.format(Locale.ROOT, "%.1f", kilometres(lat, lon, shop));
			answer.put(new JSONObject(shop.toString()).put("distance", distance));
		}
		return answer;
	}

	// great-circle distance; a shop's x is its longitude, y its latitude
	private static double kilometres(double lat, double lon, JSONObject shop) {
		double shopLat = Math.toRadians(shop.optDouble("y"));
		double dLat = shopLat - Math.toRadians(lat);
		double dLon = Math.toRadians(shop.optDouble("x") - lon);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat)) * Math.cos(shopLat) * Math.pow(Math.sin(dLon / 2), 2);
		return 6371 * 2 * Math.asin(Math.sqrt(a));
	}

	private byte[] image(String file) throws IOException, JSONException {
		String name = file.endsWith(".png") ? file.substring(0, file.length() - 4) : null;
		List<JSONObject> products = list(data.getJSONArray("products"));
		for (int i = 0; i < products.size(); i++) {
			String kep = products.get(i).getString("kep");
			int kind = Arrays.asList(kep, kep + "_full", products.get(i).getString("leirokep")).indexOf(name);
			if (kind >= 0) {
				// A hue of its own for each image, far from the one before (golden ratio steps); the size of a product button (1.4333 times as wide as high)
				BufferedImage solid = new BufferedImage(215, 150, BufferedImage.TYPE_INT_RGB);
				Graphics2D g = solid.createGraphics();
				g.setColor(Color.getHSBColor((i * 3 + kind) * 0.618f, 0.5f, 0.9f));
				g.fillRect(0, 0, 215, 150);
				g.dispose();
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				ImageIO.write(solid, "png", png);
				return png.toByteArray();
			}
		}
		return null;
	}

	private static JSONObject find(JSONArray items, String id) throws JSONException {
		for (JSONObject item : list(items)) {
			if (item.getString("id").equals(id)) {
				return item;
			}
		}
		return null;
	}

	private static List<JSONObject> list(JSONArray items) throws JSONException {
		List<JSONObject> list = new ArrayList<>();
		for (int i = 0; i < items.length(); i++) {
			list.add(items.getJSONObject(i));
		}
		return list;
	}

	private static JSONObject select(JSONObject source, String... keys) throws JSONException {
		JSONObject copy = new JSONObject();
		for (String key : keys) {
			copy.put(key, source.get(key));
		}
		return copy;
	}
}
