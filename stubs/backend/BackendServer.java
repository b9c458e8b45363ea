/*
 * Working stand-in for the app's backend (its real server cannot be had here). It listens on
 * 127.0.0.1, keeps users, installs, lists, items, uploads and searches in memory, and answers the
 * app's form posts (command + JSON data) with HTTP 200 and a JSON object computed from what it was
 * sent. Products for search and barcode lookup come from catalogue.json beside this file.
 * The requesting account is read from the sign-in stand-in's token ("account:<name>"), else from
 * the user identity in the request.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class BackendServer {
	private static final String TOKEN_PREFIX = "account:";

	private final HttpServer server;
	private final String url;
	private final List<JSONObject> catalogue = new ArrayList<>();
	private final byte[] productImage;
	private long nextId = 1000;

	public final Map<String, JSONObject> users = new LinkedHashMap<>();
	public final Map<Long, JSONObject> installs = new LinkedHashMap<>();
	public final Map<Long, ServerList> lists = new LinkedHashMap<>();
	public final Map<String, byte[]> images = new HashMap<>();
	public final Map<String, JSONObject> uploads = new HashMap<>();
	private final Map<Long, String> searches = new HashMap<>();

	/** A list as the server holds it: its JSON fields, owner and items by the client's sql id. */
	public static class ServerList {
		public long gaeId;
		public String owner;
		public JSONObject fields = new JSONObject();
		public long lastUpdated;
		public long lastUpdatedBy;
		public final Map<Long, JSONObject> items = new LinkedHashMap<>();
	}

	/** Where a request comes from: its account and, once registered, its install. */
	private static class Caller {
		String email;
		String uuid;
		JSONObject install;

		long installId() {
			return install != null ? install.optLong("gae_id") : 0;
		}
	}

	public BackendServer(int port, File directory) throws IOException, JSONException {
		JSONArray products = json(new String(Files.readAllBytes(new File(directory, "catalogue.json").toPath()),
				StandardCharsets.UTF_8)).getJSONArray("products");
		productImage = Files.readAllBytes(new File(directory, "images/product.png").toPath());
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		url = "http://127.0.0.1:" + server.getAddress().getPort();
		for (int i = 0; i < products.length(); i++) {
			catalogue.add(json(products.getJSONObject(i).toString().replace("{server}", url)));
		}
		server.createContext("/", this::handle);
		server.start();
	}

	public static void main(String[] args) throws IOException, JSONException {
		BackendServer backend = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
				new File(args.length > 1 ? args[1] : "stubs/backend"));
		System.out.println("backend listening at " + backend.url());
	}

	public String url() {
		return url;
	}

	public void stop() {
		server.stop(0);
	}

	private static JSONObject json(String text) {
		try {
			return new JSONObject(text);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		byte[] body;
		String type = "application/json";
		try {
			String path = exchange.getRequestURI().getPath();
			if ("GET".equals(exchange.getRequestMethod())) {
				body = image(path);
				type = "image/png";
				if (body == null) {
					exchange.sendResponseHeaders(404, -1);
					exchange.close();
					return;
				}
			} else {
				Map<String, String> form = form(exchange.getRequestBody());
				JSONObject reply;
				synchronized (this) {
					reply = answer(path, form);
				}
				body = reply.toString().getBytes(StandardCharsets.UTF_8);
			}
		} catch (JSONException | RuntimeException e) {
			body = ("{\"succeeded\":false,\"error\":" + JSONObject.quote(String.valueOf(e)) + "}")
					.getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().add("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private byte[] image(String path) {
		if (path.equals("/images/product.png")) {
			return productImage;
		}
		return images.get(path.substring(path.lastIndexOf('/') + 1));
	}

	private static Map<String, String> form(InputStream in) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		in.transferTo(buffer);
		Map<String, String> form = new HashMap<>();
		for (String pair : buffer.toString(StandardCharsets.UTF_8).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return form;
	}

	JSONObject answer(String path, Map<String, String> form) throws JSONException {
		JSONObject data = form.containsKey("data") ? json(form.get("data")) : new JSONObject();
		Caller caller = caller(form, data);
		switch (path) {
		case "/user-api":
			return userApi(form.get("command"), data, caller);
		case "/list-api":
			return listApi(form.get("command"), data, caller);
		case "/image-api":
		case "/product-api":
			return upload(data);
		case "/products/add-product-image":
			return addProductImage(form.get("bitmap_json"));
		case "/products/search":
			return search(form.get("search_terms"));
		case "/products/fetch-search-product":
			return fetchSearchProducts(Long.parseLong(form.get("search_key")),
					Integer.parseInt(form.get("product_position")), Integer.parseInt(form.get("product_count")));
		default:
			return failed();
		}
	}

	private Caller caller(Map<String, String> form, JSONObject data) {
		Caller caller = new Caller();
		String token = form.get("access_token");
		if (token != null && token.startsWith(TOKEN_PREFIX)) {
			caller.email = token.substring(TOKEN_PREFIX.length());
		} else {
			caller.email = findUserEmail(data);
		}
		caller.uuid = form.get("uuid");
		for (JSONObject install : installs.values()) {
			if (install.optString("email").equals(caller.email) && install.optString("uuid").equals(caller.uuid)) {
				caller.install = install;
			}
		}
		return caller;
	}

	/** The account of the first user identity ({"gae_query_kind":"email"}) found in the data. */
	private static String findUserEmail(Object node) {
		if (node instanceof JSONObject) {
			JSONObject object = (JSONObject) node;
			if ("email".equals(object.optString("gae_query_kind"))) {
				return object.optString("gae_query_value");
			}
			for (java.util.Iterator<String> keys = object.keys(); keys.hasNext();) {
				String found = findUserEmail(object.opt(keys.next()));
				if (found != null) {
					return found;
				}
			}
		} else if (node instanceof JSONArray) {
			JSONArray array = (JSONArray) node;
			for (int i = 0; i < array.length(); i++) {
				String found = findUserEmail(array.opt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static JSONObject failed() throws JSONException {
		return new JSONObject().put("succeeded", false);
	}

	private static JSONObject succeeded(JSONObject data) throws JSONException {
		JSONObject reply = new JSONObject().put("succeeded", true);
		// The app parses data with new JSONObject(getString("data")): it travels as JSON text.
		return data == null ? reply : reply.put("data", data.toString());
	}

	// ---- user-api

	private JSONObject user(String email) throws JSONException {
		JSONObject user = users.get(email);
		if (user == null) {
			user = new JSONObject().put("gae_id", nextId++).put("email", email).put("user_has_rated", false);
			users.put(email, user);
		}
		return user;
	}

	private JSONObject userApi(String command, JSONObject data, Caller caller) throws JSONException {
		if (caller.email == null) {
			return failed();
		}
		JSONObject user = user(caller.email);
		if ("register_install".equals(command)) {
			JSONObject sent = data.getJSONObject("yw_install");
			JSONObject install = caller.install;
			if (install == null) {
				install = new JSONObject().put("gae_id", nextId++).put("email", caller.email)
						.put("install_date", System.currentTimeMillis());
				installs.put(install.getLong("gae_id"), install);
			}
			copy(sent, install, "uuid", "device_name", "app_package", "version", "os_version", "gcm_id",
					"last_active_date");
			JSONArray userLists = new JSONArray();
			for (ServerList list : lists.values()) {
				if (list.owner.equals(caller.email)) {
					userLists.put(listReply(list));
				}
			}
			JSONObject reply = new JSONObject().put("gae_id", user.getLong("gae_id"))
					.put("user_name", user.opt("user_name"))
					.put("user_has_rated", user.getBoolean("user_has_rated"))
					.put("yw_install", new JSONObject(install.toString()))
					.put("yw_lists", userLists);
			return new JSONObject().put("data", reply.toString());
		} else if ("modify_user".equals(command)) {
			copy(data.getJSONObject("user"), user, "user_name", "user_has_rated");
			return succeeded(null);
		} else if ("modify_install".equals(command)) {
			if (caller.install == null) {
				return failed();
			}
			copy(data.getJSONObject("yw_install"), caller.install, "gcm_id", "version", "os_version",
					"last_active_date");
			return succeeded(null);
		}
		return failed();
	}

	private static void copy(JSONObject from, JSONObject to, String... keys) throws JSONException {
		for (String key : keys) {
			if (from.has(key)) {
				to.put(key, from.get(key));
			}
		}
	}

	// ---- list-api

	private JSONObject listReply(ServerList list) throws JSONException {
		JSONObject reply = new JSONObject(list.fields.toString()).put("gae_id", list.gaeId)
				.put("last_updated", list.lastUpdated).put("last_updated_by", list.lastUpdatedBy)
				.put("user", new JSONObject(users.get(list.owner).toString()));
		JSONArray items = new JSONArray();
		for (JSONObject item : list.items.values()) {
			items.put(item);
		}
		return reply.put("yw_list_items", items);
	}

	private JSONObject changed(ServerList list, Caller caller, JSONObject data) throws JSONException {
		list.lastUpdated = System.currentTimeMillis();
		list.lastUpdatedBy = caller.installId();
		return succeeded(data.put("last_updated", list.lastUpdated).put("last_updated_by", list.lastUpdatedBy));
	}

	/** The caller's list named by an identity's gae_id, or null. */
	private ServerList list(JSONObject identity, Caller caller) {
		ServerList list = lists.get(identity.optLong("gae_id"));
		return list != null && list.owner.equals(caller.email) ? list : null;
	}

	/**
	 * Another install changed the list after the version the request was made from: the request is
	 * answered data_stale with that install's device name.
	 */
	private JSONObject staleReply(ServerList list, JSONObject identity, Caller caller) throws JSONException {
		boolean otherWriter = list.lastUpdatedBy != caller.installId();
		if (otherWriter && identity.optLong("last_updated", 0) < list.lastUpdated) {
			JSONObject writer = installs.get(list.lastUpdatedBy);
			return new JSONObject().put("data_stale", true)
					.put("device_name", writer != null ? writer.optString("device_name") : "another device");
		}
		return null;
	}

	private static final String[] LIST_FIELDS = { "name", "note", "occasion_date", "shared_date", "shareable",
			"opt_in_set" };

	private JSONObject listApi(String command, JSONObject data, Caller caller) throws JSONException {
		if (caller.email == null || !data.has("yw_list")) {
			return failed();
		}
		JSONObject sentList = data.getJSONObject("yw_list");
		if ("create-list".equals(command)) {
			ServerList list = new ServerList();
			list.gaeId = nextId++;
			list.owner = caller.email;
			user(caller.email);
			copy(sentList, list.fields, LIST_FIELDS);
			putItems(list, sentList.optJSONArray("yw_list_items"), caller);
			lists.put(list.gaeId, list);
			return changed(list, caller, new JSONObject().put("gae_id", list.gaeId));
		}
		ServerList list = list(sentList, caller);
		if ("delete-list".equals(command)) {
			if (list != null) {
				lists.remove(list.gaeId);
			}
			return succeeded(null);
		}
		if (list == null) {
			return failed();
		}
		if ("sync-list-from-ae".equals(command)) {
			return succeeded(new JSONObject().put("yw_list", listReply(list)));
		}
		if ("sync-list-to-local".equals(command)) {
			copy(sentList, list.fields, LIST_FIELDS);
			list.items.clear();
			putItems(list, sentList.optJSONArray("yw_list_items"), caller);
			changed(list, caller, new JSONObject());
			return succeeded(new JSONObject().put("yw_list", listReply(list)));
		}
		JSONObject stale = staleReply(list, sentList, caller);
		if (stale != null) {
			return stale;
		}
		JSONArray sentItems = data.optJSONArray("yw_list_items");
		switch (command) {
		case "modify-list":
			copy(sentList, list.fields, LIST_FIELDS);
			return changed(list, caller, new JSONObject());
		case "add-item-to-list":
			return changed(list, caller, new JSONObject().put("yw_list_items", putItems(list, sentItems, caller)));
		case "modify-wishlist-items":
			for (int i = 0; sentItems != null && i < sentItems.length(); i++) {
				JSONObject sent = sentItems.getJSONObject(i);
				JSONObject item = list.items.get(sent.optLong("sql_id"));
				if (item != null) {
					copy(sent, item, "priority", "reserved", "note");
				}
			}
			return changed(list, caller, new JSONObject());
		case "remove-item-from-list":
			JSONArray removed = new JSONArray();
			for (int i = 0; sentItems != null && i < sentItems.length(); i++) {
				long gaeId = sentItems.getJSONObject(i).optLong("gae_id");
				list.items.values().removeIf(item -> item.optLong("gae_id") == gaeId);
				removed.put(new JSONObject().put("gae_id", gaeId));
			}
			return changed(list, caller, new JSONObject().put("yw_list_items", removed));
		case "add-item-to-list-from-lookup":
			return lookup(list, sentItems, data.optString("code"), caller);
		default:
			return failed();
		}
	}

	/** Adds or updates the sent items (by the client's sql id); answers them as the server holds them. */
	private JSONArray putItems(ServerList list, JSONArray sentItems, Caller caller) throws JSONException {
		JSONArray answered = new JSONArray();
		for (int i = 0; sentItems != null && i < sentItems.length(); i++) {
			JSONObject sent = sentItems.getJSONObject(i);
			long sqlId = sent.getLong("sql_id");
			JSONObject item = list.items.get(sqlId);
			if (item == null) {
				item = new JSONObject().put("sql_id", sqlId).put("gae_id", nextId++);
				list.items.put(sqlId, item);
			}
			copy(sent, item, "date_added", "priority", "reserved", "note");
			if (sent.has("product")) {
				item.put("product", productReply(sent.getJSONObject("product"), caller));
			}
			answered.put(item);
		}
		return answered;
	}

	/**
	 * A product as replies carry it: a catalogue or uploaded product by its gae_name, else the
	 * user's own product as sent, owned by the user.
	 */
	private JSONObject productReply(JSONObject sent, Caller caller) throws JSONException {
		String name = sent.optString("gae_name", null);
		for (JSONObject product : catalogue) {
			if (product.getString("gae_name").equals(name)) {
				return product;
			}
		}
		JSONObject product = new JSONObject(sent.toString());
		product.remove("ancestor");
		product.remove("last_updated");
		product.put("user", new JSONObject(user(caller.email).toString()));
		return product;
	}

	private JSONObject lookup(ServerList list, JSONArray sentItems, String code, Caller caller) throws JSONException {
		JSONArray found = new JSONArray();
		// A UPC-A code is the EAN-13 code of the same product without its leading 0.
		String ean = code.matches("\\d{12}") ? "0" + code : code;
		for (JSONObject product : catalogue) {
			JSONArray codes = product.getJSONArray("product_codes");
			for (int i = 0; i < codes.length(); i++) {
				if (codes.getJSONObject(i).getString("code").equalsIgnoreCase(ean)) {
					found.put(product);
					break;
				}
			}
		}
		if (found.length() == 1 && sentItems != null && sentItems.length() > 0) {
			JSONObject item = new JSONObject(sentItems.getJSONObject(0).toString());
			item.put("product", new JSONObject().put("gae_name", found.getJSONObject(0).getString("gae_name")));
			return changed(list, caller,
					new JSONObject().put("yw_list_items", putItems(list, new JSONArray().put(item), caller)));
		}
		return new JSONObject().put("succeeded", true).put("products", found).put("count", found.length());
	}

	// ---- uploads and products

	private JSONObject upload(JSONObject data) throws JSONException {
		for (java.util.Iterator<String> keys = data.keys(); keys.hasNext();) {
			String key = keys.next();
			uploads.put(key + "#" + uploads.size(), data.getJSONObject(key));
		}
		return succeeded(null);
	}

	private JSONObject addProductImage(String base64) throws JSONException {
		if (base64 == null) {
			return failed();
		}
		String name = "upload-" + nextId++ + ".jpg";
		images.put(name, Base64.getMimeDecoder().decode(base64));
		return new JSONObject().put("imageUrl", url + "/images/" + name);
	}

	private JSONObject search(String terms) throws JSONException {
		long key = nextId++;
		searches.put(key, terms == null ? "" : terms);
		return new JSONObject().put("gae_id", key);
	}

	private List<JSONObject> matches(String terms) {
		List<JSONObject> result = new ArrayList<>();
		String[] words = terms.toLowerCase(Locale.US).trim().split("\\s+");
		for (JSONObject product : catalogue) {
			String text = (product.optString("title") + " " + product.optString("description") + " "
					+ product.optString("store_name")).toLowerCase(Locale.US);
			boolean all = !terms.trim().isEmpty();
			for (String word : words) {
				all &= text.contains(word);
			}
			if (all) {
				result.add(product);
			}
		}
		return result;
	}

	private JSONObject fetchSearchProducts(long key, int position, int count) throws JSONException {
		String terms = searches.get(key);
		if (terms == null) {
			return failed();
		}
		List<JSONObject> found = matches(terms);
		JSONArray page = new JSONArray();
		for (int i = position; i < Math.min(found.size(), position + count); i++) {
			page.put(found.get(i));
		}
		return succeeded(new JSONObject().put("search_terms", terms).put("search_complete", true)
				.put("total_search_results", found.size()).put("products", page));
	}
}
