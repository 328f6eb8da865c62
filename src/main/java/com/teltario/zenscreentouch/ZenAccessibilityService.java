package com.teltario.zenscreentouch;

import android.accessibilityservice.AccessibilityService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

/**
 * A custom ZenAccessibilityService which performs navigation actions requested by broadcast
 * and manages the orientation overlay for the touch function.
 *
 * @see AccessibilityService#onAccessibilityEvent(AccessibilityEvent)
 * @see AccessibilityService#onInterrupt()
 * @see AccessibilityService#onServiceConnected()
 */

public class ZenAccessibilityService extends AccessibilityService {

    /**
     * Counts rotation presses without bound; updateOverlay uses only its parity.
     */
    public int rotationState = 0;
    public OrientationOverlay overlay = null;

    /**
     * Receives the navigation, screenshot and rotation button broadcasts.
     */
    private final BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        /**
         * Receiver Action to simulate navigation button
         *
         * @param context The Context in which the receiver is running.
         * @param intent  The Intent being received.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Navigation button Receiver
            if ("com.android.zenscreentouch.BACK_BUTTON".equals(action)) {
                // Each action maps to one global action; unknown actions are ignored.
                performGlobalAction(GLOBAL_ACTION_BACK);
            } else if ("com.android.zenscreentouch.HOME_BUTTON".equals(action)) {
                performGlobalAction(GLOBAL_ACTION_HOME);
            } else if ("com.android.zenscreentouch.RECENTS_BUTTON".equals(action)) {
                performGlobalAction(GLOBAL_ACTION_RECENTS);
            } else if ("com.android.zenscreentouch.SCREEN_SHOT".equals(action)) {
                performGlobalAction(GLOBAL_ACTION_TAKE_SCREENSHOT);
                // rotation button Receiver
            } else if ("com.android.zenscreentouch.ROTATION_BUTTON".equals(action)) {
                // After Integer.MAX_VALUE presses the count wraps negative; even values still give
                // 0, but odd ones give -1, which no case handles, so those presses change nothing.
                rotationState++;
                updateOverlay();
            }
        }
    };


    public void updateOverlay() {
        // Odd counts keep a portrait overlay; even counts end with overlay null.
        switch (rotationState % 2) {
            case 0:
                if (overlay != null) overlay.hide();
                // Any previous overlay is hidden first so at most one is shown.
                overlay = new OrientationOverlay(getBaseContext(), ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                overlay.show();
                // on even presses the overlay ends up removed again
                overlay.hide();
                overlay = null;
                break;
            case 1:
                if (overlay != null) overlay.hide();
                overlay = new OrientationOverlay(getBaseContext(), ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                overlay.show();
                // Kept in the field so the next press or onDestroy can hide it.
                break;
            case 3:
                if (overlay != null) overlay.hide();
                overlay = null;
                break;
        }
    }

    /**
     * Callback for AccessibilityEvents
     *
     * @param event An event.
     */
    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
    }

    /**
     * Callback when service is interrupted.
     */
    @Override
    public void onInterrupt() {

    }


    /**
     * Snaps the floating widget to the screen edge after an orientation change.
     *
     * @param newConfig The new device configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any failure while reading the display or reaching the widget is swallowed, so a
        // configuration change never stops the service.
        try {
            // get window width ( no navigation button)
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(displayMetrics);
            int width = displayMetrics.widthPixels;
            // Both orientations snap to the current width; other orientation values do nothing.
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE )
            {
                FloatingWidget.getInstance(getApplicationContext()).snapToEdge(width);
            }
            else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
                FloatingWidget.getInstance(getApplicationContext()).snapToEdge(width);
            }
        } catch (Exception e) {
            // ignored
        }
    }

    /**
     * Implement then when the accessibility is bound to an
     * application it calls this method after the service is set up(connected)
     * and ready to use.
     */

    @Override
    protected void onServiceConnected() {
        Log.v("ZenTouch","onServiceConnected");
        //register broadcastReceiver for Touch navigation button.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.android.zenscreentouch.BACK_BUTTON");
        filter.addAction("com.android.zenscreentouch.HOME_BUTTON");
        filter.addAction("com.android.zenscreentouch.RECENTS_BUTTON");
        filter.addAction("com.android.zenscreentouch.ROTATION_BUTTON");
        filter.addAction("com.android.zenscreentouch.SCREEN_SHOT");
        // Only senders holding the app's signature permission may trigger the global actions.
        registerReceiver(actionReceiver, filter, "com.teltario.zenscreentouch.permission.NAVIGATION_BUTTON", null);
    }


    /**
     * Called by the system when the service is first created.
     */
    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Called when the service is disabled: drops the receiver and any orientation overlay.
     */
    @Override
    public void onDestroy() {
        unregisterReceiver(actionReceiver);
        // Removes a portrait overlay left by an odd press.
        if (overlay != null) overlay.hide();
        super.onDestroy();
    }

}
