/*
 * Rebuilds a b from a parcel in safe-parcel layout. It validates the object header to find the end
 * position and reads tagged fields until then. It then passes field 1, field 2 and the field-3
 * Bundle to the b constructor in that order.
 */
package com.google.android.gms.auth.api.signin.a;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class a implements Parcelable.Creator {
    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // Fields absent from the parcel keep these defaults: 0 for both ints and null for the
        // bundle.
        int firstInt = 0;
        Bundle bundle = null;
        int secondInt = 0;
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // The low 16 bits of each header carry the field id. Unknown ids are skipped by
            // skipUnknownField so newer writers stay readable.
            switch (65535 & header) {
                case 1:
                    firstInt = SafeParcelReader.readInt(parcel, header);
                    continue;
                case 2:
                    secondInt = SafeParcelReader.readInt(parcel, header);
                    continue;
                case 3:
                    bundle = SafeParcelReader.createBundle(parcel, header);
                    continue;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    continue;
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new b(firstInt, secondInt, bundle);
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int size) {
        // The array is typed b[], so callers reading lists of these get the concrete element type.
        return new b[size];
    }
}
