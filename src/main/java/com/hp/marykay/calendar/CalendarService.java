/*
 * Manages one local calendar owned by the app, plus its events, for script callers. Results come
 * back as strings such as an event id, "true", "false" or "0". The event methods use the shared
 * static context and check calendar permissions, requesting them when missing. They resolve the
 * target calendar through getCalendar, which caches the calendar id in SharedPreferences and
 * otherwise finds the calendar by display name or creates it with a sync-adapter insert. addEvent
 * first looks for an identical event through checkEventExist and returns that id instead of
 * inserting another. Failures are caught and mapped to "0", "false" or an id of 0.
 */
package com.hp.marykay.calendar;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.hp.eos.android.context.RuntimeContext;
import com.hp.eos.android.event.notification.AbstractLuaTableCompatible;
import com.hp.eos.android.service.IService;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * Interface between Calender, with different parameters.
 */
public class CalendarService extends AbstractLuaTableCompatible implements IService

{
	/**
	 * Static, so the latest constructor or setContext call sets it for every instance and for the
	 * static helpers.
	 */
	private static Context context;
	private static final String TAG = "Calendar";
	private static final String INT_NAME_PREFIX= "priv";
	private static final String ACCOUNT_NAME = "private";

	/**
	 * These indexes must match the column order of EVENT_PROJECTION.
	 */
	private static final int PROJECTION_ID_INDEX = 0;
	private static final int PROJECTION_ACCOUNT_NAME_INDEX = 1;
	private static final int PROJECTION_DISPLAY_NAME_INDEX = 2;
	private static final int PROJECTION_OWNER_ACCOUNT_INDEX = 3;

	public static final String[] EVENT_PROJECTION = new String[] {
			CalendarContract.Calendars._ID,
			CalendarContract.Calendars.ACCOUNT_NAME,
			CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
			CalendarContract.Calendars.OWNER_ACCOUNT
	};


	public CalendarService(Context context) {
		CalendarService.context = context;
	}

	public static void setContext(Context context)
	{
		CalendarService.context = context;
	}


