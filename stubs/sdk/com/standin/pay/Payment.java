/*
 * Stand-in for the Alipay and WeChat Pay SDKs (billing): it takes no money and always answers
 * unpaid. Only a test may replace `instance` with one that answers paid.
 */
package com.standin.pay;

import android.app.Activity;

public class Payment {
	public static Payment instance = new Payment();

	/** payType 1 Alipay, 0 WeChat Pay; true when paid. */
	public boolean pay(Activity activity, int payType, String money) {
		return false;
	}
}
