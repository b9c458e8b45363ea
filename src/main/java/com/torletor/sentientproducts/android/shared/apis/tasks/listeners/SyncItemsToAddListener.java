/*
 * Turns a server reply to adding items to a wish list into local changes and one of three
 * callbacks. onCallSucceeded reads the flags and stale details first, then either reports a stale
 * list, or builds item models from the reply's data, saves each one, attaches it to the held list,
 * stamps the list with the server's update info and saves it before handing back the list's
 * content uri. Transport failures and every reply that is not stale but lacks success or usable
 * data end in onAddItemToListFailed.
 */
package com.torletor.sentientproducts.android.shared.apis.tasks.listeners;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.activeandroid.content.ContentProvider;
import com.torletor.sentientproducts.android.shared.apis.ApiCallListener;
import com.torletor.sentientproducts.android.shared.data.GaeModel;
import com.torletor.sentientproducts.android.shared.data.WishListItem;
import com.torletor.sentientproducts.android.shared.data.YouWishList;
import com.torletor.sentientproducts.android.shared.data.fabriks.WishListItemGaeModelFabrik;
import com.torletor.sentientproducts.android.shared.data.fabriks.YouWishListGaeModelFabrik;

import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SyncItemsToAddListener extends ApiCallListener {

    private static final String TAG = SyncItemsToAddListener.class.getSimpleName();

    protected Context mContext = null;

    /**
     * The list the new items are attached to and whose update fields are overwritten; it is used
     * without a null check when a successful reply arrives.
     */
    protected YouWishList mList = null;

    protected WishListItemGaeModelFabrik wishListItemGaeModelFabrik = new WishListItemGaeModelFabrik();

    protected YouWishListGaeModelFabrik youWishListGaeModelFabrik = new YouWishListGaeModelFabrik();

    public SyncItemsToAddListener(Context context, YouWishList youWishList) {
        super();

        mContext = context;
        mList = youWishList;
    }

//      1) Staled Content
//             [ ] data_stale -> true?
//              [ ] last_updated, device_name -> handed to onListStale().
//      2) Successful call
//             [ ] succeeded  -> true?
//              [ ] data -> list items plus last_updated_by and last_updated.
//             The items are saved and added to the list, then the list's uri is handed back.
//      3) UNsuccessful call

    @Override
    public void onCallSucceeded(JSONObject responseJson) {
        // Defaults mean a reply missing a key counts as neither succeeded nor stale, which ends in
        // failure.
        boolean succeeded = false;
        boolean dataStale = false;
        String deviceName = null;
        Date lastUpdatedDate = null;

        // All four keys share one try, so a JSONException on one, such as a non-boolean succeeded,
        // leaves it and every key read after it at its default.
        try {
            if (responseJson.has("succeeded")) {
                succeeded = responseJson.getBoolean("succeeded");
            }
            if (responseJson.has("data_stale")) {
                dataStale = responseJson.getBoolean("data_stale");
            }
            if (responseJson.has("device_name")) {
                deviceName = responseJson.getString("device_name");
            }
            if (responseJson.has("last_updated")) {
                // The value is taken as milliseconds since the epoch, so 1500 becomes a Date one
                // and a half seconds after it.
                lastUpdatedDate = new Date(responseJson.getLong("last_updated"));
            }
        } catch (JSONException e) {
            Log.e(TAG, "Error parsing json.", e);
        }

        // Stale wins over succeeded: a reply with both true is only reported as stale and its data
        // is never read.
        if (dataStale) {// stale call response!
            onListStale(deviceName, lastUpdatedDate);
        } else { // call was successful!
            if (succeeded) {
                long lastModifiedByDeviceAeId = 0;
                long lastUpdatedTime = 0;
                if (responseJson.has("data")) {
                    try {
                        // The data entry is read as text and parsed again into its own object.
                        JSONObject dataObject = new JSONObject(responseJson.getString("data"));
                        // Items are built from the data with mList passed in, then narrowed from
                        // GaeModel to WishListItem.
                        List<GaeModel> models = wishListItemGaeModelFabrik.createGaeModelListFromRootJson(mList, dataObject);
                        List<WishListItem> listItems = wishListItemGaeModelFabrik.upCastWishListItems(models);
                        // Only a null result counts as failure; an empty list still updates the
                        // list's fields and reports success with nothing added.
                        if (listItems != null) {
                            if (dataObject.has("last_updated_by")) {
                                lastModifiedByDeviceAeId = dataObject.getLong("last_updated_by");
                            }
                            if (dataObject.has("last_updated")) {
                                lastUpdatedTime = dataObject.getLong("last_updated");
                            }
                            // A key missing from data stores 0 here.
                            mList.setLastUpdatedByDeviceAeId(lastModifiedByDeviceAeId);
                            mList.setLastUpdatedDate(lastUpdatedTime);
                            // Each item is marked sync status 0 and saved before being added, and
                            // the list itself is saved once after the loop.
                            for (WishListItem aeListItem : listItems) {
                                aeListItem.setGaeModelSyncStatus(0);
                                aeListItem.save();
                                mList.addItem(aeListItem);
                            }
                            mList.save();
                            // The uri points at the list row, not at any added item.
                            Uri createdItem = ContentProvider.createUri(YouWishList.class, mList.getId());
                            onAddItemToListSucceeded(createdItem);
                        } else { // successful call but failed to fetch!
                            onAddItemToListFailed();
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "Error parsing json.", e);
                        onAddItemToListFailed();
                    }
                } else {
                    Log.d(TAG, "Didn't get any data from the endpoint though the call was successful!");
                    onAddItemToListFailed();
                }
            } else { // successful call but failed to fetch!
                onAddItemToListFailed();
            }
        }
    }

    @Override
    public void onCallFailed(int responseStatusCode, String reasonPhrase) {
        // Status code and reason are not passed on; callers only learn that the call failed.
        onAddItemToListFailed();
    }

    public abstract void onListStale(String deviceName, Date lastUpdatedDate);

    public abstract void onAddItemToListSucceeded(Uri addedItem);

    public abstract void onAddItemToListFailed();

}
