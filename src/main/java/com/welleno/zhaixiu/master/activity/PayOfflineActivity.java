/*
 * Records an offline payment for an order. The entered amount is checked, the server is asked
 * whether the order has fee items, and only then does a confirmation dialog open. Confirming it
 * returns RESULT_OK for REQUEST_CODE_PAYSURE, which triggers doSend. doSend posts the order id,
 * the master's tokens and the amount saved in payPriceStr, and on success it broadcasts an order
 * update and closes. The calls run in the order onClick, checkFeeItem, dialog result, doSend, with
 * payPriceStr and orderInfo shared between them.
 */
package com.welleno.zhaixiu.master.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.welleno.base.BaseActivity;
import com.welleno.dialog.MyYQProgressDialog;
import com.welleno.network.ManGoHttpClient;
import com.welleno.zhaixiu.master.R;
import com.welleno.zhaixiu.master.constant.Constants;
import com.welleno.zhaixiu.master.main.MyApp;
import com.welleno.zhaixiu.master.pojo.Master;
import com.welleno.zhaixiu.master.pojo.OrderInfo;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 线下支付
 */
public class PayOfflineActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Request code for the confirmation dialog. onActivityResult sends the payment only when this
	 * code comes back with RESULT_OK.
	 */
	public static final int REQUEST_CODE_PAYSURE = 1;//线下支付确定
	private MyYQProgressDialog mYQdialog;
	private Master loginMaster;
	private OrderInfo orderInfo;
	/**
	 * Set in onClick before the fee check and read later by doSend, so it holds the amount as it
	 * was typed when confirmation started.
	 */
	private String payPriceStr;
	private EditText paymoneyEt;
	private TextView sureTv;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result code, such as a cancelled dialog, leaves the payment unsent.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_PAYSURE:
				doSend(); // 发送到服务器
				break;
			default:
				break;
			}
		}
	}

	/*
	 * 发送到服务器
	 */

	private void doSend() {
		RequestParams params = new RequestParams();
		params.put("id", orderInfo.getId());
		params.put("tokenId", loginMaster.getTokenId());
		params.put("token", loginMaster.getToken());
		params.put("masterId", loginMaster.getId());
		params.put("payPrice", payPriceStr);
		mYQdialog = MyYQProgressDialog.createDialog(this);
		mYQdialog.show();
		ManGoHttpClient.post(Constants.ServerURL.underLine, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						mYQdialog.dismiss();
						com.alibaba.fastjson.JSONObject result = com.alibaba.fastjson.JSONObject.parseObject(response
								.toString());
						// When success is false, the server's info text is shown and the screen
						// stays open, so the user can try again.
						if (!result.getBoolean("success")) { // 后台判断出错
							Toast.makeText(PayOfflineActivity.this,
									result.getString("info"),
									Toast.LENGTH_SHORT).show();
							return;
						}
						Toast.makeText(PayOfflineActivity.this,
								"线下支付成功！", Toast.LENGTH_SHORT).show();
						//发送订单广播
						Intent intent=new Intent("broadcast_order");
						// Receivers of the broadcast_order action get the order id together with a
						// flag marking the order as paid offline.
						intent.putExtra("has_offlinepayed", true);
						intent.putExtra("orderId", orderInfo.getId());
						sendBroadcast(intent);
						finish();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						mYQdialog.dismiss();
						Toast.makeText(PayOfflineActivity.this,
								"操作失败！请检查网络", Toast.LENGTH_SHORT).show();
						super.onFailure(statusCode, headers, responseString,
								throwable);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						mYQdialog.dismiss();
						Toast.makeText(PayOfflineActivity.this,
								"操作失败！请检查网络", Toast.LENGTH_SHORT).show();
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}
				});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_offline_pay);
		initView();
		bindEvent();
	}

	private void initView() {
		paymoneyEt = (EditText) findViewById(R.id.paymoneyEt);
		sureTv = (TextView) findViewById(R.id.sureTv);
		loginMaster = MyApp.getInstance().readLoginUser();
		// Both this extra and loginMaster must be present, because each request reads ids or
		// tokens from them.
		orderInfo = (OrderInfo) getIntent().getSerializableExtra("orderInfo");

	}

	private void bindEvent() {
		sureTv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sureTv:
			// Concatenating with an empty string turns the editable text into a String, which is
			// empty when nothing was typed.
			payPriceStr = paymoneyEt.getText()+"";
			// If either check returns true, the flow stops here before any request is sent.
			if (isNullInfo(payPriceStr, "金额不能为空哦~") || isZeroInfo(payPriceStr, "金额不能为0哦~"))
				return;
			//先判断是否有收费明细
			checkFeeItem();
			break;

		default:
			break;
		}

	}

	private void checkFeeItem() {
		RequestParams params = new RequestParams();
		// The fee check sends only the order id, without the master's tokens.
		params.put("orderId", orderInfo.getId());
		mYQdialog = MyYQProgressDialog.createDialog(this);
		mYQdialog.show();
		ManGoHttpClient.post(Constants.ServerURL.checkIfHasFeeItem, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						mYQdialog.dismiss();
						com.alibaba.fastjson.JSONObject result = com.alibaba.fastjson.JSONObject.parseObject(response
								.toString());
						if (!result.getBoolean("success")) { // 后台判断出错
							Toast.makeText(PayOfflineActivity.this,
									result.getString("info"),
									Toast.LENGTH_SHORT).show();
							return;
						}
						// isOk true means the order has fee items. Only then does the confirmation
						// dialog open, and its answer comes back through onActivityResult.
						boolean flag = result.getBoolean("isOk");
						if (flag) {
							startActivityForResult(new Intent(PayOfflineActivity.this,
									DiyAlertDialog.class).putExtra("titleIsCancel", true).putExtra(
											"msg", "确定对方已支付了？").putExtra("cancel", true), REQUEST_CODE_PAYSURE);
						} else {
							// Without fee items, the payment cannot reach the confirmation step,
							// and the user is told to fill them in first.
							Toast.makeText(PayOfflineActivity.this,
									"该订单没有收费明细，请联系师傅将收费明细填充完整",
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						mYQdialog.dismiss();
						Toast.makeText(PayOfflineActivity.this,
								"请求服务器失败", Toast.LENGTH_SHORT).show();
						super.onFailure(statusCode, headers, responseString,
								throwable);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						mYQdialog.dismiss();
						Toast.makeText(PayOfflineActivity.this,
								"请求服务器失败,请检查网络", Toast.LENGTH_SHORT).show();
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}
				});
	}
}
