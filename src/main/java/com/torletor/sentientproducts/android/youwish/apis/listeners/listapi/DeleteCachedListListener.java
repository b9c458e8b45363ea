package com.torletor.sentientproducts.android.youwish.apis.listeners.listapi;

import android.content.Context;
import android.util.Log;

import com.torletor.sentientproducts.android.shared.apis.ApiCallListener;
import com.torletor.sentientproducts.android.shared.data.YouWishList;
import com.torletor.sentientproducts.android.youwish.YouWishApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the reply to deleting a list on the server by removing the local row, or by counting a
 * failed attempt.
 */
public abstract class DeleteCachedListListener extends ApiCallListener {
	private static final String			TAG						= DeleteCachedListListener.class.getSimpleName();

	protected	Context					mContext				= null;				// The context of the application

	protected	YouWishApplication		mApp					= null;				// The instance of the application object

	protected	YouWishList				mList					= null;				// The list to be deleted from the cache


	public DeleteCachedListListener(YouWishList list) {
		super();
		this.mList				= list;
	}

	/**
	 * Transport failures leave the list and its attempt count unchanged.
	 */
	@Override
	public void onCallFailed(int statusCode, String response) {
	}

	@Override
	public void onCallSucceeded(JSONObject json) {
		boolean success = false;

		if(json.has("succeeded")) {
			try {
				success = json.getBoolean("succeeded");
			}catch(JSONException je) {
				Log.e(TAG, "Error parsing json.", je);
			}
		}

		// Only an explicit succeeded true deletes the row. A missing or unparsable flag counts as
		// a failed attempt.
		if(success) {
			mList.delete();
		} else {
			// The incremented count is saved first and then passed to onListDeletionFailed.
			int syncAttempts = mList.incrementFailedSyncAttempts();

			mList.save();


			onListDeletionFailed(syncAttempts);
		}
	}

	/**
	 * Indicate that the list was unable to be deleted from the list api
	 * @param syncAttempts			The number of times we have attempted to delete the list
	 */
	public abstract void onListDeletionFailed(int syncAttempts);
}
