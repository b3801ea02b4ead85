// Stand-in for the Alipay demo helper Result that the app copied: parses the result string that
// PayTask.pay answers (resultStatus={..};memo={..};result={..}). Written from this app's calls only.
package com.alipay.android.msp.demo;

public class Result {

	private String resultStatus;
	private String memo;
	private String result;

	public Result(String raw) {
		if (raw != null) {
			resultStatus = field(raw, "resultStatus");
			memo = field(raw, "memo");
			result = field(raw, "result");
		}
	}

	/**
	 * The text between "key={" and the "}" that ends the field (before the next ";" or at the end).
	 */
	private static String field(String raw, String key) {
		int start = raw.indexOf(key + "={");
		if (start < 0) {
			return null;
		}
		start += key.length() + 2;
		int end = raw.indexOf("};", start);
		if (end < 0) {
			end = raw.lastIndexOf('}');
		}
		return end < start ? null : raw.substring(start, end);
	}

	public String getResultStatus() {
		return resultStatus;
	}

	/**
	 * The result part, or the memo when the result part is empty (callers toast this).
	 */
	public String getResult() {
		if (result == null || result.length() == 0) {
			return memo;
		}
		return result;
	}
}
