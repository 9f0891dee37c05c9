/*
 * Hosts the Unity player inside a native activity and bridges calls from the game to ads,
 * analytics, payments and achievements. The static entry points each build a Message code and pass
 * it to a handler created in onCreate, and that handler moves the view work onto the UI thread.
 * The payment SDK reports back through onSuccessful, which queues a PURCHASE_ITEM message whose
 * handler stores the remove-ads flag and notifies the Unity side. The static fields (handler,
 * activity, tracker, RemoveAds, ITEM_ID) are shared by all of these calls, so onCreate must run
 * before any static method is used.
 */
package com.talrono.stupidbirds;

import android.app.Activity;
import android.app.NativeActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.iinmobi.adsdk.AdSdk;
import com.ninegame.payment.sdk.Response;
import com.ninegame.payment.sdk.SDKCallbackListener;
import com.ninegame.payment.sdk.SDKCore;
import com.ninegame.payment.sdk.SDKError;
import com.unity3d.player.UnityPlayer;

import java.util.StringTokenizer;

import org.json.JSONObject;

/**
 * The activity is its own payment callback listener, and purchaseItem casts the activity it is
 * given to SDKCallbackListener, so callers must pass this activity.
 */
public class StupidBirds extends NativeActivity implements SDKCallbackListener {
	protected UnityPlayer mUnityPlayer;
	
	private PublisherAdView dfpBanner;
	private PublisherInterstitialAd dfpInterstitial;
	
	private FrameLayout layout;
	private static GoogleApiClient gamesClient;
	
	/**
	 * Product id of the most recent purchase request, read when the payment result arrives; a
	 * later purchaseItem call overwrites it, so only the latest request is matched.
	 */
	private static String ITEM_ID;
	
	/**
	 * Loaded from preferences in onCreate and set to true after the remove-ads purchase; every ad
	 * path checks it.
	 */
	private static boolean RemoveAds;
	private static final String REMOVE_ADS_SKU = "12eca87eea4249de8bcb86a0893d3eb4";
	/**
	 * Codes for the handler's switch; any other value falls through and does nothing.
	 */
	private static final int SHOW_INTRESTITIAL = 1;
	private static final int SHOW_BANNER_BOTTOM = 2;
	private static final int SHOW_BANNER_TOP = 3;
	private static final int HIDE_BANNER = 4;
	private static final int SHOW_EXIT = 5;
	
	private static final int PURCHASE_ITEM = 6;
	
	private static GoogleAnalytics analytics;
	private static Tracker tracker;
	
	private static Handler handler;
	private static Activity activity;
	/**
	 * Set when the exit interstitial is shown, so that closing that ad finishes the activity
	 * instead of loading another ad.
	 */
	private static boolean exit;
	private View mDecorView;

	// Setup activity layout
	@Override protected void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		mDecorView = getWindow().getDecorView();
		setContentView(R.layout.unity_game_screen);
		layout = (FrameLayout)findViewById(R.id.game_view);
		
		// Hands the window surface back from NativeActivity's own drawing so the Unity view added
		// below can render into the layout.
		getWindow().takeSurface(null);
		setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
		getWindow().setFormat(PixelFormat.RGBX_8888);

		mUnityPlayer = new UnityPlayer(this);
		layout.addView(mUnityPlayer.getView());
		
		// Kept so the static purchase handler can open preferences without a caller-supplied
		// context.
		activity = this;
		exit = false;
		
		//Google Analytics
		analytics = GoogleAnalytics.getInstance(this);
		// The static analytics methods send through this tracker, so they depend on onCreate
		// having run.
		tracker = analytics.newTracker(getString(R.string.ga_trackingId));
		
		//DFP Banner&Inerstitial
		dfpBanner = (PublisherAdView) findViewById(R.id.banner);
		
		dfpInterstitial = new PublisherInterstitialAd(this);
		dfpInterstitial.setAdUnitId(getString(R.string.dfp_interstitial));
		
