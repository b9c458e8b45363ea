/*
 * Plain stand-in for Google Play services (a device service, not rebuilt here): a sign-in
 * failure because Play services are missing.
 */
package com.google.android.gms.auth;

public class GooglePlayServicesAvailabilityException extends UserRecoverableAuthException {
	public GooglePlayServicesAvailabilityException(String message) {
		super(message);
	}
}
