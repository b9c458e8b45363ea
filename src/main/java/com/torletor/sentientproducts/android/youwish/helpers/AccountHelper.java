/*
 * Finds and chooses the Google account tied to the app's active user. getActiveAccount matches the
 * active user's stored account name against the device's accounts of type "com.google".
 * showAccountPicker preselects that account in the system chooser, whose result comes back to the
 * activity under the given request code, and isAccountRequest can recognise that code by its 0x10
 * bit.
 */
package com.torletor.sentientproducts.android.youwish.helpers;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.AccountPicker;
import com.torletor.sentientproducts.android.shared.data.User;
import com.torletor.sentientproducts.android.youwish.YouWishApplication;
import com.torletor.sentientproducts.android.youwish.activities.BaseActivity;

public class AccountHelper {
	public static boolean isAccountRequest( int requestCode ) {
		boolean isAccountRequest = false;
		
		// Account requests carry the 0x10 bit in their request code
		if( ( requestCode & 0x10 ) == 0x10 ) {
			isAccountRequest = true;
		}
		
		return isAccountRequest;
	}
	
	public static Account getActiveAccount( BaseActivity activity ) {
		Account activeAccount = null;
		
		YouWishApplication app = YouWishApplication.getInstance();
		User activeUser = app.getActiveUser();
		
        
		// With no active user, no stored account name, or a name absent from the device's
		// accounts, the method returns null.
		if( activeUser != null ) {
	        String accountName = activeUser.getAccountName();
			
			if( accountName != null ) {
		        AccountManager mgr = (AccountManager)activity.getSystemService(Context.ACCOUNT_SERVICE);
		        Account[] accts = mgr.getAccountsByType("com.google");
		        
		        for (Account a : accts) {
		            if (accountName.equals(a.name)) {
		            	activeAccount = a;
		            	break;
		            }
		        }
			}
		}
		
		return activeAccount;
	}

	public static void showAccountPicker(BaseActivity activity, String authTokenType, int requestIntentFlag) {
	    Intent googlePicker = AccountPicker.newChooseAccountIntent(
	    		getActiveAccount(activity), null, new String[] { "com.google" }, true,
	    		authTokenType, null, null, null);

	    activity.startActivityForResult(googlePicker, requestIntentFlag);
	}
}
