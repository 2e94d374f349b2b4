/*
 * setViewPager builds one equal-width TextView per adapter page and installs a page-change
 * listener; that listener stores the page index and scroll fraction that dispatchDraw reads to
 * place the indicator, and calls select to recolour the tabs. The pager must already have its
 * adapter when setViewPager is called, and calling it again rebuilds the tabs from scratch.
 */
package com.welleno.view.pagerslidingtabstrip;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welleno.zhaixiu.master.R;

/**
 * A row of tabs, one per page title of a ViewPager. Tapping a tab selects its page; the current
 * tab gets the indicator colour and a line under it that follows the paging.
 */
public class PagerSlidingTabStrip extends LinearLayout {

	private final Paint indicatorPaint = new Paint();
	private final int indicatorColor;
	private final int indicatorHeight;
	private final int textColor;
	/**
	 * Written by the page listener and setViewPager, read by dispatchDraw to place the indicator.
	 */
	private ViewPager pager;
	private int position;
	private float offset;

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setWillNotDraw(false);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PagerSlidingTabStrip);
		indicatorColor = a.getColor(R.styleable.PagerSlidingTabStrip_indicatorColor,
				getResources().getColor(R.color.main_blue));
		indicatorHeight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_indicatorHeight,
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics()));
		a.recycle();
		textColor = getResources().getColor(R.color.text_gray_color);
		indicatorPaint.setColor(indicatorColor);
	}

	public void setViewPager(ViewPager viewPager) {
		pager = viewPager;
		removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			final int page = i;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(page);
				}
			});
			// Zero width with weight 1 splits the strip evenly among the tabs.
			addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
		}
		// ViewPager keeps one listener through this setter, so this replaces any listener set on
		// the pager before.
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int pos, float posOffset, int posOffsetPixels) {
				position = pos;
				offset = posOffset;
				invalidate();
			}

			@Override
			public void onPageSelected(int pos) {
				select(pos);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// Seeds the state from the current page so the indicator and colours are right before any
		// scroll event arrives.
		position = pager.getCurrentItem();
		offset = 0;
		select(position);
	}

	private void select(int page) {
		for (int i = 0; i < getChildCount(); i++) {
			((TextView) getChildAt(i)).setTextColor(i == page ? indicatorColor : textColor);
		}
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		View tab = getChildAt(position);
		if (tab == null) {
			return;
		}
		float left = tab.getLeft();
		float right = tab.getRight();
		// Between pages the line slides toward the next tab by the scroll fraction: at position 1
		// with offset 0.25, a tab from 100 to 200 and its neighbour from 200 to 300 give a line
		// from 125 to 225.
		View next = getChildAt(position + 1);
		if (offset > 0 && next != null) {
			left += (next.getLeft() - left) * offset;
			right += (next.getRight() - right) * offset;
		}
		// Drawn after the children so it sits on top of them, along the strip's bottom edge.
		canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
	}
}
