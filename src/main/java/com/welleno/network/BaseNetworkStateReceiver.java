/*
 * Tracks connectivity through CONNECTIVITY_CHANGE broadcasts and passes each change on to
 * registered observers. registerNetworkStateReceiver registers one shared receiver on the
 * application context. On each matching broadcast, onReceive asks BaseNetworkUtils whether the
 * network is available and, when it is, for the network type. It stores both in static fields and
 * then calls onConnect or onDisconnect on every non-null observer. isNetworkAvailable and
 * getAPNType only read these cached values, so they report false and null until the first
 * broadcast arrives.
 */
package com.welleno.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import java.util.ArrayList;

/** 网络状况监听广播接收器
 */
public class BaseNetworkStateReceiver extends BroadcastReceiver{
	private static final String ANDROID_NET_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
	private static BaseNetworkUtils.NetType netType;
	private static boolean networkAvailable = false;
	private static BroadcastReceiver receiver;
	private static ArrayList<BaseNetChangeObserver> lstNetChangeObserver = new ArrayList<BaseNetChangeObserver>();
	
	private static BroadcastReceiver getReceiver(){
		if(receiver == null){
			receiver = new BaseNetworkStateReceiver();
		}
		return receiver;
	}
	
	@Override
	public void onReceive(Context context, Intent intent){
		// Stores the delivering instance in the static field, so unRegisterNetworkStateReceiver
		// unregisters this object.
		this.receiver = this;
		if(intent.getAction().equalsIgnoreCase(ANDROID_NET_CHANGE_ACTION)){
			Log.i("NetworkState", "Network state is changed");
			if(!BaseNetworkUtils.isNetworkAvailable(context)){
				Log.i("NetworkState", "");
				networkAvailable = false;
			}else{
				// The type is refreshed only while connected, so after a disconnect netType keeps
				// its previous value.
				netType = BaseNetworkUtils.getAPNType(context);
				networkAvailable = true;
			}
			notifyObserver();
		}
	}
	
	/**
	 * 注册网络广播监听器
	 * @param mContext
	 */
	public static void registerNetworkStateReceiver(Context mContext){
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ANDROID_NET_CHANGE_ACTION);
		mContext.getApplicationContext().registerReceiver(getReceiver(), intentFilter);
	}
	
	/**
	 * 注销网络广播监听器
	 * @param mContext
	 */
	public static void unRegisterNetworkStateReceiver(Context mContext){
		// Nothing happens if no receiver was ever created; if unregistering throws, for example
		// because the receiver was never registered, the exception is caught and printed.
		if(receiver != null){
			try{
				mContext.getApplicationContext().unregisterReceiver(receiver);
			}catch(Exception e){
					e.printStackTrace();
			}
		}
	}
	
	/** 获取网络连接状态
	 * @return
	 */
	public static boolean isNetworkAvailable(){
		return networkAvailable;
	}
	
	/** 获取网络类型
	 * @return
	 */
	public static BaseNetworkUtils.NetType getAPNType(){
		return netType;
	}
	
	/** 通知注册了接收器的相应观察者，更新所有监听器 
	 * 
	 */
	private void notifyObserver(){
		
		for(BaseNetChangeObserver observer: lstNetChangeObserver){
			// registerObserver accepts null, so null entries can be in the list and are skipped
			// here.
			if(observer != null){
				if(isNetworkAvailable()){
					observer.onConnect(netType);
				}else{
					observer.onDisconnect();
				}
			}
		}
	}
	
	/** 注册观察者 
	 * @param observer
	 */
	public static void registerObserver(BaseNetChangeObserver observer){
		if(lstNetChangeObserver == null){
			lstNetChangeObserver = new ArrayList<BaseNetChangeObserver>();
		}
		lstNetChangeObserver.add(observer);
	}
	
	/** 移除注册的观察者监听器 
	 * @param observer
	 */
	public static void removeRegisterObserver(BaseNetChangeObserver observer){
		if(lstNetChangeObserver != null){
			lstNetChangeObserver.remove(observer);
		}
	}
}