		// Runs after any interstitial closes: the exit ad finishes the activity, and any other ad
		// requests a new one so the next show call finds it loaded.
		dfpInterstitial.setAdListener(new AdListener() {
            public void onAdClosed() {
            	if(exit){
            		finish();
            	}else{
	                PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
	                dfpInterstitial.loadAd(adRequest);
            	}
            }
        });
		
		//AdSdk
		try {
			// Any exception from the ad SDK start is caught and dropped, so ad setup never stops
			// the game from launching.
			AdSdk.getInstance().start(this);
		} catch (Exception e) {
		}
		
		//Payment SDK
		Intent intent = new Intent();
		intent.putExtra("app_id", "YOUR_APP_ID");
		intent.putExtra("private_key","YOUR_PRIVATE_KEY");
		intent.putExtra("public_key","MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCY7e172/QS6SCv9Ar7AqFg8NMglBEIz4c5dwFhZvZ9y5l2CxH8c/VL1klXomQWAL7H608+Copx+MWhkxDdTu4G9krHoDElNFUPU6TMMxVJfVPWWnGcfJ3r7ZM+ocZLCAm7dI6gp/1exxji7Rs0jKw/T4hridhjpbE5eXfO893ihQIDAQAB");
		try {
			// Registers this activity as the payment listener; an SDKError is only printed.
			SDKCore.initSDK(this,intent,this);
		} catch (SDKError e) {
			e.printStackTrace();
		}
		
		
		//Handle the selected option
		handler = new Handler(){
			@Override
	        public void handleMessage(final Message msg) {
	            switch (msg.what) {
	            	case SHOW_INTRESTITIAL:
	            		runOnUiThread(new Runnable() { @Override public void run() {
	            			// RemoveAds and isLoaded are checked again on the UI thread; if no ad
	            			// has loaded yet, the call does nothing.
	            			if(!RemoveAds && dfpInterstitial.isLoaded()) {
    				            dfpInterstitial.show();
	            			}
    					}
	            		});
	            		break;
	                case SHOW_BANNER_BOTTOM:
	                	runOnUiThread(new Runnable() { @Override public void run() {
    						// Centers the banner horizontally and pins it to the bottom of its
    						// parent; the top case differs only in the alignment rule.
    						RelativeLayout.LayoutParams banner = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    						banner.addRule(RelativeLayout.CENTER_HORIZONTAL);
    						banner.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    						dfpBanner.setLayoutParams(banner);
    						dfpBanner.setVisibility(View.VISIBLE);
    					}
	            		});
	                	break;
	                case SHOW_BANNER_TOP:
	                	runOnUiThread(new Runnable() { @Override public void run() {
    						RelativeLayout.LayoutParams banner = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    						banner.addRule(RelativeLayout.CENTER_HORIZONTAL);
    						banner.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    						dfpBanner.setLayoutParams(banner);
    						dfpBanner.setVisibility(View.VISIBLE);
    					}
	            		});
	                	break;
	                case HIDE_BANNER:
	                	runOnUiThread(new Runnable() { @Override public void run() {
    						dfpBanner.setVisibility(View.GONE);
    					}
		        		});
	                	break;
	                case SHOW_EXIT:
	                	runOnUiThread(new Runnable() { @Override public void run() {
    						// The first exit request shows the interstitial and sets exit, so
    						// onAdClosed later finishes the activity. If no ad is loaded, ads are
    						// removed, or exit is already set, the activity finishes at once.
    						if(!exit && dfpInterstitial.isLoaded() && !RemoveAds){
    						    dfpInterstitial.show();
    						    exit = true;
    						}else {
    							finish();
    						}
    					}
	            		});
	                	break;
	                case PURCHASE_ITEM:
	                	runOnUiThread(new Runnable() { @Override public void run() {
    						try {
    							// The JSON comes from onSuccessful. For example, {"PRO_TYPE":"1"}
    							// with ITEM_ID equal to REMOVE_ADS_SKU stores isFull=true, sets
    							// RemoveAds, hides the banner and sends "true" to Receiver. A
    							// parse error or a missing key is swallowed, and Unity is not
    							// notified.
    							String payResult = msg.obj.toString();
    						    JSONObject jsonObject = new JSONObject(payResult);
    						    String type = jsonObject.getString("PRO_TYPE");
    						    if("1".equalsIgnoreCase(type)){
    						    	Log.e("callback","Purchased 1");
    						    	if(REMOVE_ADS_SKU.equals(ITEM_ID)){
    						    		SharedPreferences preferences = activity.getSharedPreferences("RemoveAds", MODE_PRIVATE);
    						    		SharedPreferences.Editor edit = preferences.edit();
    						    		edit.putBoolean("isFull", true);
    						    		edit.commit();
    						    		RemoveAds = true;
    						    		hideBanner();
    						    	}
    						    	
    						    	UnityPlayer.UnitySendMessage("ExternalInterfaceHandler", "Receiver", "true");
    						    }
    						    
    						    // Type "2" notifies Unity without changing the ad state.
    						    if("2".equalsIgnoreCase(type)){
    						    	Log.e("callback","Purchased 2");
    						    	UnityPlayer.UnitySendMessage("ExternalInterfaceHandler", "Receiver", "true");
    						    }
    						} catch (Exception e) {
    						}
    					}
	            		});
	                	break;
	            }
	        }
		};
		
