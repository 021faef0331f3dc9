/*
 * Shows the Constants.notice HTML page in a WebView on the same act_html_com_view layout as the
 * two-page viewer, but with layoutC hidden and the text view shown; the back button finishes the
 * activity.
 */
package com.garnorex.yz.manger;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnorex.yz.BaseActivity;
import com.garnorex.yz.R;
import com.garnorex.yz.http.Constants;
import com.garnorex.yz.tools.UserService;
import com.garnorex.yz.tools.WebLoadView;
import com.loopj.android.http.RequestParams;

public class YouZuHtmlCommonActivity1 extends BaseActivity {
	private WebView msgWeb;
	private UserService user;
	private RelativeLayout layoutC;
	private RelativeLayout layout_back;
	private TextView text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_html_com_view);
		init();
	}

	@Override
	protected void initView() {
		super.initView();
		layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		msgWeb = (WebView) findViewById(R.id.msgWeb);
		user = UserService.getInstance(mContext);
		layoutC = (RelativeLayout) findViewById(R.id.layoutC);
		// Unlike the two-page viewer on the same layout, this screen hides layoutC and makes text
		// visible.
		layoutC.setVisibility(View.GONE);
		text = (TextView) findViewById(R.id.text);
		text.setVisibility(View.VISIBLE);
		 
	}

	@Override
	protected void initListener() {
		super.initListener();
		layout_back.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		super.initData();
		// Loading needs msgWeb from initView, so initView must have run before this.
		getHtml();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.layout_back:
			finish();
			break;

		default:
			break;
		}
	}

	/***
	 * 获取html
	 */
	private void getHtml() {
		RequestParams p = new RequestParams();
		p.put("token", user.getToken());
		// Always the notice page, with no type choice and no title change.
		new WebLoadView().loadWeb(mContext, msgWeb, Constants.notice);

	}
}
