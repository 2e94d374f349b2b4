/*
 * Shows an order's fee items as rows whose spec-and-quantity text can be edited, saved to the
 * server, or removed through a confirmation screen. Each bind attaches a TextWatcher that shows
 * the clear and save panels once the text changes. The save panel posts the new spec and, on
 * success, writes it into the shared list at that row's position. The delete action passes the
 * item's id, position and orderId to DiyAlertDialog, so the hosting activity can finish the
 * removal in its result handler. The context given to the constructor must be an Activity.
 */
package com.welleno.zhaixiu.master.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.welleno.network.ManGoHttpClient;
import com.welleno.zhaixiu.master.R;
import com.welleno.zhaixiu.master.activity.DiyAlertDialog;
import com.welleno.zhaixiu.master.activity.MasterOrderDetailActivity;
import com.welleno.zhaixiu.master.constant.Constants;
import com.welleno.zhaixiu.master.main.MyApp;
import com.welleno.zhaixiu.master.pojo.ChargeDetail;
import com.welleno.zhaixiu.master.pojo.Master;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class ChargeDetailAdapter extends CommonAdapter<ChargeDetail> {

	private Context context;
	/**
	 * Same list object the constructor receives. updFeeItemDetail writes saved specs into it by
	 * position.
	 */
	private List<ChargeDetail> list = new ArrayList<ChargeDetail>();
	private Activity activity;
	/**
	 * When false, rows hide the delete button and the text field cannot take focus, so existing
	 * specs are read-only.
	 */
	private boolean canChange;

	public ChargeDetailAdapter(Context context, List<ChargeDetail> list,
			boolean canChange) {
		super(context, list, R.layout.item_charge_detail);
		this.context = context;
		activity = (Activity) context;
		this.list = list;
		this.canChange = canChange;
	}

	@Override
	public void convert(ViewHolder holder, final ChargeDetail chargeDetail,
			final int position, View convertView) {
		
		final EditText specAndNum = (EditText) holder.getView(R.id.specAndNum);

		final RelativeLayout deleteRe = (RelativeLayout) holder
				.getView(R.id.deleteRe);
		final RelativeLayout saveRe = (RelativeLayout) holder
				.getView(R.id.saveRe);
		TextView delItem = (TextView) holder.getView(R.id.delItem);
		if (canChange) {
			delItem.setVisibility(View.VISIBLE);
			specAndNum.setFocusable(true);
		} else {
			delItem.setVisibility(View.GONE);
			specAndNum.setFocusable(false);
		}
		holder.setText(R.id.feeItemName, chargeDetail.getName());
		// Set before the new watcher is attached, so filling the row with the stored spec does not
		// count as an edit.
		holder.setText(R.id.specAndNum, chargeDetail.getSpec());
		
		// The watcher of an earlier bind of this recycled row is removed first; the new one is kept
		// in the EditText's tag.
		if (specAndNum.getTag() instanceof TextWatcher)
			specAndNum.removeTextChangedListener((TextWatcher) specAndNum.getTag());
		TextWatcher watcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				// Empty text hides only the clear panel and leaves the save panel as it was.
				// Clearing the field with the clear panel therefore leaves save visible, and an
				// empty spec can still be sent.
				if (s.length() == 0) {
					deleteRe.setVisibility(View.GONE);
				} else {
					deleteRe.setVisibility(View.VISIBLE);
					saveRe.setVisibility(View.VISIBLE);
				}
				System.out.println(11);
			}
		};
		specAndNum.addTextChangedListener(watcher);
		specAndNum.setTag(watcher);

		// Both panels start hidden on each bind, so a recycled row does not show them for an item
		// that has not been edited.
		deleteRe.setVisibility(View.GONE);
		saveRe.setVisibility(View.GONE);

		deleteRe.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Emptying the field runs the watcher, which hides this panel.
				specAndNum.setText("");
			}
		});
		saveRe.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Sends whatever the field holds when the user taps, together with the id, orderId
				// and position captured when the row was bound.
				updFeeItemDetail(chargeDetail.getId(), chargeDetail
						.getOrderId(), "" + specAndNum.getText(), position,
						deleteRe, saveRe);
			}
		});
		delItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Nothing is removed here. The row stays until the host acts on the dialog's
				// result.
				Intent intent01 = new Intent(activity, DiyAlertDialog.class);
				intent01.putExtra("msg", "确定要删除该收费明细记录？");
				intent01.putExtra("id", chargeDetail.getId());
				intent01.putExtra("cancel", true);
				intent01.putExtra("position", position);
				intent01.putExtra("orderId", chargeDetail.getOrderId());
				// REQUEST_CODE_DEL_FEEITEM is what the host activity's onActivityResult must match. The id,
				// position and orderId extras let it delete the right row.
				activity.startActivityForResult(intent01, MasterOrderDetailActivity.REQUEST_CODE_DEL_FEEITEM);
			}
		});
	}

	/**
	 * 修改收费明细规格数量
	 */
	private void updFeeItemDetail(int id, int orderId, final String spec,
			final int position, final RelativeLayout deleteRe,
			final RelativeLayout saveRe) {
		// The login user is read on every save, so the token sent is the current one.
		Master loginMaster = MyApp.getInstance().readLoginUser();

		RequestParams params = new RequestParams();
		params.put("id", id);
		params.put("spec", spec);
		params.put("orderId", orderId);
		params.put("masterId", loginMaster.getId());
		params.put("tokenId", loginMaster.getTokenId());
		params.put("token", loginMaster.getToken());

		ManGoHttpClient.post(Constants.ServerURL.updOrderDetail, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						com.alibaba.fastjson.JSONObject result = com.alibaba.fastjson.JSONObject
								.parseObject(response.toString());
						if (!result.getBoolean("success")) {
							Toast.makeText(activity, result.getString("info"),
									Toast.LENGTH_SHORT).show();
						} else {
							// The spec is copied into the list only when the server reports
							// success, so a row bound again after a failed save shows the old
							// spec. Both panels are then hidden until the next edit.
							list.get(position).setSpec(spec);
							Toast.makeText(activity, "修改收费明细成功！",
									Toast.LENGTH_SHORT).show();
							deleteRe.setVisibility(View.GONE);
							saveRe.setVisibility(View.GONE);
						}
					}

					@SuppressLint("ShowToast")
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						// Non-JSON error bodies get this message, and JSON error bodies get the
						// network hint in the next overload. Neither changes the list or the
						// panels, so save can be tapped again.
						Toast.makeText(activity, "修改收费明细失败",
								Toast.LENGTH_SHORT).show();
						super.onFailure(statusCode, headers, responseString,
								throwable);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						Toast.makeText(activity, "修改收费明细失败，请检查网络",
								Toast.LENGTH_SHORT).show();
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}
				});
	}

}
