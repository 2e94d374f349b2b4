/*
 * Caches a row view and the children looked up in it. The first call for a row inflates the layout
 * and tags the row with its holder; later calls for a recycled row read the holder back from the
 * tag and only update the position. getView finds each child by id once and then serves it from a
 * SparseArray.
 */
package com.welleno.zhaixiu.master.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 列表行的视图缓存：按 id 缓存子视图，行视图复用
 */
public class ViewHolder {

	private final SparseArray<View> views = new SparseArray<View>();
	private final View convertView;
	private int position;

	private ViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
		this.position = position;
		// With attachToRoot false the row gets the parent's layout params, but adding it is left
		// to the list.
		convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		convertView.setTag(this);
	}

	/**
	 * The holder of convertView when there is one, otherwise a new row inflated from layoutId.
	 */
	public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
		if (convertView == null) {
			return new ViewHolder(context, parent, layoutId, position);
		}
		// convertView must be a row made here, because its tag is cast to ViewHolder; the position
		// is refreshed because recycled rows move to new positions.
		ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.position = position;
		return holder;
	}

	public View getView(int viewId) {
		View view = views.get(viewId);
		if (view == null) {
			view = convertView.findViewById(viewId);
			// A missing id is stored as null, which get treats as absent, so that id is searched
			// again on every call.
			views.put(viewId, view);
		}
		return view;
	}

	public ViewHolder setText(int viewId, CharSequence text) {
		((TextView) getView(viewId)).setText(text);
		return this;
	}

	public ViewHolder setImageResource(int viewId, int resId) {
		((ImageView) getView(viewId)).setImageResource(resId);
		return this;
	}

	public View getConvertView() {
		return convertView;
	}

	public int getPosition() {
		return position;
	}
}
