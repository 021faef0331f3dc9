// Stand-in for the Alipay payment SDK: no Alipay app or account here. pay() answers as Alipay does
// when the user backs out (resultStatus 6001), in the SDK's "resultStatus={..};result={..};memo={..}"
// form. Only a test may make it answer paid (9000), through answerPaidForTest(true).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static volatile boolean answerPaid;

	public PayTask(Activity activity) {
	}

	/** For tests only: true makes every later pay() answer paid, false unpaid again. */
	public static void answerPaidForTest(boolean paid) {
		answerPaid = paid;
	}

	public String pay(String orderInfo, boolean showLoading) {
		if (answerPaid) {
			return "resultStatus={9000};result={" + orderInfo + "&success=\"true\"};memo={}";
		}
		return "resultStatus={6001};result={};memo={用户中途取消}";
	}
}
