/*
 * Converts between Affiliate models and their JSON form for the fabrik base. The base wraps a
 * single entity under "affiliate" and lists under "affiliates". Incoming JSON first resolves to a
 * stored or a new Affiliate, then gae_name and region are copied in only when present. Outgoing
 * JSON carries region, gae_name and, when one exists, the ancestor's identity JSON.
 */
package com.torletor.sentientproducts.android.shared.data.fabriks;

import android.util.Log;

import com.torletor.sentientproducts.android.shared.data.Affiliate;
import com.torletor.sentientproducts.android.shared.data.GaeModel;

import org.json.JSONException;
import org.json.JSONObject;

public class AffiliateGaeModelFabrik extends GaeNamedModelFabrik{
	private static final String TAG = AffiliateGaeModelFabrik.class.getSimpleName();


	@Override
	public Affiliate updateGaeModelPropertiesFromJson(GaeModel gaeParent, GaeModel gaeModel, JSONObject jsonObject) {
        GaeModel updateModel = null;

		// A null or non-Affiliate model makes this return null without touching the JSON.
		if (gaeModel != null && gaeModel instanceof Affiliate) {
            Affiliate affiliate = (Affiliate) gaeModel;
            updateModel = gaeModel;

            try {
                if (jsonObject.has("gae_name")) {
                    affiliate.setGaeName(jsonObject.getString("gae_name"));
                }

                if (jsonObject.has("region")) {
                    affiliate.setRegion(jsonObject.getString("region"));
                }
            } catch (JSONException e) {
                Log.e("Json Parse Exception", e.getMessage(), e);
                // Fields set before the failure stay changed on the object. For example, if
                // gae_name is applied and region then fails, the affiliate keeps the new name but
                // the caller gets null.
                updateModel = null;
            }
		}

        return (Affiliate) updateModel;
    }

	@Override
	public JSONObject createEntityJsonFromGaeModel(GaeModel gaeModel) {
		JSONObject result = null;
		// A null or non-Affiliate model yields null. A JSONException leaves a partly filled
		// object, which is still returned.
		if (gaeModel != null && gaeModel instanceof Affiliate) {
			Affiliate affiliate = (Affiliate)gaeModel;
			result = new JSONObject();
			try {
				result.put("region", affiliate.getRegion());
                result.put("gae_name", affiliate.getGaeName());
                GaeModel ancestor = gaeModel.getAncestor();
                if (ancestor != null) {
                    result.put("ancestor", ancestor.getGaeIdentityJson());
                }

			} catch(JSONException e) {
				Log.e(TAG, "JsonException caught- " + e.getMessage(), e);
			}
		}
		
		return result;
	}
	
	@Override 
	public Class getGaeModelClass() {
		return Affiliate.class;
	}

    /**
     * Reuses the stored row matching the JSON's gae_name. Only when there is none does it create a
     * new unsaved Affiliate.
     */
    @Override
    public GaeModel createGaeModelInstance(JSONObject jsonObject) {
        GaeModel gaeModel = loadGaeModelFromJson(jsonObject);
        if (gaeModel == null) {
            gaeModel = new Affiliate();
        }
        return gaeModel;
    }

    @Override
	protected String getJsonKeyForRootEntity() {
		return "affiliate";
	}

	@Override
	protected String getJsonKeyForRootEntities() {
		return "affiliates";
	}

}
