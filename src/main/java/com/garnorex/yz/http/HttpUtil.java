/*
 * One shared AsyncHttpClient serves every request. post passes url, form parameters and handler
 * straight to it, and results come back through the handler.
 */
package com.garnorex.yz.http;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 网络请求: 所有接口都以表单 POST 到 Constants 中的地址。
 */
public class HttpUtil {

	private static AsyncHttpClient client = new AsyncHttpClient();

	public static void post(String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		client.post(url, params, responseHandler);
	}
}
