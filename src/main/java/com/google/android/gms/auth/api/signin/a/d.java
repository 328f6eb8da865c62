package com.google.android.gms.auth.api.signin.a;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.internal.Preconditions;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;

public final class d {
    private static final Lock a = new ReentrantLock();
    private static d b;
    private final SharedPreferences d;
    private final Lock c = new ReentrantLock();

    private d(Context context) {
        this.d = context.getSharedPreferences("com.google.android.gms.signin", Context.MODE_PRIVATE);
    }

    private final GoogleSignInAccount a(String name) {
        String string;
        // Empty names and absent entries both give null. Entries are stored under
        // "googleSignInAccount:" plus the name.
        if (TextUtils.isEmpty(name) || (string = c(a("googleSignInAccount", name))) == null) {
            return null;
        }
        try {
            return GoogleSignInAccount.a(string);
        } catch (JSONException e) {
            return null;
        }
    }

    public static d a(Context context) {
        Preconditions.checkNotNull(context);
        // The static lock guards lazy creation so only one instance exists. The application
        // context is kept so no activity is retained.
        a.lock();
        try {
            if (b == null) {
                b = new d(context.getApplicationContext());
            }
            return b;
        } finally {
            a.unlock();
        }
    }

    private final GoogleSignInOptions b(String name) {
        String string;
        if (TextUtils.isEmpty(name) || (string = c(a("googleSignInOptions", name))) == null) {
            return null;
        }
        try {
            return GoogleSignInOptions.a(string);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Joins the two parts with ":". For example, ("googleSignInOptions", "x") gives
     * "googleSignInOptions:x".
     */
    private static String a(String prefix, String suffix) {
        return prefix + ":" + suffix;
    }

    private final String c(String key) {
        this.c.lock();
        try {
            return this.d.getString(key, null);
        } finally {
            this.c.unlock();
        }
    }

    public final GoogleSignInAccount a() {
        return a(c("defaultGoogleSignInAccount"));
    }

    public final GoogleSignInOptions b() {
        // Options are looked up under the same default-account name as the account.
        return b(c("defaultGoogleSignInAccount"));
    }
}
