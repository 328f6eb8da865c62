/*
 * Drives the floating widget overlay together with the accessibility service under Robolectric.
 * Each test starts from a freshly added widget window, a connected service and accessibility
 * switched on. It then acts on the window's views with touch events and clicks. The checks cover
 * the window position and visibility, the global actions the service recorded, the rotation dialog
 * and state, and the screenshot files and intents. Clicks idle the main looper so posted work has
 * run before the asserts.
 */
package com.teltario.zenscreentouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.teltario.zenscreentouch.ScreenShot.CapturePermissionActivity;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAccessibilityService;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FloatingWidgetTest {
    /**
     * The singleton obtained after resetOverlays for this test.
     */
    private FloatingWidget widget;
    /**
     * The root view of the widget's window; its layout params carry the on-screen x.
     */
    private View view;
    private ZenAccessibilityService service;

    @Before
    public void addWidget() throws Exception {
        // Nulls the static instances so that getInstance builds a new widget for this test's
        // application.
        Host.resetOverlays();
        accessibility(true);
        // A noMention record of 0 is what makes the rotation button show its dialog.
        Host.put("noMention", 0);
        service = Robolectric.setupService(ZenAccessibilityService.class);
        service.onServiceConnected();
        widget = FloatingWidget.getInstance(Host.app());
        widget.addFloatingView();
        view = Host.window(R.id.collapsed_iv);
    }

    /**
     * Writing null leaves no enabled service listed.
     */
    private static void accessibility(boolean on) {
        Settings.Secure.putString(Host.app().getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                on ? "com.teltario.zenscreentouch/com.teltario.zenscreentouch.ZenAccessibilityService" : null);
    }

    /**
     * Coordinates are relative to the view; both times and metaState are 0.
     */
    private void touch(int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private int x() {
        return ((WindowManager.LayoutParams) view.getLayoutParams()).x;
    }

    private void click(int id) {
        view.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<Integer> globalActions() {
        return ((ShadowAccessibilityService) shadowOf(service)).getGlobalActionsPerformed();
    }

    @Test
    public void tapExpandsCloseCollapsesAndDragSnapsToTheNearestSide() {
        assertNotNull(view);
        View expanded = view.findViewById(R.id.layoutExpanded);
        assertEquals(View.GONE, expanded.getVisibility());

        // A down and an up at the same point count as a tap and expand the widget.
        touch(MotionEvent.ACTION_DOWN, 10, 10);
        touch(MotionEvent.ACTION_UP, 10, 10);
        assertEquals(View.VISIBLE, expanded.getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.collapsed_iv).getVisibility());

        click(R.id.buttonCloseAll);
        assertEquals(View.GONE, expanded.getVisibility());

        int width = widget.getScreenWidth();
        touch(MotionEvent.ACTION_DOWN, 10, 10);
        // Moving shifts x by the touch delta. Starting from x 0, (width/2 + 20) - 10 gives width/2
        // + 10.
        touch(MotionEvent.ACTION_MOVE, width / 2 + 20, 300);
        assertEquals(width / 2 + 10, x());
        // Released past the middle, the widget snaps to the right edge, x = width, and stays
        // collapsed.
        touch(MotionEvent.ACTION_UP, width / 2 + 20, 300);
        assertEquals(width, x());
        assertEquals(View.GONE, expanded.getVisibility());

        // Starting from x = width, a release at width/2 - 1 moves x by -(width/2 + 1) to just left
        // of the middle, so the widget snaps to 0.
        touch(MotionEvent.ACTION_DOWN, width, 300);
        touch(MotionEvent.ACTION_UP, width / 2 - 1, 300);
        assertEquals(0, x());
    }

    @Test
    public void navigationButtonsReachTheAccessibilityServiceOnlyWhileItIsOn() throws Exception {
        click(R.id.buttonBack);
        click(R.id.buttonHome);
        click(R.id.buttonRecents);
        // The screenshot broadcast, sent by the app itself, adds the fourth action.
        Host.app().sendBroadcast(new Intent("com.android.zenscreentouch.SCREEN_SHOT"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(AccessibilityService.GLOBAL_ACTION_BACK, AccessibilityService.GLOBAL_ACTION_HOME,
                AccessibilityService.GLOBAL_ACTION_RECENTS, AccessibilityService.GLOBAL_ACTION_TAKE_SCREENSHOT),
                globalActions());
        // The same kind of broadcast sent from another package's context must add nothing, so the
        // count stays 4.
        Host.install("other.app");
        Host.app().createPackageContext("other.app", 0).sendBroadcast(new Intent("com.android.zenscreentouch.HOME_BUTTON"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, globalActions().size());

        // With the service no longer listed, clicks record no action and the accessibility
        // settings screen opens instead.
        accessibility(false);
        click(R.id.buttonBack);
        click(R.id.buttonShot);
        assertEquals(4, globalActions().size());
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(Host.app()).getNextStartedActivity().getAction());
    }

    @Test
    public void rotationAsksInPortraitAndTheServiceTogglesTheOrientationOverlay() {
        click(R.id.buttonRotation);
        View dialog = Host.window(R.id.nomention);
        assertNotNull(dialog);
        // Checking nomention stores noMention 1, so the next rotation click skips the dialog.
        dialog.findViewById(R.id.nomention).performClick();
        assertEquals(1, Host.status("noMention"));
        dialog.findViewById(R.id.call_dialog_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(Host.window(R.id.nomention));
        // Confirming sets rotationState to 1 and puts up the service's orientation overlay. The
        // next click moves the state to 2 and removes the overlay.
        assertEquals(1, service.rotationState);
        assertNotNull(service.overlay);

        click(R.id.buttonRotation);
        assertNull(Host.window(R.id.nomention));
        assertEquals(2, service.rotationState);
        assertNull(service.overlay);
    }

    @Test
    public void touchOutsideClosesTheRotationDialog() {
        click(R.id.buttonRotation);
        View dialog = Host.window(R.id.nomention);
        // A touch outside the dialog closes it without applying anything, at negative and at zero
        // coordinates alike, so rotationState stays 0.
        dialog.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, -5, -5, 0));
        assertNull(Host.window(R.id.nomention));
        click(R.id.buttonRotation);
        Host.window(R.id.nomention).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        assertNull(Host.window(R.id.nomention));
        assertEquals(0, service.rotationState);
    }

    @Test
    public void configurationChangeSnapsTheWidgetToTheEdge() {
        ((WindowManager.LayoutParams) view.getLayoutParams()).x = 500;
        // Uses a landscape copy of the current configuration. At x 500 the widget lands on the
        // right edge (widthPixels), and at x 99 it lands on the left edge.
        Configuration landscape = new Configuration(Host.app().getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        service.onConfigurationChanged(landscape);
        assertEquals(Host.app().getResources().getDisplayMetrics().widthPixels, x());

        ((WindowManager.LayoutParams) view.getLayoutParams()).x = 99;
        service.onConfigurationChanged(landscape);
        assertEquals(0, x());
    }

    @Test
    public void screenshotAsksForCapturePermissionThenSavesTheCapturedFrame() {
        click(R.id.buttonShot);
        assertEquals(CapturePermissionActivity.class.getName(),
                shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());

        // Hiding the widget first lets the test check that saving a capture makes it visible
        // again.
        view.setVisibility(View.INVISIBLE);
        // onCaptured is called directly rather than through the permission activity.
        widget.onCaptured(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        shadowOf(Looper.getMainLooper()).idle();
        File[] saved = new File(Environment.getExternalStorageDirectory(), "Screenshots").listFiles();
        assertEquals(1, saved.length);
        // Expects one PNG named Screenshot_ followed by digits, in Screenshots under external
        // storage.
        assertTrue(saved[0].getName().matches("Screenshot_\\d+\\.png"));
        assertEquals(Host.app().getString(R.string.takeScreenShot), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, view.getVisibility());
    }

    @Test
    public void screenshotWriteFailureOpensTheAppSettings() throws Exception {
        // A plain file named Screenshots takes the place of the directory, so the save cannot
        // write there.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Screenshots").createNewFile());
        widget.onCaptured(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        Intent settings = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent carries this app's package as a package: URI, and the storage
        // permission toast is shown.
        assertEquals("package:com.teltario.zenscreentouch", settings.getDataString());
        assertEquals(Host.app().getString(R.string.storagePermission), ShadowToast.getTextOfLatestToast());
    }
}
