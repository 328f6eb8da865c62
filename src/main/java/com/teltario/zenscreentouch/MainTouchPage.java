/*
 * Main activity that keeps ZenTouchSettingService and the status screen in step with USB attach
 * and detach events. onCreate registers usbReceiver, seeds named status records in FileRecordDao
 * and starts the MainTouchPresenter. The attach event and the refresh button call startZenService,
 * which starts the service only when a device is attached and the ZenTouchStatus and HDMI records
 * are both 0. A detach resets those records, stops the service and finishes the activity. Button
 * clicks are routed by view id to diagnostics, installing or launching another app, the menu and a
 * manual refresh.
 */
package com.teltario.zenscreentouch;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.teltario.zenscreentouch.DBHelper.DataInfo;
import com.teltario.zenscreentouch.DBHelper.FileRecordDao;

import java.util.Locale;
import java.util.TimeZone;

public class MainTouchPage extends Activity {


    /**
     * Presenter behind the status UI; it is created once in onCreate and asked to refresh after
     * attach and refresh broadcasts.
     */
    public MainTouchPresenter linkMonitor;


    public PendingIntent pendingIntent;
    public Intent serviceIntent = null;

    public UsbTouchController controller;

    /*
        for detect BroadcastRecevier ACTION_USB_DEVICE_ATTACHED / DETACHED
     */
    private final BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        // Registered without a handler, so it runs on the main thread; the synchronized blocks
        // lock this receiver object.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                synchronized (this) {

                    Log.v("ZenTouch", "BroadcastReceiver ACTION_USB_DEVICE_ATTACHED ");

