/*
 * On any broadcast it receives, empties the stored GCM id in the application's preferences and
 * then asks the application singleton to sync its GAE cache with request type 2, keeping no state
 * of its own.
 */
package com.torletor.sentientproducts.android.youwish.broadcastreceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torletor.sentientproducts.android.youwish.YouWishApplication;
import com.torletor.sentientproducts.android.youwish.system.Preferences;

public class UpdateReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		YouWishApplication app = YouWishApplication.getInstance();
		Preferences preferences = app.getPreferences();
		
		// Clear the GCM ID after an app update
		preferences.setGcmId("");

		// Sync the GAE cache
		app.syncGaeCache(2);
	}
}
