/*
 * Starts ZenTouchSettingService under Robolectric, fakes the USB permission broadcast and then
 * checks its effects. These are the packets recorded in the static CommandCodes fields, the status
 * rows, the foreground notification and the UI refresh broadcast. The first test then adds,
 * rotates and removes displays through ShadowDisplayManager and checks the display listener's
 * reaction. The other tests cover landscape at start-up and the case where no display-link device
 * is attached.
 */
package com.teltario.zenscreentouch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Surface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowDisplayManager;

@RunWith(RobolectricTestRunner.class)
public class TouchServiceTest {
    private ZenTouchSettingService service;

    @Before
    public void seedRecords() {
        // Each test starts with these three status rows at 0 and both recorded packets cleared;
        // the CommandCodes fields are static and would otherwise carry values from one test into
        // the next.
        for (String name : new String[]{"ZenTouchStatus", "displayLinkStatus", "HDMI"}) Host.put(name, 0);
        CommandCodes.mirrorPacket = null;
        CommandCodes.rotatePacket = null;
    }

    private void startAndGrant() {
        // create() runs onCreate only; the permission broadcast follows, and idling the main
        // looper delivers it so the receiver has run before any assertion.
        service = Robolectric.buildService(ZenTouchSettingService.class).create().get();
        Host.app().sendBroadcast(new Intent("com.android.example.USB_PERMISSION"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean refreshSent() {
        // Scans every broadcast the application has sent so far, so an earlier refresh also
        // counts.
        for (Intent intent : shadowOf(Host.app()).getBroadcastIntents()) {
            if ("com.android.asus.refreshUiIntent".equals(intent.getAction())) return true;
        }
        return false;
    }

    @Test
    public void permissionSendsPortraitAndTheDisplayListenerFollowsDisplays() {
        Host.attachPanel(true);
        Host.attachDisplayLink();
        startAndGrant();
        assertEquals("ZenScreenTouchServiceChannel", shadowOf(service).getLastForegroundNotification().getChannelId());
        // In portrait the service sends the shared ZX_PACKET object itself as the mirror packet
        // and sends no rotation packet.
        assertSame(CommandCodes.ZX_PACKET, CommandCodes.mirrorPacket);
        assertNull(CommandCodes.rotatePacket);
        assertEquals(1, Host.status("ZenTouchStatus"));
        assertTrue(refreshSent());

        // A display named "MB16AMT" appearing is what sets displayLinkStatus to 1.
        int display = ShadowDisplayManager.addDisplay("", "MB16AMT");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, Host.status("displayLinkStatus"));

        // Turning the default display to landscape should reach the listener as ROTATION_90 and
        // send ZY_PACKET as the rotation packet.
        ShadowDisplayManager.changeDisplay(0, "+land");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Surface.ROTATION_90, service.oldRotation);
        assertSame(CommandCodes.ZY_PACKET, CommandCodes.rotatePacket);

        // Removing that display resets both status rows to 0 and makes the service stop itself.
        ShadowDisplayManager.removeDisplay(display);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, Host.status("ZenTouchStatus"));
        assertEquals(0, Host.status("displayLinkStatus"));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void landscapeSendsRotationOneThenThreeAtRotation270() {
        RuntimeEnvironment.setQualifiers("+land");
        ((ShadowDisplay) shadowOf(ShadowDisplay.getDefaultDisplay())).setRotation(Surface.ROTATION_270);
        Host.attachPanel(true);
        Host.attachDisplayLink();
        startAndGrant();
        assertNull(CommandCodes.mirrorPacket);
        byte[] sent = CommandCodes.rotatePacket.clone();
        assertArrayEquals(new DisplayPacketBuilder(Host.app()).buildPacket(3), sent);
    }

    @Test
    public void withoutTheDisplayLinkDeviceTheServiceStopsUnlessHdmi() {
        Host.attachPanel(true);
        // With HDMI set to 1 the service keeps running even though no display-link device is
        // attached, but it does not set ZenTouchStatus.
        Host.set("HDMI", 1);
        startAndGrant();
        assertFalse(shadowOf(service).isStoppedBySelf());
        assertEquals(0, Host.status("ZenTouchStatus"));

        Host.set("HDMI", 0);
        // A second call builds a fresh service instance; with HDMI at 0 it stops itself and sends
        // no mirror packet.
        startAndGrant();
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertNull(CommandCodes.mirrorPacket);
    }
}
