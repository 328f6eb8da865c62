/*
 * Stand-in for the Play services sign-in account, which is not rebuilt here: a(String) reads the
 * stored JSON text and throws a JSONException when it is not JSON.
 */
package com.google.android.gms.auth.api.signin;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleSignInAccount {
    private final JSONObject json;

    private GoogleSignInAccount(JSONObject json) {
        this.json = json;
    }

    public static GoogleSignInAccount a(String text) throws JSONException {
        return new GoogleSignInAccount(new JSONObject(text));
    }
}
