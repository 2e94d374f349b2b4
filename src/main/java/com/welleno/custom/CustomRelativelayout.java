/*
 * Draws configurable solid borders along the edges of a RelativeLayout, with the same attributes
 * and drawing rules as the LinearLayout variant. The constructor reads colors and pixel widths
 * from the customRe styleable attributes, falling back to opaque black and zero width. onDraw
 * strokes each edge with a single shared Paint. A positive uniform borderSize draws all four edges
 * in borderColor; otherwise only sides with a positive width are drawn, each in its own color. The
 * borders are painted before the children, so a child touching an edge covers the border beneath
 * it.
 */
package com.welleno.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.welleno.zhaixiu.master.R;

public class CustomRelativelayout extends RelativeLayout {

	private static int DEFAULT_BORDER_SIZE = 0;
	private static int DEFAULT_LEFT_BORDER_SIZE = 0;
	private static int DEFAULT_TOP_BORDER_SIZE = 0;
	private static int DEFAULT_RIGHT_BORDER_SIZE = 0;
	private static int DEFAULT_BOTTOM_BORDER_SIZE = 0;

	private static int DEFAULT_BORDER_COLOR = 0xff000000;
	private static int DEFAULT_LEFT_BORDER_COLOR = 0xff000000;
	private static int DEFAULT_TOP_BORDER_COLOR = 0xff000000;
	private static int DEFAULT_RIGHT_BORDER_COLOR = 0xff000000;
	private static int DEFAULT_BOTTOM_BORDER_COLOR = 0xff000000;

	private static int DEFAULT_RADIU_SIZE = 24;


	private int borderColor;

	private int leftBorderColor;

	private int rightBorderColor;

	private int topBorderColor;

	private int bottomBorderColor;

	/**
	 * Uniform width in pixels; while it is above zero the per-side widths and colors have no
	 * effect on drawing.
	 */
	private float mBorderSize;

	private float leftBorderSize;

	private float rightBorderSize;

	private float topBorderSize;

	private float bottomBorderSize;

	private Paint mBorderPaint;


	public int getBorderColor() {
		return borderColor;
	}

	public void setBorderColor(int borderColor) {
		// onDraw sets the paint from this field.
		this.borderColor = borderColor;
		requestLayout();
	}

	public float getBorderSize() {
		return mBorderSize;
	}

	public void setBorderSize(float borderSize) {
		this.mBorderSize = borderSize;
		requestLayout();
	}

	public CustomRelativelayout(Context context) {
		// Made in code, it takes the same paint, defaults and drawing as from a layout.
		this(context, null);
	}

	public CustomRelativelayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CustomRelativelayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		// ViewGroups do not call onDraw by default; without this line no border would be drawn.
		setWillNotDraw(false);
		mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mBorderPaint.setAntiAlias(true);
		// defStyle lets a theme style fill in attributes missing from the XML; the TypedArray is
		// recycled only after the last field has been read.
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.customRe, defStyle, 0);
		borderColor = a.getColor(R.styleable.customRe_borderColor,
				DEFAULT_BORDER_COLOR);
		leftBorderColor = a.getColor(R.styleable.customRe_leftBorderColor,
				DEFAULT_LEFT_BORDER_COLOR);
		rightBorderColor = a.getColor(R.styleable.customRe_rightBorderColor,
				DEFAULT_RIGHT_BORDER_COLOR);
		topBorderColor = a.getColor(R.styleable.customRe_topBorderColor,
				DEFAULT_TOP_BORDER_COLOR);
		bottomBorderColor = a.getColor(R.styleable.customRe_bottomBorderColor,
				DEFAULT_BOTTOM_BORDER_COLOR);

		// Dimensions are converted to whole pixels for the current density, so a width given in dp
		// scales with the screen.
		mBorderSize = a.getDimensionPixelSize(R.styleable.customRe_borderSize,
				DEFAULT_BORDER_SIZE);
		leftBorderSize = a.getDimensionPixelSize(
				R.styleable.customRe_leftBorderSize, DEFAULT_LEFT_BORDER_SIZE);
		rightBorderSize = a.getDimensionPixelSize(
				R.styleable.customRe_rightBorderSize,
				DEFAULT_RIGHT_BORDER_SIZE);
		topBorderSize = a.getDimensionPixelSize(
				R.styleable.customRe_topBorderSize, DEFAULT_TOP_BORDER_SIZE);
		bottomBorderSize = a.getDimensionPixelSize(
				R.styleable.customRe_bottomBorderSize,
				DEFAULT_BOTTOM_BORDER_SIZE);
		a.recycle();
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// a uniform border size takes precedence over the per-side borders
		if (mBorderSize > 0) {
			mBorderPaint.setColor(borderColor);
			mBorderPaint.setStrokeWidth(mBorderSize);
			// Paint strokes are centered on the line, so each line is placed half a width inside
			// its edge: a width of 6 puts the left line at x=3, covering x 0 to 6.
			canvas.drawLine(mBorderSize / 2, 0, mBorderSize / 2, getHeight(),
					mBorderPaint);
			canvas.drawLine(getWidth() - mBorderSize / 2, 0, getWidth()
					- mBorderSize / 2, getHeight(), mBorderPaint);
			// Top and bottom lines run the full width and overlap the side strokes at the corners,
			// painting over them there.
			canvas.drawLine(0, mBorderSize / 2, getWidth(), mBorderSize / 2,
					mBorderPaint);
			canvas.drawLine(0, getHeight() - mBorderSize / 2, getWidth(),
					getHeight() - mBorderSize / 2, mBorderPaint);
		} else {
			// A side is drawn only when its width is positive; its color alone has no visible
			// effect.
			if (leftBorderSize > 0) {
				mBorderPaint.setColor(leftBorderColor);
				mBorderPaint.setStrokeWidth(leftBorderSize);
				canvas.drawLine(leftBorderSize / 2, 0, leftBorderSize / 2,
						getHeight(), mBorderPaint);
			}
			if (rightBorderSize > 0) {
				mBorderPaint.setColor(rightBorderColor);
				mBorderPaint.setStrokeWidth(rightBorderSize);
				canvas.drawLine(getWidth() - rightBorderSize / 2, 0, getWidth()
						- rightBorderSize / 2, getHeight(), mBorderPaint);
			}
			if (topBorderSize > 0) {
				mBorderPaint.setColor(topBorderColor);
				mBorderPaint.setStrokeWidth(topBorderSize);
				canvas.drawLine(0, topBorderSize / 2, getWidth(),
						topBorderSize / 2, mBorderPaint);
			}
			// As the last stroke drawn, the bottom edge covers the side strokes where they meet at
			// the lower corners.
			if (bottomBorderSize > 0) {
				mBorderPaint.setColor(bottomBorderColor);
				mBorderPaint.setStrokeWidth(bottomBorderSize);
				canvas.drawLine(0, getHeight() - bottomBorderSize / 2,
						getWidth(), getHeight() - bottomBorderSize / 2,
						mBorderPaint);
			}
		}
	}

}
