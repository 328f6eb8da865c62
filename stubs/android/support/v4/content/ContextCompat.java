/*
 * Stand-in for the support library's ContextCompat: support-v4 r7, the only one that Maven Central
 * serves, has no startForegroundService. This hands on to the platform's call.
 */
package android.support.v4.content;

import android.content.Context;
import android.content.Intent;

public class ContextCompat {
    public static void startForegroundService(Context context, Intent intent) {
        context.startForegroundService(intent);
    }
}
