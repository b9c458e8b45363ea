/*
 * Maps user JSON to stored User models and back, reusing a stored user found from the JSON before
 * creating a new one; the JSON key "email" is held in the user's account name.
 */
package com.torletor.sentientproducts.android.shared.data.fabriks;

import android.util.Log;

import com.torletor.sentientproducts.android.shared.data.GaeModel;
import com.torletor.sentientproducts.android.shared.data.User;

import org.json.JSONException;
import org.json.JSONObject;

public class UserGaeModelFabrik extends GaeIdedModelFabrik {

	private static final String TAG = UserGaeModelFabrik.class.getSimpleName();

	
	@Override
	public GaeModel createGaeModelFromJson(GaeModel gaeParent, JSONObject jsonObject) {
		GaeModel currentGaeModel = null;
		
		if (jsonObject == null) {
			return null;
		}

		// try to load an existing model first
		currentGaeModel = loadGaeModelFromJson(jsonObject);
		
		if (currentGaeModel == null) {
			// create the fresh entity
			currentGaeModel = createGaeModelInstance(jsonObject);
		}

		if (currentGaeModel == null) {
			return currentGaeModel;
		}
		
		// Properties are copied with the given parent and the user is saved. The update also
		// saves, so a new user is stored once it has been filled.
		updateGaeModelPropertiesFromJson(gaeParent, currentGaeModel, jsonObject);
		currentGaeModel.save();
		
		return currentGaeModel;
	}
	
	@Override
	public User updateGaeModelPropertiesFromJson(GaeModel gaeParent, GaeModel gaeModel,
			JSONObject jsonObject) {
		User user = null;

		// Null or non-User input is logged and yields null, and nothing is saved.
		if (gaeModel == null || !(gaeModel instanceof User)) {
			Log.d(TAG, "Can not update a non-User");
			return user;
		} else {
			user = (User) gaeModel;
			try {

				if (jsonObject.has("email")) {
					user.setAccountName(jsonObject.getString("email"));
				}

				if (jsonObject.has("user_name")) {
					user.setUserName(jsonObject.getString("user_name"));
				}

				if (jsonObject.has("gae_id")) {
					user.setGaeId(jsonObject.getLong("gae_id"));
				}

				if (jsonObject.has("user_has_rated")) {
					user.setHasRated(jsonObject.getBoolean("user_has_rated"));
				}
			} catch (JSONException jsonException) {
				// A parse error returns null before this method's save. Fields already set stay on
				// the model, which createGaeModelFromJson still saves.
				Log.e("Json Parse Exception", jsonException.getMessage(), jsonException);
				return null;
			}
		}
		
		user.save();

		return user;
	}

	@Override
	public JSONObject createEntityJsonFromGaeModel(GaeModel gaeModel) {
		JSONObject jsonObject = null;
		User user = null;

		if (gaeModel == null || !(gaeModel instanceof User)) {
			Log.d(TAG, "Can not update a non-User");
			return jsonObject;

		} else {
			user = (User) gaeModel;
		}

		jsonObject = new JSONObject();

		try {
			jsonObject.put("user_name", user.getUserName());
			jsonObject.put("email", user.getAccountName());
			jsonObject.put("gae_id", user.getGaeId());
			// gae_kind is the plural root key "users", not a field of the user.
			jsonObject.put("gae_kind", this.getJsonKeyForRootEntities());			
			jsonObject.put("user_has_rated", user.hasRated());
		} catch (JSONException jsonException) {
			Log.e(TAG, "JsonException caught- " + jsonException.getMessage(),
					jsonException);
		}

		return jsonObject;
	}

	@Override
	public Class getGaeModelClass() {
		return User.class;
	}
	
	@Override
	public GaeModel createGaeModelInstance(JSONObject jsonObject) {
		// Every call makes a new User; reuse of stored users happens in createGaeModelFromJson.
		return new User();
	}


	@Override
	protected String getJsonKeyForRootEntity() {
		return "user";
	}
	
	@Override
	protected String getJsonKeyForRootEntities() {
		return "users";
	}
}
