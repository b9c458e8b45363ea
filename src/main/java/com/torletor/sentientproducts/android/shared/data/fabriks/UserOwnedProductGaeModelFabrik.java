/*
 * Product fabrik for user-owned products, inheriting all JSON reading and writing and changing
 * only the model class and how an instance is obtained.
 */
package com.torletor.sentientproducts.android.shared.data.fabriks;

import com.torletor.sentientproducts.android.shared.data.GaeModel;
import com.torletor.sentientproducts.android.shared.data.UserOwnedProduct;

import org.json.JSONObject;

public class UserOwnedProductGaeModelFabrik extends ProductGaeModelFabrik {

	private static final String TAG = UserOwnedProductGaeModelFabrik.class.getSimpleName();

	
	@Override
	public Class getGaeModelClass() {
		return UserOwnedProduct.class;
	}
	
	@Override
	public GaeModel createGaeModelInstance(JSONObject jsonObject) {
		// always use findOrCreate for this Model
		UserOwnedProduct userOwnedProduct = (UserOwnedProduct) loadGaeModelFromJson(jsonObject);
		
		// No stored product matched the JSON, so a new unsaved one is returned.
		if (userOwnedProduct == null) {
			userOwnedProduct = new UserOwnedProduct();
		}
		
		return userOwnedProduct;
	}
}
