package com.hp.marykay.mycustomer.view;

import android.content.Context;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

/** MyCalendar_All with the year, month and day wheels only; picks "yyyy-M-d". */
public class MyCalendar_Date extends MyCalendar_All {

	public MyCalendar_Date(Context context) {
		super(context);
		hours.setVisibility(GONE);
		minute.setVisibility(GONE);
	}

	/** date holds year, month (1-12) and day numbers; a part not given is today's. */
	public void setData(HashMap date, Object success) {
		Calendar ca = Calendar.getInstance();
		setData(String.format(Locale.US, "%04d-%02d-%02d 00:00", part(date, "year", ca.get(Calendar.YEAR)),
				part(date, "month", ca.get(Calendar.MONTH) + 1), part(date, "day", ca.get(Calendar.DAY_OF_MONTH))),
				success);
	}

	private static int part(HashMap date, String key, int today) {
		Object value = date == null ? null : date.get(key);
		return value instanceof Number ? ((Number) value).intValue() : today;
	}

	@Override
	public String getDate() {
		String date = super.getDate();
		return date.substring(0, date.indexOf(' '));
	}
}
