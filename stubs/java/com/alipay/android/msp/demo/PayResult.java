// Stand-in for the Alipay demo helper PayResult that the app copied: parses the result string that
// PayTask.pay answers, the same way Result does. Written from this app's calls only.
package com.alipay.android.msp.demo;

public class PayResult extends Result {

	public PayResult(String raw) {
		super(raw);
	}
}
