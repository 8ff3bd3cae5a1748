package com.hp.marykay.localnotification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import java.util.Calendar;

/**
 * Schedules one alarm that starts NotifyService at the given time. Scheduling happens when run()
 * is called, on the caller's thread.
 */
public class AlarmTask implements Runnable{
	private static final String TAG = "AlarmTask";

	// The date selected for the alarm
	private final Calendar date;
	// The alarm manager system service
	private final AlarmManager am;
	// Your context to retrieve the alarm manager from
	private final Context context;
	private final String title;
	private final String message;
	private final String alarmId;

	public AlarmTask(Context context, Calendar date, String title, String message, String alarmId) {
		Log.i(TAG, "Alarm Task");
		this.context = context;
		this.am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		this.date = date;
		this.title = title;
		this.message = message;
		this.alarmId = alarmId;
		Log.i(TAG, "[debug] alarm at " + date.toString());
	}

	@Override
	public void run() {
		Log.i(TAG, "run");
		// Request to start are service when the alarm date is upon us
		// We don't start an activity as we just want to pop up a notification into the system bar not a full activity
		Intent intent = new Intent(context, NotifyService.class);
		// The alarmId is both data URI and action. Intents for different ids therefore don't match
		// as one PendingIntent even with request code 0, while extras play no part in matching.
		intent.setData(Uri.parse("custom://" + alarmId));
		intent.setAction(alarmId);
		intent.putExtra("title", title);
		intent.putExtra("message", message);
		intent.putExtra("alarmId", alarmId);
		intent.putExtra(NotifyService.INTENT_NOTIFY, true);
		PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, 0);

		// Sets an alarm - note this alarm will be lost if the phone is turned off and on again
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			am.setExactAndAllowWhileIdle(
					AlarmManager.RTC_WAKEUP,
					date.getTimeInMillis(),
					pendingIntent
			);
		} else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			am.setExact(
					AlarmManager.RTC_WAKEUP,
					date.getTimeInMillis(),
					pendingIntent
			);
		} else {
			am.set(
					AlarmManager.RTC_WAKEUP,
					date.getTimeInMillis(),
					pendingIntent
			);
		}
	}

	/**
	 * Must build an intent with the same class, data and action as run(), or cancel finds no
	 * matching alarm.
	 */
	public static void removeAlarm(Context context, String alarmId) {
		Intent intent = new Intent(context, NotifyService.class);
		intent.setData(Uri.parse("custom://" + alarmId));
		intent.setAction(alarmId);
		PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, 0);

		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Cancel alarms
		am.cancel(pendingIntent);
		pendingIntent.cancel();
	}

}
