/*
 * Captures single screen frames through MediaProjection. CapturePermissionActivity passes the
 * consent result to startProjection. That call sets up a handler thread, an ImageReader and a
 * virtual display the size of the default display, then marks the manager initialized. Frames are
 * converted on the handler thread as they arrive. requestCapture only raises a flag. A frame
 * converted while the flag is set goes to the callback and clears the flag, and other frames are
 * recycled. The flag is shared across threads and guarded by lock.
 */
package com.teltario.zenscreentouch.ScreenShot;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import java.nio.ByteBuffer;

/**
 * image caputre manager to capture background bitmap, only capture single frame
 * each time.
 *
 */
public class CaptureManager {

    /**
     * The holder class is initialized only when getInstance first reads it, and class
     * initialization runs once, so a single instance is built.
     */
    private static class InstanceHolder {
        private static final CaptureManager INSTANCE = new CaptureManager();
    }

    public static final CaptureManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private MediaProjectionManager projectionManager = null;
    private MediaProjection mediaProjection = null;
    private VirtualDisplay virtualDisplay = null;
    private ImageReader imageReader = null;
    private WindowManager windowManager = null;

    private int densityDpi;
    private int screenWidth = 0;
    private int screenHeight = 0;

    private boolean initialized = false;
    private Context context = null;
    private Intent captureIntent;

    private CaptureCallback callback = null;

    private boolean captureRequested = false;
    private Object lock = new Object();

    private HandlerThread handlerThread;
    private Handler handler;

    private CaptureManager() {

    }

    private void startBackgroundThread() {
        handlerThread = new HandlerThread("CaptureManagerThread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    /**
     * Runs on the handler thread for each frame the reader makes available.
     */
    private ImageReader.OnImageAvailableListener imageListener = new ImageReader.OnImageAvailableListener() {

        @Override
        public void onImageAvailable(ImageReader imageReader) {
            // acquireLatestImage skips older queued frames and returns the newest one.
            Image image = imageReader.acquireLatestImage();

            if (image == null)
                return;

            Image.Plane[] planes = image.getPlanes();
            ByteBuffer buffer = planes[0].getBuffer();
            int pixelStride = planes[0].getPixelStride();
            int rowStride = planes[0].getRowStride();
            // Rows may be padded past the visible width. For example, width 1080, pixelStride 4
            // and rowStride 4352 give rowPadding 32, so the temporary bitmap is 1080 + 8 = 1088
            // pixels wide to match the buffer layout.
            int rowPadding = rowStride - pixelStride * screenWidth;

            Bitmap bitmap = Bitmap.createBitmap(screenWidth + rowPadding / pixelStride,
                    screenHeight, Bitmap.Config.ARGB_8888);
            bitmap.copyPixelsFromBuffer(buffer);

            // Crops back to the screen size, dropping the padding columns.
            Bitmap cropBitmap = Bitmap.createBitmap(bitmap, 0, 0, screenWidth, screenHeight);

            // Closing the image returns it to the reader. The reader was created with a limit of 2
            // outstanding images, so acquiring a third without closing fails.
            image.close();

            synchronized (lock) {
                // Every frame is converted, even an unrequested one. Only the hand-off to the
                // callback depends on the flag.
                if (captureRequested) {

                    if (callback != null) {
                        // The callback runs on the handler thread while lock is held, so a
                        // concurrent requestCapture waits until it returns.
                        callback.onCaptured(cropBitmap);
                    }

                    captureRequested = false;
                } else {
                    cropBitmap.recycle();
                }
            }
        }

    };


    /*
     * start media projection manager
     */
    public synchronized void startProjection(Context context, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // Each successful call starts a new handler thread and virtual display, so earlier
            // ones are released first.
            if (virtualDisplay != null) virtualDisplay.release();
            if (imageReader != null) imageReader.close();
            if (handlerThread != null) handlerThread.quitSafely();
            startBackgroundThread();

            this.context = context;

            windowManager = (WindowManager) (this.context.getSystemService(Context.WINDOW_SERVICE));
            projectionManager = (MediaProjectionManager) this.context
                    .getSystemService(Context.MEDIA_PROJECTION_SERVICE);

            captureIntent = data;

            mediaProjection = projectionManager.getMediaProjection(Activity.RESULT_OK,
                    captureIntent);

            DisplayMetrics metrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(metrics);
            densityDpi = metrics.densityDpi;
            screenWidth = metrics.widthPixels;
            screenHeight = metrics.heightPixels;

            // At most 2 images are held, each at the default display's pixel size.
            imageReader = ImageReader.newInstance(screenWidth, screenHeight, PixelFormat.RGBA_8888, 2);
            virtualDisplay = mediaProjection.createVirtualDisplay("MirrorScreen",
                    screenWidth, screenHeight, densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_PRESENTATION, imageReader.getSurface(), null, null);

            // The listener is attached and initialized is set only after the virtual display
            // exists.
            imageReader.setOnImageAvailableListener(imageListener, handler);
            initialized = true;
        } else {
            // A refused or cancelled consent leaves the manager uninitialized, so requestCapture
            // logs the call and returns.
            initialized = false;
        }
    }

    public void setCallback(CaptureCallback callback) {
        this.callback = callback;
    }

    /*
     * return initiative status
     */
    public boolean isInitialized() {
        return this.initialized;
    }

    /*
     * request a single capture
     */
    public void requestCapture() {
        // Without a projection no frames arrive, so setting the flag would have no effect.
        if (!initialized) {
            Log.d("CaptureManager", "Capture Manager is not initialized.");
            return;
        }

        synchronized (lock) {
            captureRequested = true;
        }
    }


    /**
     * capture callback interface, to return bitmap
     *
     */
    public interface CaptureCallback {
        public void onCaptured(Bitmap bitmap);
    }

}
