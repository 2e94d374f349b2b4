/*
 * ExpandableListView whose only change is its measuring, so that a parent ScrollView sees the
 * height of every row.
 */
package com.welleno.viewmy;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * ExpandableListView that measures to the full height of its rows, for use inside a ScrollView.
 */
public class ExpandableListView4ScrollView extends ExpandableListView {

	public ExpandableListView4ScrollView(Context context) {
		super(context);
	}

	public ExpandableListView4ScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExpandableListView4ScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The top two bits of a MeasureSpec hold the mode, hence MAX_VALUE >> 2 as the largest
		// usable size; with AT_MOST the list takes the height of all its rows.
		super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
