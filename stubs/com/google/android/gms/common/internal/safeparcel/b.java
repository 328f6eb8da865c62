/*
 * Stand-in for the Play services parcel reader, with the calls that auth.api.signin.a.a makes.
 * Every header int carries the field id in its low 16 bits and the size in bytes in its high 16
 * bits; a size of 0xFFFF means that the size follows as the next int. The object header's size
 * gives the end of the object.
 */
package com.google.android.gms.common.internal.safeparcel;

import android.os.Bundle;
import android.os.Parcel;

public class b {
    private static int size(Parcel parcel, int header) {
        int size = header >>> 16;
        return size == 0xFFFF ? parcel.readInt() : size;
    }

    /** Reads the object header and returns the position where the object ends. */
    public static int a(Parcel parcel) {
        int size = size(parcel, parcel.readInt());
        return parcel.dataPosition() + size;
    }

    /** Skips a field that the reader does not know. */
    public static void b(Parcel parcel, int header) {
        int size = size(parcel, header);
        parcel.setDataPosition(parcel.dataPosition() + size);
    }

    /** Reads an int field. */
    public static int d(Parcel parcel, int header) {
        int size = size(parcel, header);
        if (size != 4) {
            throw new IllegalArgumentException("Expected an int of 4 bytes, got " + size);
        }
        return parcel.readInt();
    }

    /** Reads a Bundle field; a size of 0 is a null Bundle. */
    public static Bundle h(Parcel parcel, int header) {
        int size = size(parcel, header);
        int start = parcel.dataPosition();
        if (size == 0) {
            return null;
        }
        Bundle bundle = parcel.readBundle();
        parcel.setDataPosition(start + size);
        return bundle;
    }

    /** Checks that reading stopped exactly at the end. */
    public static void i(Parcel parcel, int end) {
        if (parcel.dataPosition() != end) {
            throw new IllegalArgumentException("Read ended at " + parcel.dataPosition() + ", expected " + end);
        }
    }
}
