package com.torletor.sentientproducts.android.shared.apis.tasks.listeners;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.torletor.sentientproducts.android.shared.apis.ApiCallListener;
import com.torletor.sentientproducts.android.shared.data.YouWishList;
import com.torletor.sentientproducts.android.shared.data.fabriks.WishListItemGaeModelFabrik;
import com.torletor.sentientproducts.android.shared.data.fabriks.YouWishListGaeModelFabrik;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract parent class for doing a proper response processing to modify list calls.
 * It is like a semi-intelligent consumer of the onCallSucceeded() and onCallFailed() methods
 * of parent ApiCallListener. It's basically doing good and proper post processing of the response triggered.
 *
 * Call results/scenarios could be any of the following
 * 1) Staled Content
 *      ---------------------
 *      [ ] data_stale -> true?
 *           [ ] yw_list   -> If available, get the copy of the list sent in the response.
 *           [ ] device_name
 *      ---------------------
 *      Once this is achieved, its up to the consuming activity/fragment to handle this the best way they can.
 * 2) Successful call
 *      ---------------------
 *      [ ] succeeded  -> true?
 *           [ ] data         -> last_updated_by and last_updated are stored in the list.
 *      ---------------------
 *      2a - Set up what ever needs to be set (like, last modified, update sync status to 0. basically call save!)
 *      2b - In terms of callback to the user of this object, provide the content uri of the list.
 * 3) UNsuccessful call
 */
public abstract class ModifyListListener extends ApiCallListener {

    private static final String TAG = ModifyListListener.class.getSimpleName();

    protected Context mContext = null;

    protected YouWishList mList = null;

    protected WishListItemGaeModelFabrik wishListItemGaeModelFabrik = new WishListItemGaeModelFabrik();

    protected YouWishListGaeModelFabrik youWishListGaeModelFabrik = new YouWishListGaeModelFabrik();

    public ModifyListListener(Context context, YouWishList youWishList) {
        super();

        mContext = context;

        mList = youWishList;
    }

    /**
     * Stale wins over success: data_stale true calls onListStale whatever "succeeded" holds.
     * Neither key present means onModifyListFailed.
     */
    @Override
    public void onCallSucceeded(JSONObject responseJson) {
        boolean succeeded = false;
        boolean dataStale = false;
        String deviceName = null;
        Date lastUpdatedDate = null;
        YouWishList aeYouWishList = null;

        // A bad "succeeded" value throws before "data_stale" is read, leaving dataStale false.
        try {
            if (responseJson.has("succeeded")) {
                succeeded = responseJson.getBoolean("succeeded");
            }
            if (responseJson.has("data_stale")) {
                dataStale = responseJson.getBoolean("data_stale");
            }
        } catch (JSONException e) {
            Log.e(TAG, "Error parsing json.", e);
        }

        // onListStale is always called here, even after a parse error, so any of its arguments may
        // be null.
        if (dataStale) {// stale call response!
            try {
                if (responseJson.has("device_name")) {
                    deviceName = responseJson.getString("device_name");
                }
                if (responseJson.has("yw_list")) {
                    // The fabrik is given the whole response rather than the "yw_list" value.
                    aeYouWishList = (YouWishList) youWishListGaeModelFabrik.createGaeModelFromRootJson(null, responseJson);
                    if (aeYouWishList != null) {
                        // The stored value is taken as epoch milliseconds.
                        lastUpdatedDate = new Date(aeYouWishList.getLastUpdatedDate());
                    }
                }
            } catch (JSONException e) {
                Log.e(TAG, "Error parsing json.", e);
            }
            onListStale(deviceName, lastUpdatedDate, aeYouWishList);
        } else { // call was successful!
            if (succeeded) {
                // Zeros are saved to the list when "data" lacks either key.
                long lastUpdatedByDeviceAeId = 0;
                long lastUpdatedTime = 0;
                if (responseJson.has("data")) {
                    try {
                        // "data" is read as a string and parsed again, so it must hold JSON object
                        // text.
                        JSONObject dataObject = new JSONObject(responseJson.getString("data"));
                        if (dataObject.has("last_updated_by")) {
                            lastUpdatedByDeviceAeId = dataObject.getLong("last_updated_by");
                        }
                        if (dataObject.has("last_updated")) {
                            lastUpdatedTime = dataObject.getLong("last_updated");
                        }
                        // The timestamps, cleared failed attempts and sync status 0 are all set
                        // before save() so they persist together.
                        mList.setLastUpdatedByDeviceAeId(lastUpdatedByDeviceAeId);
                        mList.setLastUpdatedDate(lastUpdatedTime);
                        mList.clearGaeModelFailedSyncAttempts();
                        mList.setGaeModelSyncStatus(0);
                        mList.save();
                    } catch (JSONException e) {
                        Log.e(TAG, "Error parsing json.", e);
                    }
                }
                // Called whether or not "data" was present or parsed, so the list may not carry
                // new timestamps.
                onModifyListSucceeded(mList.getContentUri());
            } else { // successful call but failed to fetch!
                onModifyListFailed();
            }
        }
    }

    /**
     * Status code and reason phrase are dropped. Subclasses only learn that the call failed.
     */
    @Override
    public void onCallFailed(int responseStatusCode, String reasonPhrase) {
        onModifyListFailed();
    }

    public abstract void onListStale(String deviceName, Date lastUpdatedDate, YouWishList youWishList);

    public abstract void onModifyListSucceeded(Uri createdItem);

    public abstract void onModifyListFailed();

}
