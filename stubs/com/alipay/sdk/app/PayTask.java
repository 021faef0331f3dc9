// Stand-in for the Alipay payment SDK: no Alipay app or account here. pay() answers as Alipay does
// when the user backs out (resultStatus 6001), in the SDK's "resultStatus={..};result={..};memo={..}"
// form. Only a test may make it answer paid (9000), through answerPaidForTest(true); then it also
// tells the notify_url of the payment string that the trade succeeded, as Alipay's server does.
package com.alipay.sdk.app;

import android.app.Activity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
			notifyPaid(orderInfo);
			return "resultStatus={9000};result={" + orderInfo + "&success=\"true\"};memo={}";
		}
		return "resultStatus={6001};result={};memo={用户中途取消}";
	}

	private static void notifyPaid(String orderInfo) {
		Matcher url = Pattern.compile("notify_url=\"([^\"]*)\"").matcher(orderInfo);
		Matcher trade = Pattern.compile("out_trade_no=\"([^\"]*)\"").matcher(orderInfo);
		if (!url.find() || !trade.find()) {
			return;
		}
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(url.group(1)).openConnection();
			c.setDoOutput(true);
			OutputStream out = c.getOutputStream();
			out.write(("out_trade_no=" + URLEncoder.encode(trade.group(1), "UTF-8") + "&trade_status=TRADE_SUCCESS").getBytes("UTF-8"));
			out.close();
			c.getInputStream().close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
