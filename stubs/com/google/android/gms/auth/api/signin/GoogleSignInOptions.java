/*
 * Stand-in for the Play services sign-in options, which is not rebuilt here: a(String) reads the
 * stored JSON text and throws a JSONException when it is not JSON.
 */
package com.google.android.gms.auth.api.signin;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleSignInOptions {
    private final JSONObject json;

    private GoogleSignInOptions(JSONObject json) {
        this.json = json;
    }

    public static GoogleSignInOptions a(String text) throws JSONException {
        return new GoogleSignInOptions(new JSONObject(text));
    }
}
