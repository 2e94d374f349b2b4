package com.welleno.viewmy;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.welleno.base.BaseApplication;

/**
 * A toast that drops a view in at the top of the current activity's content, keeps it a while,
 * then fades it out and removes it. A new toast replaces the one still showing.
 */
public class DrawerToast {

	private static final long SHOW_TIME = 2000;

	private static DrawerToast instance;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private Context context;
	private View current;

	private DrawerToast() {
	}

	public static DrawerToast getInstance(Context context) {
		if (instance == null) {
			instance = new DrawerToast();
		}
		instance.context = context;
		return instance;
	}

	/**
	 * @param parent where to show the view; null for the top of the current activity's content
	 */
	public void show(View content, ViewGroup parent, Animation in, final Animation out) {
		handler.removeCallbacksAndMessages(null);
		remove();
		if (parent == null) {
			Activity activity = context instanceof Activity ? (Activity) context
					: BaseApplication.getInstance().getCurrentActivity();
			if (activity == null) {
				return;
			}
			parent = (ViewGroup) activity.findViewById(android.R.id.content);
		}
		current = content;
		parent.addView(content, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP));
		content.startAnimation(in);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (current == null) {
					return;
				}
				current.startAnimation(out);
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						remove();
					}
				}, out.getDuration());
			}
		}, SHOW_TIME);
	}

	private void remove() {
		if (current != null) {
			current.clearAnimation();
			if (current.getParent() != null) {
				((ViewGroup) current.getParent()).removeView(current);
			}
			current = null;
		}
	}
}
