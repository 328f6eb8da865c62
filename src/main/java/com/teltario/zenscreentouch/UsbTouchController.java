/*
 * Talks to one USB touch device over its HID interface, matching the device by fixed vendor and
 * product IDs. initUsb looks up the device, its HID interface and a packet builder;
 * createPermissionIntent asks the user for access; connect opens the device and claims the
 * interface. findEndpoint picks the interrupt IN endpoint used to read the device's status back.
 * sendCommand sends a fixed command and a built packet as control transfers. When an endpoint
 * exists, it reads a status byte and resends once after a delay if the byte does not match.
 * release gives the interface back and closes the connection.
 */
package com.teltario.zenscreentouch;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.Log;

import java.util.HashMap;

public class UsbTouchController
{

    UsbManager usbManager = null;
    UsbDevice device = null;
    UsbInterface usbInterface = null;
    PendingIntent permissionIntent = null;
    UsbDeviceConnection connection = null;
    DisplayPacketBuilder packetBuilder = null;
    public Context context;
    private UsbEndpoint endpoint = null;
    private byte[] readBuffer;

    /**
     * Allocates a fresh 64-byte buffer on each call and returns the report's sixth byte,
     * sign-extended from byte to int.
     */
    private int readStatus(UsbDeviceConnection connection){
        this.readBuffer = new byte[64];
        // Retries once with a 1 s timeout. If both reads fail, -1 is returned, which matches no
        // expected status.
        int length=connection.bulkTransfer(endpoint, this.readBuffer, this.readBuffer.length, 1000);
        if(length<0){
            Log.v("touchdebug","Read Fail 1");
            length=connection.bulkTransfer(endpoint, this.readBuffer, this.readBuffer.length, 1000);
            if(length<0){
                Log.v("touchdebug","Read Fail 2");
                return -1;
            }
        }

        return this.readBuffer[5];
    }

    /**
     * Returns the first attached device with the fixed IDs, in the map's iteration order. Returns
     * null when nothing matches or there is no UsbManager.
     */
    private UsbDevice findDevice(Context context, UsbManager usbManager)
    {
        if (usbManager == null)
        {
            return null;
        }

        HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();

        int vendorId = 3823;
        int productId = 49152;
        for (UsbDevice device : deviceList.values()) {
            if (device != null) {
                if(device.getVendorId()==vendorId&&device.getProductId()==productId){
                    return device;
                }

            }
        }


        return null;
    }

    /**
     * Returns a connection only when an interface was found, permission is already granted, the
     * device opens and the interface is claimed. The claim uses force, which detaches any kernel
     * driver. A failed claim closes the opened connection before returning null. With a null
     * interface it returns null without touching the device, and permissionIntent and context are
     * not used.
     */
    private UsbDeviceConnection claimInterface(UsbManager usbManager, UsbInterface usbInterface, UsbDevice device,
                                               PendingIntent permissionIntent, Context context)
    {
        UsbDeviceConnection usbDeviceConnection = null;
        boolean success = false;

        if (usbInterface != null)
        {
            if (usbManager.hasPermission(device))
            {
                usbDeviceConnection = usbManager.openDevice(device);
            }
            else
            {
                return null;
            }

            if (usbDeviceConnection == null)
            {
                return null;
            }

            success = usbDeviceConnection.claimInterface(usbInterface, true);
            if (!success)
            {
                usbDeviceConnection.close();
                return null;
            }
        }

        return usbDeviceConnection;
    }

    private UsbInterface findInterface(Context context, UsbDevice device)
    {
        if (device != null)
        {
            for (int i = 0; i < device.getInterfaceCount(); ++i)
            {
                UsbInterface usbInterface = device.getInterface(i);

                // Takes the first HID interface with subclass 0 and protocol 0, which is a plain
                // HID interface rather than a boot keyboard or mouse.
                if (usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_HID &&
                    usbInterface.getInterfaceSubclass() == 0 && usbInterface.getInterfaceProtocol() == 0)
                {
                    return usbInterface;
                }
            }

            return null;
        }

        return null;
    }

