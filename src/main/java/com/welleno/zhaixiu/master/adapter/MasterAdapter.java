/*
 * Inflates a master row for each item and lights its star bar without reading the item itself.
 */
package com.welleno.zhaixiu.master.adapter;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.welleno.zhaixiu.master.R;
import com.welleno.zhaixiu.master.main.MyApp;

import java.util.List;

/**
 * 师傅列表适配器
 * 
 *
 */
public class MasterAdapter extends CommonAdapter<Object> {

	public MasterAdapter(Context context, List<Object> list) {
		super(context, list, R.layout.item_master);
	}

	@Override
	public void convert(ViewHolder holder, Object item,
			int position, View convertView) {
		LinearLayout starLa= (LinearLayout) holder.getConvertView().findViewById(R.id.starLa);
		// Every row gets the same star count of 3, whatever the item holds.
		MyApp.getInstance().lightStar(3, starLa);
	}

}
