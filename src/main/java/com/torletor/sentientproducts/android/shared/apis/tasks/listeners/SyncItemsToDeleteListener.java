/*
 * Applies a server reply to deleting items from a wish list to the local store and reports the
 * outcome through three callbacks. onCallSucceeded first reads the success, stale and device
 * flags; a stale reply goes straight to onListStale, while a successful one deletes every listed
 * item by its server id, then stamps the held list with the server's update info, saves it and
 * hands back the list's content uri. Malformed data, a missing data entry, an unsuccessful flag or
 * a transport failure all end in onDeleteItemsFromListFailed.
 */
package com.torletor.sentientproducts.android.shared.apis.tasks.listeners;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.activeandroid.content.ContentProvider;
import com.activeandroid.query.Delete;
import com.torletor.sentientproducts.android.shared.apis.ApiCallListener;
import com.torletor.sentientproducts.android.shared.data.WishListItem;
import com.torletor.sentientproducts.android.shared.data.YouWishList;
import com.torletor.sentientproducts.android.shared.data.fabriks.WishListItemGaeModelFabrik;
import com.torletor.sentientproducts.android.shared.data.fabriks.YouWishListGaeModelFabrik;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class SyncItemsToDeleteListener extends ApiCallListener {

    private static final String TAG = SyncItemsToDeleteListener.class.getSimpleName();

    protected Context mContext = null;

    protected YouWishList mList = null;

    protected WishListItemGaeModelFabrik wishListItemGaeModelFabrik = new WishListItemGaeModelFabrik();

    protected YouWishListGaeModelFabrik youWishListGaeModelFabrik = new YouWishListGaeModelFabrik();

    public SyncItemsToDeleteListener(Context context, YouWishList youWishList) {
        super();

        mContext = context;

        mList = youWishList;
    }

//      1) Staled Content
//             [ ] data_stale -> true?
//              [ ] device_name -> handed to onListStale().
//      2) Successful call
//             [ ] succeeded  -> true?
//              [ ] data.yw_list_items -> every item's gae_id is deleted from the store.
//              [ ] data.last_updated_by, data.last_updated -> saved in the list.
//      3) UNsuccessful call

    @Override
    public void onCallSucceeded(JSONObject responseJson) {
        boolean succeeded = false;
        boolean dataStale = false;
        String deviceName = null;
        // Neither this nor aeYouWishList is ever assigned, so onListStale always receives null for
        // both.
        Date lastUpdatedDate = null;
        YouWishList aeYouWishList = null;
        long lastModifiedByDeviceAeId = 0;
        long lastUpdatedTime = 0;

        // One try covers all three keys, so a JSONException on one leaves it and the keys read
        // after it at their defaults.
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
        } catch (JSONException e) {
            Log.e(TAG, "Error parsing json.", e);
        }

        // Stale wins over succeeded, and no deletion happens for a stale reply.
        if (dataStale) {// stale call response!
            onListStale(deviceName, lastUpdatedDate, aeYouWishList);
        } else { // call was successful!
            if (succeeded) {

                if (responseJson.has("data")) {
                    try {
                        JSONObject dataObject = new JSONObject(responseJson.getString("data"));
                        // With no yw_list_items nothing is deleted, yet the list is still updated
                        // and success is reported.
                        if (dataObject.has("yw_list_items")) {
                            JSONArray listItemsJson = dataObject.getJSONArray("yw_list_items");
                            int countArr = listItemsJson.length();
                            for (int index=0; index<countArr; index++) {
                                JSONObject listItemJson = listItemsJson.getJSONObject(index);
                                // Entries without gae_id are skipped; for [{gae_id: 5}, {}] only
                                // rows whose gae id is 5 are removed, and every matching row goes,
                                // not just one.
                                if (listItemJson.has("gae_id")) {
                                    // Delete the record.
                                    new Delete().from(WishListItem.class).where(WishListItem.gaeIdWhereClause, listItemJson.getLong("gae_id")).execute();
                                }
                            }
                        }

                        // A key missing from data stores 0 in the list.
                        if (dataObject.has("last_updated_by")) {
                            lastModifiedByDeviceAeId = dataObject.getLong("last_updated_by");
                        }
                        if (dataObject.has("last_updated")) {
                            lastUpdatedTime = dataObject.getLong("last_updated");
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "Error parsing json.", e);
                        onDeleteItemsFromListFailed();
                        // Returning here skips the list update, yet deletions already executed for
                        // earlier entries stay in the store.
                        return;
                    }
                    // The list fields change only after every delete has run, and unlike the add
                    // path its sync status is left untouched.
                    mList.setLastUpdatedByDeviceAeId(lastModifiedByDeviceAeId);
                    mList.setLastUpdatedDate(lastUpdatedTime);
                    mList.save();
                    // The uri names the list row, not the deleted items.
                    Uri createdItem = ContentProvider.createUri(YouWishList.class, mList.getId());
                    onDeleteItemsFromListSucceeded(createdItem);

                } else {
                    Log.d(TAG, "Didn't get any data from the endpoint though the call was successful!");
                    onDeleteItemsFromListFailed();
                }
            } else { // successful call but failed to fetch!
                onDeleteItemsFromListFailed();
            }
        }
    }

    @Override
    public void onCallFailed(int responseStatusCode, String reasonPhrase) {
        // Status code and reason are dropped; callers only see that the delete failed.
        onDeleteItemsFromListFailed();
    }

    public abstract void onListStale(String deviceName, Date lastUpdatedDate, YouWishList youWishList);

    public abstract void onDeleteItemsFromListSucceeded(Uri createdItem);

    public abstract void onDeleteItemsFromListFailed();

}
