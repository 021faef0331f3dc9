/*
 * Base for the app's screens: a subclass sets its layout and then calls init(), so views are found
 * before listeners attach and data loads. The activity is its own click listener, and the progress
 * calls go to CommonUtil.
 */
package com.garnorex.yz;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.garnorex.yz.tools.CommonUtil;

/**
 * 所有界面的基类: init() 依次调用 initView、initListener、initData。
 */
public class BaseActivity extends Activity implements View.OnClickListener {

	protected Context mContext = this;

	protected void init() {
		initView();
		initListener();
		initData();
	}

	// 初始化控件
	protected void initView() {
	}

	// 设置监听事件
	protected void initListener() {
	}

	// 功能操作
	protected void initData() {
	}

	@Override
	public void onClick(View v) {
	}

	public void showProgress() {
		CommonUtil.showProgress(this);
	}

	public void cancelProgress() {
		CommonUtil.cancelProgress();
	}
}
