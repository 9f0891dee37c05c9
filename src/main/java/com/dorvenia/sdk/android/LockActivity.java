/*
 * Shows a small dialog saying the SDK is locked, built from the error code and lock type in the
 * launching intent's extras. LockHandler.getLockData turns the lock type into the message, the
 * button text and the action. The right button runs that action, while the left button and back
 * send the user to the home screen. The analytics session follows onStart and onStop, and the
 * screen finishes whenever it stops.
 */
package com.dorvenia.sdk.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melnotro.sdk.android.Constants;
import com.melnotro.sdk.android.util.AnalyticsHandler;
import com.melnotro.sdk.android.util.UXUtil;

import java.util.HashMap;
import java.util.Map;

public class LockActivity extends Activity {

	private static final String TAG = "Dorvenia-SDK/" + LockActivity.class.getSimpleName();
	
    /**
     * Analytics parameters shared by every event this screen logs: lock_code always, and lock_type
     * only when a type was read from the extras.
     */
    Map<String, String> mapParams = new HashMap<String, String>();
    private TextView mTxtMsg;
    private int mErrorCode;
    private LockHandler.LOCK_TYPE mLockType;
    
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_activity_layout);
		
		TextView tv = (TextView)findViewById(R.id.txtTitle);
		tv.setText(R.string.dorvenia_locked_title);
		Bundle bundle = getIntent().getExtras();
		if (bundle == null) {
			Log.e(TAG, "Oops, missuresing arguments");
		} else {
			mErrorCode = ((Integer) bundle.get(Constants.INTENT_KEY_ERROR_CODE)).intValue();
			mLockType = LockHandler.LOCK_TYPE.valueOf((String) bundle.get(Constants.INTENT_KEY_LOCK_CODE));
		}
		
		mTxtMsg = (TextView)findViewById(R.id.txtMsg);
		mapParams.put("lock_code", String.valueOf(mErrorCode));
		if (mLockType != null) {
			mapParams.put("lock_type", mLockType.toString());
		}
		final LockHandler.LockData lockData = LockHandler.getLockData(this, mLockType);
		String msg = "";
		try {
			// A prefix id of 0 means no prefix; otherwise the text is the prefix, a space, then
			// the message, and for error code 42 it ends in "(code: 42)".
			if (lockData.prefixMsgId > 0) {
				msg += getResources().getString(lockData.prefixMsgId) + " ";
			}
			msg += getResources().getString(lockData.errorMsgId) + " (code: " + mErrorCode + ")";
		} catch (Exception e) {
			// A failed lookup is logged, and the message keeps whatever was built before it, which
			// may be empty.
			Log.wtf(TAG, e);
		}
		mTxtMsg.setText(msg);
		
		findViewById(R.id.imgCloseIcon).setVisibility(View.GONE);
		Button btnLeft = (Button)findViewById(R.id.btnLeft);
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				close();
			}
		});
		Button btnRight = (Button)findViewById(R.id.btnRight);
		btnRight.setText(lockData.actionMsgId);
		btnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AnalyticsHandler.logEvent("sdk_lock_screen_resolve", mapParams);
				if (lockData.actionListener != null) {
					lockData.actionListener.onClick(view);
				}
				// The screen finishes after the action runs, or at once when there is no listener.
				LockActivity.this.finish();
			}
		});
		
		// setFinishOnTouchOutside exists only from Honeycomb on; it keeps a tap outside the dialog
		// from closing it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setFinishOnTouchOutside(false);
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		UXUtil.resizeDialogActiviy(getWindow(), getResources(), UXUtil.DIALOG_SIZE.SMALL);
		AnalyticsHandler.startSession(this);
		AnalyticsHandler.logEvent("sdk_lock_screen_shown", mapParams);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		close();
	}
	
	@Override
	protected void onStop() {
		super.onStop();	
		
		// onStop runs on every exit, including after the resolve button or close, so this event is
		// logged then as well; finishing here means a lock screen that leaves the foreground is
		// not shown again.
		AnalyticsHandler.logEvent("sdk_lock_screen_cancelled", mapParams);
		AnalyticsHandler.endSession(this);
		finish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "Removing lock screen");
	}
	
	
	private void close() {
		// Opens the home screen before finishing, rather than just finishing.
		UXUtil.openHomeScreen(this);
		finish();
	}
}