	// Setup the url for adding calendar. //
	private static Uri buildCalUri() {
		// Only a sync-adapter caller may create calendars. This URI claims that role for the local
		// account named by ACCOUNT_NAME.
		return CalendarContract.Calendars.CONTENT_URI.buildUpon()
				.appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER,"true")
				.appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, ACCOUNT_NAME)
				.appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE,
						CalendarContract.ACCOUNT_TYPE_LOCAL).build();
	}


	// Setup the value for adding calendar. //
	private static ContentValues buildContentValues(String title)
	{
		// The internal NAME is the title with the "priv" prefix. The display name is the bare
		// title, which findCalendar later matches on.
		String internalName = INT_NAME_PREFIX + title;
		ContentValues values = new ContentValues();
		values.put(CalendarContract.Calendars.ACCOUNT_NAME, ACCOUNT_NAME);
		values.put(CalendarContract.Calendars.ACCOUNT_TYPE,
				CalendarContract.ACCOUNT_TYPE_LOCAL);
		values.put(CalendarContract.Calendars.NAME, internalName);
		values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, title);
		values.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
		values.put(CalendarContract.Calendars.OWNER_ACCOUNT,
				ACCOUNT_NAME);
		values.put(CalendarContract.Calendars.VISIBLE, 1);
		values.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
		return values;
	}


	// Adding calendar. //
	static private long addCalendar(Context ctx,String title){
		long id = 0;
		try{
			Log.i("Calendar","add calendar " + title);

			// Missing permissions are requested, but the request does not wait for the user. The
			// insert still runs now, and any failure leaves id at 0.
			if(!checkForPermissions()) { askForPermissions(); }
			ContentResolver cr = ctx.getContentResolver();
			ContentValues cv = buildContentValues(title);

			Uri calUri = buildCalUri();
			Uri calendar  = cr.insert(calUri, cv);
			// The provider returns the new row's URI, whose last path segment is the calendar id.
			id = Long.parseLong(calendar.getLastPathSegment());
		}
		catch(Throwable e) {Log.e("Calendar","addCalendar");}
		return id;
	}


	// To get the calendar. //
	static private long getCalendar(Context ctx, String title)
	{
		long id = 0;
		try{
			if(!checkForPermissions()) { askForPermissions(); }


			SharedPreferences prefs = ctx.getSharedPreferences(TAG, Context.MODE_PRIVATE);
			// A stored id of 0 means nothing is cached. After a cache hit, the title argument is
			// ignored.
			id = prefs.getLong("calendar_id", 0);
			if(id == 0)
			{
				id= findCalendar(ctx,title);
				if(id == 0)
					id= addCalendar(ctx,title);
				SharedPreferences.Editor editor = prefs.edit();
				// clear() wipes every other key in this preferences file before the id is stored.
				// If addCalendar failed, 0 is stored, so the next call searches again.
				editor.clear();
				editor.putLong("calendar_id", id);
				editor.commit();
			}
		}catch(Throwable e) { Log.e("Calendar","getCalendar"); return 0;}
		return id;
	}

	/**
	 * Forwards with an empty third argument. Through the overload below, the second argument
	 * becomes the parsed timestamp and the empty string becomes the description.
	 */
	public String addEventAllDay(String title, String time, String id) {
		return addEventAllDay(title, time, "", id);
	}

	/**
	 * Going by position, the second argument is parsed as the start in epoch seconds and the third
	 * becomes the event description, because addEvent's five-argument form takes (title, date,
	 * time, ...).
	 */
	public String addEventAllDay(String title, String desc, String date,String id) {
		return addEvent(title, desc, date, id, true);
	}

	/**
	 * As in the all-day form, the second argument is the timestamp and the description is empty.
	 */
	public String addEvent(String title, String time, String id) {
		return addEvent(title, time, "", id);
	}

	public String addEvent(String title, String time, String date,String id) {
		return addEvent(title, time, date, id, false);
	}

	/**
	 * date is epoch seconds and time becomes the description. id is passed to getCalendar as a
	 * calendar title. Returns the new or existing event id, or "0" on any failure.
	 */
	public String addEvent(String title, String date, String time,String id, Boolean allday){
		long eventID = 0;
		try{
			if(!checkForPermissions()) { askForPermissions(); }

			Calendar calDate = Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"));
			Date endTime= new Date(Long.parseLong(date,10)*1000L);
			// The start is 600 milliseconds before the given instant. For date "10", the end is
			// 10000 ms and the start is 9400 ms.
			Date startTime = new Date(Long.parseLong(date,10)*1000L-600L);
			calDate.setTime(startTime);
			SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMdd");
			Calendar endDate = Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"));
			endDate.setTime(endTime);

			// For all-day events, both calendars are reset to midnight UTC of their day. Timed
			// events instead move the recurrence end one day later.
			if (allday) {

				endDate.set(Calendar.HOUR_OF_DAY,0);
				endDate.set(Calendar.HOUR, 0);
				endDate.set(Calendar.MINUTE, 0);
				endDate.set(Calendar.SECOND, 0);
				calDate.set(Calendar.HOUR_OF_DAY,0);
				calDate.set(Calendar.AM_PM, 0);
				calDate.set(Calendar.MILLISECOND, 0);
				calDate.set(Calendar.ZONE_OFFSET, 0);
				calDate.set(Calendar.HOUR, 0);
				calDate.set(Calendar.MINUTE,0);
				calDate.set(Calendar.SECOND,0);
			} else {
				endDate.add(Calendar.DAY_OF_MONTH,1);
			}
			// until is a yyyyMMdd string that ends the daily rule. sdf has no zone set, so it
			// formats in the device's default zone.
			String until=sdf.format(endDate.getTime());
			ContentResolver cr = context.getContentResolver();

			ContentValues cv = new ContentValues();
			cv.put(CalendarContract.Events.DTSTART, calDate.getTimeInMillis());
			cv.put(CalendarContract.Events.TITLE, title);
			cv.put(CalendarContract.Events.ALL_DAY, allday?1:0);
			cv.put(CalendarContract.Events.DESCRIPTION, time);
			cv.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault() .getID());

			// The caller's id string acts as the calendar display name when no calendar id is
			// cached yet.
			cv.put(CalendarContract.Events.CALENDAR_ID, getCalendar(context,id));
			cv.put("rrule", "FREQ=DAILY;UNTIL="+ until);
			cv.put("duration","+P1H");
			cv.put("hasAlarm",1);
			// Matching on start, title, description and calendar id avoids inserting a second
			// identical event. "false" means no match was found.
			String existingEventID=checkEventExist(context,cv);
			if(existingEventID.equals("false")){
				Uri eventUri = cr.insert(CalendarContract.Events.CONTENT_URI, cv);
				eventID = Long.parseLong(eventUri.getLastPathSegment());
			Log.i("Calendar","event added " + eventID);
			return eventID+"";}
			else {
				Log.i("Calendar","event exists "+existingEventID );
				return existingEventID;
			}

		}catch(Exception e) { Log.e("Calendar", "cant add: "+e); return "0"; }
	}

	public String removeEvent(String id){

		try	{
			if(!checkForPermissions()) { askForPermissions(); }
			ContentResolver cr = context.getContentResolver();
			// Long.parseLong throws on a non-numeric id, which lands in the catch and yields
			// "false". A delete that removes no rows also yields "false".
			Uri deleteEventuri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, Long.parseLong(id, 10));
			int rows = cr.delete(deleteEventuri, null, null);
			Log.i("Calendar", "Events deleted: " + rows);
			if(rows>0){return "true";}else{return "false";}
		}
		catch(Throwable e) { Log.e("Calendar", "removeEvent "+e); return "false";}
	}
