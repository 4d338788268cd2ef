/*
 * Background WorkManager job that posts a single notification carrying the text it was given under
 * the message key. Tapping the notification opens InitActivity in a fresh task.
 */
package com.garbevan.wordbyword;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class PushWorker extends Worker
{
	/**
	 * Fixed id, so each new notification replaces the one still shown instead of stacking.
	 */
	private static final int myNotificationId = 1;
	String message;

	public PushWorker(Context context, WorkerParameters workerParams)
	{
		super(context, workerParams);
		// Read once here; doWork only shows it when it is non-null and non-empty.
		message = workerParams.getInputData().getString("message");
	}

	@Override
	public Result doWork()
    {
		if (message!= null && message.length()>0)
		{
			displayNotification(message);
		}

		// Returns success even when nothing was shown, so the job is never retried.
		return Result.success();
	}

	private Notification createBasicNotification(String message)
	{
		Context context = getApplicationContext();

		Intent notificationIntent = new Intent(getApplicationContext(), InitActivity.class);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// CLEAR_TASK discards any existing task of the app, so the tap starts from
			// InitActivity.
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
					Intent.FLAG_ACTIVITY_CLEAR_TASK);
		} else {
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		// Must name a notification channel that exists on API 26 and up, or the notification is
		// not shown.
		String channelId = context.getString(R.string.default_notification_channel_id);
		PendingIntent contentIntent;
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// FLAG_IMMUTABLE exists from API 23 and is required for PendingIntents from API 31;
			// request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
			// extras.
			contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		}
		else
		{
			contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		}
		Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
				.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
				.setContentTitle("Слово по подсказке")
				.setContentText(message)
				.setSound(defaultSoundUri)
				.setAutoCancel(true)
				.setContentIntent(contentIntent);

		builder.setSmallIcon(R.drawable.push_icon);

		builder.setColor(context.getResources().getColor(R.color.white));
		return builder.build();
	}

	private void displayNotification(String message) {
		Notification notification = createBasicNotification(message);
		NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(myNotificationId, notification);
	}
}
