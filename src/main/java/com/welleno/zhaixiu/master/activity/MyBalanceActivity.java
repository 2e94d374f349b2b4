/*
 * Shows the logged-in master's balance and a paged list of balance records from the server, with
 * buttons that open the recharge and withdraw screens. onCreate builds the views, binds listeners
 * and requests the first page. getServerData posts the shared startIndex with a page size of 10,
 * and its success handler updates the balance text, the master's money and balanceList, then
 * changeData pushes the list to the adapter and ends the refresh. Pull gestures change startIndex
 * before each request, and onResume reloads from the start when the shared Constants.IS_RECHARGED
 * flag is set, then clears that flag.
 */
package com.welleno.zhaixiu.master.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.welleno.base.BaseActivity;
import com.welleno.dialog.MyYQProgressDialog;
import com.welleno.network.ManGoHttpClient;
import com.welleno.view.pulltorefresh.PullToRefreshBase;
import com.welleno.view.pulltorefresh.PullToRefreshGridView;
import com.welleno.zhaixiu.master.R;
import com.welleno.zhaixiu.master.adapter.BalanceAdapter;
import com.welleno.zhaixiu.master.constant.Constants;
import com.welleno.zhaixiu.master.main.MyApp;
import com.welleno.zhaixiu.master.pojo.Balance;
import com.welleno.zhaixiu.master.pojo.Master;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 余额明细表
 * <p>
 * Balance list screen. Pages are fetched with startIndex and pageSize, and pull-down reloads
 * from index 0.
 */
