/*
 * Converts ImageSet models to and from JSON under the image_set and image_sets keys, carrying
 * their child Images in both directions. Reading reuses a stored ImageSet matched from the payload
 * when one exists, copies gae_id and type, ties it to its Product parent and saves it. It then
 * hands the same payload to the image fabrik with the saved set as parent. Writing emits gae_id,
 * type and the ancestor identity, plus the set's images when the set has an id.
 */
package com.torletor.sentientproducts.android.shared.data.fabriks;

import android.util.Log;

import com.torletor.sentientproducts.android.shared.data.GaeModel;
import com.torletor.sentientproducts.android.shared.data.ImageSet;
import com.torletor.sentientproducts.android.shared.data.Product;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageSetGaeModelFabrik extends GaeIdedModelFabrik {

    private static final String TAG = ImageSetGaeModelFabrik.class.getSimpleName();
    /**
     * One instance shared by every ImageSetGaeModelFabrik, used both to read child images from a
     * payload and to write them into the set's JSON.
     */
    protected static ImageGaeModelFabrik imageGaeModelFabrik = new ImageGaeModelFabrik();
    protected static ProductGaeModelFabrik productGaeModelFabrik = new ProductGaeModelFabrik();

    @Override
    public ImageSet updateGaeModelPropertiesFromJson(GaeModel parent, GaeModel gaeModel, JSONObject payload) {
        ImageSet imageset = null;
        // A null model and a non-Product parent both fall to the else branch, which logs the
        // parent message and returns null without saving.
        if ((gaeModel != null) && (parent instanceof Product)) {
            if (!(gaeModel instanceof ImageSet)) {
                Log.d(TAG, "Can not update a non-ImageSet");
            } else {
                imageset = (ImageSet) gaeModel;
                try {
                    if (payload.has("gae_id")) {
                        imageset.setGaeId(payload.getLong("gae_id"));
                    }
                    if (payload.has("type")) {
                        imageset.setType(payload.getInt("type"));
                    }
                } catch (JSONException e) {
                    Log.e("Json Parse Exception", e.getMessage(), e);
                    // the model is still saved in finally, but the caller gets null
                    return null;
                } finally {
                    if (parent != null) {
                        Product product = (Product) parent;
                        // A Product with no id is saved first, so it is stored before the set that
                        // points to it.
                        if (product.getId() == null) {
                            product.save();
                        }
                        imageset.setProduct(product);
                    }
                    // The set is saved before its children are processed, and both steps also run
                    // after a parse error.
                    imageset.save();
                    // process child images
                    imageGaeModelFabrik.createGaeModelListFromRootJson(imageset, payload);
                }
            }
        } else {
            Log.d(TAG, "Can not create an ImageSet with a non-Product parent");
        }
        return imageset;
    }

    @Override
    public Class getGaeModelClass() {
        return ImageSet.class;
    }

    @Override
    public GaeModel createGaeModelInstance(JSONObject payload) {
        // check for existing destination model
        ImageSet model = (ImageSet) loadGaeModelFromJson(payload);
        // A null load result means no stored match, so a new ImageSet is built; otherwise the
        // stored one is updated in place.
        if (model == null) {
            model = new ImageSet();
        }
        return model;
    }

    // Accessors

    @Override
    public String getJsonKeyForRootEntity() {
        return "image_set";
    }

    @Override
    public String getJsonKeyForRootEntities() {
        return "image_sets";
    }

    @Override
    public JSONObject createEntityJsonFromGaeModel(GaeModel gaeModel) {
        JSONObject obj = null;
        if ((gaeModel == null) || !(gaeModel instanceof ImageSet)) {
            Log.d(TAG, "Can not update a non-ImageSet");
        } else {
            ImageSet imageset = (ImageSet) gaeModel;
            obj = new JSONObject();

            try {

                obj.put("gae_id", imageset.getGaeId());
                obj.put("type", imageset.getType());
                GaeModel ancestor = gaeModel.getAncestor();
                if (ancestor != null) {
                    obj.put("ancestor", ancestor.getGaeIdentityJson());
                }

            } catch (JSONException e) {
                Log.e(TAG, "JsonException caught- " + e.getMessage(), e);
            }
            // Images are added only for a set with an id; a set that has never been saved
            // serializes without its images.
            if (imageset.getId() != null) {
                imageGaeModelFabrik.addEntitiesJsonFromGaeModelListToRootJson(obj, imageset.images());
            }
        }
        return obj;
    }
}
