/*
 * Shows the about layout and fills its text view with a fixed prefix and the version name from
 * MyApp.getVesion, read once at creation.
 */
package com.welleno.zhaixiu.master.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.welleno.base.BaseActivity;
import com.welleno.zhaixiu.master.R;
import com.welleno.zhaixiu.master.main.MyApp;

/**
 * 关于：logo 与版本号
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_zhaixiu);
		TextView text = (TextView) findViewById(R.id.text);
		text.setText("师傅端 v" + MyApp.getInstance().getVesion());
	}
}
