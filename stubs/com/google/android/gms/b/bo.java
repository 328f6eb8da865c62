/*
 * Stand-in for the Play services binder base: a Binder that is its own IInterface.
 */
package com.google.android.gms.b;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public class bo extends Binder implements IInterface {
    @Override
    public IBinder asBinder() {
        return this;
    }
}