		//Restore the remove-ads purchase state
		SharedPreferences sharedpreferences = getSharedPreferences("RemoveAds", MODE_PRIVATE);
		// Defaults to false, so ads show until a remove-ads purchase has been recorded in
		// preferences.
		RemoveAds = sharedpreferences.getBoolean("isFull", false);
		
		//Hide The Status Bar
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			UiChangeListener();
		}
	}
	
	@Override protected void onStart()
	{
		super.onStart();
		
		analytics.reportActivityStart(this);
		
		// Ads are requested only while they are not removed, and the banner and the interstitial
		// share one request.
		if(!RemoveAds){
			PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
		    dfpBanner.loadAd(adRequest);
		    dfpInterstitial.loadAd(adRequest);
		    
		    //AdSdk
		    AdSdk.getInstance().activityStart(this);
		    AdSdk.getInstance().setLocationQuantity(7);
		}
	}
	
	@Override protected void onPause()
	{
		super.onPause();
		mUnityPlayer.pause();
	}

	@Override protected void onResume()
	{
		super.onResume();
		mUnityPlayer.resume();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
        AdSdk.getInstance().activityStop(this);
		analytics.reportActivityStop(this);
	}
	
	@Override protected void onDestroy ()
	{
		// Unity is shut down before the activity's own teardown.
		mUnityPlayer.quit();
		super.onDestroy();
	}

	@Override public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mUnityPlayer.configurationChanged(newConfig);
	}
	
	@Override public void onWindowFocusChanged(boolean hasFocus) { 
		super.onWindowFocusChanged(hasFocus); 
		mUnityPlayer.windowFocusChanged(hasFocus);
		
		// Reapplies the immersive flags each time focus returns, because the system can clear them
		// while the window is in the background.
		if (hasFocus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { 
			mDecorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION 
					| View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		} 
	}
	
	@Override public boolean dispatchKeyEvent(KeyEvent event) {
		// Only ACTION_MULTIPLE is injected here; other key events go through normal dispatch to
		// onKeyDown and onKeyUp, which also inject them into Unity.
		if (event.getAction() == KeyEvent.ACTION_MULTIPLE) {
			return mUnityPlayer.injectEvent(event);
		}
		return super.dispatchKeyEvent(event);
	}
	@Override public boolean onKeyUp(int keyCode, KeyEvent event) { 
		return mUnityPlayer.injectEvent(event);
	}
	@Override public boolean onKeyDown(int keyCode, KeyEvent event) { 
		return mUnityPlayer.injectEvent(event);
	}
	@Override public boolean onTouchEvent(MotionEvent event) { 
		return mUnityPlayer.injectEvent(event);
	}
	@Override public boolean onGenericMotionEvent(MotionEvent event) { 
		return mUnityPlayer.injectEvent(event);
	}
	
	public void UiChangeListener() { 
		final View decorView = getWindow().getDecorView(); 
		decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() { 
		    @Override 
		    public void onSystemUiVisibilityChange(int visibility) { 
		        // Note that system bars will only be "visible" if none of the 
		        // LOW_PROFILE, HIDE_NAVIGATION, or FULLSCREEN flags are set. 
		        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) { 
		            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION 
		                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		        } 
		    } 
		}); 
	}
	
	/**
	 * Records the item and starts payment; the result comes back through onSuccessful or
	 * onErrorResponse on the listener.
	 */
	public static void purchaseItem(String itemId, Activity activity){
		Log.e("callback","item Id"+itemId);
		ITEM_ID = itemId;
		
		Intent intent = new Intent();
		intent.putExtra("app_name", "Stupid Birds");
		intent.putExtra("product_id", ITEM_ID);
		try {
			SDKCore.pay(activity,intent,(SDKCallbackListener) activity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * RemoveAds is checked here before building the message and again inside the handler.
	 */
	public static void showIntrestitial(Activity activity) {
		if(!RemoveAds){
			Message msg = new Message();
			msg.what = SHOW_INTRESTITIAL;
			handler.handleMessage(msg);
		}
	}

	public static void showBanner(boolean top, Activity activity) {
	    if(!RemoveAds){
			if(top){
				Message msg = new Message();
				msg.what = SHOW_BANNER_TOP;
				handler.handleMessage(msg);
			}else {
				Message msg = new Message();
				msg.what = SHOW_BANNER_BOTTOM;
				handler.handleMessage(msg);
			}
	    }
	}
	
	/**
	 * Both parameters are ignored; the banner is hidden wherever it is placed.
	 */
	public static void hideBanner(boolean top, Activity activity) {
		hideBanner();
	}
	
	public static void hideBanner() {
		Message msg = new Message();
		msg.what = HIDE_BANNER;
		handler.handleMessage(msg);
	}
	
	/**
	 * With ads removed, the activity finishes directly and no message is sent.
	 */
	public static void showExitPopup(Activity activity){
		if(RemoveAds){
			activity.finish();
		}else {
			Message msg = new Message();
			msg.what = SHOW_EXIT;
			handler.handleMessage(msg);
		}
	}
	
	/**
	 * Without a games client, the unlock is stored as a true boolean under the achievement's name
	 * in the GameServices preferences.
	 */
	public static void unlockAchievement(String achievement, Activity activity){
		if(gamesClient != null){
			Games.Achievements.unlock(gamesClient, achievement);
		}else{
			SharedPreferences sharedpreferences = activity.getSharedPreferences("GameServices", MODE_PRIVATE);
			SharedPreferences.Editor edit = sharedpreferences.edit();
			edit.putBoolean(achievement, true);
			edit.commit();
		}
	}
	
	public static void showAchievements(Activity activity){
	}
	
	/**
	 * Splits the string on underscores into category, action and label. For example,
	 * "menu_tap_play" gives category menu, action tap and label play. Fewer than three tokens
	 * makes nextToken throw NoSuchElementException, and tokens after the third are ignored.
	 */
	public static void analyticsEvent(String unique, Activity activity){
		StringTokenizer st = new StringTokenizer(unique, "_");
		tracker.send(new HitBuilders.EventBuilder()
		    .setCategory(st.nextToken())
		    .setAction(st.nextToken())
		    .setLabel(st.nextToken())
		    .build());	
	}
	
	/**
	 * The screen name stays set on the shared tracker, so later hits carry it as well.
	 */
	public static void analyticsScreen(String screenName, Activity activity){
		tracker.setScreenName(screenName);
		tracker.send(new HitBuilders.AppViewBuilder().build());
	}

	@Override
	public void onErrorResponse(SDKError error) {
		Log.e("ads",""+error.getCode());
	}

	@Override
	public void onSuccessful(int code, Response response) {
		// Only type 101 produces a purchase message, and type 100 does nothing. Unlike the static
		// methods, this queues the message with sendMessage, so the handler runs it on the looper
		// thread it was created on.
		if(response.getType() == 100){
		}else if(response.getType() == 101){
			response.setMessage("00");
			Message msg = new Message();
			msg.what = PURCHASE_ITEM;
			msg.obj = response.getData();
			handler.sendMessage(msg);
		}
	}
}
