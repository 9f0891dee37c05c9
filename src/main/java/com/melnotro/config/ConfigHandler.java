/*
 * Keeps the process-wide Config: refreshConfig uses SharedPreferences to decide whether a server
 * fetch is due and, if it is, starts a background thread that downloads JSON, stores it with a
 * timestamp and publishes it, while getConfig returns that result or a built-in default. The two
 * preference keys, the volatile mConfig field and the default instance are the state these static
 * methods share. refreshConfig must run before a server config can appear, and even then getConfig
 * returns the default until a cached or downloaded config has been loaded.
 */
package com.melnotro.config;

import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Date;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ConfigHandler {
	private final static String PREF_KEY_CONFIG_LAST_UPDATED_TS = "blConfigTS";
	private final static String PREF_KEY_CONFIG = "blConfig";
	private final static String LOG_TAG = "Melnotro/"
			+ ConfigHandler.class.getSimpleName();

	/**
	 * Volatile, because the refresh thread writes it while other threads read it through
	 * getConfig.
	 */
	private static volatile Config mConfig = null;
	/**
	 * Built once when the class loads; getConfig hands out this one instance, so a setter called
	 * on it changes it for every caller.
	 */
	private static Config defaultConfig = new Config();

	public static final void refreshConfig(final String url,
			final SharedPreferences pref) {
		try {
			long lastUpdatedTs = pref.getLong(
					ConfigHandler.PREF_KEY_CONFIG_LAST_UPDATED_TS, -1);

			// -1 is the fallback when no successful fetch has ever been stored, so there is no
			// cached JSON to load and only a download can help.
			if (lastUpdatedTs == -1) {
				doAsyncConfigRefresh(url, pref);
			} else {
				// The cached JSON is parsed only on the first call in a process; later calls reuse
				// mConfig and just check its age.
				if (mConfig == null) {
					String configStr = pref.getString(
							ConfigHandler.PREF_KEY_CONFIG, null);
					Gson gson = new Gson();
					mConfig = gson.fromJson(configStr, Config.class);
				}

				Date date = new Date();

				// Age is checked against the stored config's ttl, so the server sets its own
				// refresh interval. With the default ttl, a config saved six days ago gives
				// 518,400,000 ms, above 432,000,000, so a refresh starts. A stored config that
				// reads back as null is refreshed at once.
				long timeDiff = date.getTime() - lastUpdatedTs;
				if (mConfig == null || timeDiff > mConfig.getTtl()) {
					doAsyncConfigRefresh(url, pref);
				} else {
					Log.d(ConfigHandler.LOG_TAG,
							"Config refresh not required");
					Log.d(ConfigHandler.LOG_TAG, "Current Config: " + mConfig);
				}
			}
		} catch (Exception e) {
			// Malformed cached JSON or a missing preferences value lands here; mConfig keeps its
			// prior value, so getConfig may still return the default.
			Log.wtf(ConfigHandler.LOG_TAG,
					"Error in refreshing config. Returning the default config",
					e);
		}
	}

	public static Config getConfig() {
		if (ConfigHandler.mConfig == null) {
			Log.d(ConfigHandler.LOG_TAG, "Returning the default config");
			return ConfigHandler.defaultConfig;
		} else {
			Log.d(ConfigHandler.LOG_TAG, "Returning the server config");

			return ConfigHandler.mConfig;
		}

	}

	/**
	 * Returns at once; the result shows up in mConfig later, or not at all if the fetch fails, and
	 * repeated calls can start several threads.
	 */
	private static void doAsyncConfigRefresh(final String url,
			final SharedPreferences pref) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Log.i(ConfigHandler.LOG_TAG, "Going for config refresh.");

					HttpClient hClient = new DefaultHttpClient();
					HttpGet getReq = new HttpGet(url);
					// Only asks for gzip; getInputStreamFromHTTP decompresses only when the
					// response header says the body is gzipped.
					getReq.addHeader("Accept-Encoding", "gzip");
					HttpResponse response = hClient.execute(getReq);
					// Any status but 200 goes to the catch below, leaving both the stored
					// preferences and mConfig unchanged.
					if (response.getStatusLine().getStatusCode() != 200) {
						throw new Exception(
								"HTTP ERROR Status Code - "
										+ response.getStatusLine()
												.getStatusCode());
					}

					Gson gson = new Gson();
					Config config = gson.fromJson(
							ConfigHandler.getInputStreamFromHTTP(response),
							Config.class);

					// The JSON is stored again from the parsed object, so fields that Config does
					// not know are dropped and the constructor defaults of missing fields are
					// written out.
					SharedPreferences.Editor editor = pref.edit();
					editor.putLong(ConfigHandler.PREF_KEY_CONFIG_LAST_UPDATED_TS,
							new Date().getTime());
					editor.putString(ConfigHandler.PREF_KEY_CONFIG,
							gson.toJson(config));
					editor.commit();

					// Published only after the commit, so a config seen in mConfig has already
					// been saved with its timestamp.
					mConfig = config;
					Log.i(ConfigHandler.LOG_TAG, "Config refresh completed.");
					Log.d(ConfigHandler.LOG_TAG, "Current Config: " + mConfig);
				} catch (Exception e) {
					Log.wtf(ConfigHandler.LOG_TAG,
							"Error in refreshing config. Returning the default config",
							e);
				}
			}
		}).start();
	}

	/**
	 * Picks the body stream by the first Content-Encoding header and wraps it in a buffered reader
	 * for Gson.
	 */
	private static Reader getInputStreamFromHTTP(HttpResponse httpRes)
			throws IllegalStateException, IOException {
		InputStream is;
		Header contentEncoding = httpRes.getFirstHeader("Content-Encoding");

		if (contentEncoding != null
				&& contentEncoding.getValue().equalsIgnoreCase("gzip")) {
			Log.d(LOG_TAG, "HURRAY!!...DATA GZIPPED");
			is = new GZIPInputStream(httpRes.getEntity().getContent());
		} else {
			is = httpRes.getEntity().getContent();
		}

		// Uses the platform default charset, because InputStreamReader gets none here.
		return new BufferedReader(new InputStreamReader(is));
	}
}
