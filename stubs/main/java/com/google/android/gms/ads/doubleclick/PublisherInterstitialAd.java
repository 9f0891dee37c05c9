// Stand-in for Google Play services ads' PublisherInterstitialAd (ad service not rebuilt): loaded after loadAd, shown once, closed later on the main looper.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.ads.AdListener;

public final class PublisherInterstitialAd {
	private static final String TAG = "Ads";
	private final Handler handler;
	private String adUnitId;
	private AdListener listener;
	private boolean loaded;

	public PublisherInterstitialAd(Context context) {
		handler = new Handler(context.getMainLooper());
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(PublisherAdRequest request) {
		loaded = true;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		if (!loaded) {
			return;
		}
		loaded = false;
		Log.i(TAG, "interstitial shown " + adUnitId);
		// The close follows on the main looper without any user action; the real ad closes only
		// when it is dismissed.
		handler.post(new Runnable() { @Override public void run() {
			Log.i(TAG, "interstitial closed " + adUnitId);
			if (listener != null) {
				listener.onAdClosed();
			}
		}
		});
	}
}
