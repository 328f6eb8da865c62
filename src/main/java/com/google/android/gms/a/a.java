/*
 * Declares a binder interface under the descriptor
 * "com.google.android.gms.dynamic.IObjectWrapper". Its nested class registers itself under that
 * descriptor and turns an IBinder into an a.
 */
package com.google.android.gms.a;

import android.os.IBinder;
import android.os.IInterface;

import com.google.android.gms.b.bo;

public interface a extends IInterface {
    public class a_2 extends bo implements a {
        public a_2() {
            attachInterface(this, "com.google.android.gms.dynamic.IObjectWrapper");
        }

        public static a a(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.dynamic.IObjectWrapper");
            // A local object that already implements a is returned as is. Any other binder goes to
            // the b constructor.
            return queryLocalInterface instanceof a ? (a) queryLocalInterface : new b(iBinder);
        }
    }
}
