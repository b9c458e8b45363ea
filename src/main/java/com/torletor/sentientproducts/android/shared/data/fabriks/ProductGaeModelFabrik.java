/*
 * Converts product JSON to and from stored Product models, choosing the affiliate-owned or
 * user-owned subclass by which owner key the JSON carries. Reading builds or finds that instance,
 * copies the scalar fields and attaches an owner built from the same JSON. It then saves an
 * unsaved owner before the product, and lets the price, product code, image set and category
 * fabriks read their lists with the saved product as parent. Writing emits the scalar fields and,
 * once the product has a local id, the same four child lists; the owner is not written.
 */
package com.torletor.sentientproducts.android.shared.data.fabriks;

import android.util.Log;

import com.torletor.sentientproducts.android.shared.data.Affiliate;
import com.torletor.sentientproducts.android.shared.data.AffiliateOwnedProduct;
import com.torletor.sentientproducts.android.shared.data.GaeModel;
import com.torletor.sentientproducts.android.shared.data.Product;
import com.torletor.sentientproducts.android.shared.data.User;
import com.torletor.sentientproducts.android.shared.data.UserOwnedProduct;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductGaeModelFabrik extends GaeNamedModelFabrik {

	private static final String TAG = ProductGaeModelFabrik.class.getSimpleName();

	/**
	 * These fields are static because both subclass fabriks extend this class: as instance fields,
	 * constructing any of these fabriks would construct another one, and so on without end.
	 */
	protected static UserOwnedProductGaeModelFabrik userOwnedProductGaeModelFabrik = new UserOwnedProductGaeModelFabrik();
	protected static AffiliateOwnedProductGaeModelFabrik affiliateOwnedProductGaeModelFabrik = new AffiliateOwnedProductGaeModelFabrik();
	protected static ImageSetGaeModelFabrik imageSetGaeModelFabrik = new ImageSetGaeModelFabrik();
	
	protected ProductCategoryGaeModelFabrik productCategoryGaeModelFabrik = new ProductCategoryGaeModelFabrik();
	protected PriceGaeModelFabrik priceGaeModelFabrik = new PriceGaeModelFabrik();
	protected ProductCodeGaeModelFabrik productCodeGaeModelFabrik = new ProductCodeGaeModelFabrik();
	protected AffiliateGaeModelFabrik affiliateGaeModelFabrik = new AffiliateGaeModelFabrik();
	protected UserGaeModelFabrik userGaeModelFabrik = new UserGaeModelFabrik();

	@Override
	public GaeModel createGaeModelFromJson(GaeModel gaeParent, JSONObject jsonObject) {
		GaeModel currentGaeModel = null;
		
		if (jsonObject == null) {
			return null;
		}

		currentGaeModel = createGaeModelInstance(jsonObject);

		// No instance means the JSON had neither owner key, so null is returned and nothing is
		// saved.
		if (currentGaeModel == null) {
			return currentGaeModel;
		}
		
		updateGaeModelPropertiesFromJson(null, currentGaeModel, jsonObject);
		currentGaeModel.save();
		
		return currentGaeModel;
	}

	@Override
	public Product updateGaeModelPropertiesFromJson(GaeModel gaeParent,
			GaeModel gaeModel, JSONObject jsonObject) {
		Product product = null;

		if (!(gaeModel instanceof Product)) {
			Log.d(TAG, "Can not update a non-Product");
		} else {
			product = (Product) gaeModel;
			try {
				
				// The affiliate key is checked before the user key, the same order
				// createGaeModelInstance uses, so each cast matches the subclass already chosen.
				// The owner is read by the owner's fabrik from this same JSON object.
				if (jsonObject.has("affiliate")){
					((AffiliateOwnedProduct) product).setOwner((Affiliate) affiliateGaeModelFabrik.createGaeModelFromRootJson(null, jsonObject));
				} else if(jsonObject.has("user")) {
					((UserOwnedProduct) product).setOwner((User) userGaeModelFabrik.createGaeModelFromRootJson(null, jsonObject));
				}
				
				if (jsonObject.has("gae_name")) {
					product.setGaeName(jsonObject.getString("gae_name"));
				}
				
				if (jsonObject.has("title")) {
					product.setTitle(jsonObject.getString("title"));
				}
				
				if (jsonObject.has("description")) {
					product.setDescription(jsonObject.getString("description"));
				}
				
				if (jsonObject.has("url")) {
					product.setUrl(jsonObject.getString("url"));
				}
				
				if (jsonObject.has("last_updated")) {
					product.setLastUpdated(jsonObject.getLong("last_updated"));
				}
				
				if (jsonObject.has("store_name")) {
					product.setStoreName(jsonObject.getString("store_name"));
				}
				
				if (jsonObject.has("note")) {
					product.setNote(jsonObject.getString("note"));
				}

			} catch (JSONException jsonException) {
				// The finally block still runs on this path. The owner, the product with the
				// fields read so far, and the child lists are all saved or read before null is
				// returned.
				Log.e("Json Parse Exception", jsonException.getMessage(), jsonException);
				return null;
			} finally {
				// save the ProductOwner first if necessary
				Long ownerId = product.getOwner().getId();
				// An owner id of null or -1 is taken as not yet stored.
				if (ownerId == null || ownerId == -1L) {
					product.getOwner().save();
				}
				
				// The product is saved before the child fabriks receive it as parent, and image
				// sets are pruned only after the image set list has been read.
				product.save();
				priceGaeModelFabrik.createGaeModelListFromRootJson(product, jsonObject);
				productCodeGaeModelFabrik.createGaeModelListFromRootJson(product, jsonObject);
				imageSetGaeModelFabrik.createGaeModelListFromRootJson(product, jsonObject);
				productCategoryGaeModelFabrik.createGaeModelListFromRootJson(product, jsonObject);
				product.pruneOrphanedImageSets();
			}
		}

		return product;
	}

	@Override
	public JSONObject createEntityJsonFromGaeModel(GaeModel gaeModel) {
		JSONObject jsonObject = null;
		GaeModel ancestor = null;
		Product product = null;
		
		// Anything other than a Product, including null, yields null rather than an empty object.
		if (gaeModel != null && gaeModel instanceof Product) {
			product = (Product) gaeModel;
		} else {
			Log.d(TAG, "Can not update a non-Product");
			return jsonObject;
		}

		
		jsonObject = new JSONObject();

		try {
			jsonObject.put("title", product.getTitle());
			jsonObject.put("description", product.getDescription());
			jsonObject.put("url", product.getUrl());
			jsonObject.put("last_updated", product.getLastUpdated());
			jsonObject.put("store_name", product.getStoreName());
			jsonObject.put("note", product.getNote());
			jsonObject.put("gae_name", product.getGaeName());			

			//add ancestor if applicable
			ancestor = gaeModel.getAncestor();
			
			if (ancestor != null) {
				jsonObject.put("ancestor", ancestor.getGaeIdentityJson());
			}

		} catch (JSONException jsonException) {
			// A failed put is only logged; the partly filled object is still returned.
			Log.e(TAG, "JsonException caught- " + jsonException.getMessage(), jsonException);
		}
		
		// Child lists are written only for a product with a local id; an unsaved one is written
		// with its scalar fields and ancestor alone.
		if (product.getId() != null) {
			productCategoryGaeModelFabrik.addEntitiesJsonFromGaeModelListToRootJson(jsonObject, product.getProductCategories());
			priceGaeModelFabrik.addEntitiesJsonFromGaeModelListToRootJson(jsonObject, product.getPrices());
			productCodeGaeModelFabrik.addEntitiesJsonFromGaeModelListToRootJson(jsonObject, product.getProductCodes());
			imageSetGaeModelFabrik.addEntitiesJsonFromGaeModelListToRootJson(jsonObject, product.getImageSets());
		}

		return jsonObject;
	}

	@Override
	public Class getGaeModelClass() {
		return Product.class;
	}
	
	@Override
	public GaeModel createGaeModelInstance(JSONObject jsonObject) {
		GaeModel gaeModel = null;
		
		// Dispatch by owner key: with both keys the product is affiliate-owned, and with neither
		// the result is null.
		if (jsonObject.has("affiliate")) {
			gaeModel = affiliateOwnedProductGaeModelFabrik.createGaeModelInstance(jsonObject);

		} else if (jsonObject.has("user")) {
			gaeModel = userOwnedProductGaeModelFabrik.createGaeModelInstance(jsonObject);
		}
		
		return gaeModel;
	}

	/**
	 * The key "product" matches the one WishListItemGaeModelFabrik checks before it reads a
	 * product.
	 */
	@Override
	protected String getJsonKeyForRootEntity() {
		return "product";
	}
	
	@Override
	protected String getJsonKeyForRootEntities() {
		return "products";
	}
}
