/*
 * Base for models that are described to the server by a kind, an identity key and value, and an
 * optional chain of ancestors, and that can be refreshed from the local database.
 */
package com.torletor.sentientproducts.android.shared.data;

import android.database.Cursor;
import android.util.Log;

import com.activeandroid.Cache;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class GaeModel extends SyncableModel {
    private static final String TAG = GaeModel.class.getSimpleName();
    public abstract String getGaeKind();

    public abstract String getJsonKeyForGaeIdentity();
    public abstract String getGaeIdentity();

    public GaeModel getAncestor() {
        return null;
    }

    /**
     * Recurses through getAncestor, so an ImageSet that has a product yields a nested "ancestor"
     * object. A JSONException is logged, and the partly filled object is still returned.
     */
    public JSONObject getGaeIdentityJson() {
        JSONObject json = new JSONObject();

        try {
            json.put(getJsonKeyForGaeIdentity(), getGaeIdentity());
            json.put("gae_kind", getGaeKind());

            GaeModel ancestor = getAncestor();

            if (ancestor!=null) {
                json.put("ancestor", ancestor.getGaeIdentityJson());
            }
        } catch (JSONException e) {
            Log.e(TAG, "JsonException caught- " + e.getMessage(), e);
        }

        return json;
    }

    public GaeModel reload() {

        // Uses getGaeKind as the table name and matches the local _id. If no row matches, the
        // fields keep their current values and this object is still returned.
        String query = String.format("SELECT * FROM %s WHERE %s=%s", getGaeKind(), "_id", getId());

        Cursor cursor = Cache.openDatabase().rawQuery(query, null);

        cursor.moveToFirst();
        if (!cursor.isAfterLast())
            loadFromCursor(cursor);
        cursor.close();

        return this;
    }
}
