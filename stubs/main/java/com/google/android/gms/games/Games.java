// Stand-in for Google Play games services (not rebuilt): an unlocked achievement is logged.
package com.google.android.gms.games;

import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

public final class Games {
	public static final class Achievements {
		public static void unlock(GoogleApiClient client, String id) {
			Log.i("Games", "achievement unlocked " + id);
		}
	}
}
