/*
 * Reads a stored sign-in account and stored sign-in options from the app's private
 * SharedPreferences file "com.google.android.gms.signin". One process-wide instance is created
 * lazily under a static lock and bound to the application context. Both public lookups first read
 * the name stored under "defaultGoogleSignInAccount". They then read the JSON stored under
 * "prefix:name" and parse it. A missing entry, an empty name or a JSON error gives null.
 */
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
    /**
     * Guards creation of the shared instance. It is separate from the per-instance lock that
     * guards preference reads.
     */
    private static final Lock storageLock = new ReentrantLock();
    private static d storage;
    private final SharedPreferences preferences;
    private final Lock lock = new ReentrantLock();

    private d(Context context) {
        this.preferences = context.getSharedPreferences("com.google.android.gms.signin", Context.MODE_PRIVATE);
    }

    private final GoogleSignInAccount getGoogleSignInAccount(String name) {
        String json;
        // An empty or null name stops the lookup before any key is built, so
        // "googleSignInAccount:" is never read.
        if (TextUtils.isEmpty(name) || (json = get(key("googleSignInAccount", name))) == null) {
            return null;
        }
        try {
            return GoogleSignInAccount.a(json);
        } catch (JSONException e) {
            return null;
        }
    }

    public static d a(Context context) {
        Preconditions.checkNotNull(context);
        storageLock.lock();
        try {
            if (storage == null) {
                // Only the application context is kept, so the shared instance does not hold on to
                // the caller's own context.
                storage = new d(context.getApplicationContext());
            }
            return storage;
        } finally {
            storageLock.unlock();
        }
    }

    private final GoogleSignInOptions getGoogleSignInOptions(String name) {
        String json;
        if (TextUtils.isEmpty(name) || (json = get(key("googleSignInOptions", name))) == null) {
            return null;
        }
        try {
            return GoogleSignInOptions.a(json);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * For example, key("googleSignInOptions", "abc") gives "googleSignInOptions:abc".
     */
    private static String key(String prefix, String suffix) {
        return prefix + ":" + suffix;
    }

    private final String get(String key) {
        this.lock.lock();
        try {
            return this.preferences.getString(key, null);
        } finally {
            this.lock.unlock();
        }
    }

    public final GoogleSignInAccount a() {
        return getGoogleSignInAccount(get("defaultGoogleSignInAccount"));
    }

    public final GoogleSignInOptions b() {
        // Uses the same default entry as a(), so the account and the options are looked up under
        // the same stored name.
        return getGoogleSignInOptions(get("defaultGoogleSignInAccount"));
    }
}
