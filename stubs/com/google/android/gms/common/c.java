/*
 * Stand-in for the Play services availability check, which is not rebuilt here: a() gives the
 * instance, a(Context) is 0 when the package com.google.android.gms is installed and 1 otherwise,
 * and a(int) tells whether a result code is an error.
 */
package com.google.android.gms.common;

import android.content.Context;
import android.content.pm.PackageManager;

public class c {
    private static final c instance = new c();

    public static c a() {
        return instance;
    }

    public int a(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return 0;
        } catch (PackageManager.NameNotFoundException e) {
            return 1;
        }
    }

    public boolean a(int resultCode) {
        return resultCode != 0;
    }
}
