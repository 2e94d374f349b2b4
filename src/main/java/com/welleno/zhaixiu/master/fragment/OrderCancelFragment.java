/*
 * Lists the master's cancelled orders in a pull-to-refresh grid, paged from the same server
 * endpoint as the full order list but filtered by state 4. Pulling down resets startIndex to 0 and
 * pulling up advances it by 9; each calls getServerData, whose handler rebuilds or appends to
 * orderlist and pushes it to the adapter through changeData. Unlike the full list, nothing here
 * listens for order broadcasts, so entries change only through a new request.
 */
package com.welleno.zhaixiu.master.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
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

public class OrderCancelFragment extends Fragment  implements AbsListView.OnScrollListener {
	private PullToRefreshGridView orderlv;
	MasterOrderAdapter masterOrderAdapter;
	/**
	 * Shared by the adapter, item clicks and the response handler; cleared only by a successful
	 * request at offset 0.
	 */
	private List<OrderInfo> orderlist = new ArrayList<OrderInfo>();
	private Master loginMaster;
	private int startIndex=0;
	/**
	 * Turns false after a reply with 9 or fewer orders, after which pull-up only closes the
	 * indicator.
	 */
	private boolean isRequestData=true;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.master_order_cancel_fragment, null);
		initView(view);
		bindEvent();
		fillData();
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	private void initView(View view) {
		loginMaster = MyApp.getInstance().readLoginUser();
		
		orderlv = (PullToRefreshGridView) view.findViewById(R.id.orderlv);
		// The adapter is given orderlist itself, and changeData later passes the same list again.
		masterOrderAdapter = new MasterOrderAdapter(getActivity(), orderlist);
		orderlv.setMode(PullToRefreshBase.Mode.BOTH);
		orderlv.setAdapter(masterOrderAdapter);
	}
	
	private int position;
	private void bindEvent() {
		orderlv.setOnScrollListener(this);
		orderlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> view, View itemView,
					int position, long id) {
				Intent intent = new Intent(getActivity(), MasterOrderDetailActivity.class);
				// Uses the grid position directly as an index into orderlist.
				intent.putExtra("order", orderlist.get(position));
				startActivity(intent);
			}
		});
		orderlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				// Resetting to 0 lets the success handler clear the old rows before adding the new
				// first page.
				startIndex=0;
				masterOrderAdapter.notifyDataSetChanged();
				orderlv.setRefreshing(true);
				getServerData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				if(isRequestData){
					// Adds 9 rather than the pageSize of 10, because the tenth row of each reply
					// is discarded.
					startIndex+=9;
					orderlv.setRefreshing(true);
					getServerData();
				}else{
					orderlv.onRefreshComplete();
				}
			}});
	}
	
	private void getData() {
		fillData();
	}
	
	private void fillData() {
		// Schedules the refreshing state one second after the view is built, only while no orders
		// are held.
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
		// Restricts the query to state 4; the other parameters match the full order list request.
		params.put("state", 4); //订单取消
		ManGoHttpClient.post(Constants.ServerURL.masterGetList,params,new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				com.alibaba.fastjson.JSONObject result = com.alibaba.fastjson.JSONObject.parseObject(response.toString());
				Log.i("json", response.toString());
				// A reply lacking orderList yields null and is treated as an empty page.
				List<OrderInfo> oLists = com.alibaba.fastjson.JSONObject.parseArray(result.getString("orderList"), OrderInfo.class);
				if(startIndex==0){
					orderlist.clear();
				}
				if(oLists!=null&&oLists.size()!=0){
					// More than nine rows: keep the first nine and leave paging on. Example:
					// offset 9, ten rows back, rows 9 to 17 kept, next pull-up asks from 18.
					if(oLists.size()>9){
						orderlist.addAll(oLists);
						orderlist.remove(orderlist.size()-1);
						isRequestData = true;
						changeData();
					}else{
						// The last page: every row is kept and pull-up requests stop.
						orderlist.addAll(oLists);
						changeData();
						isRequestData = false;
						
					}
				}
				else{
					if (getActivity()!=null) {
						Toast.makeText(getActivity(), "木有数据了~", Toast.LENGTH_SHORT).show();
					}
					
					// Closes paging and the indicator; when the empty page was the first, the grid
					// is left empty.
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
					Toast.makeText(getActivity(), "获取列表失败，请检查网络", Toast.LENGTH_SHORT).show();
				}
				// Example: failing at offset 9 returns to 0, so the next pull-up asks for offset 9
				// again.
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
		// Every success branch ends here, which is what stops the refresh indicator.
		masterOrderAdapter.setData(orderlist);
		masterOrderAdapter.notifyDataSetChanged();
		orderlv.onRefreshComplete();
	}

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
			// Only the idle state reaches the adapter, as setFlag(false).
			masterOrderAdapter.setFlag(false);
		}
	}

	
}
