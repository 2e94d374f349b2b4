package com.widget.time;

import java.util.Locale;

/** The integers min..max for a WheelView, each shown through a format such as "%02d时". */
public class NumericWheelAdapter {

	private final int min;
	private final int max;
	private final String format;

	public NumericWheelAdapter(int min, int max, String format) {
		this.min = min;
		this.max = max;
		this.format = format;
	}

	public int getItemsCount() {
		return max - min + 1;
	}

	public int getValue(int index) {
		return min + index;
	}

	public String getItem(int index) {
		return String.format(Locale.US, format, getValue(index));
	}
}
