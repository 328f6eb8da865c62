/*
 * Opens the main page under Robolectric with records, displays, packages and USB devices arranged
 * beforehand, then checks what it shows and starts. Records are read and written by name through
 * Host, and displays are added and removed through ShadowDisplayManager. The page reacts to the
 * refresh and USB broadcasts, so broadcast idles the main looper before any check. Started
 * activities and services are read back from the application's shadow.
 */
package com.teltario.zenscreentouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.teltario.zenscreentouch.GuideView.WelcomeGuideActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainTouchPageTest {
    private MainTouchPage page;

    /**
     * Overlay permission is granted for every test except one. Without it the page opens the
     * overlay settings screen, as the permission test checks.
     */
    @Before
    public void allowOverlays() throws Exception {
        Host.resetOverlays();
        ShadowSettings.setCanDrawOverlays(true);
    }

    private MainTouchPage open() {
        page = Robolectric.buildActivity(MainTouchPage.class).setup().get();
        return page;
    }

    /**
     * Idles the main looper so the page's receiver has handled the broadcast before the asserts
     * run.
     */
    private void broadcast(String action) {
        Host.app().sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private TextView text(int id) {
        return page.findViewById(id);
    }

    private int visibility(int id) {
        return page.findViewById(id).getVisibility();
    }

    private Intent nextStarted() {
        return shadowOf(Host.app()).getNextStartedActivity();
    }

    @Test
    public void statusFollowsTheRecordsAndTheRefreshBroadcast() {
        // The touch record is set before opening, so the first draw already shows touch on.
        Host.put("ZenTouchStatus", 1);
        // With a display of this name present, opening the page records displayLinkStatus 1 and
        // HDMI 0.
        int display = ShadowDisplayManager.addDisplay("", "ASUS MB16AMT");
        open();
        assertEquals(1, Host.status("displayLinkStatus"));
        assertEquals(0, Host.status("HDMI"));
        assertEquals(page.getString(R.string.touchStatusOnString), text(R.id.touchStatus).getText().toString());
        assertEquals(page.getColor(R.color.touchOnColor), text(R.id.touchStatus).getCurrentTextColor());
        assertEquals(page.getString(R.string.displayStatusOnString), text(R.id.displayStatus).getText().toString());
        assertEquals(View.VISIBLE, visibility(R.id.touch_icon_bright));
        assertEquals(View.GONE, visibility(R.id.display_icon_disable));
        assertEquals(View.VISIBLE, visibility(R.id.connectedImage));
        assertEquals(View.GONE, visibility(R.id.unconnectedString));
        assertEquals(page.getString(R.string.mentionOffString), text(R.id.metionString).getText().toString());
        ImageView retry = page.findViewById(R.id.refresh);
        // The refresh image is checked by the drawable resource it was made from.
        assertEquals(R.drawable.asus_mb16amt_refresh_icon, shadowOf(retry.getDrawable()).getCreatedFromResId());

        // Removing the display and sending the refresh broadcast redraws the page without
        // reopening it. It then shows the display-off text in the off colour and the plain mention
        // text.
        ShadowDisplayManager.removeDisplay(display);
        broadcast("com.android.asus.refreshUiIntent");
        assertEquals(0, Host.status("displayLinkStatus"));
        assertEquals(page.getString(R.string.displayStatusOffString), text(R.id.displayStatus).getText().toString());
        assertEquals(page.getColor(R.color.touchOffColor), text(R.id.displayStatus).getCurrentTextColor());
        assertEquals(View.VISIBLE, visibility(R.id.unconnectedImage));
        assertEquals(page.getString(R.string.mentionString), text(R.id.metionString).getText().toString());

        // Back moves the task behind instead of finishing the page.
        page.onBackPressed();
        assertTrue(shadowOf(page).isTaskMovedToBack());
    }

    @Test
    public void hdmiShowsBothOnInTheOffColourAndHidesTheButtons() {
        // A display with this name counts as HDMI. Both states read on, but touch keeps the off
        // colour. The refresh, install and open buttons stay hidden until the display is removed.
        int hdmi = ShadowDisplayManager.addDisplay("", "HDMI Screen");
        open();
        assertEquals(1, Host.status("HDMI"));
        assertEquals(page.getString(R.string.touchStatusOnString), text(R.id.touchStatus).getText().toString());
        assertEquals(page.getColor(R.color.touchOffColor), text(R.id.touchStatus).getCurrentTextColor());
        assertEquals(page.getString(R.string.displayStatusOnString), text(R.id.displayStatus).getText().toString());
        assertEquals(View.GONE, visibility(R.id.refresh));
        assertEquals(View.GONE, visibility(R.id.installDL));
        assertEquals(View.GONE, visibility(R.id.jumpToDL));
        assertEquals(View.VISIBLE, visibility(R.id.connectedImage));

        ShadowDisplayManager.removeDisplay(hdmi);
        broadcast("com.android.asus.refreshUiIntent");
        assertEquals(View.VISIBLE, visibility(R.id.refresh));
    }

    @Test
    public void displayLinkButtonsFollowTheInstalledPackages() {
        open();
        // With no packages installed, only the install button shows, and it opens a support page.
        assertEquals(View.VISIBLE, visibility(R.id.installDL));
        assertEquals(View.GONE, visibility(R.id.jumpToDL));
        page.findViewById(R.id.installDL).performClick();
        assertTrue(nextStarted().getDataString().startsWith("https://support.example/"));

        // Once com.google.android.gms is installed, the same button opens the Play Store listing
        // instead.
        Host.install("com.google.android.gms");
        page.findViewById(R.id.installDL).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.displaylink.presenter",
                nextStarted().getDataString());

        // The noicon package alone hides both buttons. refreshDisplayLinkInstall re-reads the
        // packages without reopening the page.
        Host.install("com.displaylink.presenter.noicon");
        page.linkMonitor.refreshDisplayLinkInstall();
        assertEquals(View.GONE, visibility(R.id.installDL));
        assertEquals(View.GONE, visibility(R.id.jumpToDL));

        // The open button shows only after the presenter package has an activity with a MAIN and
        // LAUNCHER filter, and clicking it starts that component.
        Host.install("com.displaylink.presenter");
        ComponentName presenter = new ComponentName("com.displaylink.presenter", "com.displaylink.presenter.Main");
        shadowOf(page.getPackageManager()).addActivityIfNotPresent(presenter);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(page.getPackageManager()).addIntentFilterForActivity(presenter, launcher);
        page.linkMonitor.refreshDisplayLinkInstall();
        assertEquals(View.VISIBLE, visibility(R.id.jumpToDL));
        page.findViewById(R.id.jumpToDL).performClick();
        assertEquals(presenter, nextStarted().getComponent());
    }

    @Test
    public void refreshStartsTheTouchServiceOnlyWithThePanelAttached() {
        // With no panel attached, refresh starts no service and shows the disable_refresh toast.
        open().findViewById(R.id.refresh).performClick();
        assertNull(shadowOf(Host.app()).getNextStartedService());
        assertEquals(page.getString(R.string.disable_refresh), ShadowToast.getTextOfLatestToast());

        // Attached without permission is still enough for refresh to start the service.
        Host.attachPanel(false);
        page.findViewById(R.id.refresh).performClick();
        assertEquals(ZenTouchSettingService.class.getName(),
                shadowOf(Host.app()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void usbAttachStartsTheServiceUnlessHdmiAndDetachResetsAndCloses() {
        Host.attachPanel(false);
        open();
        // While the HDMI record is 1, an attach broadcast starts nothing.
        Host.set("HDMI", 1);
        broadcast(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        assertNull(shadowOf(Host.app()).getNextStartedService());

        Host.set("HDMI", 0);
        broadcast(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        assertEquals(ZenTouchSettingService.class.getName(),
                shadowOf(Host.app()).getNextStartedService().getComponent().getClassName());

        // Detach clears all three records, stops the service and finishes the page.
        Host.set("ZenTouchStatus", 1);
        Host.set("displayLinkStatus", 1);
        Host.set("HDMI", 1);
        broadcast(UsbManager.ACTION_USB_DEVICE_DETACHED);
        assertEquals(0, Host.status("ZenTouchStatus"));
        assertEquals(0, Host.status("displayLinkStatus"));
        assertEquals(0, Host.status("HDMI"));
        assertEquals(ZenTouchSettingService.class.getName(),
                shadowOf(Host.app()).getNextStoppedService().getComponent().getClassName());
        assertTrue(page.isFinishing());
    }

    @Test
    public void withoutOverlayPermissionThePageOpensItsSettings() {
        ShadowSettings.setCanDrawOverlays(false);
        // The intent is read from the page's own shadow because it is started during setup.
        Intent settings = shadowOf(open()).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertEquals("package:com.teltario.zenscreentouch", settings.getDataString());
    }

    @Test
    public void moreInfoMenuOpensTheGuideAndTheHidSupportPopup() {
        // Each menu entry lives in its own popup window, found by an id inside it, and choosing an
        // entry closes that popup.
        open().findViewById(R.id.more_info).performClick();
        Host.window(R.id.info_guide).findViewById(R.id.info_guide).performClick();
        assertEquals(WelcomeGuideActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertNull(Host.window(R.id.info_guide));

        page.findViewById(R.id.more_info).performClick();
        // The support entry opens a second popup, which its OK button closes.
        Host.window(R.id.info_support).findViewById(R.id.info_support).performClick();
        assertNull(Host.window(R.id.info_support));
        Host.window(R.id.pop_window_ok).findViewById(R.id.pop_window_ok).performClick();
        assertNull(Host.window(R.id.pop_window_ok));
    }

    @Test
    public void assistSwitchAddsTheWidgetWhileAccessibilityIsOnAndComesBack() {
        // Lists the app's service as enabled so that the switch can turn the widget on.
        Settings.Secure.putString(Host.app().getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "com.teltario.zenscreentouch/com.teltario.zenscreentouch.ZenAccessibilityService");
        Switch assist = open().findViewById(R.id.simpleSwitch);
        assertEquals(View.VISIBLE, visibility(R.id.zenAssist_disIcon));
        // Turning the switch on starts the accessibility service, adds the widget window, stores 1
        // and swaps the icons and text colour.
        assist.setChecked(true);
        assertEquals(ZenAccessibilityService.class.getName(),
                shadowOf(Host.app()).getNextStartedService().getComponent().getClassName());
        assertNotNull(Host.window(R.id.collapsed_iv));
        assertEquals(1, Host.status("zenAssistButtonActive"));
        assertEquals(View.VISIBLE, visibility(R.id.zenAssist_enIcon));
        assertEquals(page.getColor(R.color.white), text(R.id.textAssist).getCurrentTextColor());

        // Turning it off removes the window and stores 0.
        assist.setChecked(false);
        assertNull(Host.window(R.id.collapsed_iv));
        assertEquals(0, Host.status("zenAssistButtonActive"));
        assertEquals(View.GONE, visibility(R.id.zenAssist_enIcon));
        assertEquals(page.getColor(R.color.touchOffColor), text(R.id.textAssisInfo).getCurrentTextColor());

        // A stored 1 makes a reopened page come up checked and put the widget back.
        Host.set("zenAssistButtonActive", 1);
        assertTrue(((Switch) open().findViewById(R.id.simpleSwitch)).isChecked());
        assertNotNull(Host.window(R.id.collapsed_iv));
    }

    @Test
    public void assistSwitchWithAccessibilityOffAsksForItAndStoresOff() {
        ((Switch) open().findViewById(R.id.simpleSwitch)).setChecked(true);
        // With the service not enabled, switching on asks for accessibility through a toast and
        // the settings screen. The record stays at 0 and no widget is added.
        assertEquals(page.getString(R.string.helpUserOpenAccessibility), ShadowToast.getTextOfLatestToast());
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, nextStarted().getAction());
        assertEquals(0, Host.status("zenAssistButtonActive"));
        assertNull(Host.window(R.id.collapsed_iv));
    }

    @Test
    public void debugButtonsToastTheLocaleAndRunOneUsbCycle() {
        // deb1 toasts the current locale and time zone id.
        open().findViewById(R.id.deb1).performClick();
        String toast = ShadowToast.getTextOfLatestToast().toString();
        assertTrue(toast.contains(page.getResources().getConfiguration().locale.toString()));
        assertTrue(toast.contains(java.util.TimeZone.getDefault().getID()));

        // Without a panel, deb2 leaves the controller with no connection.
        page.findViewById(R.id.deb2).performClick();
        assertNull(page.controller.connection);
        // With the panel attached and permission granted, deb2 sets pendingIntent and opens a
        // connection.
        Host.attachPanel(true);
        page.findViewById(R.id.deb2).performClick();
        assertNotNull(page.pendingIntent);
        assertNotNull(page.controller.connection);
    }
}
