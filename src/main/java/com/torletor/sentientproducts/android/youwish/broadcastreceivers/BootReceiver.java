package com.torletor.sentientproducts.android.youwish.broadcastreceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.torletor.sentientproducts.android.youwish.YouWishApplication;
import com.torletor.sentientproducts.android.youwish.system.Preferences;

/**
 * Runs after a reboot. It clears the GCM id and records the new version before syncing, and only
 * when the OS version changed.
 */
public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("BootReceiver", "Rebooted");
		
		YouWishApplication application = YouWishApplication.getInstance();
		Preferences preferences = application.getPreferences();
		if(preferences.osWasUpdated()){
			
			// Clear the GCM token after an OS update and remember the new OS version.
			preferences.setGcmId("");
			preferences.setOsVersion();
			
			// Try to sync the GAE cache
			application.syncGaeCache(2);
		}
	}

}
