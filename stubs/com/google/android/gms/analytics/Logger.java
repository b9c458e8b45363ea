/*
 * Plain stand-in for Google Play services (a device service, not rebuilt here): the
 * analytics logger.
 */
package com.google.android.gms.analytics;

public class Logger {
	public void setLogLevel(int level) {
	}
}
