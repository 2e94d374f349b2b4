package com.welleno.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.welleno.view.pulltorefresh.internal.LoadingLayout;

/**
 * A vertical LinearLayout holding a header and a refreshable view. Dragging down at the view's
 * start or up at its end (as the mode allows) asks the listener to refresh.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH, MANUAL_REFRESH_ONLY
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/** How far (dp) a drag must go before letting go refreshes. */
	private static final int PULL_THRESHOLD_DP = 60;

	private final T refreshableView;
	private final LoadingLayout header;
	private final int touchSlop;
	private final int threshold;
	private Mode mode = Mode.PULL_FROM_START;
	private OnRefreshListener2<T> listener;
	private boolean refreshing;
	private float startY;
	/** 1 while pulling down, -1 while pulling up, 0 otherwise. */
	private int pull;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		threshold = (int) (PULL_THRESHOLD_DP * context.getResources().getDisplayMetrics().density);
		header = new LoadingLayout(context);
		header.setVisibility(GONE);
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		refreshableView = createRefreshableView(context);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
	}

	protected abstract T createRefreshableView(Context context);

	/** Whether the refreshable view shows its start, so a drag down may pull. */
	protected abstract boolean isReadyForPullStart();

	/** Whether the refreshable view shows its end, so a drag up may pull. */
	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return refreshableView;
	}

	public final void setMode(Mode mode) {
		this.mode = mode;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		this.listener = listener;
	}

	public final boolean isRefreshing() {
		return refreshing;
	}

	/**
	 * Shows the header as refreshing and calls onPullDownToRefresh. Does nothing while already
	 * refreshing, since listeners call it again themselves. The argument is not used.
	 */
	public final void setRefreshing(boolean doScroll) {
		if (refreshing) {
			return;
		}
		refreshing = true;
		header.setVisibility(VISIBLE);
		header.refreshing();
		if (listener != null) {
			listener.onPullDownToRefresh(this);
		}
	}

	public final void onRefreshComplete() {
		refreshing = false;
		header.reset();
		header.setVisibility(GONE);
	}

	private boolean canPullStart() {
		return mode == Mode.PULL_FROM_START || mode == Mode.BOTH;
	}

	private boolean canPullEnd() {
		return mode == Mode.PULL_FROM_END || mode == Mode.BOTH;
	}

	/** Starts a pull when a drag from startY to y goes the way the mode and the view allow. */
	private boolean detectPull(float y) {
		if (refreshing || pull != 0) {
			return pull != 0;
		}
		float dy = y - startY;
		if (dy > touchSlop && canPullStart() && isReadyForPullStart()) {
			pull = 1;
			header.setVisibility(VISIBLE);
			header.pullToRefresh();
		} else if (dy < -touchSlop && canPullEnd() && isReadyForPullEnd()) {
			pull = -1;
		}
		return pull != 0;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = ev.getY();
			pull = 0;
			return false;
		case MotionEvent.ACTION_MOVE:
			return detectPull(ev.getY());
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Reached directly when no child takes the touch, e.g. on the header.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			startY = ev.getY();
			pull = 0;
			return !refreshing && (canPullStart() || canPullEnd());
		}
		if (!detectPull(ev.getY())) {
			return ev.getAction() == MotionEvent.ACTION_MOVE;
		}
		float dy = (ev.getY() - startY) * pull;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			if (pull == 1) {
				if (dy >= threshold) {
					header.releaseToRefresh();
				} else {
					header.pullToRefresh();
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int direction = pull;
			pull = 0;
			if (refreshing) {
				// setRefreshing came first while the finger was down.
				return true;
			}
			if (ev.getAction() == MotionEvent.ACTION_UP && dy >= threshold) {
				refreshing = true;
				if (direction == 1) {
					header.refreshing();
				}
				if (listener != null) {
					if (direction == 1) {
						listener.onPullDownToRefresh(this);
					} else {
						listener.onPullUpToRefresh(this);
					}
				}
			} else {
				onRefreshComplete();
			}
			return true;
		}
		return true;
	}
}
