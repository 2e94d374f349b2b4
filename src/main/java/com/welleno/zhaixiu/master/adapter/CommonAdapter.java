/*
 * Base list adapter that keeps a list and a row layout id. For each position it gets a recycled or
 * newly inflated row through ViewHolder.get and passes it with the item to the subclass's convert,
 * so subclasses only bind data.
 */
package com.welleno.zhaixiu.master.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通用列表适配器：子类只需实现 convert 绑定一行
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

	private Context mContext;
	private List<T> mDatas;
	private final int mLayoutId;
	/** A flag the list sets (e.g. cleared when scrolling stops); subclasses may read it. */
	protected boolean flag;

	public CommonAdapter(Context context, List<T> datas, int layoutId) {
		this.mContext = context;
		this.mDatas = datas;
		this.mLayoutId = layoutId;
	}

	public void setData(List<T> datas) {
		// Only swaps the reference; notifyDataSetChanged is still needed for the list to redraw.
		this.mDatas = datas;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so setData(null) shows no rows; getItem has no such guard.
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public T getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = ViewHolder.get(mContext, convertView, parent, mLayoutId, position);
		convert(holder, getItem(position), position, holder.getConvertView());
		return holder.getConvertView();
	}

	public abstract void convert(ViewHolder holder, T item, int position, View convertView);
}
