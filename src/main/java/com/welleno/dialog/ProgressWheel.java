package com.welleno.dialog;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.welleno.zhaixiu.master.R;

/**
 * Circular progress view: a rim ring with a bar arc on it. The arc shows the progress (degrees,
 * 0..360), or after spin() a fixed-length arc that keeps going round.
 */
public class ProgressWheel extends View {

	private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bounds = new RectF();
	private int barLength;
	private int spinSpeed;
	private int delayMillis;
	private int progress = 0;
	private boolean spinning = false;

	public ProgressWheel(Context context) {
		this(context, null);
	}

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProgressWheel);
		barPaint.setColor(a.getColor(R.styleable.ProgressWheel_barColor, 0xFFFF9900));
		barPaint.setStrokeWidth(a.getDimension(R.styleable.ProgressWheel_barWidth, 4 * density));
		rimPaint.setColor(a.getColor(R.styleable.ProgressWheel_rimColor, 0x33000000));
		rimPaint.setStrokeWidth(a.getDimension(R.styleable.ProgressWheel_rimWidth, 4 * density));
		barLength = a.getInt(R.styleable.ProgressWheel_barLength, 60);
		spinSpeed = a.getInt(R.styleable.ProgressWheel_spinSpeed, 6);
		delayMillis = a.getInt(R.styleable.ProgressWheel_delayMillis, 16);
		a.recycle();
		barPaint.setStyle(Paint.Style.STROKE);
		barPaint.setStrokeCap(Paint.Cap.ROUND);
		rimPaint.setStyle(Paint.Style.STROKE);
	}

	/** Shows a fixed arc of the given degrees and stops spinning. */
	public void setProgress(int degrees) {
		spinning = false;
		progress = degrees % 361;
		invalidate();
	}

	/** Grows the arc by one degree and stops spinning. */
	public void incrementProgress() {
		setProgress(progress + 1);
	}

	/** Turns a short arc round the rim until setProgress is called. */
	public void spin() {
		spinning = true;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float inset = Math.max(barPaint.getStrokeWidth(), rimPaint.getStrokeWidth()) / 2;
		float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingTop() - getPaddingBottom());
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
		float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
		bounds.set(left + inset, top + inset, left + size - inset, top + size - inset);
		canvas.drawArc(bounds, 0, 360, false, rimPaint);
		if (spinning) {
			canvas.drawArc(bounds, progress - 90, barLength, false, barPaint);
			progress = (progress + spinSpeed) % 360;
			postInvalidateDelayed(delayMillis);
		} else {
			canvas.drawArc(bounds, -90, progress, false, barPaint);
		}
	}
}
