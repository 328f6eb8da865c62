/*
 * Stand-in for the Play services argument check: gives its argument back and throws a
 * NullPointerException on null.
 */
package com.google.android.gms.common.internal;

public final class x {
    public static <T> T a(T reference) {
        if (reference == null) {
            throw new NullPointerException("null reference");
        }
        return reference;
    }
}
