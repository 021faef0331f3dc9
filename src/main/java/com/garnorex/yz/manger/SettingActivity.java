/*
 * Settings screen that sends taps on its rows to other screens, to confirmation dialogs and to two
 * account actions. onCreate sets the layout and then calls BaseActivity's init(). The initView,
 * initListener and initData overrides each call their super first, and initListener and initData
 * use fields that initView assigns. The user's score string decides both whether tvReZheng shows
 * and whether the sesame row opens SesameActivity. The public setClearData and logout methods
 * clear the image caches and sign the user out.
 */
package com.garnorex.yz.manger;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnorex.yz.BaseActivity;
import com.garnorex.yz.R;
import com.garnorex.yz.dialog.SubmitDialog;
import com.garnorex.yz.HomeMainActivity;
import com.garnorex.yz.tools.CommonUtil;
import com.garnorex.yz.tools.UserService;
import com.nostra13.universalimageloader.core.ImageLoader;

public class SettingActivity extends BaseActivity {
	private RelativeLayout layout_back,layoutAddressManager,layoutmYiNFO,layoutGongLve,layoutXieYi,
	layoutClear,layoutZhiMa;
	private TextView tvCache,tvReZheng,tvLogout;
	private UserService user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_setting_view);
		// Registers this activity with CommonUtil; logout later calls
		// CommonUtil.removeActivityMain before it opens the home screen.
		CommonUtil.addActivityMain(SettingActivity.this);
		init();
	}

	// 初始化控件
	protected void initView() {
		super.initView();
		// The UserService instance is read in initData, onClick and logout, so it must be assigned
		// here before any of them run.
		user = UserService.getInstance(mContext);
		layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		layoutAddressManager = (RelativeLayout) findViewById(R.id.layoutAddressManager);
		layoutmYiNFO = (RelativeLayout) findViewById(R.id.layoutmYiNFO);
		layoutGongLve = (RelativeLayout) findViewById(R.id.layoutGongLve);
		layoutXieYi = (RelativeLayout) findViewById(R.id.layoutXieYi);
		tvLogout = (TextView) findViewById(R.id.tvLogout);
		layoutClear = (RelativeLayout) findViewById(R.id.layoutClear);
		tvCache = (TextView) findViewById(R.id.tvCache);
		layoutZhiMa = (RelativeLayout) findViewById(R.id.layoutZhiMa);
		tvReZheng = (TextView) findViewById(R.id.tvReZheng);
	}

	// 设置监听事件
	protected void initListener() {
		super.initListener();
		layout_back.setOnClickListener(this);
		layoutAddressManager.setOnClickListener(this);
		layoutmYiNFO.setOnClickListener(this);
		layoutGongLve.setOnClickListener(this);
		layoutXieYi.setOnClickListener(this);
		tvLogout.setOnClickListener(this);
		layoutClear.setOnClickListener(this);
		layoutZhiMa.setOnClickListener(this);
	}

	// 功能操作
	protected void initData() {
		super.initData();
		// A score of exactly "0" hides tvReZheng, and any other string, such as "650", shows it;
		// onClick applies the same "0" test to the sesame row.
		tvReZheng.setVisibility(user.getScore().equals("0")?View.GONE:View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.layout_back:
			finish();
			break;
		case R.id.layoutZhiMa:
			//芝麻信用
			if(user.getScore().equals("0")){
				startActivity(new Intent(mContext,SesameActivity.class));
			}
			break;
		case R.id.layoutClear:
			// Built and sized the same way as the logout dialog below, but with "2" instead of "1"
			// as its third argument.
			SubmitDialog sub = new SubmitDialog(mContext, "确定清除", "2", "");
			Window w = sub.getWindow();
			DisplayMetrics dm = new DisplayMetrics();
			((SettingActivity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
			// The dialog is as wide as the screen less 60 dp in pixels: if dp2px returned 180 on a
			// 1080-pixel-wide screen, it is 900 pixels wide, and its height wraps its content.
			w.setLayout(dm.widthPixels - CommonUtil.dp2px(mContext, 60f), LayoutParams.WRAP_CONTENT);
			w.setGravity(Gravity.CENTER);
			sub.showDialog();
			break;
		case R.id.layoutmYiNFO:
			//个人资料
			startActivity(new Intent(mContext,PersonInfoActivity.class));
			break;
		case R.id.layoutAddressManager:
			//地址管理
			Intent intent = new Intent();
			// The type extras are put as strings, so receiving screens must read them with
			// getStringExtra rather than as ints.
			intent.putExtra("type", "0");
			intent.setClass(mContext, AddressManagerActivity.class);
			startActivity(intent);
			break;
		case R.id.layoutGongLve:
			//攻略说明
			Intent intents = new Intent();
			intents.putExtra("type", "0");
			intents.setClass(mContext, YouZuHtmlCommonActivity.class);
			startActivity(intents);
			break;
		case R.id.layoutXieYi:
			//使用协议
			Intent intent1 = new Intent();
			intent1.putExtra("type", "1");
			// Same target as the guide row; only the type extra differs, "1" here against "0"
			// there.
			intent1.setClass(mContext, YouZuHtmlCommonActivity.class);
			startActivity(intent1);
			break;
		case R.id.tvLogout:
			//退出登录
			SubmitDialog submitDialog = new SubmitDialog(mContext, "确定退出", "1", "");
			Window window = submitDialog.getWindow();
			DisplayMetrics displaymetrics = new DisplayMetrics();
			((SettingActivity) mContext).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			window.setLayout(displaymetrics.widthPixels - CommonUtil.dp2px(mContext, 60f), LayoutParams.WRAP_CONTENT);
			window.setGravity(Gravity.CENTER);
			submitDialog.showDialog();
			break;
		}
	}

	public void setClearData(){
		ImageLoader loader = ImageLoader.getInstance();
		// Universal Image Loader throws IllegalStateException from its cache calls before it is
		// configured, hence the guard.
		if (loader.isInited()) {// 图片的内存和磁盘缓存
			loader.clearMemoryCache();
			loader.clearDiskCache();
		}
		// The label is reset even when the loader was never initialized and nothing was cleared.
		tvCache.setText("占用0MB");
	}
	
	public void logout(){
		// User data is cleared before the home screen is started, so that screen is created after
		// this call has returned.
		user.exitClearCache(true);
		CommonUtil.removeActivityMain();
		Intent intent = new Intent(SettingActivity.this, HomeMainActivity.class);
		startActivity(intent);
		// finish() removes settings from the back stack, so pressing back from the home screen
		// does not return here.
		finish();
	}
}