                    // An HDMI status of 1 suppresses the start, and startZenService then re-checks
                    // attachment and both records itself.
                    if (FileRecordDao.findByName(getBaseContext(), "HDMI")
                            .getStatus() != 1) {
                        startZenService();//for touch panel
                    }
                    linkMonitor.refreshStatus();
                }

            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                synchronized (this) {
                    Log.v("ZenTouch", "BroadcastReceiver ACTION_USB_DEVICE_DETACHED ");
                    // All three records return to 0 so that the conditions in startZenService hold
                    // again on the next attach.
                    FileRecordDao.updateByName(
                            getBaseContext(),
                            "ZenTouchStatus",
                            new DataInfo(
                                    "ZenTouchStatus",
                                    0,
                                    ""
                            )
                    );
                    FileRecordDao.updateByName(
                            getBaseContext(),
                            "displayLinkStatus",
                            new DataInfo(
                                    "displayLinkStatus",
                                    0,
                                    " "
                            )
                    );
                    FileRecordDao.updateByName(
                            getBaseContext(),
                            "HDMI",
                            new DataInfo(
                                    "HDMI",
                                    0,
                                    " "
                            )
                    );

                    if (serviceIntent != null) {
                        stopService(serviceIntent);
                    }
                }
                // Runs after the lock is released and closes the page whether or not a service was
                // running.
                finish();
            } else if ("com.android.asus.refreshUiIntent".equals(action)) {

                // ZenTouchSettingService sends this action after it changes the display or touch
                // status records.
                linkMonitor.refreshStatus();
            }
        }
    };


    // check whether Google Play services are available on this device
    private boolean isPlayServicesAvailable() {
        // Returns true only for ConnectionResult.SUCCESS, and any other code, resolvable or not,
        // yields false.
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        if (result != ConnectionResult.SUCCESS) {
            googleAPI.isUserResolvableError(result);
            return false;
        }
        return true;
    }


    public void requestOverlayPermission()
    {
        // Below API 23 there is no runtime grant to request; otherwise the settings page for this
        // package opens with request code 1 when the permission is missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if (!Settings.canDrawOverlays(getApplicationContext()))
            {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getApplicationContext().getPackageName()));
                startActivityForResult(intent, 1);
            }
        }
    }



    public void startZenService() {

        // ZenTouchStatus is set to 1 by the service once it has configured the panel, so while
        // that record is 1 a second start is skipped.
        if( UsbTouchController.isDeviceAttached(this)
                && (FileRecordDao.findByName(this, "ZenTouchStatus").getStatus() == 0)
                && (FileRecordDao.findByName(this, "HDMI").getStatus() == 0)
        )
        {
            if (serviceIntent == null) {
                serviceIntent = new Intent(MainTouchPage.this, ZenTouchSettingService.class);

            }
            try {
                // On API 26 and later this calls startForegroundService, which is why the service
                // calls startForeground in onCreate; a failure is only logged.
                ContextCompat.startForegroundService(this, serviceIntent);
            } catch (Exception ef)
            {
                Log.e("ZenTouch", "touch service could not start", ef);
            }
        }
    }


    /**
     * Click handler for the buttons of the main page.
     *
     * @param anchorView the clicked view
     */
    public void clockButtonsOnClick(View anchorView) {
        // A null view or an unknown id does nothing.
        Toast toast;
        if (anchorView == null)
            return;
        Intent intent;
        switch (anchorView.getId()) {
            case R.id.deb1:

                // Shows the same locale and time zone values that the install branch tests.
                Locale locale = getResources().getConfiguration().locale;
                String timeZoneId = TimeZone.getDefault().getID();

                toast = Toast.makeText(this,
                        "this is" + locale + ", timeZoneId  val: " + timeZoneId + " , get default : " + TimeZone.getDefault().getDisplayName(),
                        Toast.LENGTH_SHORT

                );
                toast.show();

                break;
            case R.id.deb2:
                // Builds a fresh controller, requests USB permission through a pending intent and,
                // if connect succeeds at once, releases the connection without sending anything.
                controller = new UsbTouchController();
                controller.initUsb(this);

                pendingIntent = controller.createPermissionIntent(this);
                if (controller.connect(this, pendingIntent)) {


                    controller.release(this);
                }
                break;


            case R.id.installDL:

                Locale currentLocale = getResources().getConfiguration().locale;
                // The store page opens only when Play services are available, the locale string
                // contains no "CN" and the time zone display name differs from the literal;
                // otherwise a web download page opens.
                if (isPlayServicesAvailable() && !(currentLocale.toString().contains("CN")) && !(TimeZone.getDefault().getDisplayName().equals("中国标准时间"))) {
                    intent =
                            new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=com.displaylink.presenter")
                            );
                    startActivity(intent);
                } else
                {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://support.example/Monitors/HelpDesk_Download/"));
                    startActivity(browserIntent);
                }
                break;
            case R.id.jumpToDL:
                // getLaunchIntentForPackage returns null when the package is not installed, and in
                // that case the click is ignored.
                intent = getPackageManager().getLaunchIntentForPackage("com.displaylink.presenter");

                if (intent != null) {
                    startActivity(intent);

                }
                break;
            case R.id.more_info:
                MainTouchMenu menu = new MainTouchMenu(this, this);
                menu.showMenuPopup(findViewById(R.id.more_info));
                break;

            case R.id.refresh:
                // A manual refresh tries to start the service only when a device is attached;
                // otherwise a long toast is shown.
                if (UsbTouchController.isDeviceAttached(this)) {
                    startZenService();
                } else {
                    toast = Toast.makeText(getBaseContext(), getString(R.string.disable_refresh), Toast.LENGTH_LONG);
                    toast.show();
                }
                break;
            default:
                break;
        }

    }

    /**
     * @return resources whose density is the larger of the stable device density and the horizontal dpi
     */
    @Override
    public Resources getResources() {
        // Every resource lookup in this activity passes through here. Example: a stable density of
        // 420 and an xdpi of 440.7 give a densityDpi of 440, while an xdpi of 400 keeps 420.
        Resources res = super.getResources();
        DisplayMetrics metrics = res.getDisplayMetrics();
        Configuration configuration = res.getConfiguration();

        configuration.densityDpi = DisplayMetrics.DENSITY_DEVICE_STABLE < (int) metrics.xdpi ? (int) metrics.xdpi : DisplayMetrics.DENSITY_DEVICE_STABLE;
        res.updateConfiguration(configuration, metrics);
        return res;
    }

    @Override
    public void onBackPressed() {
        // Back moves the task to the background instead of destroying the activity, so the
        // receiver stays registered.
        moveTaskToBack(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_touch_page);
        /*
            register BroadcastReceiver
         */
        IntentFilter filter = new IntentFilter();
        // Attach, detach and refresh share one receiver, which is unregistered in onDestroy.
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        filter.addAction("com.android.asus.refreshUiIntent");
        registerReceiver(usbReceiver, filter);

        if (serviceIntent == null) {
            serviceIntent = new Intent(MainTouchPage.this, ZenTouchSettingService.class);
        }

        if (linkMonitor == null) {
            linkMonitor = new MainTouchPresenter(this, this);
        }

        //initial status records
        FileRecordDao.insert2(this, new DataInfo("noMention", 0, ""));
        // Seeds the status records that usbReceiver and startZenService read and update by name.
        FileRecordDao.insert2(this, new DataInfo("ZenTouchStatus", 0, ""));
        FileRecordDao.insert2(this, new DataInfo("displayLinkStatus", 0, " "));
        FileRecordDao.insert2(this, new DataInfo("HDMI", 0, ""));

        linkMonitor.start();
        requestOverlayPermission();


    }

    @Override
    protected void onDestroy() {

        // Pairs with registerReceiver in onCreate; without it the receiver would outlive the
        // activity.
        unregisterReceiver(usbReceiver);
            Log.v("ZenTouch", "onDesrtory of Activity");
        super.onDestroy();
    }

    @Override
    public void onPause() {
        linkMonitor.start();
        super.onPause();
    }

    @Override
    public void onResume() {
        linkMonitor.start();
        super.onResume();
    }
}
