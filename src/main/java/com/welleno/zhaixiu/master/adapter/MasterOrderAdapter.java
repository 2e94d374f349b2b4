/*
 * Binds one order per row: user name, phone, state text, time and address, plus a transfer button
 * shown only for orders in state 0. The button starts DiyAlertDialog for a result with the order's
 * id and service type as extras. On confirm the dialog hands all extras back, which is how the
 * activity learns which order to transfer.
 */
package com.welleno.zhaixiu.master.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.welleno.zhaixiu.master.R;
import com.welleno.zhaixiu.master.activity.DiyAlertDialog;
import com.welleno.zhaixiu.master.activity.MasterOrderActivity;
import com.welleno.zhaixiu.master.pojo.OrderInfo;

import java.util.List;

/**
 * 师傅订单列表适配器
 */
public class MasterOrderAdapter extends CommonAdapter<OrderInfo> {

	private Context context;

	public MasterOrderAdapter(Context context, List<OrderInfo> list) {
		// The context must be an Activity, because the click handler casts it to start the dialog
		// for a result.
		super(context, list, R.layout.item_master_order);
		this.context = context;
	}

	@Override
	public void convert(ViewHolder holder, final OrderInfo order, int position, View convertView) {
		holder.setText(R.id.orderUserName, order.getUserName());
		holder.setText(R.id.userPhone, order.getUserPhone());
		holder.setText(R.id.orderState, order.getStateStr());
		holder.setText(R.id.orderTime, order.getOrderTimeStr());
		holder.setText(R.id.orderAddr, order.getOrderAddr());
		View transfer = holder.getView(R.id.goTransferOrder);
		// Only a new order (state 0) can be handed on; the activity sends the transfer when the
		// dialog comes back with RESULT_OK and these extras.
		if (order.getState() == 0) {
			transfer.setVisibility(View.VISIBLE);
			transfer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, DiyAlertDialog.class);
					intent.putExtra("msg", "确定要转单吗？");
					intent.putExtra("cancel", true);
					// The order must have an id, since its boxed value is unboxed here.
					intent.putExtra("referId", order.getId().intValue());
					intent.putExtra("serviceType", order.getServiceType());
					((Activity) context).startActivityForResult(intent,
							MasterOrderActivity.REQUEST_CODE_TRANSFER);
				}
			});
		} else {
			// Rows are recycled, so a row that earlier showed a new order must lose both the
			// button and its listener here.
			transfer.setVisibility(View.GONE);
			transfer.setOnClickListener(null);
		}
	}
}
