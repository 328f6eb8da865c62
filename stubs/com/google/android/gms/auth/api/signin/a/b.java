/*
 * Stand-in for the Play services sign-in value that auth.api.signin.a.a builds: two ints and a
 * Bundle.
 */
package com.google.android.gms.auth.api.signin.a;

import android.os.Bundle;

public final class b {
    public final int firstInt;
    public final int secondInt;
    public final Bundle bundle;

    public b(int firstInt, int secondInt, Bundle bundle) {
        this.firstInt = firstInt;
        this.secondInt = secondInt;
        this.bundle = bundle;
    }
}
