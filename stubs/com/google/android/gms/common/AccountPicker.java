/*
 * Plain stand-in for Google Play services (a device service, not rebuilt here): the intent
 * for the device's account chooser. Whoever plays the device answers it with an account of the
 * device under AccountManager.KEY_ACCOUNT_NAME.
 */
package com.google.android.gms.common;

import android.accounts.Account;
import android.os.Bundle;
import android.content.Intent;

import java.util.ArrayList;

public final class AccountPicker {
	public static final String ACTION_CHOOSE_ACCOUNT = "com.google.android.gms.common.account.CHOOSE_ACCOUNT";

	private AccountPicker() {
	}

	public static Intent newChooseAccountIntent(Account selectedAccount, ArrayList<Account> allowableAccounts,
			String[] allowableAccountTypes, boolean alwaysPromptForAccount, String descriptionOverrideText,
			String addAccountAuthTokenType, String[] addAccountRequiredFeatures, Bundle addAccountOptions) {
		Intent intent = new Intent(ACTION_CHOOSE_ACCOUNT);
		intent.putExtra("selectedAccount", selectedAccount);
		intent.putExtra("allowableAccountTypes", allowableAccountTypes);
		intent.putExtra("descriptionTextOverride", descriptionOverrideText);
		return intent;
	}
}
