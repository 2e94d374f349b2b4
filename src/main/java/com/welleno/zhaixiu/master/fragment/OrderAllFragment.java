/*
 * Shows the logged-in master's orders in a two-way pull-to-refresh grid and pages them in from the
 * server. Pulling down resets the offset and pulling up advances it, and both call getServerData.
 * Its handler rebuilds or extends orderlist and passes it to the adapter through changeData.
 * orderlist, startIndex and isRequestData are shared by the refresh listeners, the response
 * handler and the broadcast receiver. initView must run before any request, since it reads the
 * login user whose id and tokens go into the request parameters.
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

public class OrderAllFragment extends BaseFragment  implements AbsListView.OnScrollListener{
	
	private PullToRefreshGridView orderlv;
	MasterOrderAdapter masterOrderAdapter;
	/**
	 * Backing list handed to the adapter; it is cleared only when a first page (offset 0)
	 * succeeds, so rows stay visible while a refresh is in flight or fails.
	 */
	private List<OrderInfo> orderlist = new ArrayList<OrderInfo>();
	private Master loginMaster;
	/**
	 * Offset of the next page; it moves in steps of 9 while pageSize is 10, so the tenth row of
	 * each reply only signals that more exist.
	 */
	private int startIndex=0;
	/**
	 * False once a reply held 9 or fewer orders; pull-up then just ends the refresh indicator
	 * without a request.
	 */
	private boolean isRequestData=true;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Order matters: initView creates the adapter and reads the login user that bindEvent and
		// fillData rely on.
		View view = inflater.inflate(R.layout.master_order_all_fragment, null);
		initView(view);
		bindEvent();
		fillData();
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Registered on the first resume, so orderlist can be patched without a fresh request when
		// an order changes.
		IntentFilter filter = new IntentFilter("broadcast_order");
		registerReceiverOnce(broadcastReceiver, filter);
	}
	
	private void initView(View view) {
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
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				Intent intent = new Intent(getActivity(), MasterOrderDetailActivity.class);
				// The grid position is used directly as an index into orderlist, so rows must map
				// one to one onto the list in the same order.
				intent.putExtra("order", orderlist.get(position));
				startActivity(intent);
			}
		});
		orderlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				// Offset 0 makes the success handler clear orderlist before adding, so the reply
				// replaces the list rather than being appended.
				startIndex=0;
				masterOrderAdapter.notifyDataSetChanged();
				orderlv.setRefreshing(true);
				getServerData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				if(isRequestData){
					// Example: after the first page (offset 0, 9 rows kept) this asks from offset
					// 9, exactly where the kept rows end.
					startIndex+=9;
					orderlv.setRefreshing(true);
					getServerData();
				}else{
					orderlv.onRefreshComplete();
				}
			}});
	}
	
	private void fillData() {
		// Only an empty list starts the delayed refresh state; a rebuilt view that still holds
		// orders keeps them.
		if (orderlist.size() == 0) {
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					orderlv.setRefreshing(true);
				}
			}, 1000);
		}
	}
	
	@SuppressLint("ShowToast")
	public void getServerData(){
		RequestParams params = new RequestParams();
		params.put("masterId", loginMaster.getId());  //师傅ID
		params.put("tokenId", loginMaster.getTokenId());
		params.put("token", loginMaster.getToken());
		params.put("startIndex", startIndex);
		params.put("pageSize", 10);
		ManGoHttpClient.post(Constants.ServerURL.masterGetList,params,new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				com.alibaba.fastjson.JSONObject result = com.alibaba.fastjson.JSONObject.parseObject(response.toString());
				Log.i("json", response.toString());
				// Reads the orderList field of the reply as OrderInfo objects; a reply without it
				// gives a null list and lands in the no-data branch.
				List<OrderInfo> oLists = com.alibaba.fastjson.JSONObject.parseArray(result.getString("orderList"), OrderInfo.class);
				if(startIndex==0){
					orderlist.clear();
				}
				if(oLists!=null&&oLists.size()!=0){
					// Ten rows mean another page may follow: all are added, the last is dropped,
					// and paging stays on. Example: offset 0, 10 rows in, rows 0 to 8 kept, next
					// pull-up asks from 9.
					if(oLists.size()>9){
						orderlist.addAll(oLists);
						orderlist.remove(orderlist.size()-1);
						isRequestData = true;
						changeData();
					}else{
						// Nine or fewer rows form the final page; all are kept and pull-up stops
						// asking.
						orderlist.addAll(oLists);
						changeData();
						isRequestData = false;
						
					}
				}
				else{
					if (getActivity()!=null) {
						Toast.makeText(getActivity(), "木有数据了~", Toast.LENGTH_SHORT).show();
					}
					
					// An empty page also stops paging, and changeData still runs so the indicator
					// closes and a cleared first page shows as empty.
					isRequestData=false;
					changeData();
				}
			}
			
			@SuppressLint("ShowToast")
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// A late answer may find the fragment detached. A failed pull-up gives its
				// offset back, so the same page is asked for again.
				if (getActivity()!=null) {
					Toast.makeText(getActivity(), "获取列表失败", Toast.LENGTH_SHORT).show();
				}
				// Example: a failed pull-up from offset 18 steps back to 9; a failed pull-down at
				// 0 stays at 0.
				if (startIndex > 0) startIndex -= 9;
				orderlv.onRefreshComplete();
				super.onFailure(statusCode, headers, responseString, throwable);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				if (getActivity()!=null) {
					Toast.makeText(getActivity(), "获取列表失败，请检查网络", Toast.LENGTH_SHORT).show();
				}
				if (startIndex > 0) startIndex -= 9;
				orderlv.onRefreshComplete();
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
			
			
		});
	}
	
	/**
	 * 刷新数据
	 */
	private void changeData() {
		// Hands the same list object back to the adapter, then ends the refresh indicator that
		// every success path leaves open.
		masterOrderAdapter.setData(orderlist);
		masterOrderAdapter.notifyDataSetChanged();
		orderlv.onRefreshComplete();
	}

	
	/**
	 * Keeps orderlist in step with changes made elsewhere; the intent carries an order id and
	 * independent flags, so one broadcast can apply more than one change.
	 */
	BroadcastReceiver broadcastReceiver= new BroadcastReceiver() {
		   @Override
		   public void onReceive(Context context, Intent intent) {
			  boolean has_transfered=intent.getBooleanExtra("has_transfered", false);
			  boolean has_accepted=intent.getBooleanExtra("has_accepted", false);
			  boolean hasOfflinePayed=intent.getBooleanExtra("has_offlinepayed", false);
			  // -1 when the extra is missing, which matches an order only if one has that id.
			  int orderId=intent.getIntExtra("orderId", -1);
			  if (has_transfered) {
				  for (OrderInfo orderInfo : orderlist) {
					if (orderInfo.getId()==orderId) {
						// Break right after removal: continuing the for-each after changing the
						// list would throw ConcurrentModificationException.
						orderlist.remove(orderInfo);
						break;
					}
				}
				masterOrderAdapter.setData(orderlist);
				masterOrderAdapter.notifyDataSetChanged();
			  }
			  if (has_accepted) {
				  for (OrderInfo orderInfo : orderlist) {
						if (orderInfo.getId()==orderId) {
							// Marks the order as accepted locally (state 1) without asking the
							// server again.
							orderInfo.setState(1);
							orderInfo.setStateStr("已确认");
							break;
						}
					}
					masterOrderAdapter.setData(orderlist);
					masterOrderAdapter.notifyDataSetChanged();
			  }
			  if (hasOfflinePayed) {
				  for (OrderInfo orderInfo : orderlist) {
						if (orderInfo.getId()==orderId) {
							// Offline payment moves the order to state 2, shown as waiting for a
							// review.
							orderInfo.setState(2);
							orderInfo.setStateStr("待评价");
							break;
						}
					}
					masterOrderAdapter.setData(orderlist);
					masterOrderAdapter.notifyDataSetChanged();
			  }
		   }
	};
	
	
	/**
	 * 滚动时一直调用
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	/**
	 * 开始滚动和停止滚动时调用
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 停止滚动
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// Runs only when scrolling stops, clearing the adapter's flag through setFlag(false).
			masterOrderAdapter.setFlag(false);
		}
	}

}
