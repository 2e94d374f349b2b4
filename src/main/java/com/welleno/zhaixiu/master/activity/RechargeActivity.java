/*
 * Takes an amount and a choice of two payment ways, hands both to Payment.instance.pay and opens a
 * success or failure screen that carries payType. choosePayType sets the field and both check
 * images together, so the selected row and the value sent stay in step.
 */
package com.welleno.zhaixiu.master.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.standin.pay.Payment;
import com.welleno.base.BaseActivity;
import com.welleno.zhaixiu.master.R;

/**
 * 充值：金额、支付方式（1 支付宝，0 微信支付），结果页带 payType
 */
public class RechargeActivity extends BaseActivity implements
		View.OnClickListener {
	private EditText paymoneyEt;
	private RelativeLayout alipayRe, wechatpayRe;
	private ImageView alipayimg, wechatpayimg;
	private TextView rechargeNow;
	private int payType = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge);
		paymoneyEt = (EditText) findViewById(R.id.paymoneyEt);
		alipayRe = (RelativeLayout) findViewById(R.id.alipayRe);
		wechatpayRe = (RelativeLayout) findViewById(R.id.wechatpayRe);
		alipayimg = (ImageView) findViewById(R.id.alipayimg);
		wechatpayimg = (ImageView) findViewById(R.id.wechatpayimg);
		rechargeNow = (TextView) findViewById(R.id.rechargeNow);
		alipayRe.setOnClickListener(this);
		wechatpayRe.setOnClickListener(this);
		rechargeNow.setOnClickListener(this);
		// Brings the images in line with the field's default of 1 before any click.
		choosePayType(1);
	}

	private void choosePayType(int type) {
		payType = type;
		// A row shows pay_gx_icon_03 when it is selected and pay_gx_icon2_03 otherwise; for
		// example, type 0 gives the first image only to the second row.
		alipayimg.setImageResource(type == 1 ? R.drawable.pay_gx_icon_03 : R.drawable.pay_gx_icon2_03);
		wechatpayimg.setImageResource(type == 0 ? R.drawable.pay_gx_icon_03 : R.drawable.pay_gx_icon2_03);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.alipayRe:
			choosePayType(1);
			break;
		case R.id.wechatpayRe:
			choosePayType(0);
			break;
		case R.id.rechargeNow:
			// Appending "" turns the Editable into a String; the method returns without paying
			// when either check returns true.
			String money = paymoneyEt.getText() + "";
			if (isNullInfo(money, "金额不能为空哦~") || isZeroInfo(money, "金额不能为0哦~"))
				return;
			boolean paid = Payment.instance.pay(this, payType, money);
			startActivity(new Intent(this, paid ? PaySuccessActivity.class
					: PayFailureActivity.class).putExtra("payType", payType));
			// Only a success closes this screen, so after a failure it stays under the failure
			// screen with the entered amount.
			if (paid)
				finish();
			break;
		}
	}
}
