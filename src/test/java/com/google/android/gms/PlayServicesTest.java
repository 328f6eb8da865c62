/*
 * Builds inputs by hand for three Play services classes and checks what comes back under
 * Robolectric. The inputs are a null, a local instance and a plain Binder for a wrapper lookup, a
 * parcel assembled field by field for a Parcelable creator, and SharedPreferences entries that are
 * rewritten between reads of a store.
 */
package com.google.android.gms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;

import com.google.android.gms.auth.api.signin.a.b;
import com.google.android.gms.auth.api.signin.a.d;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlayServicesTest {
    @Test
    public void objectWrapperGivesNullTheLocalObjectOrARemoteProxy() {
        assertNull(com.google.android.gms.a.a.a_2.a(null));
        com.google.android.gms.a.a.a_2 local = new com.google.android.gms.a.a.a_2();
        assertSame(local, com.google.android.gms.a.a.a_2.a(local));
        Binder remote = new Binder();
        com.google.android.gms.a.a proxy = com.google.android.gms.a.a.a_2.a(remote);
        assertTrue(proxy instanceof com.google.android.gms.a.b);
        assertSame(remote, proxy.asBinder());
    }

    /**
     * Writes one field as a header int followed by a value int. The high 16 bits of the header
     * hold the 4-byte size and the low 16 bits hold the id, so id 9 gives 0x00040009.
     */
    private static void field(Parcel parcel, int id, int value) {
        parcel.writeInt(4 << 16 | id);
        parcel.writeInt(value);
    }

    /** Writes an object of the given fields and a Bundle as field 3; declaredExtra shifts the declared end. */
    private static Parcel signInParcel(int declaredExtra) {
        Parcel parcel = Parcel.obtain();
        // The 0xFFFF upper half goes with a length written as the next int. The 0 is a placeholder
        // that is patched once the real size is known.
        parcel.writeInt(0xFFFF << 16 | 20293);
        parcel.writeInt(0);
        int start = parcel.dataPosition();
        field(parcel, 1, 7);
        // Id 9 sits between ids 1 and 2, and its 99 is never read back by the test.
        field(parcel, 9, 99);
        field(parcel, 2, 8);
        parcel.writeInt(0xFFFF << 16 | 3);
        parcel.writeInt(0);
        int bundleStart = parcel.dataPosition();
        Bundle bundle = new Bundle();
        bundle.putString("scope", "email");
        parcel.writeBundle(bundle);
        int end = parcel.dataPosition();
        // Goes back to the bundle's placeholder, 4 bytes before its data, and overwrites it with
        // the bundle's byte count.
        parcel.setDataPosition(bundleStart - 4);
        parcel.writeInt(end - bundleStart);
        parcel.setDataPosition(start - 4);
        // The declared length is the number of bytes after the object's own length int, plus
        // declaredExtra. With -6, the declared end falls 6 bytes before the real end, inside the
        // bundle.
        parcel.writeInt(end - start + declaredExtra);
        // Rewinds so the creator starts reading from the first header.
        parcel.setDataPosition(0);
        return parcel;
    }

    @Test
    public void signInCreatorReadsFieldsOneToThreeSkipsUnknownOnesAndChecksTheEnd() {
        com.google.android.gms.auth.api.signin.a.a creator = new com.google.android.gms.auth.api.signin.a.a();
        b value = (b) creator.createFromParcel(signInParcel(0));
        assertEquals(7, value.firstInt);
        assertEquals(8, value.secondInt);
        assertEquals("email", value.bundle.getString("scope"));
        assertEquals(3, creator.newArray(3).length);

        // The shortened declared length must make reading fail with a RuntimeException.
        assertThrows(RuntimeException.class, () -> creator.createFromParcel(signInParcel(-6)));
    }

    @Test
    public void signInStoreGivesTheDefaultAccountAndOptionsByTheStoredName() {
        Context context = RuntimeEnvironment.getApplication();
        d store = d.a(context);
        assertNull(store.a());
        assertThrows(NullPointerException.class, () -> d.a(null));

        // Mode 0 is private mode. commit writes synchronously, so the store's next read sees each
        // change.
        SharedPreferences preferences = context.getSharedPreferences("com.google.android.gms.signin", 0);
        preferences.edit().putString("defaultGoogleSignInAccount", "user")
                .putString("googleSignInAccount:user", "{\"id\":\"1\"}")
                .putString("googleSignInOptions:user", "{}").commit();
        assertNotNull(store.a());
        assertNotNull(store.b());

        // Each later edit breaks one link: options that are not JSON, then a default name with no
        // entries of its own, then an empty name.
        preferences.edit().putString("googleSignInOptions:user", "not json").commit();
        assertNull(store.b());
        preferences.edit().putString("defaultGoogleSignInAccount", "other").commit();
        assertNull(store.a());
        preferences.edit().putString("defaultGoogleSignInAccount", "").commit();
        assertNull(store.a());
    }
}
