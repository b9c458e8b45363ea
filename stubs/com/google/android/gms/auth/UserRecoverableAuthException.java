/*
 * Plain stand-in for Google Play services (a device service, not rebuilt here): a sign-in
 * failure the user can mend.
 */
package com.google.android.gms.auth;

public class UserRecoverableAuthException extends GoogleAuthException {
	public UserRecoverableAuthException(String message) {
		super(message);
	}
}
