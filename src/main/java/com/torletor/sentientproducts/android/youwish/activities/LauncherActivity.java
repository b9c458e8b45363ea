package com.torletor.sentientproducts.android.youwish.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.torletor.sentientproducts.android.shared.data.User;
import com.torletor.sentientproducts.android.shared.data.YouWishList;
import com.torletor.sentientproducts.android.youwish.R;
import com.torletor.sentientproducts.android.youwish.YouWishApplication;
import com.torletor.sentientproducts.android.youwish.system.AnalyticsManager;

/**
 * Entry screen that starts the first real screen based on Play Services status, the active user
 * and that user's list count.
 */
public class LauncherActivity extends Activity {
	private static final String TAG = LauncherActivity.class.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AnalyticsManager.startActivity(this, this);

		// check devices installed google play services build
		int googlePlayServicesResult = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(this);
		// A missing or outdated Play Services is only logged here. The flow continues, and the
		// check below routes the user to the splash screen.
		if (googlePlayServicesResult != ConnectionResult.SUCCESS) {
			// google play service is missing or update is required
			// return code could be checked for exact cause
			Log.w(TAG,
					"This device is not supported, Google Play is required!");
		}

		Class<? extends Activity> activityClass = null;

		User activeUser = YouWishApplication.getInstance().getActiveUser();

		// if google play is available and we have an active user
		// otherwise show user registration
		if (googlePlayServicesResult == ConnectionResult.SUCCESS && activeUser != null) {
			// check to see if they have any lists for the active user
			int count = YouWishList.listCountForUser(activeUser);

			// Users with at least one list go to the organizer; users with zero lists go to the
			// creator.
			if (count > 0) {
				// launch the list organizer
				activityClass = ListOrganizerActivity.class;
			} else {
				// no lists, start the editor
				activityClass = ListCreatorActivity.class;
			}
		} else {
			// show the splash screen
			activityClass = SplashActivity.class;
		}

		Intent nextActivity = new Intent(this, activityClass);
		// The raw result code is passed on so the next screen can act on the exact cause.
		nextActivity.putExtra(
				getString(R.string.extra_google_play_result),
				googlePlayServicesResult);
		startActivity(nextActivity);
	}
}
