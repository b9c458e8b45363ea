/*
 * Shows the splash screen and fades its cover out, then starts the cache sync service if the Play
 * services result passed in the intent is a success. Otherwise it shows the Play services error
 * dialog, and cancelling that dialog finishes the activity. A local broadcast receiver waits for
 * the sync-complete action and fades the cover back in. When that fade ends, an active user is
 * sent to ListOrganizerActivity; with no user, a status message is shown. The receiver is
 * unregistered in onDestroy.
 */
package com.torletor.sentientproducts.android.youwish.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.torletor.sentientproducts.android.shared.data.User;
import com.torletor.sentientproducts.android.shared.data.YouWishList;
import com.torletor.sentientproducts.android.youwish.R;
import com.torletor.sentientproducts.android.youwish.services.SyncGaeCacheService;

public class SplashActivity extends BaseActivity {

	protected TextView mStatusTextView = null;
	protected ImageView mLogoImageView = null;
	protected View mSplashCover = null;
		
	@Override
	protected void postUxInitializations(Bundle savedInstanceState) {
		Intent intent = getIntent();			
		
		// A missing extra defaults to 0, which equals ConnectionResult.SUCCESS, so it is treated
		// as success.
		int googlePlayServicesResult = intent.getIntExtra(getString(R.string.extra_google_play_result), 0);		
		if(googlePlayServicesResult == ConnectionResult.SUCCESS) {
			
			LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
			// Both the sync-started and sync-complete actions are registered, but onReceive acts
			// only on sync-complete.
			broadcastManager.registerReceiver(mMessageReceiver, new IntentFilter("com.torletor.sentientproducts.android.youwish.services.SyncGaeCacheService.BROADCAST_APP_SYNC_STARTED"));
			broadcastManager.registerReceiver(mMessageReceiver, new IntentFilter("com.torletor.sentientproducts.android.youwish.services.SyncGaeCacheService.BROADCAST_APP_SYNC_COMPLETE"));
					
			Intent syncIntent = new Intent(this, SyncGaeCacheService.class);
			startService(syncIntent);			
			
		} else {
			mStatusTextView = initTextView(R.id.textview_startup_status, getString(R.string.error_google_play_required));			
			// Shows the error dialog with request code 1; cancelling it closes the splash screen.
			GooglePlayServicesUtil.showErrorDialogFragment(googlePlayServicesResult, this, 1, new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					SplashActivity.this.finish();
				}
			});
		}		
	}
	
	@Override
	protected void initViews(Bundle savedInstanceState) {
	   	setContentView(R.layout.activity_splash);
    	overridePendingTransition(R.anim.fade_in_search, R.anim.fade_out_search);
    	
		mLogoImageView = (ImageView) findViewById(R.id.splash_image);
		mStatusTextView = initTextView(R.id.textview_startup_status, "Registering account...");		
		mSplashCover = findViewById(R.id.splash_cover);
		
		final SplashActivity activity = this;
		
		mFadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// The fade-in that follows sync completion decides what comes next from the active
				// user.
				User user = mApp.getActiveUser();
		    	if(user != null) {    				    		
		    		
		    		// Both list-count branches open ListOrganizerActivity and hide the logo and
		    		// status text.
		    		if(YouWishList.listCountForUser(user) > 0) {
		    			Intent i = new Intent(activity, ListOrganizerActivity.class);    			
		    	        startActivity(i);    		        
		    	        overridePendingTransition(R.anim.slide_in_left, R.anim.fade_out_search);
		    	        
		    	        mLogoImageView.setVisibility(View.GONE);
		    	        mStatusTextView.setVisibility(View.GONE);
		    		} else {
		    			Intent i = new Intent(activity, ListOrganizerActivity.class);    			
		    	        startActivity(i);    		        
		    	        overridePendingTransition(R.anim.slide_in_left, R.anim.fade_out_search);
		    	        
		    	        mLogoImageView.setVisibility(View.GONE);
		    	        mStatusTextView.setVisibility(View.GONE);
		    		}
		    	} else {
		    		mStatusTextView.setText("No GooglePlay account found, unable to register.");
		    	}
			}
		});	
		
		// Both fades wait 1000 ms before running.
		mFadeOutAnimation.setStartOffset(1000);
		mFadeInAnimation.setStartOffset(1000);
    	mSplashCover.startAnimation(mFadeOutAnimation);
	}

	@Override
	protected void onDestroy() {
		// One unregister call removes the receiver for both registered actions.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
		super.onDestroy();
	}
	
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("com.torletor.sentientproducts.android.youwish.services.SyncGaeCacheService.BROADCAST_APP_SYNC_COMPLETE")) {
            	// The animation is started through the UI handler so the view is animated on the
            	// main thread.
            	mUiHandler.post(new Runnable() {
					
					@Override
					public void run() {
						mSplashCover.startAnimation(mFadeInAnimation);			
					}
				});            	            	
            }
        }
    };    
}
