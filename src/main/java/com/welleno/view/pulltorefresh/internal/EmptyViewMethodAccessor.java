/*
 * Declares a public and an internal setter for assigning an empty-state view.
 */
package com.welleno.view.pulltorefresh.internal;

import android.view.View;

public interface EmptyViewMethodAccessor {
	void setEmptyView(View emptyView);

	void setEmptyViewInternal(View emptyView);
}
