/*
 * Schedules alarms and keeps a record of each one so they can be set again later. Records live in
 * the private preferences file "<package>.alarm_notifications": the id set under "alarm.ids", plus
 * "alarm.<id>.date", ".title" and ".message" for each alarm. restartAlarms rebuilds the alarms
 * from that record, and the removal methods cancel each pending alarm and delete its entries. The
 * static methods let callers without a bound instance, such as NotifyService, use the same record.
 */
package com.hp.marykay.localnotification;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.util.Calendar;
import java.util.Set;
import java.util.TreeSet;

public class ScheduleService extends Service {
	static private final String TAG = "ScheduleService";

	/**
	 * Binder that a bound client casts to reach this instance, as ScheduleClient does.
	 */
	public class ServiceBinder extends Binder {
		ScheduleService getService() {
			return ScheduleService.this;
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG, "Received start id " + startId + ": " + intent);

		// We want this service to continue running until it is explicitly
		// stopped, so return sticky.
		return START_STICKY;
	}

	private final IBinder mBinder = new ServiceBinder();

	@Override
	public IBinder onBind(Intent intent) {
		Log.i("ScheduleService", "Bind");
		return mBinder;
	}

	/**
	 * Scheduling runs before saving. Re-adding an existing id keeps a single set entry and
	 * overwrites its stored date, title and message.
	 */
	public void setAlarm(Calendar c, String title, String message, String alarmId){
		new AlarmTask(this, c, title, message, alarmId).run();
		saveAlarmData(this, c, title, message, alarmId);
	}

	public void removeAlarm(String alarmId){
		AlarmTask.removeAlarm(this, alarmId);
		removeAlarmData(this, alarmId);
	}

	public void removeAlarm(){
		removeAlarm(this);
	}

	public static void saveAlarmData(Context context, Calendar c, String title, String message, String alarmId) {
		SharedPreferences prefs = context.getSharedPreferences(context.getPackageName() + ".alarm_notifications", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();

		// A copy, since the set preferences return must not be changed
		Set<String> ids = new TreeSet<String>(prefs.getStringSet("alarm.ids", new TreeSet<String>()));
		ids.add(alarmId);
		Log.i(TAG, "added " + alarmId);
		Log.i(TAG, "" + ids);
		editor.putStringSet("alarm.ids", ids);
		// The date is stored as epoch milliseconds, and commit writes synchronously before
		// returning.
		editor.putLong("alarm." + alarmId + ".date", c.getTimeInMillis());
		editor.putString("alarm." + alarmId + ".title", title);
		editor.putString("alarm." + alarmId + ".message", message);

		editor.commit();
	}

	/**
	 * Removing an id that is not stored still rewrites the set unchanged and commits.
	 */
	public static void removeAlarmData(Context context, String alarmId) {
		SharedPreferences prefs = context.getSharedPreferences(context.getPackageName()  + ".alarm_notifications", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();

		// A copy, since the set preferences return must not be changed
		Set<String> ids = new TreeSet<String>(prefs.getStringSet("alarm.ids", new TreeSet<String>()));
		ids.remove(alarmId);
		Log.i(TAG, "[debug] removed " + alarmId);
		Log.i(TAG, "[debug] " + ids);
		editor.putStringSet("alarm.ids", ids);
		editor.remove("alarm." + alarmId + ".date");
		editor.remove("alarm." + alarmId + ".title");
		editor.remove("alarm." + alarmId + ".message");

		editor.commit();
	}

	/**
	 * Re-schedules each stored alarm without saving it again. A time not later than now, including
	 * a missing date read as 0, is moved to 2000 ms from now. For example, an alarm due 10 s ago
	 * fires about 2 s after this runs.
	 */
	public static void restartAlarms(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(context.getPackageName() + ".alarm_notifications", Context.MODE_PRIVATE);
		Set<String> ids = prefs.getStringSet("alarm.ids", new TreeSet<String>());
		for(String alarmId: ids) {
			Long time = prefs.getLong("alarm." + alarmId + ".date", 0);
			String title = prefs.getString("alarm." + alarmId + ".title", null);
			String message = prefs.getString("alarm." + alarmId + ".message", null);

			Calendar c = Calendar.getInstance();
			if (time > System.currentTimeMillis()) {
				c.setTimeInMillis(time);
			} else {
				c.setTimeInMillis(System.currentTimeMillis() + 2000);
			}
			Log.i(TAG, "restarting alarm" + ids + " " + c.toString());
			new AlarmTask(context, c, title, message, alarmId).run();
		}
		Log.i(TAG, "[debug] restartied " + ids);
	}

	/**
	 * Cancels each stored alarm's pending intent and removes its record one at a time, which
	 * leaves "alarm.ids" empty.
	 */
	public static void removeAlarm(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(context.getPackageName() + ".alarm_notifications", Context.MODE_PRIVATE);
		// Copy, since removeAlarmData changes the stored set while this loop runs
		Set<String> ids = new TreeSet<String>(prefs.getStringSet("alarm.ids", new TreeSet<String>()));

		for(String alarmId: ids) {
			AlarmTask.removeAlarm(context, alarmId);
			removeAlarmData(context, alarmId);
		}

		Log.i(TAG, "[debug] removing " + ids);
	}
}
