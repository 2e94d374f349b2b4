/*
 * Inflates the vertical header layout into itself and switches one main label and an image/spinner
 * pair among three states: pull, release and refreshing, with reset going back to the pull state.
 * The three label fields are only read when a state method runs, so a setPullLabel call changes
 * the shown text at the next pullToRefresh or reset, not at once. The sub label is handled apart
 * from these states and hides itself when it has no text.
 */
package com.welleno.view.pulltorefresh.internal;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welleno.view.pulltorefresh.ILoadingLayout;
import com.welleno.zhaixiu.master.R;

/**
 * The header of a pull-to-refresh view: an arrow or a spinner beside the current label.
 */
public class LoadingLayout extends FrameLayout implements ILoadingLayout {

	private final ImageView image;
	private final ProgressBar progress;
	private final TextView text;
	private final TextView subText;
	private CharSequence pullLabel = "下拉刷新";
	private CharSequence releaseLabel = "松开刷新";
	private CharSequence refreshingLabel = "正在加载...";

	public LoadingLayout(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header_vertical, this);
		image = (ImageView) findViewById(R.id.pull_to_refresh_image);
		progress = (ProgressBar) findViewById(R.id.pull_to_refresh_progress);
		text = (TextView) findViewById(R.id.pull_to_refresh_text);
		subText = (TextView) findViewById(R.id.pull_to_refresh_sub_text);
		// Starts in the pull state, with the image shown and the spinner gone, so the header is
		// right before any pull event arrives.
		reset();
	}

	public void pullToRefresh() {
		text.setText(pullLabel);
	}

	public void releaseToRefresh() {
		text.setText(releaseLabel);
	}

	public void refreshing() {
		text.setText(refreshingLabel);
		// INVISIBLE keeps the image's space in the layout while the spinner is shown.
		image.setVisibility(View.INVISIBLE);
		progress.setVisibility(View.VISIBLE);
	}

	public void reset() {
		text.setText(pullLabel);
		image.setVisibility(View.VISIBLE);
		// GONE takes the spinner out of the layout between refreshes, unlike the image in
		// refreshing.
		progress.setVisibility(View.GONE);
	}

	@Override
	public void setLastUpdatedLabel(CharSequence label) {
		subText.setText(label);
		// A null or empty label hides the line entirely; for example, setLastUpdatedLabel("")
		// gives GONE.
		subText.setVisibility(label == null || label.length() == 0 ? View.GONE : View.VISIBLE);
	}

	@Override
	public void setLoadingDrawable(Drawable drawable) {
		image.setImageDrawable(drawable);
	}

	@Override
	public void setPullLabel(CharSequence pullLabel) {
		this.pullLabel = pullLabel;
	}

	@Override
	public void setRefreshingLabel(CharSequence refreshingLabel) {
		this.refreshingLabel = refreshingLabel;
	}

	@Override
	public void setReleaseLabel(CharSequence releaseLabel) {
		this.releaseLabel = releaseLabel;
	}

	@Override
	public void setTextTypeface(Typeface tf) {
		text.setTypeface(tf);
		subText.setTypeface(tf);
	}
}
