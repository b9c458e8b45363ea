/*
 * Plain stand-in for Google Play services (a device service, not rebuilt here): the sign-in
 * token. For an account of the device the token is "account:" followed by the account name,
 * which the backend stand-in reads back; any other account is refused.
 */
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.io.IOException;

public final class GoogleAuthUtil {
	public static final String TOKEN_PREFIX = "account:";

	private GoogleAuthUtil() {
	}

	public static String getToken(Context context, String accountName, String scope)
			throws IOException, GoogleAuthException {
		for (Account account : AccountManager.get(context).getAccountsByType("com.google")) {
			if (account.name.equals(accountName)) {
				return TOKEN_PREFIX + accountName;
			}
		}
		throw new GoogleAuthException("BadUsername");
	}
}
