/*
 * Lists sex options by their display string and marks the row at the selected position, the same
 * way ChooseCityAdapter does for cities.
 */
package com.welleno.zhaixiu.master.adapter;

import android.content.Context;
import android.view.View;

import com.welleno.zhaixiu.master.R;
import com.welleno.zhaixiu.master.pojo.Sex;

import java.util.List;

public class ChooseSexAdapter extends CommonAdapter<Sex> {

	/**
	 * Starts at -1, so no row shows the selected icon until setSeclection stores a position.
	 */
	private int clickTemp = -1;

	public ChooseSexAdapter(Context context, List<Sex> list) {
		super(context, list, R.layout.item_choose);
	}

	public void setSeclection(int position) {
		clickTemp = position;
	}

	@Override
	public void convert(ViewHolder holder, Sex sexObj,
			int position, View convertView) {
		if (clickTemp == position) {
			holder.setImageResource(R.id.chooseIcon, R.drawable.city_icon1_03);
		} else {
			holder.setImageResource(R.id.chooseIcon, R.drawable.city_icon2_06);
		}
		holder.setText(R.id.itemName, sexObj.getSexStr());
	}

}
