/*
 * Asks the server for a page address and shows that page in an in-app WebView. `initData` posts
 * the user's token to `Constants.zhima` while a progress dialog shows. A reply with code "0" loads
 * `parameter.url`; any other reply toasts its msg. The back bar finishes the screen.
 */
package com.garnorex.yz.manger;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.garnorex.yz.BaseActivity;
import com.garnorex.yz.R;
import com.garnorex.yz.http.Constants;
import com.garnorex.yz.http.HttpUtil;
import com.garnorex.yz.tools.CommonUtil;
import com.garnorex.yz.tools.UserService;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 芝麻信用授权: user/zhima 给出授权页的地址, 在页内打开
 */
public class SesameActivity extends BaseActivity {

	private RelativeLayout layout_back;
	private WebView webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_sesame_view);
		init();
	}

	@Override
	protected void initView() {
		super.initView();
		layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		webview = (WebView) findViewById(R.id.webview);
		// A plain WebViewClient keeps links that the page opens inside this WebView instead of
		// handing them to a browser app.
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebViewClient(new WebViewClient());
	}

	@Override
	protected void initListener() {
		super.initListener();
		layout_back.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		super.initData();
		RequestParams params = new RequestParams();
		params.put("token", UserService.getInstance(mContext).getToken());
		showProgress();
		HttpUtil.post(Constants.zhima, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// The progress dialog is dismissed on success and on failure alike, so it never
				// stays up after the request ends.
				cancelProgress();
				if (responseBody != null) {
					try {
						JSONObject jsonObj = new JSONObject(new String(responseBody));
						// optString returns "" for a missing code, so a reply without one goes to
						// the toast branch.
						if (jsonObj.optString("code").equals("0")) {
							webview.loadUrl(jsonObj.optJSONObject("parameter").optString("url"));
						} else {
							CommonUtil.toast(jsonObj.optString("msg"), mContext);
						}
					} catch (JSONException e) {
						// A body that is not JSON is only logged, and the WebView stays blank.
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// A failed request shows no message; the screen just stays empty.
				cancelProgress();
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.layout_back) {
			finish();
		}
	}
}
