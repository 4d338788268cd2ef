/*
 * Sends push extras straight into MyFirebaseMessagingService and checks the stored gift, the push
 * time and the notifications that PushWorker posts through WorkManager. Before each test
 * WorkManager is rebuilt, so the worker history starts empty, and the app process is reported at
 * service importance. shown() waits for a given total of successful worker runs, then collects and
 * clears what was posted. The process importance decides whether a push posts anything.
 */
package com.garbevan.wordbyword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private Application app;
    private NotificationManager notes;
    private RunningAppProcessInfo process;
    private Notification last;

    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Clearing these singletons lets the startup provider below build them again for this
        // test's application.
        forget(AppInitializer.class, "sInstance");
        forget(WorkManagerImpl.class, "sDelegatedInstance");
        forget(WorkManagerImpl.class, "sDefaultInstance");
        Robolectric.setupContentProvider(InitializationProvider.class);
        notes = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        process = new RunningAppProcessInfo(app.getPackageName(), 1, null);
        // Service importance counts as background here, so notifications are expected unless a
        // test raises it.
        process.importance = RunningAppProcessInfo.IMPORTANCE_SERVICE;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(process));
    }

    /** Robolectric keeps library statics: WorkManager starts afresh as in a new process. */
    private static void forget(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, null);
    }

    private void push(int priority, int coins, String info) {
        Intent data = new Intent().putExtra("pushPriority", priority).putExtra("coinsCount", coins).putExtra("pushInfo", info);
        // The extras reach the service as a started intent through startCommand.
        Robolectric.buildService(MyFirebaseMessagingService.class, data).create().startCommand(0, 1);
    }

    /** Waits until that many PushWorker runs succeeded; returns and clears the posted texts. */
    private String shown(int runs) {
        TestSupport.waitFor(() -> {
            try {
                List<WorkInfo> work = WorkManager.getInstance(app).getWorkInfosByTag(PushWorker.class.getName()).get();
                // Finished work stays listed, so runs is the total for the whole test, not the
                // number of new runs.
                return work.size() == runs && work.stream().allMatch(w -> w.getState() == WorkInfo.State.SUCCEEDED);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        StringBuilder texts = new StringBuilder();
        for (Notification n : shadowOf(notes).getAllNotifications()) {
            texts.append(n.extras.getCharSequence(Notification.EXTRA_TEXT)).append(';');
            last = n;
        }
        // Cancelling means the next call returns only texts posted after this one.
        notes.cancelAll();
        return texts.toString();
    }

    /** In the background the gift is kept, the text posted, the tap opens InitActivity, the menu adds the gift. */
    @Test
    public void giftAndNotification() throws Exception {
        push(2, 7, "Новые слова");
        assertEquals(7, Constant.GetGiftSize(app));
        assertEquals("Новые слова;", shown(1));
        assertEquals(app.getString(R.string.default_notification_channel_id), notes.getNotificationChannel(last.getChannelId()).getId());
        last.contentIntent.send();
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(InitActivity.class.getName(), tap.getComponent().getClassName());
        // Both flags make the tap start a fresh task rooted at InitActivity.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, tap.getFlags());
        Activity init = Robolectric.buildActivity(InitActivity.class, tap).setup().get();
        Robolectric.buildActivity(StartActivity.class, shadowOf(init).getNextStartedActivity()).setup();
        TextView won = ShadowDialog.getShownDialogs().get(0).findViewById(R.id.WinnerCount);
        assertEquals(" 7", won.getText().toString());
        // 32 is the starting 25 coins, as a fresh menu shows in ServerJobsTest, plus the gift of
        // 7, which is then reset to 0.
        assertEquals(32, Constant.GetCoinsCount(app));
        assertEquals(0, Constant.GetGiftSize(app));
    }

    /** In the foreground the gift is stored and nothing is posted. */
    @Test
    public void foregroundPostsNothing() {
        process.importance = RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        push(2, 3, "a");
        assertEquals(3, Constant.GetGiftSize(app));
        assertEquals("", shown(0));
    }

    /** Priority 1 posts once per 24 h and stores the time, 2 always; an empty text posts nothing. */
    @Test
    public void dailyLimit() {
        Constant.SetGiftSize(app, 4);
        push(1, 0, "a");
        assertEquals("a;", shown(1));
        long time = Constant.GetPushTime(app);
        assertTrue(time > 0);
        push(1, 0, "b");
        // Within 24 hours a priority-1 push starts no worker, so the total stays 1.
        assertEquals("", shown(1));
        push(2, 0, "");
        // Priority 2 with empty text runs the worker, raising the total to 2, yet posts nothing.
        assertEquals("", shown(2));
        push(2, 0, "c");
        assertEquals("c;", shown(3));
        assertEquals(time, Constant.GetPushTime(app));
        // Moving the stored time back by 86400001 ms, one millisecond past 24 hours, lets the next
        // priority-1 push post again.
        Constant.SetPushTime(app, time - 86400001L);
        push(1, 0, "d");
        assertEquals("d;", shown(4));
        assertTrue(Constant.GetPushTime(app) >= time);
        // Pushes of 0 coins leave the gift set above at 4.
        assertEquals(4, Constant.GetGiftSize(app));
    }
}
