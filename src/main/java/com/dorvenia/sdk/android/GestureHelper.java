/*
 * Wraps an activity's content in a gesture overlay. When a gesture drawn mostly with two fingers
 * matches an entry of the raw gesture library above a score threshold, it asks the remote service
 * to show stats for the given app key digest and product. The singleton loads the library once.
 * addGestureView moves the activity's first content child into the inflated overlay and installs
 * the overlay as the content view. The listener counts motion events per pointer count during each
 * gesture, and that tally decides whether recognition runs.
 */
package com.dorvenia.sdk.android;

import android.app.Activity;
import android.content.Context;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.melnotro.sdk.android.Constants;
import com.melnotro.sdk.android.remote.IRemoteInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Provides gesture registration API.
 *
 */
public class GestureHelper {
	
	/**
	 * The best prediction's score must be strictly greater than this; an equal score is not
	 * enough.
	 */
	private static final double THRESHOLD = 20.0;
	
	/**
	 * Holds activities that are already wrapped, so a second call cannot wrap the overlay inside
	 * itself. Its keys are weak, so the singleton does not keep destroyed activities referenced.
	 */
	private Map<Activity, Boolean> gOverlayMap = new WeakHashMap<Activity, Boolean>();
	private GestureLibrary gLibrary;
	private static GestureHelper instance;

	private GestureHelper(){
		//Do nothing
	}

	private GestureHelper(Context context){
		// gLibrary is always null in a fresh object, so this check always passes; getInstance
		// ensures construction happens once.
		if(gLibrary==null){
			gLibrary = GestureLibraries.fromRawResource(context, R.raw.gestures);
			if (!gLibrary.load()) { 
				// Propagates out of getInstance before instance is assigned, so a later call tries
				// the load again.
				throw new IllegalStateException("Gesture file initialization failed");
			}
		}
	}

	/**
	 * Only the first caller's context is used to load the library.
	 */
	public synchronized static GestureHelper getInstance(Context context){
		if(instance == null)
			instance = new GestureHelper(context);
		return instance;
	}

	/**
	 * Wraps the activity's content in a gesture overlay that shows the stats
	 * when a two-finger gesture is recognized.
	 */
	public void addGestureView(Activity activity, IRemoteInterface serviceConn, String appkeyDigest, String productId){ 

		try{ 
			if(gOverlayMap.containsKey(activity)){
				return;
			}
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			GestureOverlayView gOverlay = (GestureOverlayView)inflater.inflate(R.layout.custom_gestures,null);

			ViewGroup contentView =(ViewGroup) activity.findViewById(android.R.id.content);
			View screenview =contentView.getChildAt(0);

			gOverlay.setGestureStrokeType(GestureOverlayView.GESTURE_STROKE_TYPE_MULTIPLE);
			gOverlay.addOnGestureListener(new GOverlayGestureListener(serviceConn,appkeyDigest, productId));

			// The screen must leave its parent before addView, because Android refuses to add a
			// view that already has a parent.
			contentView.removeView(screenview);
			gOverlay.addView(screenview);

			// The overlay, now holding the original screen, becomes the child of
			// android.R.id.content.
			activity.setContentView(gOverlay);
			// Recorded only after every step succeeds, so a failed attempt can be retried on the
			// same activity.
			gOverlayMap.put(activity, true);    
		}catch(Exception e){
			Log.e(Constants.LOG_TAG, "Failed to add the Gesture View, needs to be solved");
		}
	}

	/**
	 * Counts touch pointers per gesture and shows the stats on a recognized
	 * two-finger gesture.
	 */
	private class GOverlayGestureListener implements GestureOverlayView.OnGestureListener {

		private Map<String, Integer> pointersCount =new HashMap<String, Integer>();
		private final IRemoteInterface serviceConn;
		private final String appkeyDigest;
		private final String productId;

		public GOverlayGestureListener(IRemoteInterface serviceConn, String appkeyDigest, String productId){
			this.serviceConn = serviceConn;
			this.appkeyDigest= appkeyDigest; 
			this.productId = productId;
		}

		public void onGestureEnded(GestureOverlayView overlayView, MotionEvent event) {

			// The tally decides first; recognition and the remote call happen only for a
			// two-finger gesture.
			boolean twoTouch = isTwoTouch(pointersCount);
			if(twoTouch){
				Log.i("GestureHelper", "Two touch Gesture");
				Gesture gesture = overlayView.getGesture();
				ArrayList<Prediction> predictions = gLibrary.recognize(gesture);
				
				if ((predictions.size() > 0) && (predictions.get(0).score > THRESHOLD)){
					Log.i("GestureHelper", "Gesture Detected");
					Log.i("GestureHelper", predictions.get(0).name+" ----- "+predictions.get(0).score);

					try {
						serviceConn.showStats(appkeyDigest, productId);
					} catch (RemoteException e) {
						Log.wtf(Constants.LOG_TAG, e);
					}
				}
			}
		}

		/**
		 * True when there are more than 8 two-pointer events, fewer than 3 one-pointer events, and
		 * no other pointer counts. Examples: {"2"=10, "1"=2} is true, {"2"=9} alone is true, and
		 * {"2"=10, "1"=3} or any map with a "3" key is false.
		 */
		private boolean isTwoTouch(Map<String, Integer> pointersCount){

			if(pointersCount.size()==2 && pointersCount.containsKey("2") && pointersCount.containsKey("1")){
				if(pointersCount.get("2")>8 && pointersCount.get("1")<3)
					return true; 
			}
			else if(pointersCount.size()==1 && pointersCount.containsKey("2")){				
				if(pointersCount.get("2")>8) 
					return true;
			}
			return false;
		}

		public void onGestureStarted(GestureOverlayView overlayView, MotionEvent event) {
			// Cleared at each start so the counts cover a single gesture.
			pointersCount.clear();
		}

		public void onGesture(GestureOverlayView overlayView, MotionEvent event) {

			// Keys are pointer counts as strings; each motion event adds one to the entry for its
			// count.
			int count = event.getPointerCount();
			String key = Integer.toString(count);
			if(!pointersCount.containsKey(key)){
				pointersCount.put(key, 0);
			}
			int lastValue = pointersCount.get(key);
			pointersCount.put(key,lastValue+1);

		}

		@Override
		public void onGestureCancelled(GestureOverlayView overlayView, MotionEvent event) {
			//Do nothing
		}

	}
}
