/*
 * Converts ProductCategory models to and from JSON under the product_category and
 * product_categories keys, including a chain of parent categories. Reading requires a Product
 * parent and an existing ProductCategory. It copies gae_id and the category name, resolves a
 * nested parent_product_category into another ProductCategory under the same Product, then links
 * the category and saves it. Writing recurses through getParentCategory, nesting each parent's
 * object inside its child's.
 */
package com.torletor.sentientproducts.android.shared.data.fabriks;

import android.util.Log;

import com.torletor.sentientproducts.android.shared.data.GaeModel;
import com.torletor.sentientproducts.android.shared.data.Product;
import com.torletor.sentientproducts.android.shared.data.ProductCategory;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductCategoryGaeModelFabrik extends GaeIdedModelFabrik {

    private static final String TAG = ProductCategoryGaeModelFabrik.class.getSimpleName();

    @Override
    public ProductCategory updateGaeModelPropertiesFromJson(GaeModel parent, GaeModel gaeModel, JSONObject payload) {
        ProductCategory productCategory = null;
        // A null or non-Product parent is rejected before the model is examined, so nothing is
        // saved and null is returned.
        if (!(parent instanceof Product)) {
            Log.d(TAG, "Can not create a ProductCategory with a non-Product parent");
        } else {
            if ((gaeModel == null) || !(gaeModel instanceof ProductCategory)) {
                Log.d(TAG, "Can not update a non-ProductCategory");
            } else {
                productCategory = (ProductCategory) gaeModel;
                try {
                    if (payload.has("gae_id")) {
                        productCategory.setGaeId(payload.getLong("gae_id"));
                    }
                    // Inside each entity object, the category name sits under product_category,
                    // the same key that names the root entity.
                    if (payload.has("product_category")) {
                        productCategory.setCategory(payload.getString("product_category"));
                    }
                    // The nested parent_product_category object goes to createGaeModelFromJson
                    // with the same Product parent. The cast assumes the result is a
                    // ProductCategory.
                    if (payload.has("parent_product_category")) {
                        ProductCategory parentCategory = (ProductCategory) createGaeModelFromJson(parent, payload.getJSONObject("parent_product_category"));
                        // Set only when the key is present; a payload without it keeps whatever
                        // parent category the model already had.
                        productCategory.setParentCategory(parentCategory);
                    }
                } catch (JSONException e) {
                    Log.e("Json Parse Exception", e.getMessage(), e);
                    // the model is still saved in finally, but the caller gets null
                    return null;
                } finally {
                    // The outer category is linked and saved only here, after the nested parent
                    // above has been handled; this also runs after a parse error.
                    if (parent != null) {
                        Product product = (Product) parent;
                        if (product.getId() == null) {
                            product.save();
                        }
                        productCategory.setProduct(product);
                    }
                    productCategory.save();
                }
            }
        }
        return productCategory;
    }

    @Override
    public Class getGaeModelClass() {
        return ProductCategory.class;
    }

    @Override
    public GaeModel createGaeModelInstance(JSONObject payload) {

        // Always a new instance; the payload is ignored.
        return new ProductCategory();
    }

    // Accessors

    @Override
    public String getJsonKeyForRootEntity() {
        return "product_category";
    }

    @Override
    public String getJsonKeyForRootEntities() {
        return "product_categories";
    }

    @Override
    public JSONObject createEntityJsonFromGaeModel(GaeModel gaeModel) {
        JSONObject obj = null;
        if ((gaeModel == null) || !(gaeModel instanceof ProductCategory)) {
            Log.d(TAG, "Can not update a non-ProductCategory");
        } else {
            ProductCategory productCategory = (ProductCategory) gaeModel;
            obj = new JSONObject();

            try {
                GaeModel ancestor = gaeModel.getAncestor();
                if (ancestor != null) {
                    obj.put("ancestor", ancestor.getGaeIdentityJson());
                }
                // Recursion stops at a category with no parent: the call returns null for a null
                // model, and putting null leaves the key out. For example, shoes under clothing,
                // which has no parent, yields a shoes object holding a clothing object with no
                // parent_product_category key.
                obj.put("parent_product_category", createEntityJsonFromGaeModel(productCategory.getParentCategory()));
                obj.put("product_category", productCategory.getCategory());
                obj.put("gae_id", productCategory.getGaeId());
            } catch (JSONException e) {
                Log.e(TAG, "JsonException caught- " + e.getMessage(), e);
            }
        }
        return obj;
    }
}
