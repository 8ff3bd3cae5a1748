/*
 * Builds a wheel-style date and time picker from four endlessly repeating list columns for month,
 * day, hour and minute, with the year shown as text above them. Each adapter reports
 * Integer.MAX_VALUE rows and maps a row to its label by position modulo the label count. Each
 * column starts in the model-th cycle, so it can scroll far either way. Scroll listeners track the
 * row under each column's middle in select_number. When scrolling stops, they write that row back
 * to the data_ fields, rebuild the day column for the chosen month and year, and pass getDate() to
 * the Lua callback given to setData.
 */
package com.hp.marykay.mycustomer.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hp.eos.android.delegate.UIThread;
import com.hp.eos.luajava.LuaFunction;
import com.hp.marykay.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class MyCalendar_All extends LinearLayout {
	/**
	 * Count of whole label cycles placed before each column's starting row; with 12 months the
	 * month column starts near row 3600, leaving room to scroll back about 300 years. The month
	 * listener hard-codes the same 300.
	 */
	public static int model = 300;
	MyListView month, day, hours, minute;
	AbsListView.LayoutParams alp;
	String[] items_month;
	String[] items_hours;
	String[] items_minute;
	String[] items_day;
	String[] items_date_1;
	String[] items_date_2;
	String[] items_date_3;
	String[] items_date_4;
	String[] items_date_5;
	View child_content;
	TextView year;
	/**
	 * Current picks; data_month is zero-based as in Calendar, while data_day is one-based.
	 */
	int data_year, data_month, data_day, data_hours, data_minute;
	/**
	 * One-based month numbers with 31 and 30 days; initDate treats any month in neither list as
	 * February.
	 */
	String[] months_big = { "1", "3", "5", "7", "8", "10", "12" };
	String[] months_little = { "4", "6", "9", "11" };
	final List<String> list_big = Arrays.asList(months_big);
	final List<String> list_little = Arrays.asList(months_little);

	String year_str = "年";
	String month_str = "月";
	String day_str = "日";
	/**
	 * Set by setData; it is called only when it is a LuaFunction, which then receives the
	 * getDate() string.
	 */
	Object success;
	/**
	 * Year of the month column's starting cycle; the month listener adds the number of cycles
	 * scrolled away from cycle 300 to it to get data_year.
	 */
	int oldYear;
	int oldday;
	int oldyear;

	public MyCalendar_All(Context context) {
		super(context);
		// Only this constructor takes the year, month and day labels from resources; the other two
		// keep the field initial values.
		year_str = getResources().getString(R.string.cancendar_year);
		month_str = getResources().getString(R.string.cancendar_month);
		day_str = getResources().getString(R.string.cancendar_day);
		child_content = LayoutInflater.from(getContext()).inflate(
				R.layout.can_lists_all, null);
		addView(child_content);
		initView();
	}

	public MyCalendar_All(Context context, AttributeSet attrs) {
		super(context, attrs);
		child_content = LayoutInflater.from(getContext()).inflate(
				R.layout.can_lists_all, null);
		addView(child_content);
		initView();
	}

	public MyCalendar_All(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		child_content = LayoutInflater.from(getContext()).inflate(
				R.layout.can_lists_all, null);
		addView(child_content);
		initView();
	}

	@Override
	protected void onFinishInflate() {

		super.onFinishInflate();

	}

	public void initView() {
		month = (MyListView) findViewById(R.id.month);
		day = (MyListView) findViewById(R.id.day);
		hours = (MyListView) findViewById(R.id.hours);
		minute = (MyListView) findViewById(R.id.second);
		year = (TextView) findViewById(R.id.year_text);

		addScrollListener(month);
		addScrollListener(day);
		addScrollListener(hours);
		addScrollListener(minute);

		// Row height of 60dp given to every row view; it is created before initData because
		// getView applies it.
		alp = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,
				dip2px(getContext(), 60));
		Calendar ca = Calendar.getInstance();
		data_year = ca.get(Calendar.YEAR);
		data_month = ca.get(Calendar.MONTH);
		data_day = ca.get(Calendar.DAY_OF_MONTH);
		data_hours = ca.get(Calendar.HOUR_OF_DAY);
		data_minute = ca.get(Calendar.MINUTE);
		oldYear = data_year;
		year.setText(data_year + year_str);
		initData();
	}

	@UIThread
	public void setData(String date, Object callback) {
		// The callback is stored even when the date is rejected below, so the next scroll stop
		// still reports to it.
		this.success = callback;
		// 时间为空时提示并返回
		if (date == null || "".equals(date)) {
			Toast.makeText(getContext(), " time must not be null",
					Toast.LENGTH_SHORT).show();
			return;
		} else {
			// Only a 16-character string is parsed as yyyy-MM-dd HH:mm; any other length falls
			// back to the current time without a message.
			if (date.length() != 16) {
				Calendar ca = Calendar.getInstance();
				data_year = ca.get(Calendar.YEAR);
				data_month = ca.get(Calendar.MONTH);
				data_day = ca.get(Calendar.DAY_OF_MONTH);
				data_hours = ca.get(Calendar.HOUR_OF_DAY);
				data_minute = ca.get(Calendar.MINUTE);
			} else {
				try {
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm");
					Date result = sdf.parse(date);
					Calendar ca = Calendar.getInstance();
					ca.setTime(result);
					data_year = ca.get(Calendar.YEAR);
					data_month = ca.get(Calendar.MONTH);
					data_day = ca.get(Calendar.DAY_OF_MONTH);
					data_hours = ca.get(Calendar.HOUR_OF_DAY);
					data_minute = ca.get(Calendar.MINUTE);
				} catch (ParseException e) {
					e.printStackTrace();
					Calendar ca = Calendar.getInstance();
					data_year = ca.get(Calendar.YEAR);
					data_month = ca.get(Calendar.MONTH);
					data_day = ca.get(Calendar.DAY_OF_MONTH);
					data_hours = ca.get(Calendar.HOUR_OF_DAY);
					data_minute = ca.get(Calendar.MINUTE);
					Toast.makeText(getContext(), "date format error",
							Toast.LENGTH_SHORT).show();
				}
			}

			// The new year becomes the base of the month column, so month scrolling counts years
			// from here.
			oldYear = data_year;
			year.setText(data_year + year_str);
			initData();
			return;
		}

	}

	/**
	 * Converts density-independent pixels to pixels, rounding to nearest: at density 1.5, 60dp
	 * gives 90.5, which truncates to 90.
	 */
	public static int dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}

	/**
	 * Builds year-month-day hour:minute from each column's middle row, without zero padding. A
	 * month select_number of 3604 gives 3604 % 12 + 1 = 5, and an hours row of 7209 gives 7209 %
	 * 24 = 9.
	 */
	public String getDate() {
		HashMap<String, String> mHashMap = new HashMap<String, String>();
		// The year comes from data_year, not from a column.
		String date = String.valueOf(data_year) + "-";
		date += String.valueOf((month.select_number % items_month.length) + 1)
				+ "-";
		date += String.valueOf((day.select_number % items_day.length) + 1) + " ";

		date += String.valueOf(hours.select_number % items_hours.length) + ":";
		date += String.valueOf(minute.select_number % items_minute.length);

		return date;
	}

	private void initData() {
		// Only the first 12 entries of the resource array are overwritten with zero-padded labels
		// such as 03 plus the month word, so the array must hold at least 12.
		items_month = getResources().getStringArray(
				R.array.month_array_small);
		for (int i = 0; i < 12; i++) {
			int k = i + 1;
			if (k < 10) {
				items_month[i] = "0" + k + month_str;
			} else {
				items_month[i] = k + month_str;
			}
		}
		month.setAdapter(new MyListAdapter(items_month));
		// data_month is zero-based, so subtracting 2 puts the chosen month two rows below the top,
		// under the middle.
		month.setSelection((data_month - 2) + (items_month.length * model)); // 默认选中当月
		initDate(data_month, data_year);
		initHours();
		initminute();
		// The first date reaches the callback only after 500 ms, and getDate then reads whatever
		// select_number values onScroll has set by then.
		postDelayed(new Runnable() {
			public void run() {
				if (success != null && success instanceof LuaFunction) {
					((LuaFunction) (success))
							.executeWithoutReturnValue(getDate());
				}
			}
		}, 500);

	}

	/**
	 * Chooses the day list for a zero-based month. Each length's array is built once and cached,
	 * and an existing adapter is reused by swapping its items rather than replaced.
	 */
	public void initDate(int position, int year) {
		// position + 1 turns the zero-based month into the one-based text held in the lists.
		if (list_big.contains(String.valueOf((position + 1)))) {
			if (items_date_1 == null) {
				items_day = new String[31];
				for (int i = 0; i < 31; i++) {
					items_day[i] = (i + 1) + day_str;
				}
				items_date_1 = items_day;
			} else {
				items_day = items_date_1;
			}

			if (day.getAdapter() == null) {
				day.setAdapter(new MyListAdapter(items_day));
			} else {
				((MyListAdapter) day.getAdapter()).reSet(items_day);
				((MyListAdapter) day.getAdapter()).notifyDataSetChanged();
			}
			// A day past the month's end becomes its last day. data_day is 1-based, so subtract 3
			// rather than 2 to keep the chosen day two rows below the top, the same as the other
			// columns.
			data_day = Math.min(data_day, items_day.length);
			day.setSelection((data_day - 3) + (items_day.length * model));
			return;
		} else if (list_little.contains(String.valueOf((position + 1)))) {
			if (items_date_2 == null) {
				items_day = new String[30];
				for (int i = 0; i < 30; i++) {
					items_day[i] = (i + 1) + day_str;

				}
				items_date_2 = items_day;
			} else {
				items_day = items_date_2;
			}

			if (day.getAdapter() == null) {
				day.setAdapter(new MyListAdapter(items_day));
			} else {
				((MyListAdapter) day.getAdapter()).reSet(items_day);
				((MyListAdapter) day.getAdapter()).notifyDataSetChanged();
			}
			data_day = Math.min(data_day, items_day.length);
			day.setSelection((data_day - 3) + (items_day.length * model));
			return;
		} else {
			// Gregorian leap rule: 2000 and 2024 get 29 days, 1900 gets 28.
			if ((year % 4 == 0 && year % 100 != 0) || (year % 400 == 0)) {
				if (items_date_3 == null) {
					items_day = new String[29];
					for (int i = 0; i < 29; i++) {
						items_day[i] = (i + 1) + day_str;

					}
					items_date_3 = items_day;
				} else {
					items_day = items_date_3;
				}

				if (day.getAdapter() == null) {
					day.setAdapter(new MyListAdapter(items_day));
				} else {
					((MyListAdapter) day.getAdapter()).reSet(items_day);
					((MyListAdapter) day.getAdapter()).notifyDataSetChanged();
				}
				data_day = Math.min(data_day, items_day.length);
				day.setSelection((data_day - 3) + (items_day.length * model));
				return;
			} else {
				if (items_date_4 == null) {
					items_day = new String[28];
					for (int i = 0; i < 28; i++) {
						items_day[i] = (i + 1) + day_str;

					}
					items_date_4 = items_day;
				} else {
					items_day = items_date_4;
				}

				if (day.getAdapter() == null) {
					day.setAdapter(new MyListAdapter(items_day));
				} else {
					((MyListAdapter) day.getAdapter()).reSet(items_day);
					((MyListAdapter) day.getAdapter()).notifyDataSetChanged();
				}
				data_day = Math.min(data_day, items_day.length);
				day.setSelection((data_day - 3) + (items_day.length * model));
				return;
			}
		}
	}

	/**
	 * Builds the zero-padded hour labels once, then re-centres the column on data_hours in cycle
	 * 300. Each stop therefore pulls the wheel back to the middle of its long list instead of
	 * drifting toward an end.
	 */
	public void initHours() {

		if (items_hours == null) {
			items_hours = new String[24];
			for (int i = 0; i < 24; i++) {
				if (i < 10) {
					items_hours[i] = "0" + i;
				} else {
					items_hours[i] = "" + i;
				}
			}
		}
		if (hours.getAdapter() == null) {
			hours.setAdapter(new MyListAdapter(items_hours));
		} else {
			((MyListAdapter) hours.getAdapter()).reSet(items_hours);
			((MyListAdapter) hours.getAdapter()).notifyDataSetChanged();
		}
		hours.setSmoothScrollbarEnabled(true);
		hours.setSelection((data_hours - 2) + (items_hours.length * model));
	}

	/**
	 * Same as initHours for the 60 minute labels.
	 */
	public void initminute() {
		if (items_minute == null) {
			items_minute = new String[60];
			for (int i = 0; i < 60; i++) {
				if (i < 10) {
					items_minute[i] = "0" + i;
				} else {
					items_minute[i] = "" + i;
				}
			}
		}
		if (minute.getAdapter() == null) {
			minute.setAdapter(new MyListAdapter(items_minute));
		} else {
			((MyListAdapter) minute.getAdapter()).reSet(items_minute);
			((MyListAdapter) minute.getAdapter()).notifyDataSetChanged();
		}
		minute.setSmoothScrollbarEnabled(true);
		minute.setSelection((data_minute - 2) + (items_minute.length * model));
	}

	/**
	 * Wires one column. A stop writes the middle row back to the data_ field chosen by the view's
	 * tag, which must be month, day, hours or second.
	 */
	public void addScrollListener(final MyListView mListView) {
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			// Set when a finger drag starts, so only scrolls begun by touch are snapped when they
			// end.
			boolean flag = false;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// A new drag is snapped to a whole row when it ends.
				if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
					flag = true;

				} else if (scrollState == SCROLL_STATE_IDLE) {

					if ("month".equals(view.getTag())) {
						// Month is not re-centred, because its cycle index carries the year:
						// select_number 3612 gives month 3612 % 12 = 0 and year offset 3612 / 12 -
						// 300 = 1, so January of the year after oldYear.
						data_month = month.select_number
								% items_month.length;
						data_year = oldYear
								+ (month.select_number / items_month.length - 300);
						year.setText(data_year + year_str);
						initDate(data_month, data_year);
					} else if ("day".equals(view.getTag())) {
						// initDate then re-selects the same day in the centre cycle.
						oldday = data_day = (day.select_number % items_day.length) + 1;
						initDate(data_month, data_year);
					} else if ("hours".equals(view.getTag())) {
						data_hours = hours.select_number
								% items_hours.length;
						initHours();
					} else if ("second".equals(view.getTag())) {
						data_minute = minute.select_number
								% items_minute.length;
						initminute();
					}
					mListView.post(new Runnable() {
						public void run() {
							if (success != null && success instanceof LuaFunction) {
								((LuaFunction) (success))
										.executeWithoutReturnValue(getDate());
							}
							// Snaps to a whole row: the row under the wheel's middle comes to the
							// middle, two rows below the top.
							if (flag) {
								// Newer systems animate the snap over 200 ms; the rest jump
								// straight to the row.
								if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
									mListView
									.smoothScrollToPositionFromTop(
											mListView.select_number - 2, 0, 200);
								} else {
									mListView
									.setSelection(mListView.select_number - 2);
								}
							}
							// Cleared on every stop, so a later stop not begun by a drag is not
							// snapped.
							flag = false;
						}
					});

				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
			                     int visibleItemCount, int totalItemCount) {
				// Every layout and scroll step comes here, so the row under the wheel's middle is
				// known before a drag or fling ends, without waiting for the next drawing. A middle
				// on a divider hits no row, so the row just below the divider is taken.
				int middle = dip2px(getContext(), 300.0F) / 2;
				// 300dp is taken as the wheel's height, so with 60dp rows the middle at 150dp
				// falls in the third visible row. That is the row the -2 offsets elsewhere put the
				// pick in.
				int position = mListView.pointToPosition(mListView.getWidth() / 2, middle);
				mListView.select_number = position != AbsListView.INVALID_POSITION ? position
						: mListView.pointToPosition(mListView.getWidth() / 2, middle + mListView.getDividerHeight());
			}
		});
	}

	/**
	 * Endless adapter: row 7209 of the 24 hour labels shows items[7209 % 24], which is 09.
	 */
	public class MyListAdapter extends BaseAdapter {
		String[] items;

		public MyListAdapter(String[] items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			return Integer.MAX_VALUE;
		}

		@Override
		public Object getItem(int position) {
			return items[position % items.length];
		}

		@Override
		public long getItemId(int position) {
			return position % items.length;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String date = items[position % items.length];
			View v = null;
			if (convertView != null) {
				v = convertView;
			} else {
				v = LayoutInflater.from(getContext()).inflate(
						R.layout.list_item, null);
			}
			v.setTag(position);
			// The list_item layout's root must be a TextView, since the row view is cast to one
			// and given the 60dp height.
			TextView te = (TextView) v;
			te.setLayoutParams(alp);
			te.setText(date);
			return v;
		}

		/**
		 * Swaps the labels in place; callers follow it with notifyDataSetChanged so the visible
		 * rows redraw.
		 */
		public void reSet(String[] items) {
			this.items = items;
		}
	}

}
