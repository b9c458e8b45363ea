/*
 * Plain stand-in for Google Play services (a device service, not rebuilt here): a sign-in
 * failure.
 */
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
	public GoogleAuthException(String message) {
		super(message);
	}
}
