/*
 * Shows a draggable overlay window with navigation, rotation and screenshot buttons. getInstance
 * keeps one instance, its inflated view and the WindowManager in static fields. addFloatingView
 * attaches the view and wires its listeners, and removeFloatingView detaches it and clears the
 * instance. Releasing a drag snaps the window to a side edge. Buttons send broadcasts or start a
 * capture, and CaptureManager's callback saves the bitmap and shows the view again.
 */
package com.teltario.zenscreentouch;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.teltario.zenscreentouch.DBHelper.DataInfo;
import com.teltario.zenscreentouch.DBHelper.FileRecordDao;
import com.teltario.zenscreentouch.ScreenShot.CapturePermissionActivity;
import com.teltario.zenscreentouch.ScreenShot.CaptureManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FloatingWidget implements View.OnClickListener, CaptureManager.CaptureCallback{


    /**
     * Replaced on every getInstance call, so later work uses the most recently passed context.
     */
    private static Context appContext;
    public View expandedLayout,collapsedIcon;

    private static FloatingWidget instance;

    /**
     * Static; getInstance inflates a new one each time instance is null, including after
     * removeFloatingView.
     */
    private static View floatingView;
    /**
     * Built once per instance by addFloatingView. The touch handler and snapToEdge both change x
     * and y in place and push them with updateViewLayout.
     */
    private WindowManager.LayoutParams layoutParams;

    private CaptureManager screenShotManager;

    private String screenshotDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Screenshots/";
    private static WindowManager windowManager;

    private FloatingWidget(Context context) {
        appContext = context;
        screenShotManager = CaptureManager.getInstance();
        screenShotManager.setCallback(this);
    }

    public static int instanceCount = 0;
    /**
     * The context is stored before the null check, so it changes even when the existing instance
     * is returned.
     */
    public static FloatingWidget getInstance(Context context) {
        appContext = context;
        if (instance == null) {
            instance = new FloatingWidget(appContext);
            floatingView = LayoutInflater.from(appContext).inflate(R.layout.layout_floating_widget, null);
            windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        }
        return instance;
    }

    private void startCapturePermission(){
        Intent intent = new Intent();
        intent.setClass(appContext, CapturePermissionActivity.class);
        // appContext may be the application context (the accessibility service passes it), so the
        // activity starts in a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(intent);
    }

    public void addFloatingView() {
        if (layoutParams == null) {
            layoutParams = new WindowManager.LayoutParams();
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.TOP | Gravity.LEFT;

            // TYPE_PHONE can no longer be used for app overlays from Android O, which requires
            // TYPE_APPLICATION_OVERLAY.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            }

            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE|WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            layoutParams.format = PixelFormat.RGBA_8888;
        }

        try{
            // Any exception from addView is ignored, and the listeners below are still set.
            windowManager.addView(floatingView, layoutParams);
        }catch (Exception e){

        }

        expandedLayout = floatingView.findViewById(R.id.layoutExpanded);
        collapsedIcon = floatingView.findViewById(R.id.collapsed_iv);
        floatingView.findViewById(R.id.buttonCloseAll).setOnClickListener(this);
        floatingView.findViewById(R.id.buttonBack).setOnClickListener(this);
        floatingView.findViewById(R.id.buttonHome).setOnClickListener(this);
        floatingView.findViewById(R.id.buttonRecents).setOnClickListener(this);
        floatingView.findViewById(R.id.buttonRotation).setOnClickListener(this);
        floatingView.findViewById(R.id.buttonShot).setOnClickListener(this);

        floatingView.setOnTouchListener(new View.OnTouchListener() {
            private float touchedX, touchedY, initialX, initialY;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchedX = event.getRawX();
                        touchedY = event.getRawY();

                        initialX = event.getRawX();
                        initialY = event.getRawY();
                        break;

                    case MotionEvent.ACTION_UP:
                        float rawX = event.getRawX();
                        float rawY = event.getRawY();
                        float finalX;

                        // Snaps to the nearer side: with a width of 1080, a release at rawX 700
                        // sets x to 1080 and one at 300 sets it to 0.
                        if (rawX < (getScreenWidth()/2)) {
                            finalX = 0;
                        } else {
                            finalX = getScreenWidth();
                        }

                        layoutParams.x = (int) finalX;
                        windowManager.updateViewLayout(floatingView, layoutParams);

                        // The snapped x, not the release x, is compared with the press point. On a
                        // 1080-wide screen, a press at 50 released at 60 snaps to 0, is 50 away
                        // and expands the panel. A press at 600 released at 610 snaps to 1080, is
                        // 480 away and does not.
                        if((Math.abs(finalX - initialX) < 200) && (Math.abs(rawY - initialY) < 200)) {
                            collapsedIcon.setVisibility(View.GONE);
                            expandedLayout.setVisibility(View.VISIBLE);
                            return true;
                        }

                        break;

                    case MotionEvent.ACTION_MOVE:
                        float x = event.getRawX() - touchedX;
                        float y = event.getRawY() - touchedY;

                        // Calculate the X and Y coordinates of the view.
                        layoutParams.x += x;
                        layoutParams.y += y;
                        windowManager.updateViewLayout(floatingView, layoutParams);

                        // Resetting the reference point makes each move add only its own delta:
                        // moves from 100 to 110 to 125 add 10, then 15.
                        touchedX = event.getRawX();
                        touchedY = event.getRawY();
                        break;
                }

                // Returning true on ACTION_DOWN is what keeps the later MOVE and UP events of the
                // gesture coming here.
                return true;
            }
        });
    }

    /**
     * Moves the window to x unless it sits within 100 pixels of the left edge: with x at 1080, a
     * window at 60 goes to 0 and one at 400 goes to 1080.
     */
    public void snapToEdge(int x) {
        if ((layoutParams == null) || (floatingView == null)) return;

        if (layoutParams.x < 100) {
            layoutParams.x = 0;
        } else {
            layoutParams.x = x;
        }

        windowManager.updateViewLayout(floatingView, layoutParams);
    }


    @Override
    public void onCaptured(final Bitmap screenShot){

        try {
            File file = new File(screenshotDir);
            if (!file.exists()) {
                file.mkdir();
            }
            String screenShotPath = screenshotDir
                    + "Screenshot_" + System.currentTimeMillis() + ".png";

            FileOutputStream fos = new FileOutputStream(screenShotPath);
            // PNG is lossless, so compress ignores the quality value of 90.
            screenShot.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.close();
            Toast.makeText(appContext, appContext.getString(R.string.takeScreenShot), Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            // Any write failure is treated as missing storage access: the app's system settings
            // page opens in a new task, and a toast asks for the permission.
            Intent intent = new Intent();
            intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", appContext.getPackageName(), null));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext.startActivity(intent);
            Toast.makeText(appContext, appContext.getString(R.string.storagePermission), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        } finally {
            // Runs whether or not the write succeeded, so the view hidden before the capture is
            // shown again; the change is posted to uiHandler rather than applied here.
            Message msg = new Message();
            msg.what = 200;
            uiHandler.sendMessage(msg);

            screenShot.recycle();
        }
    }

    // 200 shows the floating view again, 201 hides it
    private Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // The no-argument Handler is bound to the looper of the thread that constructs this
            // instance; codes other than 200 and 201 get the default handling.
            switch(msg.what){
                case 200:
                    floatingView.setVisibility(View.VISIBLE);
                    break;
                case 201:
                    floatingView.setVisibility(View.GONE);
                    break;
                default:
                    super.handleMessage(msg);
            }
        }

    };

    public void removeFloatingView() {
        if(floatingView != null) {
            windowManager.removeView(floatingView);
        }

        // Clearing the instance makes the next getInstance build a new widget and inflate a fresh
        // view; the old layoutParams go with the old instance.
        instance = null;
    }

    public int getScreenWidth() {
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);

        // At rotation 0 or 180 the smaller side is returned, otherwise the larger, so 1080x2340
        // metrics give 1080 in those rotations and 2340 at 90 or 270.
        if (windowManager.getDefaultDisplay().getRotation() ==  Surface.ROTATION_0 || windowManager.getDefaultDisplay().getRotation() == Surface.ROTATION_180) {
            return metrics.widthPixels < metrics.heightPixels ? metrics.widthPixels : metrics.heightPixels;
        } else {
            return metrics.widthPixels > metrics.heightPixels ? metrics.widthPixels : metrics.heightPixels;
        }
    }


    @Override
    public void onClick(View view) {
        // No button acts, collapse included, unless MainTouchPresenter.isAccessibilityEnabled is
        // true for the current context.
        if(!MainTouchPresenter.isAccessibilityEnabled(appContext)){
            return;
        }

        Intent intent;
        switch (view.getId()){
            case R.id.buttonCloseAll:
                collapsedIcon.setVisibility(View.VISIBLE);
                expandedLayout.setVisibility(View.GONE);

                break;
            case R.id.buttonHome:
                intent=new Intent("com.android.zenscreentouch.HOME_BUTTON");
                appContext.sendBroadcast(intent);
                break;
            case R.id.buttonBack:
                intent=new Intent("com.android.zenscreentouch.BACK_BUTTON");
                appContext.sendBroadcast(intent);
                break;
            case R.id.buttonRecents:
                intent=new Intent("com.android.zenscreentouch.RECENTS_BUTTON");
                appContext.sendBroadcast(intent);
                break;
            case R.id.buttonRotation:
                // With status 0 in the noMention row, rotation 0 or 180 shows NoMentionDialog
                // instead of the rotation broadcast; any other status always broadcasts.
                DataInfo fileRecord= FileRecordDao.findByName(appContext, "noMention");
                if(fileRecord.getStatus() == 0) {
                    if (windowManager.getDefaultDisplay().getRotation() != Surface.ROTATION_0
                            && windowManager.getDefaultDisplay().getRotation() != Surface.ROTATION_180) {
                        intent = new Intent("com.android.zenscreentouch.ROTATION_BUTTON");
                        appContext.sendBroadcast(intent);
                    } else {
                        NoMentionDialog.getInstance(appContext).show();
                    }
                } else {
                    intent = new Intent("com.android.zenscreentouch.ROTATION_BUTTON");
                    appContext.sendBroadcast(intent);
                }
                break;
            case R.id.buttonShot:
                // Without an initialized CaptureManager, this click only starts the permission
                // activity and takes no capture.
                if(!screenShotManager.isInitialized()){
                    startCapturePermission();
                    return;
                }
                // INVISIBLE hides the widget from the capture but keeps its layout slot;
                // onCaptured makes it visible again through message 200.
                floatingView.setVisibility(View.INVISIBLE);

                // The 100 ms delay gives the hidden state time to be drawn before requestCapture
                // runs.
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        screenShotManager.requestCapture();
                    }
                }, 100);

                break;
            default:
        }
    }
}
