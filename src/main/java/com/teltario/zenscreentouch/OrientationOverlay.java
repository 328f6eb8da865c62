/*
 * Forces the screen into the orientation opposite to the one given, using an invisible overlay
 * window that requests that orientation. The window is zero-sized, fully transparent, not
 * touchable and not focusable, so it only carries the orientation request. Removing it with hide
 * drops the request. orientation and layoutParams are static, so each new instance overwrites what
 * earlier ones set.
 */
package com.teltario.zenscreentouch;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

public class OrientationOverlay {
    public WindowManager windowManager;
    public View view;
    public static WindowManager.LayoutParams layoutParams = null;
    public static int orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    public static Context appContext;

    /**
     * Overwrites the shared orientation and appContext, so the instance built last decides what
     * any later show requests.
     */
    public OrientationOverlay(Context context, int requestedOrientation){
        windowManager =  (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        view = new View(context);
        orientation=requestedOrientation;
        appContext=context;

    }

    private WindowManager.LayoutParams createLayoutParams(){
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        params.width  = 0;
        params.height  = 0;
        params.format =  PixelFormat.TRANSPARENT;
        params.alpha = 0.0f;
        // force the opposite of the given orientation
        if(orientation==ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
            params.screenOrientation=ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }else if(orientation==ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
            params.screenOrientation=ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
        return params;
    }

    public void show(){

            // A failure to add the window, such as a missing overlay permission, is only logged.
            try {
                    layoutParams = createLayoutParams();
                    windowManager.addView(view, layoutParams);
                    view.setVisibility(View.VISIBLE);

            }
                catch(Exception e){
                Log.e("ZenScreenTOuch",e.toString());
                    }
    }



    /**
     * removeView throws if the view is not attached, so hide needs an earlier show that succeeded.
     */
    public void hide(){
        windowManager.removeView(view);
    }
}
