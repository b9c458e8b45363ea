package com.torletor.sentientproducts.android.youwish.broadcastreceivers;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.torletor.sentientproducts.android.youwish.services.SyncGaeCacheService;

/**
 * startWakefulService holds a wake lock that the service is expected to release by completing the
 * wakeful intent.
 */
public class GaeSyncNotificationReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		// Spawn an intent service to handle the load of data that needs to be sent to the server.
		ComponentName componentName = new ComponentName(
				context.getPackageName(),
				SyncGaeCacheService.class.getName());

		// Set the sync request type and hand the intent to the service
		intent.putExtra("EXTRAS_SYNC_REQUEST_TYPE", 1);
		// The incoming intent is retargeted rather than copied, so its existing extras reach the
		// service along with request type 1.
		startWakefulService(context, intent.setComponent(componentName));
		
		// Whether or not we did this successfully, set the response code to success
		setResultCode(Activity.RESULT_OK);
	}
}
