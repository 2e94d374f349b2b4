/*
 * Paints a rounded rectangle behind the children of a RelativeLayout. The three-argument
 * constructor reads border color, inner background color, corner radius, fill mode and border
 * width from the customRe attributes. onDraw insets a rectangle by half the border width, fills it
 * with the inner color when one is set, then draws it again in the border color, either filled or
 * as an outline.
 */
package com.welleno.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.welleno.zhaixiu.master.R;

public class CustomRadiusReLayout extends RelativeLayout {

	private static int DEFAULT_RADIU_SIZE = 7;
	private static boolean DEFAULT_ISSOLID = true;
	private static int DEFAULT_BORDER_COLOR = 0;
	private static int DEFAULT_INNERBG_COLOR = 0;
	private static int DEFAULT_BORDER_SIZE = 0;

	private Paint paint;
	private int borderColor;
	private int innerBgColor;
	private float mBorderSize;
	private int radiuSize;
	private boolean isSolid;

	public int getRadiuSize() {
		return radiuSize;
	}

	public void setRadiuSize(int radiuSize) {
		this.radiuSize = radiuSize;
		requestLayout();
	}

	public CustomRadiusReLayout(Context context) {
		super(context);
	}

	public CustomRadiusReLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CustomRadiusReLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		// A ViewGroup skips onDraw unless this flag is cleared.
		setWillNotDraw(false);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setAntiAlias(true);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.customRe, defStyle, 0);
		borderColor = a.getColor(R.styleable.customRe_borderColor,
				DEFAULT_BORDER_COLOR);
		innerBgColor = a.getColor(R.styleable.customRe_innerBgColor,
				DEFAULT_INNERBG_COLOR);
		// The radius is used for both the x and y corner radii in onDraw; it defaults to 7 pixels
		// when the attribute is absent.
		radiuSize = a.getDimensionPixelSize(R.styleable.customRe_radiuSize,
				DEFAULT_RADIU_SIZE);

		isSolid = a.getBoolean(R.styleable.customRe_isSolid, DEFAULT_ISSOLID);

		mBorderSize = a.getDimensionPixelSize(R.styleable.customRe_borderSize,
				DEFAULT_BORDER_SIZE);
		a.recycle();
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Insetting by half the border width keeps a centered stroke inside the view; with width 0
		// the rectangle covers the whole view.
		RectF rect = new RectF(mBorderSize / 2, mBorderSize / 2, getWidth()
				- mBorderSize / 2, getHeight() - mBorderSize / 2);

		// fill the inner background first, then draw the border on top
		if (innerBgColor != 0) {
			paint.setColor(innerBgColor);
			paint.setStyle(Paint.Style.FILL);
			canvas.drawRoundRect(rect, radiuSize, radiuSize, paint);
		}

		paint.setColor(borderColor);
		paint.setStrokeWidth(mBorderSize);
		// With isSolid, which defaults to true, the border color fills the whole shape and hides
		// the inner fill unless that border color is transparent; only stroke mode leaves the
		// inner color visible inside the outline.
		paint.setStyle(isSolid ? Paint.Style.FILL : Paint.Style.STROKE);
		canvas.drawRoundRect(rect, radiuSize, radiuSize, paint);
	}

}
