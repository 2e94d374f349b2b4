/*
 * Keeps two matrices: fit computes base, the drawable centred and scaled to fit, and applyScale
 * derives shown from it by scaling around the last double-tap point. A double tap posts a
 * ZoomRunnable that reposts itself on each animation frame until the duration has passed, so the
 * scale moves smoothly. New drawables and size changes refit and return to 1x.
 */
package com.welleno.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * ImageView that fits its picture into the view and zooms on a double tap, between 1x and 2.5x
 * around the tapped point, animated frame by frame.
 */
public class PhotoView extends ImageView {

	private static final float ZOOM = 2.5f;
	private static final long DURATION = 200;

	private final Matrix base = new Matrix();
	private final Matrix shown = new Matrix();
	private final GestureDetector detector;
	private float scale = 1f;
	private float focusX, focusY;

	public PhotoView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Any scale below 2.5 zooms in around the tapped point; at 2.5 the tap zooms back
				// to 1x around the previous focus.
				if (scale < ZOOM) {
					focusX = e.getX();
					focusY = e.getY();
					SDK16.postOnAnimation(PhotoView.this, new ZoomRunnable(scale, ZOOM));
				} else {
					SDK16.postOnAnimation(PhotoView.this, new ZoomRunnable(scale, 1f));
				}
				return true;
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fit();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		fit();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return detector.onTouchEvent(event);
	}

	/** Centres the drawable scaled to fit inside the view, back at 1x. */
	private void fit() {
		Drawable d = getDrawable();
		// base is still null while ImageView's constructor runs.
		if (base == null || d == null || getWidth() == 0 || getHeight() == 0
				|| d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		base.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
				new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		applyScale(1f);
	}

	private void applyScale(float s) {
		scale = s;
		shown.set(base);
		// Scaling a fresh copy of base keeps the fitted placement; at s of 1 the focus point has
		// no effect.
		shown.postScale(s, s, focusX, focusY);
		setImageMatrix(shown);
	}

	private class ZoomRunnable implements Runnable {
		private final float from, to;
		private final long start = SystemClock.uptimeMillis();

		ZoomRunnable(float from, float to) {
			this.from = from;
			this.to = to;
		}

		@Override
		public void run() {
			// t is the elapsed fraction capped at 1, so the last frame lands exactly on the
			// target: 100 ms into a zoom from 1 to 2.5 gives t 0.5 and scale 1.75.
			float t = Math.min(1f, (SystemClock.uptimeMillis() - start) / (float) DURATION);
			applyScale(from + (to - from) * t);
			if (t < 1f) {
				SDK16.postOnAnimation(PhotoView.this, this);
			}
		}
	}
}
