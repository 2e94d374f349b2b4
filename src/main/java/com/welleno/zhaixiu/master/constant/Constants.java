/*
 * Holds process-wide values: a flag and an interval string that other screens change at run time,
 * and fixed server addresses. Every address in ServerURL is BASE plus a path. BASE and MAP_API_URL
 * are read from system properties once, when their class is first loaded, so setting the
 * properties afterwards changes nothing.
 */
package com.welleno.zhaixiu.master.constant;

/**
 * 常量：服务器地址与运行时参数
 */
public class Constants {

	/** Set when a recharge succeeded, so the balance screen reloads once. */
	public static boolean IS_RECHARGED;

	/** Address update interval in ms; SplashActivity replaces it with the server's value. */
	public static String addrupdTime = "60000";

	/** Base of the map web service (system property map.api.url). */
	public static final String MAP_API_URL = System.getProperty("map.api.url", "http://apis.map.qq.com/ws/");

	/** Server addresses, all under the system property server.url. */
	public static class ServerURL {
		/**
		 * Falls back to a local address when server.url is unset; the value must end with a slash,
		 * because paths are appended directly and a base without it would merge its last segment
		 * with "login".
		 */
		public static final String BASE = System.getProperty("server.url", "http://127.0.0.1:8080/");
		public static final String IMG_ACCESS_URL = BASE + "img/";

		/**
		 * Each endpoint is plain string concatenation, with no encoding or checks.
		 */
		public static final String masterInit = BASE + "masterInit";
		public static final String login = BASE + "login";
		public static final String getCode = BASE + "getCode";
		public static final String editAddress = BASE + "editAddress";
		public static final String editName = BASE + "editName";
		public static final String editSex = BASE + "editSex";
		public static final String editAge = BASE + "editAge";
		public static final String editStrength = BASE + "editStrength";
		public static final String editService = BASE + "editService";
		public static final String editDescription = BASE + "editDescription";
		public static final String editJiguan = BASE + "editJiguan";
		public static final String editPic = BASE + "editPic";
		public static final String uploadFile = BASE + "uploadFile";
		public static final String modifyWorking = BASE + "modifyWorking";
		public static final String masterGetList = BASE + "masterGetList";
		public static final String getOrderDetail = BASE + "getOrderDetail";
		public static final String confirm = BASE + "confirm";
		public static final String tran = BASE + "tran";
		public static final String newOrderDetail = BASE + "newOrderDetail";
		public static final String delOrderDetail = BASE + "delOrderDetail";
		public static final String updOrderDetail = BASE + "updOrderDetail";
		public static final String checkIfHasFeeItem = BASE + "checkIfHasFeeItem";
		public static final String underLine = BASE + "underLine";
		public static final String balance = BASE + "balance";
		public static final String withdraw = BASE + "withdraw";
		public static final String getComments = BASE + "getComments";
		public static final String suggestion = BASE + "suggestion";
	}
}
