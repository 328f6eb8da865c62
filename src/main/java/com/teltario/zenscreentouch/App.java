package com.teltario.zenscreentouch;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

/**
 * Application class that sets up the notification channel used by the
 * foreground notification of ZenTouchSettingService.
 */
public class App extends Application {

    /**
     * createNotificationChannel for the foreground service notification.
     * Please avoid to change the notification channel ID.
     */
    private void createNotificationChannel() {
        // Channels exist only from API 26; below that NotificationCompat ignores the channel ID,
        // so nothing needs creating.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // This ID must stay equal to the one ZenTouchSettingService passes to
            // NotificationCompat.Builder, or its foreground notification has no channel.
            NotificationChannel serviceChannel = new NotificationChannel(
                    "ZenScreenTouchServiceChannel",
                    "ZenScreenTouch Service Channel",
                    NotificationManager.IMPORTANCE_HIGH
            );

            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(serviceChannel);
        }
    }

    /**
     * onCreate Called when the application is starting, before any other application
     * objects have been created.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before any service starts, so the channel exists when startForeground is called.
        createNotificationChannel();
    }
}
