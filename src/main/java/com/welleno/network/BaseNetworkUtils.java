/*
 * Both public checks read the active network from ConnectivityManager through getActiveInfo, which
 * returns null when there is no manager or no active network.
 */
package com.welleno.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态工具类
 */
public class BaseNetworkUtils {

	public enum NetType {
		wifi, CMNET, CMWAP, noneNet
	}

	/**
	 * 当前是否有可用的网络连接
	 */
	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = getActiveInfo(context);
		return info != null && info.isConnected();
	}

	/**
	 * 当前网络类型：wifi、CMNET、CMWAP，没有网络时 noneNet
	 */
	public static NetType getAPNType(Context context) {
		NetworkInfo info = getActiveInfo(context);
		if (info == null) {
			return NetType.noneNet;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return NetType.wifi;
		}
		if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
			// A mobile network counts as CMWAP only when its extra info equals cmwap ignoring
			// case; every other mobile network is CMNET.
			if ("cmwap".equalsIgnoreCase(info.getExtraInfo())) {
				return NetType.CMWAP;
			}
			return NetType.CMNET;
		}
		// Any other connection type, such as ethernet, also reports noneNet; unlike
		// isNetworkAvailable, this method does not check isConnected.
		return NetType.noneNet;
	}

	private static NetworkInfo getActiveInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}
}
