/*
 * Plain stand-in for Google Play services (a device service, not rebuilt here): this device
 * has Play services, so the check answers SUCCESS; any other code gets a plain error dialog.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public final class GooglePlayServicesUtil {
	private GooglePlayServicesUtil() {
	}

	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}

	public static boolean isUserRecoverableError(int errorCode) {
		return errorCode != ConnectionResult.SUCCESS;
	}

	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		return new AlertDialog.Builder(activity).setTitle("Google Play services")
				.setMessage("Google Play services are not available (" + errorCode + ").").create();
	}

	public static boolean showErrorDialogFragment(int errorCode, Activity activity, int requestCode,
			DialogInterface.OnCancelListener cancelListener) {
		Dialog dialog = getErrorDialog(errorCode, activity, requestCode);
		dialog.setOnCancelListener(cancelListener);
		dialog.show();
		return true;
	}
}
