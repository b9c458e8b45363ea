/*
 * Applies the server's copy of one list to local storage. When the reply reports success and
 * carries a data object, the list's wish items are deleted first. youWishListGaeModelFabrik then
 * builds a list from that data, which gets sync status and sync state 0, is saved, and
 * onSynchronizeListSucceeded is called. Any other reply, or a failed call, leads to
 * onSynchronizeListFailed. The list id comes from the constructor.
 */
package com.torletor.sentientproducts.android.youwish.apis.listeners.listapi;

import android.util.Log;

import com.torletor.sentientproducts.android.shared.apis.ApiCallListener;
import com.torletor.sentientproducts.android.shared.data.WishListItem;
import com.torletor.sentientproducts.android.shared.data.YouWishList;
import com.torletor.sentientproducts.android.shared.data.fabriks.YouWishListGaeModelFabrik;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SynchronizeListListener extends ApiCallListener {
   @SuppressWarnings("unused")
   private final static String         TAG                  = SynchronizeListListener.class.getSimpleName();
   protected YouWishListGaeModelFabrik  youWishListGaeModelFabrik = new YouWishListGaeModelFabrik();
   protected long                      listId;

   public SynchronizeListListener(long listId) {
      this.listId = listId;
   }

   @Override
   public void onCallSucceeded(JSONObject json) {

      boolean success = false;
      Long lastUpdatedBy;
      Long lastUpdated;
      JSONObject data = null;

      // One try covers all parsing. An error on succeeded stops before data is read, which gives
      // failure, while an error on a timestamp field leaves data set, so the sync still goes
      // ahead.
      try {
         // get success
         if (json.has("succeeded")) {
            success = json.getBoolean("succeeded");
         }

         // get data
         if (json.has("data")) {
            data = new JSONObject(json.getString("data"));

            // get persistent fields
            if (data.has("last_updated_by")) {
               lastUpdatedBy = data.getLong("last_updated_by");
            }

            if (data.has("last_updated")) {
               lastUpdated = data.getLong("last_updated");
            }
         }

      } catch (JSONException je) {
         Log.e(TAG, "Error parsing json.", je);
      }

      if (success && data != null) {
         // remove all wish list items of this list
         WishListItem.deleteItemsForList(listId);

         // create new YouWishList gae model from json
         YouWishList youWishList = (YouWishList) youWishListGaeModelFabrik.createGaeModelFromRootJson(null, data);

         // mark list as synced
         youWishList.setGaeModelSyncStatus(0);
         youWishList.setSyncState(0);
         youWishList.save();

         // send synced result back
         onSynchronizeListSucceeded();
      } else {
         // send failure result back
         onSynchronizeListFailed();
      }

   }

   @Override
   public void onCallFailed(int statusCode, String response) {
      // A failed call is reported the same way as an unsuccessful reply.
      onSynchronizeListFailed();
   }

   /**
    * On synchronize of list succeeded
    */
   public abstract void onSynchronizeListSucceeded();

   /**
    * On failed synchronization of list.
    */
   public abstract void onSynchronizeListFailed();
}
