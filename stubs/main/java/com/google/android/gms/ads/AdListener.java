// Stand-in for Google Play services ads' AdListener (ad service not rebuilt): the ad event the game listens to.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdClosed() {
	}
}
