/*
 * Two hashing helpers. One asks the package manager for a package's first signing certificate and
 * hashes it with SHA-1; the other hashes a string with MD5. Both turn the digest into two hex
 * digits per byte. The tests use the MD5 of the app key as the digest passed to registerPlans.
 */
package com.melnotro.sdk.android.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.melnotro.sdk.android.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class SecurityUtil {

	private static final String TAG = "Dorvenia-SDK/" + SecurityUtil.class.getSimpleName();

	/**
	 * SHA-1 of the package's first signing certificate as upper-case hex pairs joined by ':', or
	 * null when the package or its signature is not found.
	 */
	@SuppressWarnings("deprecation")
	public static String getCertificateFingerprint(Context context, String packageName) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			// Returns null for a missing or empty signature array instead of indexing into it.
			if (info.signatures == null || info.signatures.length == 0) {
				return null;
			}
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(info.signatures[0].toByteArray());
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Puts a colon before every pair except the first. A 20-byte SHA-1 gives 20 pairs
				// and 19 colons, 59 characters in all.
				if (sb.length() > 0) {
					sb.append(':');
				}
				// %02X prints a byte as unsigned, so -1 becomes FF and 10 becomes 0A, always two
				// digits.
				sb.append(String.format("%02X", b));
			}
			return sb.toString();
		} catch (Exception e) {
			Log.e(TAG, "No certificate for " + packageName + ": " + e);
			return null;
		}
	}

	/**
	 * MD5 of the UTF-8 bytes as lower-case hex.
	 */
	public static String generateMd5Hash(String input) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(input.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Same two-digit formatting, but lower case with no separator, so 16 MD5 bytes
				// give 32 characters.
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			// A missing MD5 algorithm or a null input is rethrown unchecked, so this method never
			// returns null.
			throw new IllegalStateException(e);
		}
	}
}
