/*
 * Shows a floating usage-time widget for one app and product, removes it after a delay, and can
 * open a stats dialog activity. addWidget posts to the Handler: it builds the widget once, reads
 * the stored usage from shared preferences and starts a one-shot Timer whose task calls
 * removeWidget. showDialog removes the widget and starts StatsDialogActivity with the ids that
 * addWidget saved. statsWidget, the timer and the ids are shared between the handler thread and
 * the timer thread.
 */
package com.melnotro.sdk.android.model;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;

import com.melnotro.sdk.android.Log;
import com.melnotro.sdk.android.controller.MelnotroException;
import com.melnotro.sdk.android.util.UXUtil;
import com.melnotro.sdk.android.util.Util;
import com.melnotro.sdk.android.ux.StatsDialogActivity;
import com.melnotro.sdk.android.ux.StatsWidget;

import java.util.Timer;
import java.util.TimerTask;

public class StatsModel {

  private static final String TAG = "Dorvenia-SDK/" + StatsModel.class.getSimpleName();

  /**
   * Created without a looper argument, so it posts to the looper of the thread that constructs
   * StatsModel.
   */
  private Handler mHandler = new Handler();

  private ApplicationModel mAppModel = null;

  private StatsWidget statsWidget;
  private WidgetTimerTask widgetTimerTask;
  private Timer widgetTimer;
  /**
   * Captured by the first addWidget that creates a widget and passed on by showDialog. They stay
   * null if no widget was ever added.
   */
  private String developerId;
  private String appId;
  private String productId;
  /**
   * The widget is shown for 5000 ms before the timer removes it.
   */
  private static final long DELAY_IN_MILLISEC = 5000L;

  public static final String DEVELOPER_ID_KEY = "developerIdKey";
  public static final String APP_ID_KEY = "appIdKey";
  public static final String PRODUCT_ID_KEY = "productIdKey";

  public StatsModel(ApplicationModel aAppModel) {
    mAppModel = aAppModel;
  }

  /**
   * Returns as soon as the Runnable is posted, so the outer catch only covers posting. Errors
   * during creation are logged inside the Runnable.
   */
  public void addWidget(final String developerid, final String appid, final String productid) throws MelnotroException {
    try {
      mHandler.post(new Runnable() {
        @Override
        public void run() {
          try {
            // While a widget exists, repeat calls do nothing and keep the first ids.
            if (statsWidget == null) {
              statsWidget = new StatsWidget(StatsModel.this,mAppModel.getApplicationContext());
              StatsModel.this.developerId = developerid;
              StatsModel.this.appId = appid;
              StatsModel.this.productId = productid;
              long usageTime = 0L;

              SharedPreferences sharedPref = Util.getSharedPref(mAppModel.getApplicationContext());
              // The key is appid+productid joined with no separator, for example "a1"+"p2" gives
              // "a1p2". The second '/'-separated part is the usage: "x/120" yields 120. With no
              // stored value the usage is 0.
              String usageValue = sharedPref.getString(appid+productid, null);
              if(usageValue!=null){
                String[] usageParts = usageValue.split("/");
                usageTime = Long.parseLong(usageParts[1]);
              }
              statsWidget.createAndAdd(UXUtil.getDisplayTime(usageTime));

              widgetTimerTask = new WidgetTimerTask();
              widgetTimer = new Timer();
              // One-shot schedule: WidgetTimerTask runs once on the Timer's own thread after the
              // delay.
              widgetTimer.schedule(widgetTimerTask, DELAY_IN_MILLISEC);
              Log.d(TAG, "Added new Stats Widget to the WindowManger");
            }
            else {
              Log.d(TAG, "Stats Widget already added to the Window Manager, ignoring the call");
            }
          }
          catch(Exception e) {
            Log.e(TAG, "!!!!Error creating and adding the Stats Widget!!!!");
            // Not shown, so a later call may try again.
            statsWidget = null;
          }
        }
      });
    }
    catch(Exception e) {
      throw new MelnotroException(e);
    }

  }

  /**
   * Callable when no widget exists: it logs and still cancels the timer. A cancelled Timer cannot
   * be reused, which is why addWidget creates a new one.
   */
  public void removeWidget() throws MelnotroException {
    try {
      if (statsWidget != null) {
        Log.d(TAG, "Removed the current Stats Widget from the WindowManger");
        statsWidget.destroy();
        statsWidget = null;
      }
      else {
        Log.d(TAG, "Stats Widget is not added to the Window Manager, can't be removed");
      }
      if (widgetTimer != null) {
        widgetTimer.cancel();
      }
    }
    catch(Exception e) {
      throw new MelnotroException(e);
    }
  }

  /**
   * The widget is removed before the activity starts. FLAG_ACTIVITY_NEW_TASK is required because
   * the activity is started from the application context, not from an Activity.
   */
  public void showDialog() {
    mHandler.post(new Runnable() {
      @Override
      public void run() {
        try {
          removeWidget();
          Log.i(TAG, "Starting the Dialog Activity");
          Intent dialogIntent = new Intent(mAppModel.getApplicationContext(), StatsDialogActivity.class);
          dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          dialogIntent.putExtra(StatsModel.DEVELOPER_ID_KEY, developerId);
          dialogIntent.putExtra(StatsModel.APP_ID_KEY, appId);
          dialogIntent.putExtra(StatsModel.PRODUCT_ID_KEY, productId);
          mAppModel.getApplicationContext().startActivity(dialogIntent);
        }
        catch(Exception e) {
          Log.e(TAG, "Stats Dialog Activity failed to start");
        }
      }
    });
  }

  /**
   * Runs on the Timer thread, not the Handler thread, and only logs a failed removal.
   */
  private class WidgetTimerTask extends TimerTask {

    @Override
    public void run() {
      try {
        removeWidget();
      }
      catch(MelnotroException e) {
        Log.wtf(TAG, e);
      }
    }
  }
}
