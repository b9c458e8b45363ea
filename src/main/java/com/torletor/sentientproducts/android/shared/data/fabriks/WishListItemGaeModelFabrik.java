/*
 * Converts wish list items to and from JSON, each item belonging to a YouWishList passed in as
 * parent. Reading finds or creates the item, copies its ids and fields, and builds its product
 * through the product fabrik from the same JSON. It then links the item to the parent list, saving
 * that list first if it has no local id, and saves the item. Writing emits the fields and
 * ancestor, plus either the product's identity or its full entity, depending on who owns the
 * product.
 */
package com.torletor.sentientproducts.android.shared.data.fabriks;

import android.util.Log;

import com.torletor.sentientproducts.android.shared.data.AffiliateOwnedProduct;
import com.torletor.sentientproducts.android.shared.data.GaeModel;
import com.torletor.sentientproducts.android.shared.data.Product;
import com.torletor.sentientproducts.android.shared.data.UserOwnedProduct;
import com.torletor.sentientproducts.android.shared.data.WishListItem;
import com.torletor.sentientproducts.android.shared.data.YouWishList;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WishListItemGaeModelFabrik extends GaeSqlIdedModelFabrik {

	private static final String TAG = WishListItemGaeModelFabrik.class.getSimpleName();

	protected ProductGaeModelFabrik productGaeModelFabrik = new ProductGaeModelFabrik();
	
	@Override
	public WishListItem updateGaeModelPropertiesFromJson(GaeModel gaeParent,
			GaeModel gaeModel, JSONObject jsonObject) {
		WishListItem wishListItem = null;
		YouWishList parent = null;

		// Both checks run before the try, so a missing or wrong parent returns null with nothing
		// saved.
		if (gaeParent == null || !(gaeParent instanceof YouWishList)) {
			Log.d(TAG, "Can not create a WishListItem with a non-YouWishList parent");
			return wishListItem;
		}
		
		if (gaeModel == null || !(gaeModel instanceof WishListItem)) {
			Log.d(TAG, "Can not update a non-WishListItem");
			return wishListItem;
		} else {
			wishListItem = (WishListItem) gaeModel;
		}
		
		try {
			// if there's a sqlId, use it as the AeId for the WishListItem
			if (jsonObject.has("sql_id")) {
				wishListItem.setGaeId(jsonObject.getLong("sql_id"));
			}
			
			if (jsonObject.has("sql_id")) {
				wishListItem.setSqlId(jsonObject.getLong("sql_id"));
			}

			// sql_id fills both ids, and a later gae_id replaces the gae id. For example,
			// {"sql_id":7} gives gaeId 7 and sqlId 7, while adding "gae_id":9 leaves sqlId 7 and
			// gaeId 9.
			if (jsonObject.has("gae_id")) {
				wishListItem.setGaeId(jsonObject.getLong("gae_id"));
			}
			
			if (jsonObject.has("product")) {
				// The product fabrik reads its "product" entry from this same JSON object; with no
				// "product" key the item keeps its current product.
				wishListItem.setProduct((Product) productGaeModelFabrik.createGaeModelFromRootJson(null, jsonObject));
			}

			if (jsonObject.has("date_added")) {
				wishListItem.setDateAdded(jsonObject.getLong("date_added"));
			}

			if (jsonObject.has("priority")) {
				wishListItem.setPriority(jsonObject.getInt("priority"));
			}
			
			if (jsonObject.has("reserved")) {
				wishListItem.setReserved(jsonObject.getBoolean("reserved"));
			}

			if (jsonObject.has("note")) {
				wishListItem.setNote(jsonObject.getString("note"));
			}
			
			
		} catch (JSONException jsonException) {
			Log.e("Json Parse Exception", jsonException.getMessage(), jsonException);
			// The finally block still runs, so the item is linked and saved with whatever fields
			// were read before null is returned.
			return null;
		} finally {
				// add WishList before saving if it hasn't been saved yet
				if (gaeParent != null) {
					parent = (YouWishList) gaeParent;

					if (parent.getId() == null) {
						parent.save();
					}
					
					wishListItem.setWishList(parent);
				}
			
				wishListItem.save();
		}
		
		return wishListItem;
	}

	@Override
	public JSONObject createEntityJsonFromGaeModel(GaeModel gaeModel) {
		JSONObject jsonObject = null;
		WishListItem wishListItem = null;
		
		if (gaeModel == null || !(gaeModel instanceof WishListItem)) {
			Log.d(TAG, "Can not update a non-WishListItem");
			return jsonObject;
		} else {
			wishListItem = (WishListItem) gaeModel;
		}
		
		jsonObject = new JSONObject();

		try {
			
			GaeModel ancestor = gaeModel.getAncestor();
			if (ancestor != null) {
				jsonObject.put("ancestor", ancestor.getGaeIdentityJson());
			}
			jsonObject.put("note", wishListItem.getNote());
			jsonObject.put("gae_id", wishListItem.getGaeId());
			
			jsonObject.put("sql_id", wishListItem.getSqlId());
						
			jsonObject.put("date_added", wishListItem.getDateAdded());
	
			jsonObject.put("priority", wishListItem.getPriority());

			
			jsonObject.put("reserved", wishListItem.getReserved());
		} catch (JSONException jsonException) {
			Log.e(TAG, "JsonException caught- " + jsonException.getMessage(), jsonException);
		}
		
		Product gaeProduct = wishListItem.getProduct();
		// Affiliate-owned products are sent as identity only and user-owned ones as full entities;
		// a product of any other type is left out.
		if (gaeProduct != null) {
			if (gaeProduct instanceof AffiliateOwnedProduct) {
				productGaeModelFabrik.addIdentityJsonFromGaeModelToRootJson(jsonObject, gaeProduct);
			} else if (gaeProduct instanceof UserOwnedProduct) {
				productGaeModelFabrik.addEntityJsonFromGaeModelToRootJson(jsonObject, gaeProduct);
			}
		}


		return jsonObject;
	}
	

	/**
	 * Casts each model in order; a null list gives null, and any element that is not a
	 * WishListItem throws ClassCastException.
	 */
	public List<WishListItem> upCastWishListItems(List<GaeModel> gaeModels) {
		List<WishListItem> wishListItems = null;
		
		if (gaeModels == null) {
			return wishListItems;
		}
		
		wishListItems = new ArrayList<WishListItem>();
		for (GaeModel gaeModel : gaeModels) {
			wishListItems.add((WishListItem) gaeModel);
		}
		
		return wishListItems;
	}
	
	@Override
	public Class getGaeModelClass() {
		return WishListItem.class;
	}
	
	@Override
	public WishListItem createGaeModelInstance(JSONObject jsonObject) {
		// always use findOrCreate for this Model
		WishListItem wishListItem = (WishListItem) loadGaeModelFromJson(jsonObject);
		
		try {
			// Lookup order: a stored item found from the JSON, else a new item built with sql_id,
			// else a plain new item. A bad sql_id is logged and falls through to the plain one.
			if (wishListItem == null && jsonObject.has("sql_id")) {
				return new WishListItem(jsonObject.getLong("sql_id"));
			}
		} catch (JSONException jsonException) {
			Log.e(TAG, "JSONException:" + jsonException.getMessage());
			
		}
		
		if (wishListItem == null) {
			wishListItem = new WishListItem();
		}
		return wishListItem;
	}

	@Override
	public String getJsonKeyForRootEntity() {
		return "yw_list_item";
	}

	@Override
	public String getJsonKeyForRootEntities() {
		return "yw_list_items";
	}

}
