/*
 * Builds AffiliateOwnedProduct models for the product fabrik, reusing the stored row matched from
 * the JSON and otherwise creating a new unsaved one.
 */
package com.torletor.sentientproducts.android.shared.data.fabriks;

import com.torletor.sentientproducts.android.shared.data.AffiliateOwnedProduct;
import com.torletor.sentientproducts.android.shared.data.GaeModel;

import org.json.JSONObject;

public class AffiliateOwnedProductGaeModelFabrik extends ProductGaeModelFabrik{
	private static final String TAG = AffiliateOwnedProductGaeModelFabrik.class.getSimpleName();

	@Override 
	public Class getGaeModelClass() {
		return AffiliateOwnedProduct.class;
	}

    @Override
    public GaeModel createGaeModelInstance(JSONObject jsonObject) {
        // The cast holds because loadGaeModelFromJson queries the getGaeModelClass table, which is
        // AffiliateOwnedProduct.
        AffiliateOwnedProduct product = (AffiliateOwnedProduct) loadGaeModelFromJson(jsonObject);
        if (product == null) {
            product = new AffiliateOwnedProduct();
        }
        return product;
    }
}
