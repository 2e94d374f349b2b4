package com.widget.time;

import android.view.View;

import com.welleno.zhaixiu.master.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * Drives the wheels year, month, day, hour and min of the timepicker layout: the day wheel follows
 * the chosen year and month, and getTime() reads the choice back.
 */
public class WheelMain {

	private static final int START_YEAR = 1900, END_YEAR = 2100;

	/** Screen height in pixels, set by the caller; the wheels' text size follows it. */
	public int screenheight;
	private boolean hasSelectTime;
	private final WheelView wv_year, wv_month, wv_day, wv_hours, wv_mins;

	public WheelMain(View view) {
		wv_year = (WheelView) view.findViewById(R.id.year);
		wv_month = (WheelView) view.findViewById(R.id.month);
		wv_day = (WheelView) view.findViewById(R.id.day);
		wv_hours = (WheelView) view.findViewById(R.id.hour);
		wv_mins = (WheelView) view.findViewById(R.id.min);
	}

	/** Whether hour and minute are picked too; without them the wheels are hidden. */
	public void setHasSelectTime(boolean hasSelectTime) {
		this.hasSelectTime = hasSelectTime;
	}

	/** month is 0-based as in Calendar.MONTH. */
	public void initDateTimePicker(int year, int month, int day, int hour, int minute) {
		wv_year.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR, "%d年"));
		wv_year.setCurrentItem(year - START_YEAR);
		wv_month.setAdapter(new NumericWheelAdapter(1, 12, "%d月"));
		wv_month.setCyclic(true);
		wv_month.setCurrentItem(month);
		wv_day.setCyclic(true);
		updateDays();
		wv_day.setCurrentItem(day - 1);
		wv_hours.setAdapter(new NumericWheelAdapter(0, 23, "%02d时"));
		wv_hours.setCyclic(true);
		wv_hours.setCurrentItem(hour);
		wv_mins.setAdapter(new NumericWheelAdapter(0, 59, "%02d分"));
		wv_mins.setCyclic(true);
		wv_mins.setCurrentItem(minute);
		wv_hours.setVisibility(hasSelectTime ? View.VISIBLE : View.GONE);
		wv_mins.setVisibility(hasSelectTime ? View.VISIBLE : View.GONE);

		WheelView.OnWheelChangedListener daysFollow = new WheelView.OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays();
			}
		};
		wv_year.setOnWheelChangedListener(daysFollow);
		wv_month.setOnWheelChangedListener(daysFollow);

		if (screenheight > 0) {
			float size = screenheight / 40f;
			wv_year.setTextSize(size);
			wv_month.setTextSize(size);
			wv_day.setTextSize(size);
			wv_hours.setTextSize(size);
			wv_mins.setTextSize(size);
		}
	}

	/** Gives the day wheel as many days as the chosen month has. */
	private void updateDays() {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(getYear(), wv_month.getCurrentItem(), 1);
		wv_day.setAdapter(new NumericWheelAdapter(1, c.getActualMaximum(Calendar.DAY_OF_MONTH), "%d日"));
	}

	/** The year wheel's value, or the current year while that wheel is hidden. */
	private int getYear() {
		if (wv_year.getVisibility() == View.GONE) {
			return Calendar.getInstance().get(Calendar.YEAR);
		}
		return wv_year.getAdapter().getValue(wv_year.getCurrentItem());
	}

	/** "yyyy-MM-dd HH:mm", or "yyyy-MM-dd" without the time wheels. */
	public String getTime() {
		String date = String.format(Locale.US, "%04d-%02d-%02d", getYear(),
				wv_month.getCurrentItem() + 1, wv_day.getCurrentItem() + 1);
		if (!hasSelectTime) {
			return date;
		}
		return date + String.format(Locale.US, " %02d:%02d", wv_hours.getCurrentItem(),
				wv_mins.getCurrentItem());
	}
}
