package com.hp.marykay.mycustomer.view;

import android.content.Context;

/** MyCalendar_All with the hour and minute wheels only; picks "H:m". */
public class MyCalendar_Time extends MyCalendar_All {

	public MyCalendar_Time(Context context) {
		super(context);
		year.setVisibility(GONE);
		month.setVisibility(GONE);
		day.setVisibility(GONE);
	}

	@Override
	public String getDate() {
		String date = super.getDate();
		return date.substring(date.indexOf(' ') + 1);
	}
}
