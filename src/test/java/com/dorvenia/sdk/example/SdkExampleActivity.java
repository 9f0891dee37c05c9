// SDK example: an app screen using the Dorvenia SDK as an app would; SdkExample runs it.
package com.dorvenia.sdk.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;

import com.dorvenia.sdk.android.DorveniaApiClient;
import com.dorvenia.sdk.android.DorveniaAppTimeHelper;
import com.dorvenia.sdk.android.DorveniaResult;

import java.util.ArrayList;
import java.util.List;

/**
 * App time is metered through the lifecycle (DorveniaAppTimeHelper); each tap on "Play a level"
 * consumes one unit of the app's ".level" product.
 */
public class SdkExampleActivity extends Activity {
	/** The app's public key, as its developer registered it (an example value). */
	public static final String APP_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAexample";

	/** What the SDK's listeners got, in order. */
	public final List<String> results = new ArrayList<String>();
	/**
	 * Package-private so that SdkExample can click it directly.
	 */
	Button mPlay;
	private DorveniaApiClient mDorvenia;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPlay = new Button(this);
		mPlay.setText("Play a level");
		// mDorvenia is read when the button is clicked, not when the listener is created, which is
		// why it can be assigned later in onCreate.
		mPlay.setOnClickListener(view -> mDorvenia.consume(".level", 1, result -> report("consume(\".level\", 1)", result)));
		setContentView(mPlay);
		// The client returned here is the one handed to every later lifecycle hook.
		mDorvenia = DorveniaAppTimeHelper.onCreate(this, APP_KEY, "SdkExample");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Its listener reports under the name "initialize", and that is the first result
		// SdkExample waits for.
		DorveniaAppTimeHelper.onResume(mDorvenia, result -> report("initialize", result));
	}

	@Override
	protected void onPause() {
		// Called before the superclass hook, as in onDestroy.
		DorveniaAppTimeHelper.onPause(mDorvenia);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		DorveniaAppTimeHelper.onDestroy(mDorvenia);
		super.onDestroy();
	}

	/**
	 * Each line has the form "call -> response (message)", and lines are both printed and appended
	 * in arrival order. SdkExample counts them to know how far the run has got.
	 */
	private void report(String call, DorveniaResult result) {
		String line = call + " -> " + result.getResponse() + " (" + result.getMessage() + ")";
		System.out.println("SdkExample: " + line);
		results.add(line);
	}
}
