/*
 * Binds each Balance row's type label, amount and update time, and colours the amount by its
 * numeric type.
 */
package com.welleno.zhaixiu.master.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.welleno.zhaixiu.master.R;
import com.welleno.zhaixiu.master.pojo.Balance;

import java.util.List;

/**
 * 账户余额列表适配器
 * 
 *
 */
public class BalanceAdapter extends
		CommonAdapter<Balance> {

	/**
	 * Kept so convert can resolve colour resources.
	 */
	private Context context;
	
	public BalanceAdapter(Context context, List<Balance> list) {
		super(context, list, R.layout.item_account_balance);
		this.context=context;
	}

	@Override
	public void convert(
			ViewHolder holder,
			Balance balance,
			int position, View convertView) {
		holder.setText(R.id.withdraworincomeTv, balance.getTypeStr());
		holder.setText(R.id.havemoneyTv, balance.getMoneyStr());
		holder.setText(R.id.timeTv, balance.getUpdatetimeStr());
		TextView moneytv=(TextView) holder.getView(R.id.havemoneyTv);
		// Types 1 and 3 get the deepzise colour and every other type gets orange. The colour is
		// set on each bind, so a recycled row never keeps the previous item's colour.
		if (balance.getType()==3||balance.getType()==1) {
			moneytv.setTextColor(context.getResources().getColor(R.color.deepzise));
		}else {
			moneytv.setTextColor(context.getResources().getColor(R.color.orange));
		}
	}

}
