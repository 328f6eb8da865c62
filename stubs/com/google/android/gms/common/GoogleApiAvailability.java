/*
 * Stand-in for the Play services availability check, which is not rebuilt here: the real one also
 * verifies Google's signature on the installed Play services package, which the host cannot give.
 * getInstance() gives the instance, isGooglePlayServicesAvailable is SUCCESS when the package
 * com.google.android.gms is installed and SERVICE_MISSING otherwise, and isUserResolvableError
 * tells whether a result code is an error.
 */
package com.google.android.gms.common;

import android.content.Context;
import android.content.pm.PackageManager;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return instance;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return ConnectionResult.SUCCESS;
        } catch (PackageManager.NameNotFoundException e) {
            return ConnectionResult.SERVICE_MISSING;
        }
    }

    public boolean isUserResolvableError(int resultCode) {
        // Any non-SUCCESS code is resolvable here; Play services accepts only some codes.
        return resultCode != ConnectionResult.SUCCESS;
    }
}
