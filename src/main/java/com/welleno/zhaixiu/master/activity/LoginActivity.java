/*
 * Logs a master in by phone number and SMS code. The code button checks the phone, disables
 * itself, starts a 60-second countdown and posts the phone to the getCode endpoint. The login
 * button checks that both fields are non-empty and posts phone and authCode. On success, it stores
 * the returned Master through MyApp and opens MasterOrderActivity. Each request shows a progress
 * dialog kept in mYQdialog, and each of its callbacks dismisses it. Back must be pressed twice
 * within two seconds to end the process.
 */
package com.welleno.zhaixiu.master.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.welleno.base.BaseActivity;
import com.welleno.dialog.MyYQProgressDialog;
import com.welleno.network.ManGoHttpClient;
import com.welleno.util.RegValidateUtil;
import com.welleno.util.StringUtils;
import com.welleno.zhaixiu.master.R;
import com.welleno.zhaixiu.master.constant.Constants;
import com.welleno.zhaixiu.master.main.MyApp;
import com.welleno.zhaixiu.master.pojo.Master;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 登陆
 *
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener{
    private TextView loginTv,getCodeTv;
    private EditText loginCodeEdit;
    private EditText loginNameEdit;
	private ImageView deleteInput;
	private MyYQProgressDialog mYQdialog;
	/**
	 * Set only by getCheckNum; doSend reads the phone field directly instead.
	 */
	private String phone;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
        bindView();
        fillData();
    }
	
	/**
	 * True while no recent back press is pending; the first press clears it and a delayed task
	 * sets it back.
	 */
	private boolean isFirstTime = true;
	@Override
	public void onBackPressed(){
		if(isFirstTime){
			isFirstTime = false;
			Toast.makeText(this, "再按一次退出应用", Toast.LENGTH_SHORT).show();
			// Example: a press at 0 s shows the toast, and a second press at 1.5 s kills the
			// process. If the second press comes at 3 s, the flag has already been reset, so it
			// shows the toast again.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					isFirstTime = true ;
				}
			}, 2000);
		}else{
			// This ends the whole app process, not just this activity.
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

    private void initView() {
       loginTv=(TextView) findViewById(R.id.loginTv);
       getCodeTv=(TextView) findViewById(R.id.getCodeTv);
       loginNameEdit = (EditText) findViewById(R.id.loginNameEdit);
       loginCodeEdit = (EditText) findViewById(R.id.loginCodeEdit);
       deleteInput = (ImageView) findViewById(R.id.deleteInput);
    }

    private void bindView() {
    	loginTv.setOnClickListener(this);
    	getCodeTv.setOnClickListener(this);
    	deleteInput.setOnClickListener(this);
    }

    private void fillData() {
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.loginTv:
			doSend();
			break;
		case R.id.getCodeTv:
			getCheckNum();
			break;
		case R.id.deleteInput:
			// Only the phone field is cleared; the code field keeps its text.
			loginNameEdit.setText("");
			break;
		default:
			break;
		}
	}
	/**
	 * 登陆
	 */
	private void doSend() {
		String account = loginNameEdit.getText().toString().trim();
		String code = loginCodeEdit.getText().toString().trim();
		// Each check stops the login when isNullInfo returns true; the account is checked before
		// the code. Unlike getCheckNum, no phone format check is done here.
		if(isNullInfo(account, "账号不能为空"))
			return;
		if(isNullInfo(code, "验证码不能为空"))
			return;
		RequestParams params = new RequestParams();
		params.put("phone", account);
		params.put("authCode", code);
		// The field is reassigned on every request, and the callbacks dismiss whatever dialog the
		// field holds when they run.
		mYQdialog = MyYQProgressDialog.createDialog(this);
		mYQdialog.show();
		ManGoHttpClient.post(Constants.ServerURL.login, params,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						mYQdialog.dismiss();
						// The org.json response is re-parsed from its string into a fastjson
						// object to read "success", "master" and "info".
						com.alibaba.fastjson.JSONObject result = com.alibaba.fastjson.JSONObject.parseObject(response
								.toString());
						if (result.getBoolean("success")) {
							// The "master" object is mapped onto Master and saved as the current
							// user before the order screen starts.
							Master userInfo = result.getObject("master", Master.class);
							MyApp.getInstance().saveUserInfo(userInfo);
							Intent intent = new Intent(LoginActivity.this, MasterOrderActivity.class);
							startActivity(intent);
							// Back from the order screen then leaves the app instead of returning here.
							finish();
						} else {
							// When "success" is false, the server's "info" text is shown.
							Toast.makeText(LoginActivity.this, result.getString("info"), Toast.LENGTH_SHORT).show();
						}
					}

					// The library calls this overload when the failure body is plain text; the
					// overload below handles a JSON error body. Both show the same message.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						mYQdialog.dismiss();
						Toast.makeText(LoginActivity.this, "登陆失败", Toast.LENGTH_SHORT).show();
						super.onFailure(statusCode, headers, responseString,
								throwable);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						mYQdialog.dismiss();
						Toast.makeText(LoginActivity.this, "登陆失败", Toast.LENGTH_SHORT).show();
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}
				});
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops onTick/onFinish from touching the views after the activity is gone.
		timer.cancel();
	}

	/**
	 * The countdown runs 60000 ms in 1000 ms ticks. The label uses integer seconds, so 44999 ms
	 * left shows "44s". The text shrinks to 13 during the countdown, and onFinish restores size 15
	 * and re-enables the button.
	 */
	private CountDownTimer timer = new CountDownTimer(60000, 1000) {
		@Override
		public void onTick(long millisUntilFinished) {
			getCodeTv.setText("重新发送 " + millisUntilFinished / 1000 + "s");
			getCodeTv.setTextSize(13);
		}

		@Override
		public void onFinish() {
			getCodeTv.setEnabled(true);
			getCodeTv.setText("获取验证码");
			getCodeTv.setTextSize(15);
		}
	};

	/**
	 * 获取验证码
	 */
	@SuppressLint("ShowToast")
	private void getCheckNum() {
		phone = loginNameEdit.getText().toString().trim();
		// A blank or empty phone is rejected before the format check runs.
		if (!StringUtils.isNotBlank(phone)) {
			Toast.makeText(LoginActivity.this, "请先输入手机号", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!RegValidateUtil.validatePhone(phone)) {
			Toast.makeText(LoginActivity.this, "手机号码格式不正确", Toast.LENGTH_SHORT).show();
			return;
		}
		// The button is disabled and the countdown started before the request is sent. If the
		// request fails, the button stays disabled until the countdown ends.
		getCodeTv.setEnabled(false);
		timer.start();
		RequestParams params = new RequestParams();
		params.put("phone", phone);
		mYQdialog = MyYQProgressDialog.createDialog(LoginActivity.this);
		mYQdialog.show();
		ManGoHttpClient.post(Constants.ServerURL.getCode, params,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						mYQdialog.dismiss();
						com.alibaba.fastjson.JSONObject result = com.alibaba.fastjson.JSONObject.parseObject(response
								.toString());
						// On success only the dialog is dismissed; the countdown keeps running.
						if (result.getBoolean("success")) {
						} else {
							Toast.makeText(LoginActivity.this, result.getString("info"), Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						mYQdialog.dismiss();
						Toast.makeText(LoginActivity.this, "获取失败,请检查网络", Toast.LENGTH_SHORT).show();
						super.onFailure(statusCode, headers, responseString,
								throwable);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						mYQdialog.dismiss();
						Toast.makeText(LoginActivity.this, "获取失败,请检查网络", Toast.LENGTH_SHORT).show();
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}
				});
	}
}
