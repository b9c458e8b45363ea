/*
 * Acts as a second install of one account, sending form posts to the backend's HTTP API so tests
 * can change server data behind the app's back. post builds the form, sends it and parses the JSON
 * reply, and register, createList and changeList wrap it with fixed command names and payloads.
 * changeList also reads the backend's in-memory lists to pick up a list's current last_updated
 * before each call.
 */
package com.torletor.sentientproducts.android.youwish;

import backend.BackendServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** Another install of an account, talking to the backend stand-in over its own HTTP API. */
public class OtherDevice {
	private final BackendServer backend;
	private final String account;
	private final String uuid;

	public OtherDevice(BackendServer backend, String account, String uuid) {
		this.backend = backend;
		this.account = account;
		this.uuid = uuid;
	}

	public JSONObject post(String endpoint, String command, JSONObject data) {
		try {
			// The form always carries the command, the data as JSON text, the install's uuid and
			// an access token made of "account:" plus the account name; every part but the uuid is
			// URL-encoded as UTF-8.
			String form = "command=" + URLEncoder.encode(command, StandardCharsets.UTF_8) + "&data="
					+ URLEncoder.encode(data.toString(), StandardCharsets.UTF_8) + "&uuid=" + uuid
					+ "&access_token=" + URLEncoder.encode("account:" + account, StandardCharsets.UTF_8);
			HttpURLConnection connection = (HttpURLConnection) new URL(backend.url() + endpoint).openConnection();
			// Turning output on makes the connection send a POST with the form as its body.
			connection.setDoOutput(true);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			// Reading the reply throws an IOException on an error status, which is wrapped as an
			// IllegalStateException, so a refused call fails the test at once.
			try (InputStream in = connection.getInputStream()) {
				in.transferTo(body);
			}
			return new JSONObject(body.toString(StandardCharsets.UTF_8));
		} catch (IOException | JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public JSONObject register(String deviceName) throws JSONException {
		return post("/user-api", "register_install", new JSONObject().put("yw_install",
				new JSONObject().put("uuid", uuid).put("device_name", deviceName)));
	}

	/** Creates a list and answers its server id. */
	public long createList(String name) throws JSONException {
		JSONObject reply = post("/list-api", "create-list",
				new JSONObject().put("yw_list", new JSONObject().put("name", name)));
		// The reply's data field holds the list as JSON text rather than a nested object, so it is
		// parsed a second time to read gae_id.
		return new JSONObject(reply.getString("data")).getLong("gae_id");
	}

	/** Renames the list and adds a catalogue product to it, from the server's current version. */
	public void changeList(long gaeId, String name, String productGaeName) throws JSONException {
		long lastUpdated = backend.lists.get(gaeId).lastUpdated;
		post("/list-api", "modify-list", new JSONObject().put("yw_list",
				new JSONObject().put("gae_id", gaeId).put("last_updated", lastUpdated).put("name", name)));
		// Read again after the rename so the add call carries the list's last_updated as it stands
		// after the first call.
		lastUpdated = backend.lists.get(gaeId).lastUpdated;
		post("/list-api", "add-item-to-list", new JSONObject()
				.put("yw_list", new JSONObject().put("gae_id", gaeId).put("last_updated", lastUpdated))
				.put("yw_list_items", new org.json.JSONArray().put(new JSONObject().put("sql_id", 42).put("note", "In red")
						.put("product", new JSONObject().put("gae_name", productGaeName)))));
	}
}
