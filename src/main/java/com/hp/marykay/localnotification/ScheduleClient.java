/*
 * Lets scripts schedule and cancel local notifications by binding to ScheduleService and
 * forwarding requests to it. The connection state and context are static, so every instance shares
 * one binding. Binding is asynchronous: until onServiceConnected runs, mIsBound stays false and
 * set or remove requests are only logged. The class also holds a script callback, which
 * callPushCallback runs on request.
 */
package com.hp.marykay.localnotification;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.hp.eos.android.event.notification.AbstractLuaTableCompatible;
import com.hp.eos.android.service.IService;
import com.hp.eos.luajava.LuaFunction;

import java.util.Calendar;

public class ScheduleClient extends AbstractLuaTableCompatible implements IService {
	private static final String TAG = "ScheduleClient";
	private static ScheduleService mBoundService;
	private static Context mContext;
	private static boolean mIsBound;


	static LuaFunction callback;

	public static void setContext(Context c){
		mContext = c;
	}

	public ScheduleClient(Context context) {
		mContext = context;
		doBindService();
	}

	/**
	 * mContext must already be set, through setContext or the constructor, before this is called.
	 */
	public static void doBindService() {
		// Establish a connection with the service. We use an explicit
		// class name because we want a specific service implementation that
		// we know will be running in our own process (and thus won't be
		// supporting component replacement by other applications).
		Log.i(TAG, "bind service " + mContext + "wuth connection: " + mConnection);
		if(!mIsBound) {
			mContext.bindService(new Intent(mContext, ScheduleService.class), mConnection, Context.BIND_AUTO_CREATE);
		}
	}

	private static ServiceConnection mConnection = new ServiceConnection() {
		// The cast depends on ScheduleService.onBind returning its own ServiceBinder.
		public void onServiceConnected(ComponentName className, IBinder service) {
			mBoundService = ((ScheduleService.ServiceBinder)service).getService();
			mIsBound = true;
			Log.i(TAG,  "connected "+ String.valueOf(mBoundService));
		}

		public void onServiceDisconnected(ComponentName className) {
			Log.i(TAG,  "disconnected "+ String.valueOf(mBoundService));
			mBoundService = null;
			mIsBound = false;
		}
	};

	public void setAlarmForNotification(Calendar c, String title, String message, String alarmId){
		Log.i(TAG, "[debug] alarm " + alarmId + " set to " + c.toString());

		if (mIsBound) {
			mBoundService.setAlarm(c, title, message, alarmId);
		} else {
			Log.e(TAG, "can't create notification");
		}
	}

	/**
	 * time is an absolute point in milliseconds since the epoch, not a delay.
	 */
	public void setAlarmForNotification(long time, String title, String message, String alarmId){
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		setAlarmForNotification(c, title, message, alarmId);
	}

	/**
	 * Like the set path, a removal requested while no service is connected is logged and dropped.
	 */
	public void removeAlarmForNotification(String alarmId){
		if (mIsBound) {
			mBoundService.removeAlarm(alarmId);
		} else {
			Log.e(TAG, "can't remove notification");
		}
	}

	public void doUnbindService() {
		if (mIsBound) {
			mContext.unbindService(mConnection);
			// unbindService does not call onServiceDisconnected, so the binding is dropped here.
			mBoundService = null;
			mIsBound = false;
		}
	}

	/**
	 * after is read as decimal seconds since the epoch and multiplied by 1000, so "90" schedules
	 * the alarm for 90000 ms after the epoch. The title is always the fixed string shown, and a
	 * non-numeric after is logged and ignored.
	 */
	public void addnotification(String id, String text, String after) {
		try {
			setAlarmForNotification(Long.parseLong(after, 10) * 1000, "MKIntouch", text, id);
		} catch (Exception e) {
			Log.e(TAG, "wrong number " + e);
		}
	}

	public void removenotification(String id) {
		removeAlarmForNotification(id);
	}

	/**
	 * Clears every stored alarm through the service, under the same connection check as the other
	 * requests.
	 */
	public void removenotificationall() {
		if (mIsBound) {
			mBoundService.removeAlarm();
		} else {
			Log.e(TAG, "can't remove notifications");
		}
	}

	public void storePushCallback(LuaFunction callback) {
		ScheduleClient.callback = callback;
		Log.i(TAG, "set callback");
	}

	/**
	 * Runs the stored script function with no arguments, or logs an error if none has been stored.
	 */
	public static void callPushCallback() {
		if (callback != null) {
			callback.executeWithoutReturnValue();
		} else {
			Log.e(TAG, "!! no callback function !!");
		}
	}

	@Override
	public boolean singleton() {
		return true;
	}
}
