/*
 * Collects feedback text and a contact entry from two text fields and posts them, with the
 * logged-in master's id and token pair, to the suggestion endpoint when the send view is tapped.
 * Empty feedback is stopped before any request is made. A progress dialog covers the request and
 * is dismissed in each response callback. The server's success flag decides whether the activity
 * thanks the user and closes, or shows the server's info message and stays open.
 */
package com.welleno.zhaixiu.master.activity;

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

import org.apache.http.Header;
import org.json.JSONObject;

public class AdviseActivity extends BaseActivity implements View.OnClickListener {
	
	private EditText content;
	private EditText contact;
	private TextView sendFed;
	/**
	 * Read once in initView; supplies the referId, tokenId and token sent with each submission.
	 */
	private Master loginMaster;
	/**
	 * A new dialog is created for every send.
	 */
	private MyYQProgressDialog mYQdialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advise);
		// initView must run before bindView, because bindView attaches the listener to the sendFed
		// view found there.
		initView();
		bindView();
		fillData();
	}
	private void initView() {
		content=(EditText)findViewById(R.id.content);
		contact=(EditText)findViewById(R.id.contact);
		sendFed=(TextView)findViewById(R.id.sendFed);
		this.loginMaster=MyApp.getInstance().readLoginUser();
	}
	private void fillData() {
	}
	private void bindView() {
		sendFed.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sendFed:
			doSend();
			break;
		}
	}
	private void doSend() {
		// Appending "" turns the Editable into a String.
		String contentFeed=content.getText()+"";
		// The request is built only when isNullInfo returns false for this text.
		if(!isNullInfo(contentFeed, "内容不能为空哦~")){
			RequestParams params=new RequestParams();
			params.put("referId", loginMaster.getId());
			params.put("tokenId", loginMaster.getTokenId());
			params.put("token", loginMaster.getToken());
			params.put("content", contentFeed);
			// The contact value is sent as typed, even when empty.
			params.put("contact",contact.getText()+"");
			mYQdialog=MyYQProgressDialog.createDialog(this);
			mYQdialog.show();
			ManGoHttpClient.post(Constants.ServerURL.suggestion, params,new JsonHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					mYQdialog.dismiss();
					com.alibaba.fastjson.JSONObject result=com.alibaba.fastjson.JSONObject.parseObject(response.toString());
					// On a false flag the activity stays open so the user can edit and resend.
					if(!result.getBoolean("success"))
						Toast.makeText(AdviseActivity.this, result.getString("info"), Toast.LENGTH_SHORT).show();
					else{
						Toast.makeText(AdviseActivity.this, "反馈成功！谢谢您的反馈！", Toast.LENGTH_SHORT).show();
						finish();
					}
				}
				// This overload handles a non-JSON failure body, and the next one handles a JSON
				// error body; both dismiss the dialog and show the same message.
				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					mYQdialog.dismiss();
					Toast.makeText(AdviseActivity.this, "反馈失败", Toast.LENGTH_SHORT).show();
					super.onFailure(statusCode, headers, responseString, throwable);
				}
				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					mYQdialog.dismiss();
					Toast.makeText(AdviseActivity.this, "反馈失败", Toast.LENGTH_SHORT).show();
					super.onFailure(statusCode, headers, throwable, errorResponse);
				}
			});
		}
	}
}
