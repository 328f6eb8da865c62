/*
 * Stand-in for the Play services object wrapper proxy: holds a remote IBinder as an
 * com.google.android.gms.a.a.
 */
package com.google.android.gms.a;

import android.os.IBinder;

public class b implements a {
    private final IBinder remote;

    b(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }
}
