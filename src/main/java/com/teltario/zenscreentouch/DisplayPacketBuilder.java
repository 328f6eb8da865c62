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


    public static void swapElements(int[] swaplist, int num1, int num2) {
        int temp = swaplist[num1];
        swaplist[num1] = swaplist[num2];
        swaplist[num2] = temp;
    }

    /**
     * Bytes 6-7 carry the lower bound and bytes 10-11 the upper bound, low byte first.
     */
    public byte[] buildPacket(int mRotationState) {
        byte[] hexStr = new byte[]{0};
        int[] xyList = getScreenSize(new int[]{0, 0});
        double maxXAsis = 0;
        double maxYAsis;
        double fix;

        switch (mRotationState) {
            case 0:
            case 2:
                hexStr = CommandCodes.ZX_PACKET;
                fix = xyList[0] * 1152 / xyList[1];
                maxYAsis = 2048.0 - fix;
                maxXAsis = fix + 2048.0;
                break;
            case 1:
                hexStr = CommandCodes.ZY_PACKET;
                fix = xyList[1] * 3640 / xyList[0];

                maxYAsis = 2048.0 - fix;
                maxXAsis = fix + 2048.0;
                if ((xyList[0] == 1920 && xyList[1] == 1080) || (maxYAsis <= 80.0)) {
                    break;
                } else {
                    maxYAsis = maxYAsis - 80.0;
                }
                break;
            case 4:
                swapElements(xyList, 0, 1);
                hexStr = CommandCodes.ZY_PACKET;
                fix = xyList[1] * 3640 / xyList[0];

                maxYAsis = 2048.0 - fix;
                maxXAsis = fix + 2048.0;
                if ((xyList[0] == 1920 && xyList[1] == 1080) || (maxYAsis <= 80.0)) {
                    break;
                } else {
                    maxYAsis = maxYAsis - 80.0;

                }
                break;
            case 3:

                hexStr = CommandCodes.ZY_PACKET;
                fix = xyList[1] * 3640 / xyList[0];
                maxYAsis = 2048.0 - fix;
                maxXAsis = fix + 2048.0;
                if ((xyList[0] == 1920 && xyList[1] == 1080)) {
                    break;
                } else {
                    maxXAsis = maxXAsis + 80.0;
                }
                break;
            default:
                maxYAsis = 0.0;
                break;
        }

        hexStr[6] = (byte) ((int) maxYAsis & 0xFF);
        hexStr[7] = (byte) (((int) maxYAsis & 0xFF00) >> 8);
        hexStr[10] = (byte) ((int) maxXAsis & 0xFF);
        hexStr[11] = (byte) (((int) maxXAsis & 0xFF00) >> 8);
        return hexStr;

    }

    /**
     * Returns the real screen width and height in pixels.
     */


    public int[] getScreenSize(int[] size) {
        // get physical screen size
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getRealMetrics(displayMetrics);

        return new int[]{displayMetrics.widthPixels, displayMetrics.heightPixels};
    }
}
