/*
 * Lists bank names and marks the row whose name equals the one last passed to setSeclection.
 */
package com.welleno.zhaixiu.master.adapter;

import android.content.Context;
import android.view.View;

import com.welleno.zhaixiu.master.R;

import java.util.List;

public class BankTypeAdapter extends CommonAdapter<String> {

	private String choosedStr;
	
	public BankTypeAdapter(Context context, List<String> list) {
		super(context, list, R.layout.item_choose);
	}

	public void setSeclection(String bankName) {
		// Matching uses string equality, so every row with this name is marked. Until this is
		// called the field is null and no row is marked. The new value affects only rows bound
		// after the call.
		this.choosedStr=bankName;
	}

	@Override
	public void convert(ViewHolder holder, String bankName,
			int position, View convertView) {
		if (bankName.equals(this.choosedStr)) {
			holder.setImageResource(R.id.chooseIcon, R.drawable.city_icon1_03);
		} else {
			holder.setImageResource(R.id.chooseIcon, R.drawable.city_icon2_06);
		}
		holder.setText(R.id.itemName, bankName);
	}

}
