/*
 * Lists the logged-in master's orders requested with state 0 in a pull-to-refresh grid, paged from
 * the server with a progress dialog shown during each request. Pulling down and pulling up drive
 * getServerData through startIndex and isRequestData. The response callbacks fill orderlist, the
 * list the adapter shares, and close the refresh through changeData. A broadcast registered on
 * resume removes one order by id when it reports a transfer or an acceptance, with no server
 * request. Tapping an item hands its OrderInfo to the detail screen.
 */
package com.welleno.zhaixiu.master.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.welleno.base.BaseFragment;
import com.welleno.dialog.MyYQProgressDialog;
import com.welleno.network.ManGoHttpClient;
import com.welleno.view.pulltorefresh.PullToRefreshBase;
import com.welleno.view.pulltorefresh.PullToRefreshGridView;
import com.welleno.zhaixiu.master.R;
import com.welleno.zhaixiu.master.activity.MasterOrderDetailActivity;
import com.welleno.zhaixiu.master.adapter.MasterOrderAdapter;
import com.welleno.zhaixiu.master.constant.Constants;
import com.welleno.zhaixiu.master.main.MyApp;
import com.welleno.zhaixiu.master.pojo.Master;
import com.welleno.zhaixiu.master.pojo.OrderInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class OrderWaitSureFragment extends BaseFragment implements
		AbsListView.OnScrollListener {

	/**
	 * Handed to the adapter in initView; the broadcast receiver and the response callbacks both
	 * change it, and item positions index into it.
	 */
	private List<OrderInfo> orderlist = new ArrayList<OrderInfo>();

	MasterOrderAdapter masterOrderAdapter;

	private PullToRefreshGridView orderlv;
	private Master loginMaster;

	/**
	 * Replaced on each request; a request started while no activity is attached creates none.
	 */
	private MyYQProgressDialog mYQdialog;

	/**
	 * Server offset, stepped by 9 since a full page of 10 keeps only 9 rows.
	 */
	private int startIndex = 0;
	private boolean isRequestData = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.master_order_waitsure_fragment,
				null);

		initView(view);
		bindEvent();
		fillData();
		return view;
	}
	
	//接收订单广播消息
	@Override
	public void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter("broadcast_order");
		registerReceiverOnce(broadcastReceiver, filter);
	}
	
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			boolean has_transfered = intent.getBooleanExtra("has_transfered", false);
			boolean has_accepted = intent.getBooleanExtra("has_accepted", false);
			// Read as -1 when the extra is missing.
			int orderId = intent.getIntExtra("orderId", -1);
			
			if(has_transfered||has_accepted){ //如果转单或者接单，则将此订单移除列表
				
				// Removes at most one matching order; breaking right after remove stops the
				// for-each iterator before it can throw ConcurrentModificationException.
				for (OrderInfo orderInfo : orderlist) {
					
					if(orderInfo.getId().intValue() == orderId){
						orderlist.remove(orderInfo);
						break;
					}
				}
				
				// The adapter is refreshed even when no id matched; startIndex is left unchanged,
				// so later pull-ups keep the same server offset.
				masterOrderAdapter.setData(orderlist);
				masterOrderAdapter.notifyDataSetChanged();
				return;
			}
			
		}
	};

	private void initView(View view) {
		// The master read here supplies the id and token fields of every request, so initView has
		// to run before getServerData.
		loginMaster = MyApp.getInstance().readLoginUser();
		orderlv = (PullToRefreshGridView) view.findViewById(R.id.orderlv);

		masterOrderAdapter = new MasterOrderAdapter(getActivity(), orderlist);
		orderlv.setMode(PullToRefreshBase.Mode.BOTH);
		orderlv.setAdapter(masterOrderAdapter);
	}

	private void bindEvent() {
		orderlv.setOnScrollListener(this);
		orderlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(),
						MasterOrderDetailActivity.class);
				// Position indexes orderlist directly because the adapter shows that same list.
				intent.putExtra("order", orderlist.get(position));
				startActivity(intent);
			}
		});

		orderlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {

				// The old rows stay until onSuccess clears them for startIndex 0.
				startIndex = 0;
				masterOrderAdapter.notifyDataSetChanged();
				orderlv.setRefreshing(true);
				getServerData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				if (isRequestData) {
					// Example: with startIndex at 9 after one pull-up, the next one asks from 18.
					startIndex = startIndex + 9;
					orderlv.setRefreshing(true);
					getServerData();
				} else {
					orderlv.onRefreshComplete();
				}
			}
		});
	}

	private void fillData() {
		if (orderlist.size() == 0) {

			// With no orders yet, the refresh state is set one second after the view is made,
			// through a Handler on the current thread's looper.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					orderlv.setRefreshing(true);
				}
			}, 1000);
		}
	}

	/**
	 * 获取服务器的数据
	 * 
	 */
	@SuppressLint("ShowToast")
	public void getServerData() {

		RequestParams params = new RequestParams();
		params.put("masterId", loginMaster.getId());
		params.put("tokenId", loginMaster.getTokenId());
		params.put("token", loginMaster.getToken());
		params.put("startIndex", startIndex);
		// The only parameter that differs from OrderSureFragment's request, which sends 1.
		params.put("state", 0);
		params.put("pageSize", 10);

		// The dialog is made only when an activity exists to own it; each callback dismisses it
		// under the same check.
		if (getActivity() != null) {
			mYQdialog = MyYQProgressDialog.createDialog(getActivity());
			mYQdialog.show();
		}
		ManGoHttpClient.post(Constants.ServerURL.masterGetList, params,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);

						if (getActivity() != null) {
							mYQdialog.dismiss();
						}

						// The response is turned into text and parsed again with fastjson so
						// orderList maps straight to OrderInfo objects.
						com.alibaba.fastjson.JSONObject result = com.alibaba.fastjson.JSONObject
								.parseObject(response.toString());
						Log.i("json", response.toString());

						List<OrderInfo> oLists = com.alibaba.fastjson.JSONObject.parseArray(
								result.getString("orderList"), OrderInfo.class);

						// A reload replaces the rows, while a pull-up appends to them.
						if (startIndex == 0) {
							orderlist.clear();
						}

						// No orders: the toast needs an activity, paging stops and changeData
						// closes the indicator.
						if (oLists == null || oLists.size() == 0) {
							if (getActivity() != null) {
								Toast.makeText(getActivity(), "木有待确认订单了~",
										Toast.LENGTH_SHORT).show();
							}

							isRequestData = false;
							changeData();

						} else if (oLists.size() > 9) {

							// A full page of 10: the tenth row is dropped because startIndex+9 on
							// the next pull-up asks for it again; for example, a page from 0 keeps
							// 9 rows and the next call starts at 9.
							orderlist.addAll(oLists);
							orderlist.remove(orderlist.size() - 1);
							isRequestData = true;
							changeData();

						} else {
							// Fewer than 10 rows is the last page; later pull-ups close the
							// indicator without a request.
							orderlist.addAll(oLists);
							changeData();
							isRequestData = false;
						}
					}

					@SuppressLint("ShowToast")
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {

						if (getActivity() != null) {
							mYQdialog.dismiss();
							Toast.makeText(getActivity(), "获取列表失败，请检查网络",
									Toast.LENGTH_SHORT).show();
						}
						// A failed pull-up gives its offset back, so the same page is asked for again.
						if (startIndex > 0) startIndex -= 9;
						orderlv.onRefreshComplete();
						super.onFailure(statusCode, headers, responseString,
								throwable);
					}

					// Called when the error body parses as a JSON object; it does the same steps
					// as the String form above.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						if (getActivity() != null) {
							mYQdialog.dismiss();
							Toast.makeText(getActivity(), "获取列表失败，请检查网络",
									Toast.LENGTH_SHORT).show();
						}
						if (startIndex > 0) startIndex -= 9;
						orderlv.onRefreshComplete();
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}
				});

	}

	/**
	 * Every success branch ends here: orderlist goes to the adapter, the grid redraws and the
	 * refresh indicator closes.
	 */
	private void changeData() {
		masterOrderAdapter.setData(orderlist);
		masterOrderAdapter.notifyDataSetChanged();
		orderlv.onRefreshComplete();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Each time the grid comes to rest, the adapter's flag is reset.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			masterOrderAdapter.setFlag(false);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}
}
