/*
 * Converts Price models to and from JSON under the price and prices keys. Reading requires a
 * Product parent and an existing Price. It copies gae_id, the validity window, the last-updated
 * time, currency and amount, links the Price to the Product (saving the Product first if it has no
 * id) and saves it. Writing emits the same keys plus the ancestor identity, so a written object
 * uses the names the reader expects.
 */
package com.torletor.sentientproducts.android.shared.data.fabriks;

import android.util.Log;

import com.torletor.sentientproducts.android.shared.data.GaeModel;
import com.torletor.sentientproducts.android.shared.data.Price;
import com.torletor.sentientproducts.android.shared.data.Product;

import org.json.JSONException;
import org.json.JSONObject;

public class PriceGaeModelFabrik extends GaeIdedModelFabrik {

    private static final String TAG = PriceGaeModelFabrik.class.getSimpleName();
    protected static ProductGaeModelFabrik productGaeModelFabrik = new ProductGaeModelFabrik();

    @Override
    public Price updateGaeModelPropertiesFromJson(GaeModel parent, GaeModel gaeModel, JSONObject payload) {
        Price price = null;
        // The parent type is checked first; a null parent fails instanceof, so nothing is saved
        // and null is returned.
        if (!(parent instanceof Product)) {
            Log.d(TAG, "Can not create a Price with a non-Product parent");
        } else {
            if ((gaeModel == null) || !(gaeModel instanceof Price)) {
                Log.d(TAG, "Can not update a non-Price");
            } else {
                price = (Price) gaeModel;
                try {
                    if (payload.has("gae_id")) {
                        price.setGaeId(payload.getLong("gae_id"));
                    }
                    // The validity window and last_updated are read as longs; valid_begin_date
                    // goes to setValidBegin and valid_end_date goes to setValidEnd.
                    if (payload.has("valid_begin_date")) {
                        price.setValidBegin(payload.getLong("valid_begin_date"));
                    }
                    if (payload.has("valid_end_date")) {
                        price.setValidEnd(payload.getLong("valid_end_date"));
                    }
                    if (payload.has("last_updated")) {
                        price.setLastUpdated(payload.getLong("last_updated"));
                    }
                    if (payload.has("currency")) {
                        price.setCurrency(payload.getString("currency"));
                    }
                    // amount is read with getLong, so org.json coerces a fractional number such as
                    // 12.5 down to 12 rather than keeping the fraction.
                    if (payload.has("amount")) {
                        price.setAmount(payload.getLong("amount"));
                    }

                } catch (JSONException e) {
                    Log.e("Json Parse Exception", e.getMessage(), e);
                    // the model is still saved in finally, but the caller gets null
                    return null;
                } finally {
                    // A Product without an id is saved before the Price is linked to it and saved,
                    // and this also happens after a parse error.
                    if (parent != null) {
                        Product product = (Product) parent;
                        if (product.getId() == null) {
                            product.save();
                        }
                        price.setProduct(product);
                    }
                    price.save();
                }
            }
        }
        return price;
    }

    @Override
    public JSONObject createEntityJsonFromGaeModel(GaeModel gaeModel) {
        JSONObject obj = null;
        if ((gaeModel == null) || !(gaeModel instanceof Price)) {
            Log.d(TAG, "Can not update a non-Price");
        } else {
            Price price = (Price) gaeModel;
            obj = new JSONObject();

            try {

                // Fields go out under the same keys the reader accepts, and the ancestor identity
                // is added last when present.
                obj.put("currency", price.getCurrency());
                obj.put("amount", price.getAmount());
                obj.put("last_updated", price.getLastUpdated());
                obj.put("valid_begin_date", price.getValidBeginDate());
                obj.put("valid_end_date", price.getValidEndDate());
                obj.put("gae_id", price.getGaeId());

                GaeModel ancestor = gaeModel.getAncestor();
                if (ancestor != null) {
                    obj.put("ancestor", ancestor.getGaeIdentityJson());
                }

            } catch (JSONException e) {
                Log.e(TAG, "JsonException caught- " + e.getMessage(), e);
            }
        }
        return obj;
    }

    @Override
    public Class getGaeModelClass() {
        return Price.class;
    }

    @Override
    public GaeModel createGaeModelInstance(JSONObject payload) {

        // Always a new Price; the payload is not consulted.
        return new Price();
    }

    // Accessors

    @Override
    public String getJsonKeyForRootEntity() {
        return "price";
    }
    @Override
    public String getJsonKeyForRootEntities() {
        return "prices";
    }
}
