/*
 * Collects a withdrawal request (amount, bank, branch, account holder and account number) and
 * posts it to the withdraw endpoint along with the logged-in master's id and token pair. onCreate
 * puts the holder name from the login user into the form. The bank row opens EditInfoActivity, and
 * onResume copies the public static strings back into the views each time the screen comes back
 * from another activity. doSend reads the views into those statics, checks them in a fixed order,
 * shows a progress dialog and closes the screen when the server reports success. onDestroy clears
 * the statics.
 */
package com.welleno.zhaixiu.master.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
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

/**
 * 提现界面
 * 
 *
 */
public class WithdrawActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout goChooseBankRe;

	private TextView banktv;
	private TextView fenhangtv;
	private TextView nametv;
	private TextView accounttv;

	private TextView moneyTv; // 提现金额
	private TextView submittv;

	/**
	 * Read once in initView. Its id, tokenId and token go with every withdraw request, and its
	 * name seeds the holder field.
	 */
	private Master loginMaster;

	/**
	 * Request code used when onClick launches the bank editor.
	 */
	private static final int REQUEST_CODE_CHOOSEBANK = 0;

	/**
	 * A new dialog is created on each submit, and every response callback dismisses it.
	 */
	private MyYQProgressDialog mYQdialog;

	/**
	 * These static fields carry the form values across the round trip to the editors and the bank
	 * chooser; fillData, the editors and doSend fill them and onResume writes them back into the views.
	 */
	public static String moneyStr = "";
	public static String bankStr = "";
	public static String openBankStr = "";
	public static String nameStr = "";
	public static String accountStr = "";

	/**
	 * True only until the first onResume after onCreate. That call skips the restore, so the name
	 * set by fillData is not overwritten before anything has been edited.
	 */
	private boolean isFirst = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdraw);

		initView();
		bindEvent();
		fillData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// After the first resume, the views are restored from the static copies, which the editors
		// have just written.
		if (!isFirst) {
			moneyTv.setText(moneyStr);
			banktv.setText(bankStr);
			nametv.setText(nameStr);
			accounttv.setText(accountStr);
			fenhangtv.setText(openBankStr);
		}
		isFirst = false;
	}

	private void initView() {
		// initView must run before fillData and doSend, because both dereference loginMaster.
		loginMaster = MyApp.getInstance().readLoginUser();

		moneyTv = (TextView) findViewById(R.id.moneyTv); // 提现金额
		banktv = (TextView) findViewById(R.id.banktv);
		nametv = (TextView) findViewById(R.id.nametv);
		accounttv = (TextView) findViewById(R.id.accounttv);
		fenhangtv = (TextView) findViewById(R.id.fenhangtv);
		submittv = (TextView) findViewById(R.id.submittv);

		goChooseBankRe = (RelativeLayout) findViewById(R.id.goChooseBankRe);
	}

	private void bindEvent() {
		submittv.setOnClickListener(this);
		goChooseBankRe.setOnClickListener(this);
	}

	/**
	 * The static and the view both get the name, so onResume and doSend start from the same value.
	 */
	private void fillData() {
		nameStr = loginMaster.getName();
		nametv.setText(loginMaster.getName());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the shared form values when this screen is torn down, including after finish() on
		// a successful submit.
		moneyStr = null;
		bankStr = null;
		openBankStr = null;
		nameStr = null;
		accountStr = null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goChooseBankRe:// 去选择银行
			// Passes the bank name currently shown and editType 9 to EditInfoActivity. On return,
			// onResume reloads every field from the statics.
			startActivityForResult(new Intent(WithdrawActivity.this,
					EditInfoActivity.class).putExtra("bankName",
					banktv.getText()).putExtra("editType", 9),
					WithdrawActivity.REQUEST_CODE_CHOOSEBANK);
			break;
		case R.id.submittv:// 提交
			doSend();
			break;
		default:
			break;
		}
	}

	/**
	 * 提交提现信息
	 */
	private void doSend() {
		// Appending an empty string turns each CharSequence into a String. The statics are
		// refreshed from the views so they match what is sent.
		moneyStr = moneyTv.getText() + "";
		bankStr = banktv.getText() + "";
		openBankStr = fenhangtv.getText() + "";
		nameStr = nametv.getText() + "";
		accountStr = accounttv.getText() + "";

		// The checks run in this order: amount, bank, holder name, account, branch. The first one
		// for which isNullInfo returns true ends the method, so only that field's message shows
		// and no request is made.
		if (isNullInfo(moneyStr, "提现金额不能为空哦~")) {
			return;
		}
		if (isNullInfo(bankStr, "提现银行不能为空哦~")) {
			return;
		}

		if (isNullInfo(nameStr, "银行户名不能为空哦~")) {
			return;
		}
		if (isNullInfo(accountStr, "银行账号不能为空哦~")) {
			return;
		}
		if (isNullInfo(openBankStr, "开户行不能为空哦~")) {
			return;
		}

		RequestParams params = new RequestParams();
		// masterId, tokenId and token identify the logged-in session. The five keys below carry
		// the form strings that passed the checks.
		params.put("masterId", loginMaster.getId());
		params.put("tokenId", loginMaster.getTokenId());
		params.put("token", loginMaster.getToken());

		params.put("bank", bankStr);
		params.put("bankOpen", openBankStr);
		params.put("money", moneyStr);
		params.put("name", nameStr);
		params.put("account", accountStr);

		mYQdialog = MyYQProgressDialog.createDialog(this);
		mYQdialog.show();

		ManGoHttpClient.post(Constants.ServerURL.withdraw, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						mYQdialog.dismiss();
						// The org.json response is parsed again with fastjson. If success is
						// false, the server's info text is shown and the form stays open for
						// another try.
						com.alibaba.fastjson.JSONObject result = com.alibaba.fastjson.JSONObject
								.parseObject(response.toString());
						if (!result.getBoolean("success")) {
							Toast.makeText(WithdrawActivity.this,
									result.getString("info"), Toast.LENGTH_SHORT)
									.show();
						} else {
							Toast.makeText(WithdrawActivity.this,
									"提交成功！我们将尽快处理！", Toast.LENGTH_SHORT)
									.show();
							// Closing after success leads to onDestroy, which nulls the static
							// form values.
							finish();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						// This overload handles a non-JSON error body and the next one handles a
						// JSON body. Both dismiss the dialog and show the same toast.
						mYQdialog.dismiss();
						Toast.makeText(WithdrawActivity.this, "提交失败",
								Toast.LENGTH_SHORT).show();
						super.onFailure(statusCode, headers, responseString,
								throwable);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						mYQdialog.dismiss();
						Toast.makeText(WithdrawActivity.this, "提交失败",
								Toast.LENGTH_SHORT).show();
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}
				});
	}
}
