/*
 * Builds the row-selection clause for models identified by name, turning a payload's gae_name into
 * an equality test on the gae_name column so existing rows are matched by name.
 */
package com.torletor.sentientproducts.android.shared.data.fabriks;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class GaeNamedModelFabrik extends GaeModelFabrik {
    private static final String TAG = GaeNamedModelFabrik.class.getSimpleName();

    @Override
    public String getSelectGaeModelClause(JSONObject payload) {
        String result = null;
        if (payload.has("gae_name")) {
            try {
                // quotes are doubled so the name stays a single SQL string literal
                result = String.format("%s = '%s'", "gae_name", payload.getString("gae_name").replace("'", "''"));
            } catch (JSONException e) {
                Log.e(TAG, "Error parsing jsonObject - " + e.getMessage(), e);
            }
        }
        // Null when gae_name is absent or unreadable; for example, the name cat's eye becomes
        // gae_name = 'cat''s eye'.
        return result;
    }
}
