/*
 * Declares the setters a loading indicator must offer for its last-updated, pull, release and
 * refreshing labels, its drawable and its text typeface.
 */
package com.welleno.view.pulltorefresh;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public interface ILoadingLayout {

	void setLastUpdatedLabel(CharSequence label);

	void setLoadingDrawable(Drawable drawable);

	void setPullLabel(CharSequence pullLabel);

	void setRefreshingLabel(CharSequence refreshingLabel);

	void setReleaseLabel(CharSequence releaseLabel);
	void setTextTypeface(Typeface tf);

}
