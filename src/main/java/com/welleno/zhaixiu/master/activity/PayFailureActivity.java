/*
 * Tells the user that a payment failed and which channel was used. The repay button only closes
 * this screen, returning to the one below it.
 */
package com.welleno.zhaixiu.master.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.welleno.base.BaseActivity;
import com.welleno.zhaixiu.master.R;

public class PayFailureActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView repay,alreadyTx;
	private int payType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_failure);
		initView();
		bindView();
		fillData();
	}

	private void initView() {
		repay = (TextView) findViewById(R.id.repay);
		alreadyTx = (TextView) findViewById(R.id.alreadyTx);
		// 1, the default when the extra is absent, selects the Alipay text and 0 selects the
		// WeChat text. Any other value leaves the layout's own text.
		payType = getIntent().getIntExtra("payType", 1);
	}

	private void bindView() {
		repay.setOnClickListener(this);
	}

	private void fillData() {
		if (payType == 1) {
			alreadyTx.setText(Html.fromHtml("您通过 <font color='#FDA100'>支付宝 </font>支付失败，可能是服务器不稳定导致，您可以返回继续支付"));
		}
		if (payType == 0) {
			alreadyTx.setText(Html.fromHtml("您通过 <font color='#FDA100'>微信 </font>支付失败，可能是服务器不稳定导致，您可以返回继续支付"));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.repay:
			finish();
			break;

		default:
			break;
		}

	}
}
