/*
 * Test-side helpers that set up the Robolectric host. They register fake USB devices with the
 * shadow UsbManager, install packages, and read and write status records by name through
 * FileRecordDao. They also find overlay windows through the shadow window manager.
 */
package com.teltario.zenscreentouch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.view.View;

import com.teltario.zenscreentouch.DBHelper.DataInfo;
import com.teltario.zenscreentouch.DBHelper.FileRecordDao;

import java.lang.reflect.Field;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** What the tests set up in the host: USB devices, records, overlay windows. */
final class Host {
    /**
     * Address 0x81 is endpoint 1 in the IN direction, with interrupt transfers, 64-byte packets
     * and interval 1.
     */
    static final UsbEndpoint IN_INTERRUPT = new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_INT, 64, 1);

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static UsbInterface hid(int subclass, UsbEndpoint... endpoints) {
        // The subclass value is reused as interface id, subclass and protocol; the alternate
        // setting is 0 and the class is HID.
        UsbInterface usbInterface = new UsbInterface(subclass, 0, "hid", UsbConstants.USB_CLASS_HID, subclass, subclass);
        usbInterface.setEndpoints(endpoints);
        return usbInterface;
    }

    static UsbDevice attach(int vendor, int product, boolean permission, UsbInterface... interfaces) {
        UsbConfiguration configuration = new UsbConfiguration(1, "config", 0, 0);
        configuration.setInterfaces(interfaces);
        // The device path is built from vendor and product, so each pair gets its own name. The
        // serial reader always answers "serial".
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/" + vendor + "-" + product, vendor, product,
                0, 0, 0, "maker", "product", "1.0", new UsbConfiguration[]{configuration}, "serial",
                false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "serial";
                    }
                });
        // permission decides whether the shadow UsbManager reports access as granted for this
        // device.
        shadowOf((UsbManager) app().getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, permission);
        return device;
    }

    static UsbDevice attachPanel(boolean permission) {
        // One HID interface carrying the interrupt IN endpoint.
        return attach(3823, 49152, permission, hid(0, IN_INTERRUPT));
    }

    static void attachDisplayLink() {
        // No interfaces, with permission granted.
        attach(6121, 17275, true);
    }

    static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // Makes package lookups by this name succeed.
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    static void put(String name, int status) {
        // Each record holds a name, an int status and an empty string.
        FileRecordDao.insert(app(), new DataInfo(name, status, ""));
    }

    static void set(String name, int status) {
        FileRecordDao.updateByName(app(), name, new DataInfo(name, status, ""));
    }

    static int status(String name) {
        return FileRecordDao.findByName(app(), name).getStatus();
    }

    /** Forgets the overlay singletons that an earlier test left behind. */
    static void resetOverlays() throws Exception {
        // Each class keeps a static field named instance. Setting it to null through reflection
        // drops the object an earlier test left there.
        for (Class<?> type : new Class<?>[]{FloatingWidget.class, NoMentionDialog.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /** The overlay window or popup that holds a view with this id, or null. */
    static View window(int id) {
        ShadowWindowManagerImpl windows = Shadow.extract(app().getSystemService(Context.WINDOW_SERVICE));
        // Scans the root view of every window added through the window manager and returns the
        // first whose tree contains the id.
        for (View view : windows.getViews()) {
            if (view.findViewById(id) != null) return view;
        }
        return null;
    }
}
