/*
 * Lists cities by name and marks the row at the position given to setSeclection.
 */
package com.welleno.zhaixiu.master.adapter;

import android.content.Context;
import android.view.View;

import com.welleno.zhaixiu.master.R;
import com.welleno.zhaixiu.master.pojo.City;

import java.util.List;

public class ChooseCityAdapter extends CommonAdapter<City> {

	/**
	 * -1 matches no position, so no row is marked until setSeclection is called.
	 */
	private int clickTemp = -1;

	public ChooseCityAdapter(Context context, List<City> list) {
		super(context, list, R.layout.item_choose);
	}

	/**
	 * Selection is stored as an index, not as a city, so it stays at that index if the list
	 * contents change.
	 */
	public void setSeclection(int position) {
		clickTemp = position;
	}

	@Override
	public void convert(ViewHolder holder, City cityObj,
			int position, View convertView) {
		if (clickTemp == position) {
			holder.setImageResource(R.id.chooseIcon, R.drawable.city_icon1_03);
		} else {
			holder.setImageResource(R.id.chooseIcon, R.drawable.city_icon2_06);
		}
		holder.setText(R.id.itemName, cityObj.getName());
	}

}
