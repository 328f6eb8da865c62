/*
 * Asks the user for screen capture consent through the system dialog and forwards the result to
 * the shared CaptureManager. onCreate starts the consent intent with request code 100.
 * onActivityResult passes matching results to startProjection and then finishes the activity,
 * whatever the outcome.
 */
package com.teltario.zenscreentouch.ScreenShot;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;

public class CapturePermissionActivity extends Activity {

    private final int requestCode = 100;
    private CaptureManager captureManager;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (this.requestCode == requestCode) {
            // The application context is passed because the manager keeps its context after this
            // activity finishes.
            captureManager.startProjection(getApplicationContext(), resultCode, data);
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null ignores any saved state, so a recreated activity simply asks for consent
        // again.
        super.onCreate(null);
        this.captureManager = CaptureManager.getInstance();

        MediaProjectionManager projectionManager = (MediaProjectionManager) this
                .getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        startActivityForResult(projectionManager.createScreenCaptureIntent(), requestCode);
    }
}
