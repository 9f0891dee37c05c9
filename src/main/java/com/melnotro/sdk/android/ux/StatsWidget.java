/*
 * Owns one overlay TextView in the window manager, kept in mView. createAndAdd builds it and adds
 * it at the top right with the time text, a tap calls StatsModel.showDialog, and destroy removes
 * it. createAndAdd runs on a thread that may create views. Each call replaces mView, so destroy
 * removes only the view from the latest call.
 */
package com.melnotro.sdk.android.ux;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.melnotro.sdk.android.model.StatsModel;

/**
 * A small overlay over whatever app is showing, with today's usage time. A tap opens the stats
 * dialog; destroy takes it off the screen.
 */
public class StatsWidget {

	private StatsModel mStatsModel;
	private Context mContext;
	private WindowManager mWindowManager;
	private TextView mView;

	public StatsWidget(StatsModel statsModel, Context context) {
		mStatsModel = statsModel;
		mContext = context;
		mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	}

	@SuppressWarnings("deprecation")
	public void createAndAdd(String time) {
		mView = new TextView(mContext);
		mView.setText(time);
		mView.setTextColor(Color.WHITE);
		mView.setBackgroundColor(0xCC1565C0);
		mView.setPadding(20, 10, 20, 10);
		mView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mStatsModel.showDialog();
			}
		});
		// From Android O on, overlays use TYPE_APPLICATION_OVERLAY; TYPE_PHONE applies only before
		// that. Either one needs the permission to draw over other apps, or addView throws.
		int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
				: WindowManager.LayoutParams.TYPE_PHONE;
		// FLAG_NOT_FOCUSABLE lets key input reach the app underneath while the overlay still takes
		// taps.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT, type, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		// Pins the view to the top-right corner of the screen.
		lp.gravity = Gravity.TOP | Gravity.RIGHT;
		mWindowManager.addView(mView, lp);
	}

	/**
	 * Removes the overlay on the main thread (the 5 s timer calls this from its own thread).
	 */
	public void destroy() {
		final View view = mView;
		// Clearing the field first makes a second destroy return early instead of removing the
		// same view twice.
		mView = null;
		if (view == null) {
			return;
		}
		Runnable remove = new Runnable() {
			@Override
			public void run() {
				mWindowManager.removeView(view);
			}
		};
		// On the main thread the view is removed at once. From any other thread the removal is
		// posted, so this method returns before the view is gone.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			remove.run();
		} else {
			new Handler(Looper.getMainLooper()).post(remove);
		}
	}
}
