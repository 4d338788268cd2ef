/*
 * Keeps the running Application in a static field so code without a Context can reach it. On
 * Android 8 and later it also registers the default notification channel once, when the process
 * starts.
 */
package com.garbevan.wordbyword;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

public class App extends Application {

    private static App instance;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this line has run in the application's onCreate.
        instance = this;
        // PushWorker posts its notifications to this channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(getString(R.string.default_notification_channel_id),
                    "Уведомления", NotificationManager.IMPORTANCE_DEFAULT);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
    }

    // releases the background (and image) of a screen's head view when the screen goes
    public void unloadBackground(View view) {
        if (view == null)
            return;
        // For an ImageView both the drawable and the background are cleared, since either one can
        // hold a screen image.
        if (view instanceof ImageView)
            ((ImageView) view).setImageDrawable(null);
        view.setBackground(null);
    }
}
