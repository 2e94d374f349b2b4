package com.welleno.zhaixiu.master.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welleno.zhaixiu.master.R;

/**
 * Confirmation dialog (dialog theme in the manifest). Extras: msg, titleIsCancel, cancel, sureStr.
 * Confirm returns RESULT_OK with all extras of the starting intent, so the caller gets back
 * position, referId, serviceType and the like.
 */
public class DiyAlertDialog extends Activity implements View.OnClickListener {
	private TextView title, alert_message, btn_cancel, btn_sure;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert_dialog);
		title = (TextView) findViewById(R.id.title);
		alert_message = (TextView) findViewById(R.id.alert_message);
		btn_cancel = (TextView) findViewById(R.id.btn_cancel);
		btn_sure = (TextView) findViewById(R.id.btn_sure);

		Intent intent = getIntent();
		alert_message.setText(intent.getStringExtra("msg"));
		if (intent.getBooleanExtra("titleIsCancel", false)) {
			title.setVisibility(View.GONE);
		}
		if (!intent.getBooleanExtra("cancel", false)) {
			btn_cancel.setVisibility(View.GONE);
		}
		String sureStr = intent.getStringExtra("sureStr");
		btn_sure.setText(sureStr == null ? "确定" : sureStr);

		btn_cancel.setOnClickListener(this);
		btn_sure.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_sure:
			setResult(RESULT_OK, new Intent().putExtras(getIntent()));
			finish();
			break;
		case R.id.btn_cancel:
			finish();
			break;
		}
	}
}
