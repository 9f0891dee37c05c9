// Test helper: one Melnotro server stand-in per JVM, and controllers pointed at it.
package com.melnotro.server;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.google.gson.Gson;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.melnotro.config.Config;
import com.melnotro.config.ConfigHandler;
import com.melnotro.sdk.android.Constants;
import com.melnotro.sdk.android.controller.MelnotroController;
import com.melnotro.sdk.android.controller.MelnotroException;
import com.melnotro.sdk.android.controller.MelnotroFactory;
import com.melnotro.sdk.android.model.data.AuthInfo;
import com.melnotro.sdk.android.model.data.UserProfile;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * MelnotroFactory, ConfigHandler and ORMLite's OpenHelperManager keep static state for the whole
 * JVM, while Robolectric gives each test a new application: newController() drops the cached
 * controller and database helper so that the next createInstance works on this test's application.
 */
public final class MelnotroTestEnv {
	private static MelnotroServer server;

	private MelnotroTestEnv() {
	}

	public static synchronized MelnotroServer server() {
		if (server == null) {
			try {
				server = new MelnotroServer().start();
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return server;
	}

	/** Stores a config naming the server in "dorvenia_pref" and gives the live config its default AppSDK part, pointing at the server. */
	public static void pointConfigAtServer() {
		String url = server().url();
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences(Constants.PREF_FILE, Context.MODE_PRIVATE);
		Config config = new Config();
		config.getAppSDK().setProdUrl(url);
		prefs.edit().putString("blConfig", new Gson().toJson(config)).putLong("blConfigTS", System.currentTimeMillis()).commit();
		ConfigHandler.refreshConfig(url, prefs);
		ConfigHandler.getConfig().setAppSDK(config.getAppSDK());
	}

	/**
	 * Forgets the cached controller and database helper; the next MelnotroFactory.createInstance
	 * makes new ones. The device gets its own ANDROID_ID, so that a guest account is new as well.
	 */
	public static void resetFactory() {
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
				UUID.randomUUID().toString());
		((Map<?, ?>) ReflectionHelpers.getStaticField(MelnotroFactory.class, "mapFairkets")).clear();
		OpenHelperManager.setHelper(null);
	}

	/** A new controller on this test's application, talking to the server. */
	public static MelnotroController newController() {
		pointConfigAtServer();
		resetFactory();
		return MelnotroFactory.createInstance(RuntimeEnvironment.getApplication());
	}

	/** Registers a new Dorvenia account on the server and signs the controller in with it; returns its email. */
	public static String signIn(MelnotroController controller) throws MelnotroException {
		String email = "user-" + UUID.randomUUID() + "@test.example";
		AuthInfo authInfo = new AuthInfo(email, "secret", "dorvenia", "device");
		UserProfile profile = new UserProfile();
		profile.setFirstName("Test");
		controller.dorveniaRegister(authInfo, profile);
		controller.dorveniaSignin(authInfo);
		return email;
	}
}
