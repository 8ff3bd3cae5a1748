/*
 * Posts the notification for an alarm when the alarm's intent starts this service. onStartCommand
 * reads the title, message and alarmId extras, and builds a notification only when the
 * INTENT_NOTIFY flag is true. Tapping the notification opens the main activity with the alarm id.
 * After posting, the alarm's stored record is removed through ScheduleService so it is not
 * rescheduled, and the service then stops itself.
 */
package com.hp.marykay.localnotification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.hp.marykay.MaryKayActivity;
import com.hp.marykay.R;

import java.util.zip.CRC32;

public class NotifyService extends Service {
	public class ServiceBinder extends Binder {
		NotifyService getService() {
			return NotifyService.this;
		}
	}

	/**
	 * Boolean extra key that marks a start intent as a request to show a notification; AlarmTask
	 * sets it to true.
	 */
	public static final String INTENT_NOTIFY = "com.blundell.tut.service.INTENT_NOTIFY";
	private static final int NOTIFICATION = 123;

	private NotificationManager mNM;

	private final IBinder mBinder = new ServiceBinder();

	public void onCreate() {
		Log.i("NotifyService", "onCreate()");
		mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		String title = intent.getStringExtra("title");
		String message = intent.getStringExtra("message");
		String alarmId = intent.getStringExtra("alarmId");
		Log.i("LocalService", "Received start id " + startId + ": " + intent + " title: " + title + " message: " + message);

		if (intent.getBooleanExtra(INTENT_NOTIFY, false)) {
			showNotification(title, message, alarmId);
		}
		// Not sticky: if the process is killed, the service is not recreated until a new start
		// intent arrives.
		return START_NOT_STICKY;
	}

	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/**
	 * Creates a notification and shows it in the OS drag-down status bar
	 */
	private void showNotification(String title, String msg, String alarmId) {
		try {
			createChannel();

			NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			Intent notificationIntent = new Intent(this, MaryKayActivity.class);
			// The id is passed on under the lowercase key "alarmid", not under the "alarmId" key
			// this service receives.
			notificationIntent.putExtra("alarmid", alarmId);
			// The notification id is the alarmId's CRC32 cast to int, so a repeated alarmId
			// replaces its earlier notification. Distinct ids can collide. It is also the
			// request code, so each alarm's notification has a PendingIntent of its own.
			CRC32 crc32= new CRC32();// java.util.zip.CRC32
			crc32.update(alarmId.getBytes());
			PendingIntent pendingIntent = PendingIntent.getActivity(this, (int)crc32.getValue(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			Notification.Builder notification;
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
				notification = new Notification.Builder(this);
			} else {
				// On Android O and later the builder must name a channel, and "channelID" matches
				// the id that createChannel registers.
				notification = new Notification.Builder(this, "channelID");
			}
			notification.setSmallIcon(R.drawable.icon)
					.setContentTitle(title)
					// Dismiss Notification
					.setStyle(new Notification.BigTextStyle().bigText(msg))
					.setAutoCancel(true)
					.setContentText(msg);
			notification.setContentIntent(pendingIntent);

			Notification n = notification.build();
			// Assigning flags replaces the ones the builder set, with auto-cancel kept.
			// FLAG_INSISTENT makes the sound repeat until the notification is cancelled or the
			// shade is opened.
			n.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_INSISTENT | Notification.FLAG_AUTO_CANCEL;

			mNotificationManager.notify((int)crc32.getValue(), n);

			// Runs only if posting succeeded. Any exception above skips this step, leaves the
			// record stored, and is dropped without logging.
			ScheduleService.removeAlarmData(this, alarmId);
		} catch (Exception e){

		}

		// Runs whether or not the notification was posted.
		stopSelf();
	}


	/**
	 * Does nothing before Android O. On later versions, registering the same id again still leaves
	 * a single channel.
	 */
	public void createChannel() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			return;
		}

		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		String id = "channelID";
		CharSequence name = "name";
		String description = "Description";
		int importance = NotificationManager.IMPORTANCE_DEFAULT;
		NotificationChannel mChannel = new NotificationChannel(id, name, importance);
		mChannel.setDescription(description);
		mNotificationManager.createNotificationChannel(mChannel);
	}

}
