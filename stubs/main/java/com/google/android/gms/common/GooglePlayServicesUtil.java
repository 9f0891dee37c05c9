// Stand-in for Google Play services sign-in: answers from the device's "com.google" accounts (AccountManager).
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class GooglePlayServicesUtil {

	/** The stand-in itself is the service, so it is always there. */
	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}

	/** Nothing the stand-in reports can be repaired by the user. */
	public static boolean isUserRecoverableError(int errorCode) {
		// The real method returns true for recoverable codes, such as Play services being missing
		// or outdated.
		return false;
	}

	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		return getErrorDialog(errorCode, activity, requestCode, null);
	}

	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode,
			DialogInterface.OnCancelListener cancelListener) {
		return new AlertDialog.Builder(activity).setMessage("Google Play services error " + errorCode)
				.setOnCancelListener(cancelListener).create();
	}
}
