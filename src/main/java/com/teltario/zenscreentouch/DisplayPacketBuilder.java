/*
 * Builds the bulk-transfer packet that sets the touch panel's coordinate range for a rotation
 * state. buildPacket picks the X or Y template from CommandCodes and derives a pair of bounds
 * centred on 2048 from the real pixel size that getScreenSize returns. It then writes both bounds
 * into the template and returns it. The instance holds only a Context, which it uses to reach the
 * window service.
 */
package com.teltario.zenscreentouch;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * <p>
 * DisplayPacketBuilder returns a bulk transfer packet that tells the ZenTouch panel
 * the touch range for the current mode.
 * </p>
 */

public class DisplayPacketBuilder {
    Context context;

    DisplayPacketBuilder(Context context) {
        this.context = context;
    }


    /**
     * Exchanges two entries in place; state 4 uses it so that width and height swap roles in the
     * Y-range formula.
     */
    public static void swapElements(int[] swaplist, int num1, int num2) {
        int temp = swaplist[num1];
        swaplist[num1] = swaplist[num2];
        swaplist[num2] = temp;
    }

    /**
     * Bytes 6-7 carry the lower bound and bytes 10-11 the upper bound, low byte first.
     */
    public byte[] buildPacket(int rotationState) {
        // Each case places both bounds around the centre 2048, and halfRange is computed in
        // integer arithmetic before it is widened to double.
        byte[] packet = new byte[]{0};
        int[] screenSize = getScreenSize(new int[]{0, 0});
        double upperBound = 0;
        double lowerBound;
        double halfRange;

        switch (rotationState) {
            case 0:
            case 2:
                packet = CommandCodes.ZX_PACKET;
                // Example: a 1080x1920 display gives 1080*1152/1920 = 648, so the bounds are 1400
                // and 2696.
                halfRange = screenSize[0] * 1152 / screenSize[1];
                lowerBound = 2048.0 - halfRange;
                upperBound = halfRange + 2048.0;
                break;
            case 1:
                packet = CommandCodes.ZY_PACKET;
                halfRange = screenSize[1] * 3640 / screenSize[0];

                lowerBound = 2048.0 - halfRange;
                upperBound = halfRange + 2048.0;
                // Example: 2400x1080 gives 1080*3640/2400 = 1638, a lower bound of 410, then 330
                // after widening by 80; an exact 1920x1080 display, or a lower bound already at 80
                // or below, keeps it unshifted.
                if ((screenSize[0] == 1920 && screenSize[1] == 1080) || (lowerBound <= 80.0)) {
                    break;
                } else {
                    lowerBound = lowerBound - 80.0;
                }
                break;
            case 4:
                swapElements(screenSize, 0, 1);
                packet = CommandCodes.ZY_PACKET;
                halfRange = screenSize[1] * 3640 / screenSize[0];

                lowerBound = 2048.0 - halfRange;
                upperBound = halfRange + 2048.0;
                if ((screenSize[0] == 1920 && screenSize[1] == 1080) || (lowerBound <= 80.0)) {
                    break;
                } else {
                    lowerBound = lowerBound - 80.0;

                }
                break;
            case 3:

                packet = CommandCodes.ZY_PACKET;
                halfRange = screenSize[1] * 3640 / screenSize[0];
                lowerBound = 2048.0 - halfRange;
                upperBound = halfRange + 2048.0;
                if ((screenSize[0] == 1920 && screenSize[1] == 1080)) {
                    break;
                } else {
                    // State 3 widens the upper bound instead of the lower one, except on a
                    // 1920x1080 display.
                    upperBound = upperBound + 80.0;
                }
                break;
            default:
                lowerBound = 0.0;
                break;
        }

        // Both bounds are truncated to int and stored low byte first; for example, 1400 is written
        // as 0x78 then 0x05.
        packet[6] = (byte) ((int) lowerBound & 0xFF);
        packet[7] = (byte) (((int) lowerBound & 0xFF00) >> 8);
        packet[10] = (byte) ((int) upperBound & 0xFF);
        packet[11] = (byte) (((int) upperBound & 0xFF00) >> 8);
        return packet;

    }

    /**
     * Returns the real screen width and height in pixels.
     */


    public int[] getScreenSize(int[] size) {
        // get physical screen size
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // getRealMetrics includes system decorations, so the size is the full physical panel
        // rather than the app window.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getRealMetrics(displayMetrics);

        return new int[]{displayMetrics.widthPixels, displayMetrics.heightPixels};
    }
}
