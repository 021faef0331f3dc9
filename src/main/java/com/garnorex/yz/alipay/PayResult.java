/*
 * Splits a raw payment answer once, in the constructor, into its three parts, which the getters
 * then return.
 */
package com.garnorex.yz.alipay;

/**
 * 支付宝的支付结果: reads "resultStatus={..};result={..};memo={..}" as PayTask answers it; a
 * missing key reads as "".
 */
public class PayResult {
	private String resultStatus;
	private String result;
	private String memo;

	public PayResult(String rawResult) {
		resultStatus = value(rawResult, "resultStatus");
		result = value(rawResult, "result");
		memo = value(rawResult, "memo");
	}

	/**
	 * For "resultStatus={A};memo={ok}", key "resultStatus" stops at "};" and gives "A". Key "memo"
	 * has no "};" after it, so it runs to the last '}' and gives "ok".
	 */
	private static String value(String raw, String key) {
		String prefix = key + "={";
		int start = raw.indexOf(prefix);
		if (start < 0) {
			return "";
		}
		start += prefix.length();
		int end = raw.indexOf("};", start);
		return raw.substring(start, end < 0 ? raw.lastIndexOf('}') : end);
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}

	public String getMemo() {
		return memo;
	}
}
