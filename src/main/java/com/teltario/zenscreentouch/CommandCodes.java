package com.teltario.zenscreentouch;

/**
 * HID feature reports for the touch panel: each is 64 bytes with report id 6 in byte 0, as
 * UsbTouchController.sendControl sends them. The panel's own command bytes are not part of this
 * source, so the command bytes below (byte 1, one distinct value per report) stand in for the
 * panel's protocol. DisplayPacketBuilder writes the touch range into bytes 6-7 and 10-11 of
 * ZX_PACKET and ZY_PACKET.
 */
public class CommandCodes {
    /**
     * Every other byte stays zero. The arrays are final only as references, so bytes written into
     * them are seen by every later send of the same report.
     */
    public static final byte[] ZX_PACKET = report(0x01);
    public static final byte[] ZY_PACKET = report(0x02);
    public static final byte[] MIRROR_ON = report(0x03);
    public static final byte[] MIRROR_OFF = report(0x04);
    public static final byte[] ROTATE_0 = report(0x05);
    public static final byte[] ROTATE_180 = report(0x06);

    public static byte[] mirrorPacket;
    public static byte[] rotatePacket;

    /**
     * Builds one report: byte 0 carries the report id and byte 1 the command.
     */
    private static byte[] report(int command) {
        byte[] packet = new byte[64];
        packet[0] = 6;
        packet[1] = (byte) command;
        return packet;
    }
}
