package com.garnorex.yz.tools;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Loads a web page into a WebView, with scripts on and links followed inside the same view.
 */
public class WebLoadView {

	public void loadWeb(Context context, WebView webView, String url) {
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps followed links in this WebView.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(url);
	}
}
