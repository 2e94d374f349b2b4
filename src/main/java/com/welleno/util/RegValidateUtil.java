/*
 * Matches the whole string against one compiled pattern: exactly eleven digits, the first being 1;
 * null fails.
 */
package com.welleno.util;

import java.util.regex.Pattern;

/**
 * 正则校验工具
 */
public class RegValidateUtil {

	private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");

	/**
	 * 大陆手机号：11 位数字，以 1 开头
	 */
	public static boolean validatePhone(String phone) {
		return phone != null && PHONE.matcher(phone).matches();
	}
}
