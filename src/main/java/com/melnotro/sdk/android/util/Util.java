/*
 * Static device and platform helpers that keep no state between calls. They cover the SDK's
 * private preferences, reading an HTTP response body, checking for and opening packages and URLs,
 * reading device, account and locale data, and formatting dates in UTC.
 */
package com.melnotro.sdk.android.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import com.melnotro.config.ConfigHandler;
import com.melnotro.sdk.android.Constants;
import com.melnotro.sdk.android.model.data.Country;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.text.SimpleDateFormat;
import java.util.Currency;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

public class Util {

	public static SharedPreferences getSharedPref(Context context) {
		// Every caller shares the one file named by Constants.PREF_FILE, and MODE_PRIVATE keeps it
		// to this app.
		return context.getSharedPreferences(Constants.PREF_FILE, Context.MODE_PRIVATE);
	}

	/**
	 * The body as a reader, unwrapped when the response says it is gzipped.
	 */
	public static Reader getInputStreamFromHTTP(HttpResponse httpRes) throws IllegalStateException, IOException {
		InputStream is;
		Header contentEncoding = httpRes.getFirstHeader("Content-Encoding");
		// Only the first Content-Encoding header is checked, ignoring case. Any other encoding is
		// passed through untouched.
		if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
			is = new GZIPInputStream(httpRes.getEntity().getContent());
		} else {
			is = httpRes.getEntity().getContent();
		}
		// The body is always decoded as UTF-8, whatever charset the response declares. The caller
		// owns the reader and closes it to release the stream.
		return new BufferedReader(new InputStreamReader(is, "UTF-8"));
	}

	public static boolean isPackageInstalled(Context context, String packageName) {
		try {
			// Flag 0 asks for no extra package data; only whether the lookup succeeds matters.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static boolean isDorveniaAppAvailable(Context context) {
		return isPackageInstalled(context, Constants.DORVENIA_APP_PACKAGE_NAME);
	}

	/**
	 * Opens the store page (or any URL) in the viewer the device has for it.
	 */
	public static void installApp(Context context, String url) {
		// Uri.parse does not validate the string. If no app can view the URI, startActivity throws
		// ActivityNotFoundException.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void openFeedback(Context context) {
		// Goes through installApp, so the feedback URL opens the same way a store page does.
		installApp(context, ConfigHandler.getConfig().getApp().getUrls().getFeedbackUrl());
	}

	/**
	 * Null when the package is not installed or has no installer recorded.
	 */
	@SuppressWarnings("deprecation")
	public static String getInstallerPackageName(Context context, String packageName) {
		try {
			// An unknown package throws IllegalArgumentException, which the catch turns into null
			// as well.
			return context.getPackageManager().getInstallerPackageName(packageName);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	public static String getDeviceId(Context context) {
		// No fallback: whatever Settings.Secure returns goes straight to the caller.
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * The name of the first account of the type, or null without one.
	 */
	public static String getPrimaryEmail(Context context, String accountType) {
		Account[] accounts = AccountManager.get(context).getAccountsByType(accountType);
		// With several accounts of the type, only the first one AccountManager returns is used.
		return accounts.length == 0 ? null : accounts[0].name;
	}

	public static String getLocale() {
		// Locale.toString form, such as en_US, or just en when the default locale has no country.
		return Locale.getDefault().toString();
	}

	/**
	 * The country of the device's locale with its currency, or null when the locale names no
	 * country (or one without a currency).
	 */
	@SuppressWarnings("deprecation")
	public static Country getDefaultCountry(Context context) {
		// Uses the locale of the resource configuration, not Locale.getDefault, so the result
		// follows the app's configuration.
		Locale locale = context.getResources().getConfiguration().locale;
		// A language-only locale such as en has no country, so there is no currency to look up.
		if (locale == null || StringUtil.isEmpty(locale.getCountry())) {
			return null;
		}
		try {
			// This can throw IllegalArgumentException, or return null for a country without a
			// currency, which then fails on the next lines. getISO3Country can throw
			// MissingResourceException. The catch turns all of these into null.
			Currency currency = Currency.getInstance(locale);
			Country country = new Country();
			country.setCodeAlpha3(locale.getISO3Country());
			country.setCurrency(currency.getCurrencyCode());
			// The symbol is localized for the same locale, giving "$" for Locale.US.
			country.setCurrencyLabel(currency.getSymbol(locale));
			return country;
		} catch (RuntimeException e) {
			return null;
		}
	}

	/**
	 * ISO-8601 in UTC, e.g. "2015-03-01T17:05:09Z".
	 */
	public static String getUTCFormattedDate(Date date) {
		// A new formatter on every call, because SimpleDateFormat is not thread-safe. Locale.US
		// keeps the digits in ASCII.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
		// The Z in the pattern is a literal, so the zone is forced to UTC to make it true.
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(date);
	}
}
