/*
 * Handles incoming Firebase data messages. It records any coin gift, then, only while the app is
 * not in the foreground, hands the message text to a WorkManager job that posts the notification.
 * Priority-2 messages are always passed on, while others are throttled using the last push time
 * kept in Constant.
 */
package com.garbevan.wordbyword;

import android.app.ActivityManager;
import android.content.Context;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.List;
import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService{

    private static final String TAG = "MyFirebaseMsgService";


    private LocalBroadcastManager broadcaster;

    @Override
    public void onCreate() {
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onNewToken(String token) {
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        // Both keys must be present and numeric; a missing or malformed value makes
        // Integer.valueOf throw NumberFormatException.
        int pushPriority = Integer.valueOf(data.get("pushPriority"));
        int coinsCount = Integer.valueOf(data.get("coinsCount"));
        if (coinsCount>0)
        {
            // The gift is saved before the foreground check, so it is kept even when no
            // notification is shown.
            Constant.SetGiftSize(getApplicationContext(),coinsCount);
        }

        if (isAppOnForeground(getApplicationContext()))
        {
            return;
        }

        if(pushPriority==2)
        {
            SendWorkerNotification(remoteMessage.getData().get("pushInfo"));
            return;
        }
        else
        {

            // Non-priority pushes are shown at most once per day
            long prevTime = Constant.GetPushTime(getApplicationContext());
            long delta = System.currentTimeMillis() - prevTime;
            // 86400000 ms is 24 h, so a push arriving 23 h after the last shown one is dropped,
            // not delayed; the stored time only moves when a push is shown.
            if (delta>86400000L) {
                SendWorkerNotification(remoteMessage.getData().get("pushInfo"));
                Constant.SetPushTime(getApplicationContext(),System.currentTimeMillis());
            }

        }
    }

    private void SendWorkerNotification(String msg)
    {
        // The key must match the one PushWorker reads in its constructor.
        Data inputData = new Data.Builder()
                .putString("message", msg)
                .build();

        OneTimeWorkRequest uploadWorkRequest = new OneTimeWorkRequest.Builder(PushWorker.class)
                .setInputData(inputData)
                .build();
        WorkManager.getInstance(getApplicationContext()).enqueue(uploadWorkRequest);
    }

    private boolean isAppOnForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        final String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // Only a process named like the package and ranked IMPORTANCE_FOREGROUND counts; a
            // null list is treated as background, so the notification still goes out.
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

}
