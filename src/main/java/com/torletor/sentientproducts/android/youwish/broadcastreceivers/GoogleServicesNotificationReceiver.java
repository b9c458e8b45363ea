package com.torletor.sentientproducts.android.youwish.broadcastreceivers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.GooglePlayServicesUtil;

/**
 * Shows the Play Services recovery dialog for the code broadcast under result_code.
 */
public class GoogleServicesNotificationReceiver extends BroadcastReceiver {
	
	/**
	 * Activity. Used as a context for the google api license failure dialog.
	 */
	protected Activity activity = null;

	/**
	 * Default constructor. Leaves the activity unset.
	 */
	public GoogleServicesNotificationReceiver(){
	}
	
	/**
	 * Constructor with parameter
	 * @param activity
	 */
	public GoogleServicesNotificationReceiver(Activity activity){
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing extra reads as 0.
		int result = intent.getIntExtra("result_code", 0);
		if (GooglePlayServicesUtil.isUserRecoverableError(result)) {
		    // Needs the activity from the one-argument constructor. 9000 is the request code
		    // returned to that activity's onActivityResult.
		    GooglePlayServicesUtil.getErrorDialog(
		        result,
		        activity,
		        9000).show();
		} else {
		    Log.i("GoogleServicesNotificationReceiver", "This device is not supported.");
		}
	}
}
