package com.teltario.zenscreentouch;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.hardware.display.DisplayManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.teltario.zenscreentouch.DBHelper.DataInfo;
import com.teltario.zenscreentouch.DBHelper.FileRecordDao;

/**
 * ZenTouchSettingService is a foreground service.
 * It sends the screen orientation to the Zen Touch Panel and
 * follows display rotation changes through a DisplayManager listener.
 */


public class ZenTouchSettingService extends Service {

    /**
     * Default display, set in onCreate; onDisplayChanged reads its rotation.
     */
    Display display = null;
    /*
        for detect current rotation
     */
    public static DisplayManager displayManager;
    /**
     * -1 is outside the Surface rotation range 0-3, so the first onDisplayChanged always sends a
     * command.
     */
    public int oldRotation = -1;
    public int currentRotation;
    public PendingIntent pendingIntent = null;

    public UsbTouchController controller;
    public Intent refreshIntent;
    public Notification notification;


    /*
     * LocalBinder is for allowing onBind callback to LocalBinder instance
     * @see #onBind(Intent)
     */
    private LocalBinder binder = new LocalBinder();


    /**
     *
     * this is DisplayManager listener for detecting screen rotation.
     * which is triggered by onDisplayChanged under detection by onDisplayAdded / onDisplayRemoved.
     */

    DisplayManager.DisplayListener displayListener = new DisplayManager.DisplayListener() {
        @Override
        public void onDisplayAdded(int displayId) {

            // Any added display, whatever its ID, marks displayLinkStatus 1.
            FileRecordDao.updateByName(getBaseContext(), "displayLinkStatus", new DataInfo("displayLinkStatus", 1, " "));
            sendBroadcast(refreshIntent);

        }

        @Override
        public void onDisplayChanged(int displayId) {

            // This also fires for changes other than rotation; the comparison below sends only
            // when the rotation differs.
            currentRotation = display.getRotation();


            if (currentRotation != oldRotation) {

                oldRotation = currentRotation;
                Context context = getBaseContext();
                // The USB link is reopened and released for each rotation instead of being held
                // between changes.
                controller.initUsb(context);
                controller.findEndpoint();
                if (controller.connect(context, pendingIntent)) {
                    Log.v("ZenTouch", "onDisplayChanged detectOrientation mRotationOldState: " + oldRotation);
                    // Passes the Surface rotation value 0-3 unchanged.
                    controller.sendCommand(oldRotation, context);
                    controller.release(context);
                }
            }
        }

        @Override
        public void onDisplayRemoved(int displayId) {

            // Removal of any display resets both records and stops the service; the HDMI record is
            // left as it is.
            FileRecordDao.updateByName(getBaseContext(), "ZenTouchStatus", new DataInfo("ZenTouchStatus", 0, ""));
            FileRecordDao.updateByName(getBaseContext(), "displayLinkStatus", new DataInfo("displayLinkStatus", 0, " "));
            sendBroadcast(refreshIntent); // this intent is for refreshUI
            stopSelf(); // stop service
        }
    };


    /*
        when usb permission pop up window response by users with select click, the onReceiver
            will be called for creating communication channel between zen touch panel and
            implemented app. so that im able to send byte array request via controller.
     */
    private final BroadcastReceiver usbPermissionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.android.example.USB_PERMISSION".equals(action)) {

                Log.v("ZenTouch", "BroadcastReceiver UsbConnectEETI.ACTION_USB_PERMISSION ");
                FileRecordDao.findByName(getBaseContext(), "HDMI")
                        .getStatus();
                // Commands are sent only when the connection succeeds and the other device check
                // passes.
                if (controller.connect(getBaseContext(), pendingIntent) && controller.isOtherDeviceAttached(getBaseContext())) {
                    // at ZenTouchUSB attached moment check screen orientation
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        // In landscape 1 is always sent; at ROTATION_270, 3 follows, so that case
                        // sends two commands.
                        controller.sendCommand(1, getBaseContext());
                        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                        // inverse-landscape gets its own command
                        if (wm.getDefaultDisplay().getRotation() == Surface.ROTATION_270) {
                            controller.sendCommand(3, getBaseContext());
                        }
                    } else {
                        controller.sendCommand(0, getBaseContext());
                    }


                    // Released before the listener is registered, so each rotation reconnects on
                    // its own.
                    controller.release(getBaseContext());


