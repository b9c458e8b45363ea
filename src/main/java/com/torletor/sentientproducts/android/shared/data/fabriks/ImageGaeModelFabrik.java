/*
 * Converts Image models to and from JSON under the image and images keys. Reading copies gae_name,
 * height and width from a payload onto an existing Image, attaches it to its ImageSet parent and
 * saves it. Writing emits the same three fields plus the ancestor's identity when there is one.
 * Existing images are matched by gae_name through the inherited selection clause.
 */
package com.torletor.sentientproducts.android.shared.data.fabriks;

import android.util.Log;

import com.torletor.sentientproducts.android.shared.data.GaeModel;
import com.torletor.sentientproducts.android.shared.data.Image;
import com.torletor.sentientproducts.android.shared.data.ImageSet;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageGaeModelFabrik extends GaeNamedModelFabrik {

    private static final String TAG = ImageGaeModelFabrik.class.getSimpleName();

    @Override
    public Image updateGaeModelPropertiesFromJson(GaeModel parent, GaeModel gaeModel, JSONObject payload) {
        Image image = null;
        // The parent is checked before the model; a null parent fails instanceof too, so nothing
        // is saved and null is returned.
        if (!(parent instanceof ImageSet)) {
            Log.d(TAG, "Can not create an Image with a non-ImageSet parent");
        } else {
            if ((gaeModel == null) || !(gaeModel instanceof Image)) {
                Log.d(TAG, "Can not update a non-Image");
            } else {
                image = (Image) gaeModel;
                try {
                    // Each key is optional: an absent key leaves that field as it was, so a
                    // partial payload updates only the fields it carries.
                    if (payload.has("gae_name")) {
                        image.setGaeName(payload.getString("gae_name"));
                    }
                    if (payload.has("height")) {
                        image.setHeight(payload.getInt("height"));
                    }
                    if (payload.has("width")) {
                        image.setWidth(payload.getInt("width"));
                    }

                } catch (JSONException e) {
                    Log.e("Json Parse Exception", e.getMessage(), e);
                    // the model is still saved in finally, but the caller gets null
                    return null;
                } finally {
                    if (parent != null) {
                        ImageSet imageset = (ImageSet) parent;
                        // An unsaved ImageSet (null id) is saved first, so it is stored before the
                        // Image that points to it is saved.
                        if (imageset.getId() == null) {
                            imageset.save();
                        }
                        image.setImageSet(imageset);
                    }
                    image.save();
                }
            }
        }
        return image;
    }

    @Override
    public Class getGaeModelClass() {
        return Image.class;
    }

    @Override
    public GaeModel createGaeModelInstance(JSONObject payload) {

        // Always a fresh Image; the payload is not consulted here.
        return new Image();
    }

    // Accessors

    @Override
    protected String getJsonKeyForRootEntity() {
        return "image";
    }

    @Override
    protected String getJsonKeyForRootEntities() {
        return "images";
    }

    @Override
    public JSONObject createEntityJsonFromGaeModel(GaeModel gaeModel) {
        JSONObject obj = null;
        if ((gaeModel == null) || !(gaeModel instanceof Image)) {
            Log.d(TAG, "Can not update a non-Image");
        } else {
            Image image = (Image) gaeModel;
            obj = new JSONObject();

            try {

                obj.put("height", image.getHeight());
                obj.put("width", image.getWidth());
                obj.put("gae_name", image.getGaeName());
                // The ancestor's identity JSON is added only when an ancestor exists; otherwise
                // the key is left out.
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
}