//是否存在已有日程
	public String isEventExist(String id){
		try{
			if(!checkForPermissions()) { askForPermissions(); }
			Uri uri = Uri.parse("content://com.android.calendar/events");
			String[] projection = new String[]{"_id" };
			String selection = " _id = ? ";
			String[] selectionArgs = new String[]{id};
			ContentResolver cr = context.getContentResolver();
			Cursor cursor = cr.query(uri, projection, selection, selectionArgs, null);
			// moveToFirst is true only when some event has this _id.
			boolean found = cursor.moveToFirst();
			cursor.close();
			if (found){
				return "true";
			}else{
				return "false";
			}
		}
		catch(Throwable e) { Log.e("Calendar", "isEventExists "+e);}
		return "false";

	}
//判断日程是否已经存在，存在则返回其id
	private static String checkEventExist(Context ctx, ContentValues values)
	{
		String id = "false";
		try{
			if(!checkForPermissions()) { askForPermissions(); }
			String[] projection = new String[]{"dtstart","title","description","calendar_id"};

			// String concatenation turns each stored value, including a missing one, into text for
			// the selection arguments.
			String dtstart=values.get("dtstart")+"";
			String title= values.get("title")+"";
			String description= values.get("description")+"";
			String calendarId= values.get("calendar_id")+"";

			String[] selectionArgs = new String[]{dtstart,title,description,calendarId};
			// join gives "dtstart = ? AND title = ? AND description = ? AND calendar_id", and the
			// suffix adds the final " = ?". The four placeholders then line up with the four
			// arguments.
			String selection =  TextUtils.join(" = ? AND ",projection) + " = ?";
			Uri uri = Uri.parse("content://com.android.calendar/events");

			ContentResolver cr = ctx.getContentResolver();
			Cursor cursor = cr.query(uri, new String[]{"_id"}, selection, selectionArgs, null);
			if (cursor.moveToFirst())
			{
				int idIndex = cursor.getColumnIndex("_id");
				// Only the first matching row's _id is returned.
				id = cursor.getString(idIndex);
			}
			cursor.close();
		}
		catch(Throwable e) {Log.e("Calendar","checkEventExist");}
		return id;
	}
