package com.welleno.util;

/**
 * 字符串工具
 */
public class StringUtils {

	/**
	 * 非 null、非空且不全是空白时为 true
	 */
	public static boolean isNotBlank(String str) {
		return str != null && str.trim().length() > 0;
	}
}
