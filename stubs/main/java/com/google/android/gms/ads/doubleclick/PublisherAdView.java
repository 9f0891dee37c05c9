// Stand-in for Google Play services ads' PublisherAdView (ad service not rebuilt): a banner view that shows a plain "Ad" once loaded.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

public class PublisherAdView extends TextView {
	public PublisherAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xFFFFD54F);
		setTextColor(Color.BLACK);
		setGravity(Gravity.CENTER);
		setMinWidth((int) (320 * context.getResources().getDisplayMetrics().density));
		setMinHeight((int) (50 * context.getResources().getDisplayMetrics().density));
	}

	/**
	 * Fills at once with no network request, unlike the real loadAd, which loads asynchronously.
	 */
	public void loadAd(PublisherAdRequest request) {
		setText("Ad");
		Log.i("Ads", "banner loaded");
	}
}
