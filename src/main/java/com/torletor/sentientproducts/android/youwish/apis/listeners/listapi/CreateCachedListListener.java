/*
 * Handles the server's reply to creating a cached list. On reported success with a nonzero gae_id,
 * it stores the server id, last updater and update time on the list, sets sync status 0 and saves
 * it. Otherwise it increments and saves the list's failed-sync count and passes that count to
 * onListCreationFailed.
 */
package com.torletor.sentientproducts.android.youwish.apis.listeners.listapi;

import android.util.Log;

import com.torletor.sentientproducts.android.shared.apis.ApiCallListener;
import com.torletor.sentientproducts.android.shared.data.YouWishList;
import com.torletor.sentientproducts.android.youwish.YouWishApplication;
import com.torletor.sentientproducts.android.youwish.system.Preferences;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CreateCachedListListener extends ApiCallListener {
	@SuppressWarnings("unused")
	private static final String			TAG						= CreateCachedListListener.class.getSimpleName();

	protected	Preferences				mPrefs					= null;

	protected	YouWishList				mList					= null;				// The list attempting to be created

	public CreateCachedListListener(YouWishList list) {
		super();

		mList				= list;

		mPrefs				= YouWishApplication.getInstance().getPreferences();
	}

	@Override
	public void onCallSucceeded(JSONObject json) {
		boolean success = false;
		long key = 0;
		long lastUpdatedBy = 0;
		long lastUpdated = 0;

		if(json.has("succeeded")) {
			try {
				success = json.getBoolean("succeeded");
			}catch(JSONException je) {
				Log.e(TAG, "Error parsing json.", je);
			}
		}

		if(json.has("data")) {
			try {
				// The data value is read as a string and parsed as its own object, so a malformed
				// payload only logs and leaves key at 0, which sends the reply down the failure
				// path.
				JSONObject data = new JSONObject(json.getString("data"));

				if(data.has("gae_id")) {
					key = data.getLong("gae_id");
				}

				if(data.has("last_updated_by")) {
					lastUpdatedBy = data.getLong("last_updated_by");
				}

				if(data.has("last_updated")) {
					lastUpdated = data.getLong("last_updated");
				}
			}catch(JSONException je) {
				Log.e(TAG, "Error parsing json.", je);
			}
		}
		
		// For example, succeeded true with gae_id 42 stores 42, but succeeded true with no gae_id
		// keeps key at 0 and is counted as a failure.
		if(success && key != 0) {
			mList.setGaeId(key);

			mList.setLastUpdatedByDeviceAeId(lastUpdatedBy);

			mList.setLastUpdatedDate(lastUpdated);

			mList.setGaeModelSyncStatus(0);

			mList.save();
		} else {

			int syncAttempts = mList.incrementFailedSyncAttempts();

			mList.save();


			onListCreationFailed(syncAttempts);
		}
	}

	@Override
	public void onCallFailed(int statusCode, String response) {
	}

	public abstract void onListCreationFailed(int syncAttempts);
}
