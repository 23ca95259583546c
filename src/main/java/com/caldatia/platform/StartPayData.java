/*
 * Plain holder that pairs the Activity a payment starts from with the PayData describing that
 * payment.
 */
package com.caldatia.platform;

import android.app.Activity;

import com.caldatia.platform.content.post.PayData;

class StartPayData{
	private Activity activity;
	private PayData payData;
	public PayData getPayData() {
		return payData;
	}
	public void setPayData(PayData payData) {
		this.payData = payData;
	}
	public Activity getActivity() {
		return activity;
	}
	public void setActivity(Activity activity) {
		this.activity = activity;
	}
}
