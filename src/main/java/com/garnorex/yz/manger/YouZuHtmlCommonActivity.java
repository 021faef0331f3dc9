/*
 * Shows one of two server HTML pages in a WebView with a matching title, chosen by the "type"
 * string extra. initView reads the extra and finds the views, initData sets the title and loads
 * the page, and the back button finishes the activity.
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

public class YouZuHtmlCommonActivity extends BaseActivity {
	private WebView msgWeb;
	private UserService user;
	private TextView text;
	private RelativeLayout layout_back;
	private TextView tvTitle;
	private String type;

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
		text = (TextView) findViewById(R.id.text);
		user = UserService.getInstance(mContext);
		type = getIntent().getStringExtra("type");
		tvTitle = (TextView) findViewById(R.id.tvTitle);
	}

	@Override
	protected void initListener() {
		super.initListener();
		layout_back.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		super.initData();
		// Relies on initView having already set type and tvTitle; "0" gives the first title, any
		// other value the second.
		tvTitle.setText(type.equals("0")?"有租攻略":"有租协议");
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
		// The same type test picks the page: "0" loads Constants.rules, anything else
		// Constants.notice, through WebLoadView into msgWeb.
		new WebLoadView().loadWeb(mContext, msgWeb,type.equals("0")?Constants.rules:Constants.notice);
	}
}
