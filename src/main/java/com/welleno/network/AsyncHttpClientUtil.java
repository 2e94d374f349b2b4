package com.welleno.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.welleno.zhaixiu.master.main.MyApp;

/**
 * 异步get请求  基础公用包转移，
 */
public class AsyncHttpClientUtil {
	
	/**
	 * One client is shared by every caller of get and post.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();
	
	/**
	 * 异步get请求， 由loopj-android jar支持
	 * @param url 请求地址
	 * @param params 请求参数
	 * @param responseHandler 返回值处理
	 */
	public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		// When there is no mobile or wifi connection the request is not sent, and responseHandler
		// hears of it as a failure.
		if (isNetworkAvailable()) {
			client.get(url, params, responseHandler);
		} else {
			responseHandler.sendFailureMessage(0, null, null, new java.io.IOException("no network"));
		}
	}
	
	/**
	 * 异步post请求  由loopj-android jar支持
	 * @param url 请求地址
	 * @param params 请求参数
	 * @param responseHandler 返回值处理
	 */
	public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		// Unlike get, post does not check connectivity first.
		client.post(url, params, responseHandler);
	}
	
	/** 
	 * 判断网络是否连接，
	 * 移动2G 3G wifi
	 */
	public static final boolean isNetworkAvailable(){
		// MyApp.getInstance() must already be set, otherwise this line throws before any check
		// runs.
		ConnectivityManager connectMgr = (ConnectivityManager) MyApp.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		//不确定连接是否存在  NetworkInfo
		if(!((mobNetInfo != null && mobNetInfo.isConnected()) || (wifiNetInfo != null && wifiNetInfo.isConnected()))){
			return false;
		}else{
			return true;
		}
	}
}
