/*
 * A vertical picker view that draws the adapter's items in rows, with the current item centred
 * between two grey lines. Touch moves add up in offset, which shifts the drawn text. Each time
 * offset passes half a row, it is traded for a one-row step of setCurrentItem, which wraps or
 * clamps the index and tells the listener. On release the leftover offset is dropped.
 */
package com.widget.time;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows five rows of a NumericWheelAdapter with the current item in the middle; a vertical drag
 * moves the current item one row per row height dragged.
 */
public class WheelView extends View {

	/** Told when the current item changes. */
	public interface OnWheelChangedListener {
		void onChanged(WheelView wheel, int oldValue, int newValue);
	}

	private static final int VISIBLE_ITEMS = 5;

	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint();
	private NumericWheelAdapter adapter;
	private OnWheelChangedListener listener;
	/**
	 * An adapter index, not a shown value; the adapter's getValue turns it into one.
	 */
	private int currentItem = 0;
	private boolean cyclic = false;
	/** Drag distance not yet turned into whole rows. */
	private float offset = 0;
	private float lastY;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
				getResources().getDisplayMetrics()));
		linePaint.setColor(0xFFCCCCCC);
	}

	public void setAdapter(NumericWheelAdapter adapter) {
		this.adapter = adapter;
		// Keeps the index valid when a shorter adapter replaces a longer one, e.g. index 30
		// becomes 29 when 31 days give way to 30; this change does not tell the listener.
		if (currentItem >= adapter.getItemsCount()) {
			currentItem = adapter.getItemsCount() - 1;
		}
		invalidate();
	}

	public NumericWheelAdapter getAdapter() {
		return adapter;
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void setTextSize(float px) {
		textPaint.setTextSize(px);
		invalidate();
	}

	public void setOnWheelChangedListener(OnWheelChangedListener listener) {
		this.listener = listener;
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** Wraps the index round when cyclic, otherwise keeps it within the adapter. */
	public void setCurrentItem(int index) {
		int count = adapter.getItemsCount();
		// Cyclic with 12 items, -1 becomes ((-1 % 12) + 12) % 12 = 11; non-cyclic, 15 becomes 11
		// and -1 becomes 0. An adapter must be set before this is called.
		index = cyclic ? ((index % count) + count) % count : Math.max(0, Math.min(index, count - 1));
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			invalidate();
			if (listener != null) {
				listener.onChanged(this, old, index);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int rowHeight = (int) (textPaint.getTextSize() * 2);
		setMeasuredDimension(resolveSize((int) (textPaint.getTextSize() * 4), widthMeasureSpec),
				resolveSize(rowHeight * VISIBLE_ITEMS, heightMeasureSpec));
	}

	/**
	 * Uses the laid-out height, not the measured wish, so drawing and drag steps agree with the
	 * size the parent gave.
	 */
	private float rowHeight() {
		return getHeight() / (float) VISIBLE_ITEMS;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (adapter == null) {
			return;
		}
		float row = rowHeight();
		float centerY = getHeight() / 2f;
		canvas.drawLine(0, centerY - row / 2, getWidth(), centerY - row / 2, linePaint);
		canvas.drawLine(0, centerY + row / 2, getWidth(), centerY + row / 2, linePaint);
		int count = adapter.getItemsCount();
		float textOffset = (textPaint.descent() + textPaint.ascent()) / 2;
		// Runs i from -3 to 3, one row beyond each visible edge, so a row sliding in during a drag
		// is already drawn.
		for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
			int index = currentItem + i;
			if (cyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			textPaint.setColor(i == 0 ? 0xFF333333 : 0xFF999999);
			canvas.drawText(adapter.getItem(index), getWidth() / 2f,
					centerY + i * row + offset - textOffset, textPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			offset += event.getY() - lastY;
			lastY = event.getY();
			float row = rowHeight();
			// Before layout the height is 0, so the row is 0 and the loops below could never
			// reduce offset.
			if (row <= 0) {
				break;
			}
			// Dragging down brings earlier items into the middle, dragging up later ones.
			while (offset > row / 2 && (cyclic || currentItem > 0)) {
				// With a 40-pixel row, an offset of 50 steps back once and leaves 10.
				offset -= row;
				setCurrentItem(currentItem - 1);
			}
			while (offset < -row / 2 && (cyclic || currentItem < adapter.getItemsCount() - 1)) {
				offset += row;
				setCurrentItem(currentItem + 1);
			}
			if (!cyclic) {
				// At a non-cyclic end the loops stop, so offset is held within half a row and the
				// wheel can't be pulled far past the first or last item.
				offset = Math.max(-row / 2, Math.min(offset, row / 2));
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Dropping the leftover part of a row snaps the drawing back onto the current item,
			// with no animation.
			offset = 0;
			invalidate();
			break;
		}
		return true;
	}
}
