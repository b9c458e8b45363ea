/*
 * Plain stand-in for Google Play services (a device service, not rebuilt here): the result
 * code of the services check.
 */
package com.google.android.gms.common;

public class ConnectionResult {
	public static final int SUCCESS = 0;
}
