// Stand-in for Google Analytics' Tracker (analytics service not rebuilt): each hit, with the tracker's fields, is logged and kept as the last hit.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class Tracker {
	private final Map<String, String> fields = new TreeMap<String, String>();
	private Map<String, String> lastHit = new TreeMap<String, String>();

	Tracker(String trackingId) {
		fields.put("&tid", trackingId);
	}

	public void setScreenName(String screenName) {
		fields.put("&cd", screenName);
	}

	/** A field of the last hit sent, else of the tracker. */
	public String get(String key) {
		// The real Tracker.get reads only the tracker's own fields, never a sent hit.
		String value = lastHit.get(key);
		return value != null ? value : fields.get(key);
	}

	public void send(Map<String, String> params) {
		Map<String, String> hit = new TreeMap<String, String>(fields);
		hit.putAll(params);
		lastHit = hit;
		Log.i(GoogleAnalytics.TAG, "hit " + hit);
	}
}
