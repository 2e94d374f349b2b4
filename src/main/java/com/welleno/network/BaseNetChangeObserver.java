package com.welleno.network;

/** 网络变化观察者
 */
public class BaseNetChangeObserver{

	/**
	 * 网络状态变化且网络可用时调用
	 * @param type
	 */
	public void onConnect(BaseNetworkUtils.NetType type){}
	
	/**
	 * 网络状态变化且网络不可用时调用
	 */
	public void onDisconnect(){}
}
