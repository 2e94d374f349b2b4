/*
 * Fills a DisplayMetrics once from the activity's default display when constructed, so getHeight
 * keeps answering that first reading in pixels.
 */
package com.widget.time;

import android.app.Activity;
import android.util.DisplayMetrics;

/** Size of the activity's display in pixels. */
public class ScreenInfo {

	private final DisplayMetrics dm = new DisplayMetrics();

	public ScreenInfo(Activity activity) {
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
	}

	public int getHeight() {
		return dm.heightPixels;
	}
}
