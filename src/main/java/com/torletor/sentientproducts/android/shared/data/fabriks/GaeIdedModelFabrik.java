/*
 * Supplies the lookup clause used to find a stored model by its gae_id.
 */
package com.torletor.sentientproducts.android.shared.data.fabriks;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

public abstract class GaeIdedModelFabrik extends GaeModelFabrik {
	private static final String TAG = GaeIdedModelFabrik.class.getSimpleName();

	public String getSelectGaeModelClause(JSONObject jsonObject) {
        String selectClause = null;
		
		if (jsonObject.has("gae_id")) {
			try {
                // For {"gae_id": 42} this gives "gae_id = 42". A missing key or a non-numeric
                // value leaves null, so loadGaeModelFromJson skips the query and a new instance
                // gets created.
                selectClause = String.format(Locale.US, "%s = %d", "gae_id", jsonObject.getLong("gae_id"));
                
			} catch (JSONException e) {
				Log.e(TAG, "Error parsing jsonObject - " + e.getMessage(), e);
			}
		}
		
		return selectClause;
	}
}
