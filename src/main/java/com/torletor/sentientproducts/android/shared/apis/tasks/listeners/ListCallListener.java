package com.torletor.sentientproducts.android.shared.apis.tasks.listeners;

import android.content.Context;
import android.util.Log;

import com.torletor.sentientproducts.android.shared.apis.ApiCallListener;
import com.torletor.sentientproducts.android.shared.data.YouWishList;
import com.torletor.sentientproducts.android.shared.data.fabriks.YouWishListGaeModelFabrik;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract parent class for doing a proper response processing to list calls.
 * It is like a semi-intelligent consumer of the onCallSucceeded() and onCallFailed() methods
 * of parent ApiCallListener. It's basically doing good and proper post processing of the response triggered.
 *
 * Call results could be any of the following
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
 *           [ ] data         -> if present, last_updated_by and last_updated are stored in the list.
 *      ---------------------
 *      2a - Set up what ever needs to be set (like, last modified, update sync status to 0. basically call save!)
 *      2b - In terms of callback to the user of this object, provide the whole model down and let them setup the CP. graphics, Ui etc.
 * 3) UNsuccessful call
 */
public abstract class ListCallListener extends ApiCallListener {

    private static final String TAG = ListCallListener.class.getSimpleName();

    protected Context mContext = null;

    protected YouWishList mList = null;

    protected YouWishListGaeModelFabrik youWishListGaeModelFabrik = new YouWishListGaeModelFabrik();

    public ListCallListener(Context context, YouWishList list) {
        super();

        mContext = context;

        mList = list;
    }

    /**
     * Stale wins over success: when data_stale is true, onListStale fires even if succeeded is
     * false. A response with neither key leaves both flags false and ends in onListCallFailed.
     */
    @Override
    public void onCallSucceeded(JSONObject responseJson) {
        boolean succeeded = false;
        boolean dataStale = false;
        String deviceName = null;
        Date lastUpdated = null;
        YouWishList aeYouWishList = null;

        // A bad "succeeded" value throws before "data_stale" is read, so dataStale stays false and
        // the response takes the non-stale path.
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

        // onListStale is always called on this branch, even after a parse error, so deviceName,
        // lastUpdated and the list may each be null.
        if (dataStale) {// stale call response!
            try {
                if (responseJson.has("device_name")) {
                    deviceName = responseJson.getString("device_name");
                }
                if (responseJson.has("yw_list")) {
                    // The fabrik is given the whole response, not just the "yw_list" value.
                    aeYouWishList = (YouWishList) youWishListGaeModelFabrik.createGaeModelFromRootJson(null, responseJson);
                    if (aeYouWishList != null) {
                        // The stored last updated value is used as epoch milliseconds, which is
                        // what Date(long) expects.
                        lastUpdated = new Date(aeYouWishList.getLastUpdatedDate());
                    }
                }
            } catch (JSONException e) {
                Log.e(TAG, "Error parsing json.", e);
            }
            onListStale(deviceName, lastUpdated, aeYouWishList);
        } else { // call was successful!
            if (succeeded) {
                // These zeros are written to the list when "data" lacks either key.
                long lastUpdatedByDeviceAeId = 0;
                long lastUpdatedDate = 0;
                if (responseJson.has("data")) {
                    try {
                        // "data" is read as a string and parsed again, so it must hold JSON object
                        // text.
                        JSONObject dataObject = new JSONObject(responseJson.getString("data"));
                        if (dataObject.has("last_updated_by")) {
                            lastUpdatedByDeviceAeId = dataObject.getLong("last_updated_by");
                        }
                        if (dataObject.has("last_updated")) {
                            lastUpdatedDate = dataObject.getLong("last_updated");
                        }

                        // The fields are set before save() so they are persisted. Sync status 0
                        // and cleared failed attempts mark the list as in sync.
                        mList.setLastUpdatedByDeviceAeId(lastUpdatedByDeviceAeId);
                        mList.setLastUpdatedDate(lastUpdatedDate);
                        mList.clearGaeModelFailedSyncAttempts();
                        mList.setGaeModelSyncStatus(0);
                        mList.save();
                    } catch (JSONException e) {
                        Log.e(TAG, "Error parsing json.", e);
                    }
                }

                // Called whether or not "data" was present or parsed, so the list may not carry
                // new timestamps.
                onListCallSucceeded(mList, responseJson);

            } else { // successful call but failed to fetch!
                onListCallFailed();
            }
        }
    }

    /**
     * The status code and reason phrase are not passed on. Every transport failure looks the same
     * to subclasses.
     */
    @Override
    public void onCallFailed(int responseStatusCode, String reasonPhrase) {
        onListCallFailed();
    }

    public abstract void onListStale(String deviceName, Date lastUpdatedDate, YouWishList youWishList);

    public abstract void onListCallSucceeded(YouWishList youWishList, JSONObject responseJson);

    public abstract void onListCallFailed();

}
