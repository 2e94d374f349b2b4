/*
 * Supplies PullToRefreshBase with a single-column GridView and the two edge tests its touch
 * handling relies on, and forwards adapter and listener setters to that grid.
 */
package com.welleno.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.welleno.view.pulltorefresh.internal.EmptyViewMethodAccessor;

/**
 * Pull to refresh around a one-column GridView.
 */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

	public PullToRefreshGridView(Context context) {
		super(context);
	}

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context) {
		GridView grid = new InternalGridView(context);
		grid.setNumColumns(1);
		return grid;
	}

	@Override
	protected boolean isReadyForPullStart() {
		GridView grid = getRefreshableView();
		// An empty grid counts as being at both ends, so pulling works with no data.
		if (grid.getCount() == 0) {
			return true;
		}
		View first = grid.getChildAt(0);
		// At the start only when the first adapter item is on screen and its top is not above the
		// top padding; a null child means nothing is laid out yet.
		return grid.getFirstVisiblePosition() == 0 && first != null && first.getTop() >= grid.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullEnd() {
		GridView grid = getRefreshableView();
		int count = grid.getCount();
		if (count == 0) {
			return true;
		}
		View last = grid.getChildAt(grid.getChildCount() - 1);
		// Mirrors the start test, with the last item's bottom checked against the height minus the
		// bottom padding.
		return grid.getLastVisiblePosition() >= count - 1 && last != null
				&& last.getBottom() <= grid.getHeight() - grid.getPaddingBottom();
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}

	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		getRefreshableView().setOnScrollListener(listener);
	}

	static class InternalGridView extends GridView implements EmptyViewMethodAccessor {

		InternalGridView(Context context) {
			super(context);
		}

		@Override
		public void setEmptyViewInternal(View emptyView) {
			// Goes straight to GridView's own setEmptyView.
			super.setEmptyView(emptyView);
		}
	}
}
