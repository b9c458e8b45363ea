/*
 * Converts ProductCode models to and from JSON under the product_code and product_codes keys.
 * Reading needs a Product parent and an existing ProductCode; it copies gae_id, format and code,
 * links the code to the Product (saving an unsaved Product first) and saves it. Writing emits
 * format, code, gae_id and the ancestor identity.
 */
package com.torletor.sentientproducts.android.shared.data.fabriks;

import android.util.Log;

import com.torletor.sentientproducts.android.shared.data.GaeModel;
import com.torletor.sentientproducts.android.shared.data.Product;
import com.torletor.sentientproducts.android.shared.data.ProductCode;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductCodeGaeModelFabrik extends GaeIdedModelFabrik {

    private static final String TAG = ProductCodeGaeModelFabrik.class.getSimpleName();

    @Override
    public ProductCode updateGaeModelPropertiesFromJson(GaeModel parent, GaeModel gaeModel, JSONObject payload) {
        ProductCode productCode = null;
        // The parent is validated before the model; either failure logs a message, skips saving
        // and returns null.
        if (!(parent instanceof Product)) {
            Log.d(TAG, "Can not create a ProductCode with a non-Product parent");
        } else {
            if ((gaeModel == null) || !(gaeModel instanceof ProductCode)) {
                Log.d(TAG, "Can not update a non-ProductCode");
            } else {
                productCode = (ProductCode) gaeModel;
                try {
                    if (payload.has("gae_id")) {
                        productCode.setGaeId(payload.getLong("gae_id"));
                    }
                    // format and code are both read with getString, which turns a numeric value
                    // into text, so 12345 in the payload is stored as the string 12345.
                    if (payload.has("format")) {
                        productCode.setFormat(payload.getString("format"));
                    }
                    if (payload.has("code")) {
                        productCode.setCode(payload.getString("code"));
                    }
                } catch (JSONException e) {
                    Log.e("Json Parse Exception", e.getMessage(), e);
                    // the model is still saved in finally, but the caller gets null
                    return null;
                } finally {
                    if (parent != null) {
                        Product product = (Product) parent;
                        if (product.getId() == null) {
                            product.save();
                        }
                        // Runs after a parse error too, so a gae_id or format read before the
                        // failing key is kept and saved.
                        productCode.setProduct(product);
                    }
                    productCode.save();
                }
            }
        }
        return productCode;
    }

    @Override
    public Class getGaeModelClass() {
        return ProductCode.class;
    }

    @Override
    public GaeModel createGaeModelInstance(JSONObject payload) {

        // Always a new ProductCode; the payload plays no part.
        return new ProductCode();
    }

    // Accessors

    @Override
    public String getJsonKeyForRootEntity() {
        return "product_code";
    }

    @Override
    public String getJsonKeyForRootEntities() {
        return "product_codes";
    }

    @Override
    public JSONObject createEntityJsonFromGaeModel(GaeModel gaeModel) {
        JSONObject obj = null;
        if ((gaeModel == null) || !(gaeModel instanceof ProductCode)) {
            Log.d(TAG, "Can not update a non-ProductCode");
        } else {
            ProductCode productCode = (ProductCode) gaeModel;
            obj = new JSONObject();

            try {
                obj.put("format", productCode.getFormat());
                obj.put("code", productCode.getCode());
                // The ancestor is added only when one exists; without it, the object carries just
                // format, code and gae_id.
                GaeModel ancestor = gaeModel.getAncestor();
                if (ancestor != null) {
                    obj.put("ancestor", ancestor.getGaeIdentityJson());
                }
                obj.put("gae_id", productCode.getGaeId());
            } catch (JSONException e) {
                Log.e(TAG, "JsonException caught- " + e.getMessage(), e);
            }
        }
        return obj;
    }
}
