/*
 * Sends app analytics through Facebook's AppEventsLogger and Google Analytics. Google hits go
 * through the application-wide tracker returned by YouWishApplication.getTracker. Event hits are
 * sent only when the stored tracking preference is enabled. The list helpers turn list changes
 * into events with category "List", the list uuid as label and the list name in custom dimension
 * 1.
 */
package com.torletor.sentientproducts.android.youwish.system;

import android.app.Activity;
import android.content.Context;

import com.facebook.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.torletor.sentientproducts.android.youwish.YouWishApplication;

public class AnalyticsManager {
    public static void startFbSession( Context context ) {
    	// Records an app activation with the Facebook logger under the fixed application id
    	// string.
    	AppEventsLogger.activateApp(context, "com.torletor.sentientproducts.android.youwish");
    }
    
    public static void startGaSession(Context context) {
    	// Sends a new-session app view hit without consulting the tracking preference, unlike
    	// sendEvent.
    	YouWishApplication app = YouWishApplication.getInstance();
    	
        // Set the GA logger level
        GoogleAnalytics.getInstance(context).getLogger().setLogLevel(0);

        // Create tracker
    	Tracker t = app.getTracker(YouWishApplication.TrackerName.APP_TRACKER);
    	
    	// Send App View Hit
        t.send(new HitBuilders.AppViewBuilder().setNewSession().build());
    }
    
    public static void startActivity(Context context, Activity trackingActivity) {
		// Pairs with stopActivity; the Google Analytics library expects these calls from the
		// activity's onStart and onStop.
		GoogleAnalytics.getInstance(context).reportActivityStart(trackingActivity);
    }
    
    public static void stopActivity( Context context, Activity trackingActivity ) {
		GoogleAnalytics.getInstance(context).reportActivityStop(trackingActivity);
    }
    
    /**
     * Builds one event hit from the category, action and label plus a single custom dimension at
     * the given index. When tracking is disabled, the method returns without sending anything.
     */
    public static void sendEvent(String category, String action, String label, int customDimensionIndex, String customDimensionValue) {
        YouWishApplication app = YouWishApplication.getInstance();
        Preferences prefs = app.getPreferences();
        
        // Check to see if the user wants to be tracked
        if ( prefs.trackingEnabled() ) {
	        // Create a local tracker
	        Tracker t = app.getTracker(YouWishApplication.TrackerName.APP_TRACKER);
	        
	        // Log an event
	        t.send(new HitBuilders.EventBuilder()
	        .setCategory(category)
	        .setAction(action)
	        .setLabel(label)
			.setCustomDimension(customDimensionIndex, customDimensionValue)
	        .build());
        }
    }
    
    public static void eventListCreated( String uuid, String name ) {
        YouWishApplication app = YouWishApplication.getInstance();
        Preferences prefs = app.getPreferences();
        
        if ( prefs.trackingEnabled() ) {
        	// For example, a list with uuid "u1" and name "Gifts" goes out as category "List",
        	// action "Created", label "u1" and dimension 1 set to "Gifts".
        	sendEvent("List", "Created", uuid, 1, name);
        }
    }
    
    public static void eventListDeleted( String uuid, String name ) {
        YouWishApplication app = YouWishApplication.getInstance();
        Preferences prefs = app.getPreferences();
        
        if ( prefs.trackingEnabled() ) {
        	sendEvent("List", "Deleted", uuid, 1, name);
        }
    }

    public static void eventListEdited( String uuid, String name ) {
        YouWishApplication app = YouWishApplication.getInstance();
        Preferences prefs = app.getPreferences();
        
        if ( prefs.trackingEnabled() ) {
        	sendEvent("List", "Edited", uuid, 1, name);
        }
    }

    public static void eventListShared(String uuid, String name ) {
        YouWishApplication app = YouWishApplication.getInstance();
        Preferences prefs = app.getPreferences();
        
        if ( prefs.trackingEnabled() ) {
        	sendEvent("List", "Shared", uuid, 1, name);
        }
    }
}
