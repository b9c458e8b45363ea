/*
 * Builds the row-selection clause for models keyed by a numeric sql_id, turning the payload value
 * into an equality test on the sql_id column.
 */
package com.torletor.sentientproducts.android.shared.data.fabriks;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

public abstract class GaeSqlIdedModelFabrik extends GaeModelFabrik {

    private static final String TAG = GaeSqlIdedModelFabrik.class.getSimpleName();

    @Override
    public String getSelectGaeModelClause(JSONObject payload) {
        String result = null;
        if (payload.has("sql_id")) {
            try {
                // Locale.US keeps %d in ASCII digits whatever the device locale, so sql_id 42
                // gives sql_id = 42; a missing or non-numeric value leaves the result null.
                result = String.format(Locale.US, "%s = %d", "sql_id", payload.getLong("sql_id"));
            } catch (JSONException e) {
                Log.e(TAG, "Error parsing jsonObject - " + e.getMessage(), e);
            }
        }
        return result;
    }
}