    /**
     * Sends data as a HID class SET_REPORT: 0x21 means host-to-device, class request, interface
     * recipient, and 0x09 is SET_REPORT. In the value, the high byte 3 selects a feature report
     * and the low byte is report ID 6. The length is always 64 with a 2 s timeout. The transfer
     * result is ignored and any exception swallowed, so only the read-back in sendCommand can show
     * whether the device accepted the data.
     */
    private void sendControl(byte[] data, UsbDeviceConnection connection)
    {
        byte requestType = 0x21;
        byte request = 0x09;
        int value = 0x0306;
        int index = 0x00;

        try{
            connection.controlTransfer(requestType, request, value, index, data, 64, 2000);
        }catch (Exception e){

        }
    }

    /**
     * A static check that works before initUsb and matches the same IDs as findDevice.
     */
    public static boolean isDeviceAttached(Context context)
    {
        UsbManager usbManager = (UsbManager)context.getSystemService(Context.USB_SERVICE);

        if (usbManager != null)
        {
            HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();

            for (UsbDevice device : deviceList.values())
            {
                if (device != null)
                {
                    if (device.getVendorId() == 3823 && device.getProductId() == 49152){
                        return true;
                    }


                }
            }

            return false;
        }

        return false;
    }

    /**
     * Walks every endpoint and keeps the last interrupt endpoint whose direction is IN. If none
     * matches, endpoint keeps its previous value; when that is null, sendCommand skips the
     * read-back. initUsb must run first so usbInterface is set.
     */
    public void findEndpoint(){
        if (this.usbInterface != null)
        {
            for (int i = 0; i < this.usbInterface.getEndpointCount(); ++i)
            {
                UsbEndpoint endpoint = this.usbInterface.getEndpoint(i);
                if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_INT && endpoint.getDirection() != UsbConstants.USB_DIR_OUT)
                {
                    this.endpoint = endpoint;
                }

            }
        }
    }

    /**
     * Resends the same command and packet pair as sendCommand after 1.2 s, without reading the
     * status again. Calling run() instead of start() executes the body on the current thread, so
     * the caller waits through the sleep and both transfers. Any exception in the body is
     * swallowed.
     */
    public void sendCommandDelayed(int orientation){
        Thread resendThread =  new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1200);
                    switch (orientation)
                    {
                        case 0:
                            CommandCodes.mirrorPacket = packetBuilder.buildPacket(0);
                            sendControl(CommandCodes.MIRROR_ON, UsbTouchController.this.connection);
                            sendControl(CommandCodes.mirrorPacket, UsbTouchController.this.connection);

                            break;

                        case 1:
                            CommandCodes.rotatePacket = packetBuilder.buildPacket(1);
                            sendControl(CommandCodes.ROTATE_0, UsbTouchController.this.connection);
                            sendControl(CommandCodes.rotatePacket, UsbTouchController.this.connection);

                            break;

                        case 2:
                            CommandCodes.mirrorPacket = packetBuilder.buildPacket(2);
                            sendControl(CommandCodes.MIRROR_OFF, UsbTouchController.this.connection);
                            sendControl(CommandCodes.mirrorPacket, UsbTouchController.this.connection);

                            break;

                        case 3:
                            CommandCodes.rotatePacket = packetBuilder.buildPacket(3);
                            sendControl(CommandCodes.ROTATE_180, UsbTouchController.this.connection);
                            sendControl(CommandCodes.rotatePacket, UsbTouchController.this.connection);

                            break;

                        default:
                            break;
                    }

                }catch(Exception e){

                }
            }
        });
        resendThread.run();

    }

    /**
     * Each case builds a packet for the orientation code, stores it in the matching CommandCodes
     * field and sends a fixed command before it. Codes 0 to 3 each expect a specific status byte
     * back (3, 6, 7 and 0). Any other value, including -1 from a failed read, triggers one delayed
     * resend. Example: code 1 that reads 6 stops there; if both reads fail, readStatus returns -1
     * and the pair is sent again 1.2 s later. Code 4 sends without checking, and other codes do
     * nothing.
     */
    public void sendCommand(int orientation, Context context)
    {
        switch(orientation){
            case 0:
                CommandCodes.mirrorPacket = packetBuilder.buildPacket(0);
                sendControl(CommandCodes.MIRROR_ON, connection);
                sendControl(CommandCodes.mirrorPacket, connection);
                if(endpoint!=null){
                    if(readStatus(this.connection)!=3){
                        sendCommandDelayed(0);
                    }
                }
                break;

            case 1:
                CommandCodes.rotatePacket = packetBuilder.buildPacket(1);
                sendControl(CommandCodes.ROTATE_0, connection);
                sendControl(CommandCodes.rotatePacket, connection);
                if(endpoint!=null){
                    if(readStatus(this.connection)!=6){
                        sendCommandDelayed(1);
                    }
                }
                break;

            case 2:
                CommandCodes.mirrorPacket = packetBuilder.buildPacket(2);
                sendControl(CommandCodes.MIRROR_OFF, connection);
                sendControl(CommandCodes.mirrorPacket, connection);
                if(endpoint!=null){
                    if(readStatus(this.connection)!=7){
                        sendCommandDelayed(2);
                    }
                }
                break;

            case 3:
                CommandCodes.rotatePacket = packetBuilder.buildPacket(3);
                sendControl(CommandCodes.ROTATE_180, connection);
                sendControl(CommandCodes.rotatePacket, connection);
                if(endpoint!=null){
                    if(readStatus(this.connection)!=0){
                        sendCommandDelayed(3);
                    }
                }

                break;

            case 4:
                CommandCodes.rotatePacket = packetBuilder.buildPacket(4);
                sendControl(CommandCodes.ROTATE_0, connection);
                sendControl(CommandCodes.rotatePacket, connection);

                break;
            default:
                break;
        }
    }

    /**
     * Must run before the other methods, because it sets packetBuilder and usbManager. device and
     * usbInterface stay null when the device is absent, which later makes connect return false.
     */
    public void initUsb(Context context)
    {
        this.usbManager = (UsbManager)context.getSystemService(Context.USB_SERVICE);
        this.device = findDevice(context, this.usbManager);
        this.usbInterface = findInterface(context, this.device);
        this.packetBuilder = new DisplayPacketBuilder(context);
        this.context = context;
    }

    /**
     * The argument only gates the attempt: a null one returns false without opening the device.
     * Success also requires that permission was granted already.
     */
    public boolean connect(Context context, PendingIntent permissionIntent)
    {
        if (permissionIntent != null)
        {
            this.connection = claimInterface(this.usbManager, this.usbInterface, this.device, this.permissionIntent, context);

            return (this.connection != null);
        }

        return false;
    }

    /**
     * Looks for a second device with different fixed IDs. It reads the usbManager field set by
     * initUsb and returns false if initUsb has not run.
     */
    public boolean isOtherDeviceAttached(Context context)
    {
        if (this.usbManager != null)
        {
            HashMap<String, UsbDevice> deviceList = this.usbManager.getDeviceList();

            for (UsbDevice device : deviceList.values())
            {
                if (device != null && device.getVendorId() == 6121 && device.getProductId() == 17275)
                {
                    return true;
                }
            }

            return false;
        }

        return false;
    }

    /**
     * Requests access to the device with a one-shot broadcast PendingIntent, and the user's answer
     * arrives as a broadcast of that action. A null device or any other failure during the request
     * is swallowed, and the intent is still returned.
     */
    public PendingIntent createPermissionIntent(Context context)
    {
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                new Intent("com.android.example.USB_PERMISSION"), PendingIntent.FLAG_ONE_SHOT);
        try {
            this.usbManager.requestPermission(this.device, pendingIntent);
        }catch(Exception e){

        }

        return pendingIntent;
    }

    /**
     * Does nothing unless both the interface and the connection exist. The fields are not cleared,
     * so the closed connection stays referenced.
     */
    public void release(Context context)
    {
        if (this.usbInterface != null && this.connection != null)
        {
            this.connection.releaseInterface(this.usbInterface);
            this.connection.close();
        }
    }
}
