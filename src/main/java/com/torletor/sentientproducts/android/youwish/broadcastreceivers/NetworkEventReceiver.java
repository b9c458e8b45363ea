/*
 * Reacts to a connectivity broadcast by asking the system for the active network, then switches
 * the shared application instance online when one exists and offline when none does.
 */
package com.torletor.sentientproducts.android.youwish.broadcastreceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.torletor.sentientproducts.android.youwish.YouWishApplication;

public class NetworkEventReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		YouWishApplication app = YouWishApplication.getInstance();
        // Only whether an active network exists is tested; its connected state is never read.
        if (activeNetwork != null) { // connected to the internet
        	app.goOnline();
        } else {
        	app.goOffline();
        }
	}

}
