/*
 * Checks the bounds that DisplayPacketBuilder writes for each orientation state, and how
 * UsbTouchController handles USB devices that Host attaches. The packet tests change screen
 * qualifiers and read two 16-bit bounds back out of the built packet. The controller tests attach
 * devices that do not match, then a matching device without and with permission. They follow the
 * call order initUsb, findEndpoint, connect, sendCommand and release, and time the read-back and
 * resend of sendCommand.
 */
package com.teltario.zenscreentouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UsbTouchControllerTest {
    private static int[] bounds(int state) {
        byte[] packet = new DisplayPacketBuilder(Host.app()).buildPacket(state);
        // Both bounds are little-endian 16-bit values: bytes 6-7 hold the lower bound and bytes
        // 10-11 the upper. For example 0x78 and 0x05 give 0x0578 = 1400.
        return new int[]{(packet[6] & 0xFF) | (packet[7] & 0xFF) << 8, (packet[10] & 0xFF) | (packet[11] & 0xFF) << 8};
    }

    private static void assertBounds(int state, int lower, int upper) {
        int[] bounds = bounds(state);
        assertEquals("lower " + state, lower, bounds[0]);
        assertEquals("upper " + state, upper, bounds[1]);
    }

    @Test
    public void portraitStatesUseTheWidthRuleInZxPacket() {
        RuntimeEnvironment.setQualifiers("w1080dp-h1920dp-mdpi");
        assertSame(CommandCodes.ZX_PACKET, new DisplayPacketBuilder(Host.app()).buildPacket(0));
        // fix = 1080 * 1152 / 1920 = 648
        assertBounds(0, 1400, 2696);
        assertBounds(2, 1400, 2696);
        // These two bytes read the lower bound straight from the shared constant, confirming the
        // 0x0578 = 1400 byte order.
        assertEquals(0x78, CommandCodes.ZX_PACKET[6] & 0xFF);
        assertEquals(0x05, CommandCodes.ZX_PACKET[7]);
        // state 4 swaps width and height, then follows state 1: fix = 1080 * 3640 / 1920 = 2047
        assertSame(CommandCodes.ZY_PACKET, new DisplayPacketBuilder(Host.app()).buildPacket(4));
        assertBounds(4, 1, 4095);
    }

    @Test
    public void landscapeStatesUseTheHeightRuleAndThe80PixelMargins() {
        RuntimeEnvironment.setQualifiers("w1920dp-h1080dp-mdpi");
        // With width 1920 and height 1080, states 1 and 3 both give the full range 1 to 4095.
        assertBounds(1, 1, 4095);
        assertBounds(3, 1, 4095);
        RuntimeEnvironment.setQualifiers("w2000dp-h1000dp-mdpi");
        // fix = 1000 * 3640 / 2000 = 1820: state 1 lowers the lower bound, state 3 raises the upper
        assertBounds(1, 148, 3868);
        assertBounds(3, 228, 3948);
        RuntimeEnvironment.setQualifiers("w1000dp-h900dp-mdpi");
        // fix = 3276, lower bound below 80: no margin
        assertBounds(1, -1228 & 0xFFFF, 5324);
    }

    @Test
    public void controllerFindsOnlyThePanelItsHidInterfaceAndInInterruptEndpoint() throws Exception {
        // Neither device has vendor 3823 together with product 49152, so the controller matches no
        // device and connect fails.
        Host.attach(3823, 1, true, Host.hid(0, Host.IN_INTERRUPT));
        Host.attach(1, 49152, true, Host.hid(0, Host.IN_INTERRUPT));
        UsbTouchController controller = new UsbTouchController();
        controller.initUsb(Host.app());
        assertNull(controller.device);
        assertFalse(controller.connect(Host.app(), controller.createPermissionIntent(Host.app())));

        UsbInterface boot = Host.hid(1, Host.IN_INTERRUPT);
        // Endpoint 0x02 has the direction bit clear, so it is an OUT interrupt endpoint; 0x83 is
        // an IN bulk endpoint. The controller still picks this interface over the one attached
        // first.
        UsbInterface plain = Host.hid(0, new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_INT, 64, 1),
                new UsbEndpoint(0x83, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0));
        Host.attach(3823, 49152, false, boot, plain);
        controller.initUsb(Host.app());
        assertSame(plain, controller.usbInterface);
        PendingIntent permission = controller.createPermissionIntent(Host.app());
        // The permission intent carries the same action that the service test broadcasts to grant
        // access.
        assertEquals("com.android.example.USB_PERMISSION", shadowOf(permission).getSavedIntent().getAction());
        // The third Host.attach argument is false here, and connect fails; the same device
        // attached with true connects below.
        assertFalse(controller.connect(Host.app(), permission));

        Host.attach(3823, 49152, true, boot, plain);
        controller.initUsb(Host.app());
        controller.findEndpoint();
        assertTrue(controller.connect(Host.app(), permission));
        // Command 0 is sent through the interface that has no IN interrupt endpoint, so nothing is
        // expected to be read back.
        controller.sendCommand(0, Host.app());
        assertEquals("no IN interrupt endpoint, no read-back", 0,
                shadowOf(controller.connection).getOutgoingDataStream().available());
        controller.release(Host.app());
    }

    @Test
    public void sendCommandReadsTheStatusBackAndResendsOnceOnAMismatch() throws Exception {
        Host.attachPanel(true);
        UsbTouchController controller = new UsbTouchController();
        controller.initUsb(Host.app());
        controller.findEndpoint();
        assertTrue(controller.connect(Host.app(), controller.createPermissionIntent(Host.app())));

        // The host never fills the IN buffer, so the status reads 0: command 3 expects 0.
        long start = System.currentTimeMillis();
        controller.sendCommand(3, Host.app());
        assertTrue(System.currentTimeMillis() - start < 1200);
        // Command 3 wrote one 64-byte packet, which is skipped here so the next check sees only
        // the bytes that command 1 writes.
        assertEquals(64, shadowOf(controller.connection).getOutgoingDataStream().skip(64));

        // The status still reads 0, which does not match command 1, so the command is resent once;
        // this pushes the total time past 1200 ms and leaves ZY_PACKET recorded as the rotation
        // packet.
        controller.sendCommand(1, Host.app());
        assertTrue(System.currentTimeMillis() - start >= 1200);
        assertSame(CommandCodes.ZY_PACKET, CommandCodes.rotatePacket);
        assertEquals(64, shadowOf(controller.connection).getOutgoingDataStream().available());
        controller.release(Host.app());
    }
}
