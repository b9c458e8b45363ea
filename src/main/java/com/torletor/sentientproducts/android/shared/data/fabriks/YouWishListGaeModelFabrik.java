/*
 * Converts wish lists to and from JSON and drives the reading of their items. Reading finds or
 * creates the list, copies its fields and sets its user from the same JSON. It then saves the list
 * and has the item fabrik read the list's items with the saved list as parent. Writing offers a
 * short identity form carrying the update stamps, and a full form that adds the items once the
 * list has a local id. Unlike the fabriks it uses, its JSON writers throw ClassCastException on
 * null or a non-YouWishList.
 */
package com.torletor.sentientproducts.android.shared.data.fabriks;

import android.util.Log;

import com.torletor.sentientproducts.android.shared.data.GaeModel;
import com.torletor.sentientproducts.android.shared.data.User;
import com.torletor.sentientproducts.android.shared.data.YouWishList;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class YouWishListGaeModelFabrik extends GaeIdedModelFabrik {

	private static final String TAG = YouWishListGaeModelFabrik.class.getSimpleName();
	
	protected WishListItemGaeModelFabrik wishListItemGaeModelFabrik = new WishListItemGaeModelFabrik();
	protected UserGaeModelFabrik userGaeModelFabrik = new UserGaeModelFabrik();
	
	@Override
	public YouWishList updateGaeModelPropertiesFromJson(GaeModel gaeParent, GaeModel gaeModel,
			JSONObject jsonObject) {
		YouWishList youWishList = null;
		
		// A null or wrong model is only logged; null is returned and nothing is saved.
		if (!(gaeModel instanceof YouWishList)) {
			Log.d(TAG, "Can not update a non-YouWishList");
		} else {
			youWishList = (YouWishList) gaeModel;
			try {
				
				if (jsonObject.has("gae_id")) {
					youWishList.setGaeId(jsonObject.getLong("gae_id"));
				}
				
				if (jsonObject.has("name")) {
					youWishList.setName(jsonObject.getString("name"));
				}
				
				if (jsonObject.has("note")) {
					youWishList.setNote(jsonObject.getString("note"));
				}

				if (jsonObject.has("occasion_date")) {
					youWishList.setOccasionDate(jsonObject.getLong("occasion_date"));
				}

				if (jsonObject.has("last_updated")) {
					youWishList.setLastUpdatedDate(jsonObject.getLong("last_updated"));
				}

				if (jsonObject.has("last_updated_by")) {
					youWishList.setLastUpdatedByDeviceAeId(jsonObject.getLong("last_updated_by"));
				}

				if (jsonObject.has("shared_date")) {
					youWishList.setSharedDate(jsonObject.getLong("shared_date"));
				}

				if (jsonObject.has("shareable")) {
					youWishList.setShareable(jsonObject.getBoolean("shareable"));
				}
				
				// The user is read from this same JSON object with null as parent, through
				// UserGaeModelFabrik's find-or-create.
				youWishList.setUser((User) userGaeModelFabrik.createGaeModelFromRootJson(null, jsonObject));
				
			} catch (JSONException jsonException) {
				Log.e("Json Parse Exception", jsonException.getMessage(), jsonException);
				// The finally block still runs, so the list is saved and its items are read before
				// null is returned.
				return null;
			} finally {
				// The list is saved before the items are read because the item fabrik requires a
				// YouWishList parent, and it saves that parent itself only when the parent has no
				// local id.
				youWishList.save();
				wishListItemGaeModelFabrik.createGaeModelListFromRootJson(youWishList, jsonObject);
			}
		}
		
		
		return youWishList;
	}


	@Override
	public JSONObject createIdentityJsonFromGaeModel(GaeModel gaeModel) {
		if (gaeModel == null || !(gaeModel instanceof YouWishList)) {
			throw new ClassCastException("YouWishListGaeModelFabrik can only convert GaeModels of type YouWishList");
		}

		YouWishList gaeYouWishList = (YouWishList) gaeModel;
		
		// Starts from the model's own identity JSON and adds the last update time and the id
		// stored as last updated by.
		JSONObject jsonObject = gaeYouWishList.getGaeIdentityJson();
				
		try {
			jsonObject.put("last_updated", gaeYouWishList.getLastUpdatedDate());
			jsonObject.put("last_updated_by", gaeYouWishList.getLastUpdatedByDeviceAeId());
		} catch (JSONException jsonException) {
			// A failed put is logged, and the identity JSON is returned as far as it was filled.
			Log.e(TAG, "JsonException caught- " + jsonException.getMessage(), jsonException);
		}
		
		
		return jsonObject;
	}


	@Override
	public JSONObject createEntityJsonFromGaeModel(GaeModel gaeModel) {
		if (gaeModel == null || !(gaeModel instanceof YouWishList)) {
			throw new ClassCastException("YouWishListGaeModelFabrik can only create JSON from GaeModels of type YouWishList");
		}
		
		YouWishList gaeYouWishList = (YouWishList) gaeModel;
		
		JSONObject jsonObject = new JSONObject();
		
		
		try {
			jsonObject.put("name", gaeYouWishList.getName());
			jsonObject.put("note", gaeYouWishList.getNote());
			jsonObject.put("occasion_date", gaeYouWishList.getOccasionDate());
			jsonObject.put("last_updated", gaeYouWishList.getLastUpdatedDate());
			jsonObject.put("last_updated_by", gaeYouWishList.getLastUpdatedByDeviceAeId());
			jsonObject.put("shared_date", gaeYouWishList.getSharedDate());
			jsonObject.put("shareable", gaeYouWishList.isShareable());
			jsonObject.put("opt_in_set", gaeYouWishList.isOptInSet());
			jsonObject.put("gae_id", gaeYouWishList.getGaeId());
			
			//add ancestor if applicable
			GaeModel ancestor = gaeModel.getAncestor();
			if (ancestor != null) {
				jsonObject.put("ancestor", ancestor.getGaeIdentityJson());
			}
			
		} catch (JSONException jsonException) {
			Log.e(TAG, "JsonException caught- " + jsonException.getMessage(), jsonException);
		}
		
		// Items are written only for a list with a local id, each through the item fabrik's
		// writer.
		if (gaeYouWishList.getId() != null) {
			wishListItemGaeModelFabrik.addEntitiesJsonFromGaeModelListToRootJson(jsonObject, gaeYouWishList.getWishListItems());
		}

		return jsonObject;
	}
	
	/**
	 * Casts each model in order; null in gives null out, and any element that is not a YouWishList
	 * throws ClassCastException.
	 */
	public List<YouWishList> upCastWishList(List<GaeModel> gaeModels) {
		List<YouWishList> youWishLists = null;
		
		if (gaeModels == null) {
			return youWishLists;
		}
		
		youWishLists = new ArrayList<YouWishList>();
		for (GaeModel gaeModel : gaeModels) {
			youWishLists.add((YouWishList) gaeModel);
		}
		
		return youWishLists;
	}
	
	@Override
	public Class getGaeModelClass() {
		return YouWishList.class;
	}
	
	@Override
	public YouWishList createGaeModelInstance(JSONObject jsonObject) {
		// Find-or-create: a stored list found from the JSON is returned as is, without reading
		// gae_id.
		YouWishList youWishList = (YouWishList) loadGaeModelFromJson(jsonObject);
		
		if (youWishList != null) {
			return youWishList;
		}
		
		// Not loaded from Json, so create a new instance
		youWishList = new YouWishList();

		// try to assign the GAE ID if it's included in the Json
		try {
			if (jsonObject.has("gae_id")) {
				youWishList.setGaeId(jsonObject.getLong("gae_id"));
			}
		} catch (JSONException jsonException) {
			Log.e(TAG, "JSONException:" + jsonException.getMessage());
		}
		
		return youWishList;
	}

	@Override
	public String getJsonKeyForRootEntity() {
		return "yw_list";
	}

	@Override
	public String getJsonKeyForRootEntities() {
		return "yw_lists";
	}

}
