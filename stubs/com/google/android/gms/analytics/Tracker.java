/*
 * Plain stand-in for Google Play services (a device service, not rebuilt here): an
 * analytics tracker. Hits are dropped.
 */
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {
	public void enableAdvertisingIdCollection(boolean enabled) {
	}

	public void enableAutoActivityTracking(boolean enabled) {
	}

	public void enableExceptionReporting(boolean enabled) {
	}

	public void send(Map<String, String> hit) {
	}
}
