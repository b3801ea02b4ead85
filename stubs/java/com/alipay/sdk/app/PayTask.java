// Stand-in for the Alipay SDK's PayTask: a billing service not available here; it always answers
// unpaid. Written from this app's calls only.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	/**
	 * The answer every payment gets: status 4000 (payment failed), in the
	 * resultStatus={..};memo={..};result={..} form that Result and PayResult read.
	 */
	static final String UNPAID = "resultStatus={4000};memo={支付宝支付不可用，订单未支付};result={}";

	public PayTask(Activity activity) {
	}

	/**
	 * Answers at once, unpaid, whatever the order string says.
	 */
	public String pay(String orderInfo) {
		return UNPAID;
	}
}
