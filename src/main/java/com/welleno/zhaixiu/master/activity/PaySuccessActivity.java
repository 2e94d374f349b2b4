/*
 * Confirms a successful recharge and names the channel used. The channel is picked from the
 * payType extra in the same way as on the failure screen: 1 by default, 0 for the other channel.
 */
package com.welleno.zhaixiu.master.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.welleno.base.BaseActivity;
import com.welleno.zhaixiu.master.R;
import com.welleno.zhaixiu.master.constant.Constants;

public class PaySuccessActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView backIV,alreadyTx;
	private int orderId;
	
	private int payType;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_success);
		initView();
		bindView();
		fillData();
	}

	private void initView() {
		backIV = (TextView) findViewById(R.id.backIV);
		orderId=getIntent().getIntExtra("orderId", 0);
		payType = getIntent().getIntExtra("payType", 1);
		alreadyTx = (TextView) findViewById(R.id.alreadyTx);
	}

	private void bindView() {
		backIV.setOnClickListener(this);
	}
	private void fillData() {
		if (payType == 1) {
			alreadyTx.setText(Html.fromHtml("您已通过 <font color='#FDA100'>支付宝 </font>成功充值，感谢您对宅帮帮的支持"));
		}
		if (payType == 0) {
			alreadyTx.setText(Html.fromHtml("您已通过 <font color='#FDA100'>微信 </font>成功充值，感谢您对宅帮帮的支持"));
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backIV:
			// Setting the shared flag before closing makes MyBalanceActivity reload from the first
			// page in its next onResume.
			Constants.IS_RECHARGED=true;
			finish();
			break;

		default:
			break;
		}

	}
}