//按显示名查找日历，返回其id
	private static long findCalendar(Context ctx, String title){
		if(!checkForPermissions()) { askForPermissions(); }
		Log.i("Calendar", "Try to find calendar");

		ContentResolver cr = ctx.getContentResolver();
		// Only calendars of the local account whose name and owner equal ACCOUNT_NAME are scanned,
		// so same-titled calendars from other accounts are never returned.
		Cursor calendarsCursor = cr.query(CalendarContract.Calendars.CONTENT_URI, EVENT_PROJECTION, "((account_name = ?) AND (account_type = ?) AND (ownerAccount = ?))", new String[] {ACCOUNT_NAME, CalendarContract.ACCOUNT_TYPE_LOCAL, ACCOUNT_NAME }, null);
		long _id;
		String calID;
		String dispName;
		String accName;
		String ownAcc;

		while (calendarsCursor.moveToNext()) {
			_id = calendarsCursor.getLong(PROJECTION_ID_INDEX);
			calID = "" + _id;
			dispName = calendarsCursor.getString(PROJECTION_DISPLAY_NAME_INDEX);
			accName = calendarsCursor.getString(PROJECTION_ACCOUNT_NAME_INDEX);
			ownAcc = calendarsCursor.getString(PROJECTION_OWNER_ACCOUNT_INDEX);
			Log.i("Calendar", calID + " " + dispName + " " + accName );
			// The first row whose display name equals title wins. The cursor is closed on this
			// early return and also after the loop.
			if (dispName.equals(title)) { calendarsCursor.close(); return _id; }
		}
		calendarsCursor.close();
		return 0;
	}

	public void copyToClipboard(String string){
		try{
			ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText("text", string);
			clipboard.setPrimaryClip(clip);
		}
		catch(Throwable e) { Log.e("Calendar", "copyToClipboard");}
	}

	private static boolean checkForPermissions()
	{
		try{
			RuntimeContext.getRootActivity().getPackageManager().getPackageInfo(RuntimeContext.getRootActivity()
					.getPackageName(), PackageManager.GET_PERMISSIONS);
			String[] permissions = new String[]{"android.permission.READ_CALENDAR", "android.permission.WRITE_CALENDAR"};
			Log.e("Calendar","" + permissions);


			Map<String, Integer> perms    = new HashMap<String, Integer>();

				Log.e("permissions", "" + permissions);
				int l = permissions.length;

				for(int i =0; i<l;i ++) {
					// Every permission is expected to equal PERMISSION_GRANTED, so the loop below
					// returns false on the first one not granted.
					perms.put(permissions[i], PackageManager.PERMISSION_GRANTED);
					Log.i(TAG, "need " + permissions[i]);
				}

				for(int i =0; i<l;i ++) {
					if(ContextCompat.checkSelfPermission(RuntimeContext.getRootActivity(),permissions[i])!= perms.get(permissions[i])) {
						Log.i(TAG, permissions[i] + "not granted");
						return false;
					}
				}
				return true;

		}catch(Throwable e){ }
		// Any exception, such as a failure while reading package info, is reported as not granted.
		return false;
	}

	static void askForPermissions()
	{
		try{
			RuntimeContext.getRootActivity().getPackageManager().getPackageInfo(RuntimeContext.getRootActivity()
					.getPackageName(), PackageManager.GET_PERMISSIONS);
			String[] permissions = new String[]{"android.permission.READ_CALENDAR", "android.permission.WRITE_CALENDAR"};
			Log.i(TAG,"" + permissions);
			// Uses request code 0. The call shows the system prompt and returns without waiting
			// for the answer.
			ActivityCompat.requestPermissions(RuntimeContext.getRootActivity(), permissions, 0);

		}catch(Throwable e){ }
	}
	/**
	 * If service must be singleton
	 */
	@Override
	public boolean singleton() {
		return true;
	}
}
