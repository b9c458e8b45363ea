/*
 * Plain stand-in for the Facebook app-events logger (an analytics service, not rebuilt here).
 * Nothing is sent anywhere.
 */
package com.facebook;

import android.content.Context;

public class AppEventsLogger {
	public static void activateApp(Context context, String applicationId) {
	}
}
