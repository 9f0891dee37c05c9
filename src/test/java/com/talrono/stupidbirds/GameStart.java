/*
 * Starts the launcher activity under Robolectric with native graphics. It then renders the window
 * into a PNG and prints the visible view tree, for a person to inspect. start drives the
 * lifecycle, layout and drawing, and print walks the result depth first.
 */
package com.talrono.stupidbirds;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.unity3d.player.ShadowNativeActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Start, not a test (surefire's default includes skip it): launches the manifest's launcher activity
 * as the host would, draws its window to target/stupidbirds.png and prints the views on screen.
 * mvn -B test -Dtest=GameStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowNativeActivity.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameStart {
	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The launch intent comes from the package manager, so whichever activity the manifest
		// marks as launcher is started, not a fixed class.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// asSubclass throws ClassCastException if the launcher class is not an Activity, which
		// stops the run before any lifecycle call.
		Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		// Runs create, start, resume and visible in order, as a host would before the first frame.
		Activity activity = Robolectric.buildActivity(type, launch).create().start().resume().visible().get();
		// Runs the work posted to the main looper during start-up, so views it changes are final
		// before drawing.
		shadowOf(Looper.getMainLooper()).idle();

		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		View window = activity.getWindow().getDecorView();
		// Measures and lays out the decor view with EXACTLY specs at the display's pixel size, so
		// the drawn bitmap matches the screen.
		window.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
		window.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
		Bitmap bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
		// Native graphics mode is what makes this draw produce real pixels in the bitmap.
		window.draw(new Canvas(bitmap));
		File png = new File("target/stupidbirds.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality value 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Started " + activity.getClass().getName() + "; window drawn to " + png.getAbsolutePath());
		print(window, "");
	}

	private static void print(View view, String indent) {
		// INVISIBLE and GONE views are skipped together with their whole subtree, so only what is
		// on screen is printed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Views without an id (View.NO_ID is -1) print no name; otherwise a line reads like
		// "android.widget.FrameLayout #game_view [0,0 480x800]", with two spaces of indent per
		// level.
		String id = view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
		System.out.println(indent + view.getClass().getName() + id + " [" + view.getLeft() + "," + view.getTop() + " "
				+ view.getWidth() + "x" + view.getHeight() + "]");
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