                    // register Display Listener
                    displayManager = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
                    // The Handler binds to the looper of the thread running onReceive, the main
                    // thread for this receiver, so listener callbacks arrive there.
                    displayManager.registerDisplayListener(displayListener, new Handler());
                    // Setting 1 here keeps startZenService from starting the service again while
                    // connected.
                    FileRecordDao.updateByName(getBaseContext(), "ZenTouchStatus", new DataInfo("ZenTouchStatus", 1, ""));
                } else {

                    // HDMI is already linked, so the service keeps running
                    if (FileRecordDao.findByName(getBaseContext(), "HDMI").getStatus() == 1) {
                        controller.release(getBaseContext());
                    } else {
                        controller.release(getBaseContext());
                        // Returns before the refresh broadcast, so the page is not told of this
                        // stop.
                        stopSelf();
                        return;
                    }
                }
                sendBroadcast(refreshIntent); // this intent is for refreshUI

            }

        }
    };


    public void updatePendingIntent() {

        // Needs controller set first; onCreate calls this after initUsb and findEndpoint.
        pendingIntent = controller.createPermissionIntent(this);

    }

    /**
     * onBind is for allowing callback to LocalBinder instance
     *
     * @param intent The Intent that was used to bind to this service,
     *               as given to Context.bindService.
     *
     * @return LocalBinder instance
     */
    @Override
    public IBinder onBind(Intent intent) {

        return binder;
    }


    @Override
    public boolean onUnbind(Intent intent) {

        return super.onUnbind(intent);
    }

    /**
     * onCreate sets up the foreground notification, the USB permission receiver and the controller
     */

    @Override
    public void onCreate() {

        Context context = getBaseContext();
        Intent notificationIntent = new Intent(context, MainTouchPage.class);
        // This local PendingIntent opens the page from the notification and shadows the field,
        // which holds the USB permission intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                1, notificationIntent, 0);
        notification =
                new NotificationCompat.Builder(context, "ZenScreenTouchServiceChannel")
                        .setContentTitle(getBaseContext().getString(R.string.notifyContentTitle))
                        .setContentText(getBaseContext().getString(R.string.notifyContentText))
                        .setSmallIcon(R.drawable.ic_notification)
                        .setContentIntent(pendingIntent)
                        .build();
        /*
          run as a foreground service from API 26 on
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A service started with startForegroundService on API 26+ must call startForeground
            // soon or the system stops it; below 26 it starts as a plain service.
            startForeground(1, notification);
        }

        // Must be set before the display listener can fire, since onDisplayChanged reads it.
        display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        refreshIntent = new Intent("com.android.asus.refreshUiIntent");

        /*
         * register BroadcastReceiver for asking PERMISSION to
         * against external USB Device.
         * -- Usb Manager permission
         */
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.android.example.USB_PERMISSION");
        // Registered in onCreate so the receiver is live before any permission request made with
        // pendingIntent.
        registerReceiver(usbPermissionReceiver, filter);

        controller = new UsbTouchController();
        controller.initUsb(this);
        controller.findEndpoint();
        updatePendingIntent();


        // Released here; the permission receiver reconnects when a grant arrives.
        controller.release(this);

        super.onCreate();
    }

    /**
     * onStartCommand is for starting the service
     *
     * @param intent  The Intent supplied to Context.startService(Intent),
     *                as given.  This may be null if the service is being restarted after
     *                its process has gone away.
     * @param flags   Additional data about this start request.
     * @param startId A unique integer representing this specific request to
     *                start.  Use with stopSelfResult(int).
     * @return int
     * <p>
     * START_STICKY
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // After the process is killed the system recreates the service and calls this with a null
        // intent, which this method never reads.
        return START_STICKY;
    }


    /**
     * onDestroy unregisters the display listener and the receiver
     */
    @Override
    public void onDestroy() {
        Log.v("ZenTouch", "onDestroy");
        if (displayManager != null) {
            // Null until a permission grant led to a connection in some instance, so no listener
            // may be registered.
            displayManager.unregisterDisplayListener(displayListener);
        }
        controller = null;
        unregisterReceiver(usbPermissionReceiver);

        super.onDestroy();
    }


    /**
     * onTaskRemoved logs that the task was removed.
     *
     * @param rootIntent The original root Intent that was used to launch
     *                   the task that is being removed.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.v("ZenTouch", "onTaskRemoved");
        super.onTaskRemoved(rootIntent);
    }


    /**
     * class LocalBinder
     * <p>
     * Binder returned from onBind.
     */

    public class LocalBinder extends Binder {


    }
}
