/*
 * Feedback screen that loads a QQ number and an e-mail address from Constants.userFeedBackWays
 * when initData runs, and shows them in two text views. Tapping the QQ row opens a QQ chat with
 * the shown number if the QQ package is installed, and otherwise shows a toast. Tapping the e-mail
 * row opens a mail composer addressed to the shown address. Both actions read the text views at
 * tap time, so they use whatever the fetch has written by then.
 */
package com.garnorex.yz.manger;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnorex.yz.BaseActivity;
import com.garnorex.yz.R;
import com.garnorex.yz.http.Constants;
import com.garnorex.yz.http.HttpUtil;
import com.garnorex.yz.tools.CommonUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 使用反馈界面
 */
public class UserFadBackActivity extends BaseActivity {
	private RelativeLayout layout_back,layoutQQ,layoutEmail;
	private TextView tvQQ ,tvMail;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_user_fad_back_view);
		init();
	}
	// 初始化控件
	protected void initView() {
		super.initView(); 
		tvQQ = (TextView) findViewById(R.id.tvQQ);
		tvMail = (TextView) findViewById(R.id.tvMail);
		layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		layoutQQ = (RelativeLayout) findViewById(R.id.layoutQQ);
		layoutEmail = (RelativeLayout) findViewById(R.id.layoutEmail);
	}
	// 设置监听事件
	protected void initListener(){
		super.initListener(); 
		layout_back.setOnClickListener(this);
		layoutQQ.setOnClickListener(this);
		layoutEmail.setOnClickListener(this);
	}
	// 功能操作
	protected void initData() {
		super.initData();
		// The request is asynchronous, so the views keep their layout text until a successful
		// reply arrives.
		getUserFadBackInfo();
	}
	// 点击监听事件
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.layout_back:
			finish();
			break;
		case R.id.layoutQQ:
			// The chat link embeds tvQQ's current text as uin; before the reply arrives, or after
			// a failed one, that is the layout's text.
			if(checkApkExist(this,"com.tencent.mobileqq")){
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin="+tvQQ.getText().toString()+"&version=1")));
			}else{
				CommonUtil.toast("您手机还没有安装QQ", mContext);
			}
			break;
		case R.id.layoutEmail:
			// ACTION_SENDTO with mailto data limits the choice to e-mail apps; the subject is
			// preset and the body is empty.
			Intent data = new Intent(Intent.ACTION_SENDTO);
			data.setData(Uri.parse("mailto:"+tvMail.getText().toString()));
			data.putExtra(Intent.EXTRA_SUBJECT, "有租问题反馈");
			data.putExtra(Intent.EXTRA_TEXT, "");
			startActivity(data);
			break;
		}
	}
	
	/**
	 * 检查package存在
	 */
	private boolean checkApkExist(Context context, String packageName) {
	    // A null or empty name returns false without querying the PackageManager.
	    if (packageName == null || "".equals(packageName))
	        return false;
	    try {
	        // GET_UNINSTALLED_PACKAGES also matches packages removed with their data kept, so
	        // those count as present; NameNotFoundException means not found.
	        context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
	        return true;
	    } catch (PackageManager.NameNotFoundException e) {
	        return false;
	    }
	}
	//获取常见QQ、邮件反馈
	private void getUserFadBackInfo(){
		// No parameters are sent; the endpoint is called with empty params.
		RequestParams params = new RequestParams();
		HttpUtil.post(Constants.userFeedBackWays, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						if (responseBody != null) {
							String str = new String(responseBody);
							try {
								JSONObject jsonObj = new JSONObject(str);
								// Only code "0" fills the views; other codes and JSON errors leave
								// the previous text in place.
								if (jsonObj.optString("code").equals("0")) {
									tvQQ.setText(jsonObj.optJSONObject("parameter").optString("qq"));
									// The address is read from the key "e-mail", with a hyphen,
									// inside the "parameter" object.
									tvMail.setText(jsonObj.optJSONObject("parameter").optString("e-mail"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					// Network failures are ignored: no toast appears, and the views keep their
					// layout text.
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					}
				});
	}
}
