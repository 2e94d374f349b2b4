/*
 * Shows a fixed layout and does nothing else; its content comes from that resource.
 */
package com.welleno.zhaixiu.master.activity;

import android.os.Bundle;

import com.welleno.base.BaseActivity;
import com.welleno.zhaixiu.master.R;

/**
 * 服务承诺：静态文字
 */
public class ServicePromiseActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_promise);
	}
}
