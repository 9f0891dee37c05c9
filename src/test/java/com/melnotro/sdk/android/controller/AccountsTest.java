/*
 * Runs MelnotroController's account flows against the test server. setUp registers an auth
 * listener that queues "success firstName" or "failure code" lines, and the tests read them back
 * in order. googleSignup starts a GOOGLE signup on a fresh activity and polls for the first line.
 * The register and sign-in calls return directly or throw MelnotroException with a code. Device
 * accounts go into the shadow AccountManager with a token preset for one oauth2 scope string.
 */
package com.melnotro.sdk.android.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.os.Looper;

import com.melnotro.sdk.android.controller.MelnotroController.SignupType;
import com.melnotro.sdk.android.model.data.AuthInfo;
import com.melnotro.sdk.android.model.data.UserProfile;
import com.melnotro.server.MelnotroTestEnv;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Google signup, Dorvenia sign-in, register and sign-out, with the auth listeners told. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
	/**
	 * A thread-safe queue, because, as the googleSignup note says, parts of the flow run on worker
	 * threads while the test thread polls.
	 */
	private final BlockingQueue<String> told = new LinkedBlockingQueue<>();
	private MelnotroController controller;

	@Before
	public void setUp() {
		controller = MelnotroTestEnv.newController();
		controller.registerAuthListener(new MelnotroController.AuthListener() {
			@Override
			public void onAuthSuccessful(String firstName, String lastName, String sessionId) {
				told.add("success " + firstName);
			}

			@Override
			public void onAuthFailure(int errorCode, String errorMessage) {
				told.add("failure " + errorCode);
			}
		});
	}

	/** Google answers on the main looper, the token and the server on worker threads. */
	private String googleSignup() throws InterruptedException {
		controller.signupInit(Robolectric.buildActivity(Activity.class).setup().get(), SignupType.GOOGLE);
		controller.signup(SignupType.GOOGLE, true, null);
		// Up to 100 rounds of idling plus 50 ms, about 5 s in all. poll then returns null if
		// nothing came, which fails the caller's equality check.
		for (int i = 0; i < 100 && told.isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		return told.poll();
	}

	private static void deviceAccount(String email) {
		AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
		Account account = new Account(email, "com.google");
		shadowOf(accounts).addAccount(account);
		// The signup in these tests depends on a token existing for exactly this scope string on
		// the added account.
		accounts.setAuthToken(account, "oauth2:https://www.googleapis.com/auth/plus.login email", "google-token");
	}

	@Test
	public void googleSignupRegistersTheDeviceAccount() throws Exception {
		deviceAccount("ann@gmail.example");
		// The name in the success line comes from the device account, since no name was supplied.
		assertEquals("success ann", googleSignup());
		assertTrue(controller.isValidSession());
		assertEquals("ann@gmail.example", controller.getDorveniaId());
	}

	@Test
	public void googleSignupFailsWhenTheServerSendsNoSession() throws Exception {
		deviceAccount("cy@gmail.example");
		MelnotroTestEnv.server().answerNextWithoutResponse();
		assertEquals("failure 132", googleSignup());
		assertFalse(controller.isValidSession());
	}

	@Test
	public void googleSignupWithoutAccountFails() throws Exception {
		// With no device account, the listener gets code 12 instead.
		assertEquals("failure 12", googleSignup());
		assertFalse(controller.isValidSession());
	}

	@Test
	public void dorveniaRegisterSigninAndSignout() throws Exception {
		UserProfile profile = new UserProfile();
		profile.setFirstName("Bo");
		controller.dorveniaRegister(new AuthInfo("bo@test.example", "pw", "dorvenia", "device"), profile);
		// Registering alone leaves no session; signing in is a separate step.
		assertFalse(controller.isValidSession());
		try {
			// A wrong password throws 1002 without telling the listener. The only queued line
			// later is failure 1 from the sign-out, which proves this.
			controller.dorveniaSignin(new AuthInfo("bo@test.example", "wrong", "dorvenia", "device"));
			fail();
		} catch (MelnotroException e) {
			assertEquals(1002, e.getCode());
		}

		controller.dorveniaSignin(new AuthInfo("bo@test.example", "pw", "dorvenia", "device"));
		assertTrue(controller.isValidSession());
		assertEquals("Bo", controller.getUserProfile().getFirstName());

		// Sign-out clears the session and the Dorvenia id, and also tells the listener failure 1.
		controller.signout();
		assertFalse(controller.isValidSession());
		assertNull(controller.getDorveniaId());
		assertEquals("failure 1", told.poll());
	}

	@Test
	public void sessionTheServerRejectsSignsOut() throws Exception {
		MelnotroTestEnv.signIn(controller);
		// With sessions expired, the next server call throws 1102. The controller then drops its
		// session and tells the listener failure 1, just as on sign-out.
		MelnotroTestEnv.server().expireSessions();
		try {
			controller.getBalances();
			fail();
		} catch (MelnotroException e) {
			assertEquals(1102, e.getCode());
		}
		assertFalse(controller.isValidSession());
		assertEquals("failure 1", told.poll());
	}
}
