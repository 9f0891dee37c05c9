/*
 * Stateless UI helpers called from the SDK's screens. Some size or build dialogs. Others start
 * outside screens with FLAG_ACTIVITY_NEW_TASK, so any Context, not only an Activity, can launch
 * them. One turns a count of seconds into hours and minutes.
 */
package com.melnotro.sdk.android.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Window;
import android.widget.Toast;

import com.melnotro.sdk.android.Constants;

import java.util.Map;

public class UXUtil {

	public enum DIALOG_SIZE {
		SMALL, BIG
	}

	/**
	 * Sizes a dialog-style activity's window as a share of the screen: SMALL 80% wide and 50% high,
	 * BIG 90% wide and 80% high.
	 */
	public static void resizeDialogActiviy(Window window, Resources res, DIALOG_SIZE size) {
		DisplayMetrics dm = res.getDisplayMetrics();
		if (size == DIALOG_SIZE.SMALL) {
			// Takes a share of the full display size in pixels and drops the fraction through the
			// int cast. On a 1080x1920 screen, SMALL gives 864x960.
			window.setLayout((int) (dm.widthPixels * 0.8f), (int) (dm.heightPixels * 0.5f));
		} else {
			// Any value other than SMALL, null included, gets the BIG share: 972x1536 on the same
			// screen.
			window.setLayout((int) (dm.widthPixels * 0.9f), (int) (dm.heightPixels * 0.8f));
		}
	}

	public static void openHomeScreen(Context context) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		// startActivity from a Context that is not an Activity needs NEW_TASK; the same holds in
		// the helpers below.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Starts the Dorvenia app, or opens its store page when it is not installed.
	 */
	public static void lauchDorveniaApp(Context context) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(Constants.DORVENIA_APP_PACKAGE_NAME);
		// A null launch intent means the package is missing or has no launcher entry. Either way,
		// the download URL is opened instead.
		if (intent == null) {
			Util.installApp(context, Constants.PROD_APP_DOWNLOAD_URL);
		} else {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	public static void openNetworkSetting(Context context) {
		Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void showToast(final Activity activity, final String msg) {
		// Posting to the UI thread lets background threads call this, because the toast is always
		// made on the main thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * A dialog with the message and one positive button; cancelling it logs cancelEvent with the
	 * params. The caller shows it.
	 */
	public static AlertDialog createLockDialog(Activity activity, String msg, String positiveLabel,
			DialogInterface.OnClickListener positiveListener, final String cancelEvent, final Map<String, String> params) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(msg);
		builder.setPositiveButton(positiveLabel, positiveListener);
		// Only a cancel, such as back or a tap outside, logs the event. A positive click runs
		// positiveListener and logs nothing here.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				AnalyticsHandler.logEvent(cancelEvent, params);
			}
		});
		return builder.create();
	}

	/**
	 * Seconds as "Xh Ym", e.g. 3720 gives "1h 2m" and 0 gives "0h 0m".
	 */
	public static String getDisplayTime(long seconds) {
		// Integer division drops any leftover seconds, so 3599 gives "0h 59m" and 7260 gives "2h
		// 1m".
		return (seconds / 3600) + "h " + ((seconds % 3600) / 60) + "m";
	}
}