public class MyBalanceActivity extends BaseActivity implements
		View.OnClickListener, AbsListView.OnScrollListener {
	private TextView withdrawTv, mybalancetv, goChongzhi;
	private PullToRefreshGridView acountLv;
	private BalanceAdapter balanceAdapter;
	/**
	 * Offset sent as startIndex. Zero means the first page, and only then does the success handler
	 * clear balanceList before adding rows.
	 */
	private int startIndex = 0;
	/**
	 * The adapter receives this list in initView. onResume may replace it, and changeData then
	 * hands the new instance to the adapter.
	 */
	private List<Balance> balanceList = new ArrayList<Balance>();
	private MyYQProgressDialog mYQdialog;
	/**
	 * Set to false when a response brings 9 or fewer items, so later pull-ups only close the
	 * indicator and send no request.
	 */
	private boolean isRequestData = true; // 是否还能加载更多
	/**
	 * Read once in initView. Every request takes the id and tokens from it, and each successful
	 * fetch overwrites its money.
	 */
	private Master loginMaster;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_balance);
		initView();
		bindEvent();
		fillData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (Constants.IS_RECHARGED) {
			// This new list is not the one the adapter holds. changeData passes it to the adapter
			// through setData after the response arrives. The reload starts from the first page.
			balanceList = new ArrayList<Balance>();
			startIndex = 0;
			getServerData();
			Constants.IS_RECHARGED = false;
		}
	}

	private void initView() {
		// This must be set before the first getServerData, which reads the id and tokens from this
		// object.
		loginMaster = MyApp.getInstance().readLoginUser();
		withdrawTv = (TextView) findViewById(R.id.withdrawTv);
		mybalancetv = (TextView) findViewById(R.id.mybalancetv);
		goChongzhi = (TextView) findViewById(R.id.goChongzhi);
		acountLv = (PullToRefreshGridView) findViewById(R.id.acountLv);
		balanceAdapter = new BalanceAdapter(this, balanceList);
		// BOTH enables the pull-down gesture (reload) and the pull-up gesture (next page), both
		// handled in bindEvent.
		acountLv.setMode(PullToRefreshBase.Mode.BOTH);
		acountLv.setAdapter(balanceAdapter);
	}

	private void bindEvent() {
		goChongzhi.setOnClickListener(this);
		withdrawTv.setOnClickListener(this);
		acountLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
			}
		});

		acountLv.setOnScrollListener(this);
		acountLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				// Resetting to 0 makes the success handler clear the list before it adds the first
				// page again.
				startIndex = 0;
				balanceAdapter.notifyDataSetChanged();
				acountLv.setRefreshing(true);
				getServerData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				if (isRequestData) {
					// The offset advances by 9: each request asks for 10 and keeps 9.
					startIndex = startIndex + 9;
					acountLv.setRefreshing(true);
					getServerData();
				} else {
					acountLv.onRefreshComplete();
				}
			}
		});
	}

	private void fillData() {
		getServerData();
	}

	private void getServerData() {
		RequestParams params = new RequestParams();
		params.put("startIndex", startIndex);
		params.put("pageSize", 10);
		params.put("id", loginMaster.getId());
		params.put("tokenId", loginMaster.getTokenId());
		params.put("token", loginMaster.getToken());
		// A new dialog is created for each request, and the field points at the latest one, which
		// the handlers dismiss.
		mYQdialog = MyYQProgressDialog.createDialog(this);
		mYQdialog.show();
		ManGoHttpClient.post(Constants.ServerURL.balance, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						mYQdialog.dismiss();
						com.alibaba.fastjson.JSONObject result = com.alibaba.fastjson.JSONObject.parseObject(response
								.toString());
				      Log.i("json", response.toString());
					   List<Balance> oLists = com.alibaba.fastjson.JSONObject.parseArray(
								result.getString("balanceList"),
								Balance.class);

					   String moneyStr = result.getString("money");
					   mybalancetv.setText(moneyStr);
					   // The withdraw check reads this fetched balance, not the one stored at login.
					   loginMaster.setMoney(result.getBigDecimal("money"));
						// Clearing here, after the response rather than before the request, keeps
						// the old rows on screen while a reload runs.
						if (startIndex == 0) {
							balanceList.clear();
						}

						// An empty or missing balanceList field ends paging. changeData still
						// runs, so a cleared first page shows as empty.
						if (oLists == null || oLists.size() == 0) {
							Toast.makeText(MyBalanceActivity.this,
									"木有数据了~", Toast.LENGTH_SHORT)
									.show();
							isRequestData = false;
							changeData();

						} else {
							// More than 9 items means more pages may follow. The last item is
							// dropped and loading stays enabled. For example, 10 returned items
							// become 9 added items.
							if (oLists.size() > 9) {
								balanceList.addAll(oLists);
								balanceList.remove(balanceList.size() - 1);
								isRequestData = true;
								changeData();
							} else {
								// Nine or fewer items means this was the last page, so all of them
								// are kept and pull-up stops fetching.
								balanceList.addAll(oLists);
								changeData();
								isRequestData = false;
							}
						}
					}

					@SuppressLint("ShowToast")
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						mYQdialog.dismiss();
						Toast.makeText(MyBalanceActivity.this,
								"获取余额明细失败，请检查网络", Toast.LENGTH_SHORT).show();
						// A failed pull-up gives its offset back, and the refresh ends.
						if (startIndex > 0) startIndex -= 9;
						acountLv.onRefreshComplete();
						super.onFailure(statusCode, headers, responseString,
								throwable);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						mYQdialog.dismiss();
						Toast.makeText(MyBalanceActivity.this,
								"获取余额明细失败，请检查网络", Toast.LENGTH_SHORT).show();
						// This is the same rollback as in the other failure callback. For example,
						// a failed pull-up from 18 returns startIndex to 9.
						if (startIndex > 0) startIndex -= 9;
						acountLv.onRefreshComplete();
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}
				});
	}

	/**
	 * Runs only on the success path. It points the adapter at balanceList again, which matters
	 * after onResume has swapped the list, and closes the pull indicator.
	 */
	private void changeData() {
		balanceAdapter.setData(balanceList);
		balanceAdapter.notifyDataSetChanged();
		acountLv.onRefreshComplete();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goChongzhi:    //跳到充值
			// On return, onResume reloads the list if Constants.IS_RECHARGED was set meanwhile, as
			// PaySuccessActivity's back button does.
			Intent intent = new Intent(this, RechargeActivity.class);
			startActivity(intent);

			break;

		case R.id.withdrawTv:
			// The check uses the balance last fetched by this screen. A balance of zero or below
			// blocks withdrawal.
			if (loginMaster.getMoney().compareTo(BigDecimal.ZERO) <1) {
				Toast.makeText(MyBalanceActivity.this,
						"您的余额不足，无法提现，赶紧充值哦~", Toast.LENGTH_SHORT).show();
				return;
			}
			intent = new Intent(this, WithdrawActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Both scroll callbacks are empty. Paging is driven by the pull-up listener.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

}
