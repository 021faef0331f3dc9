/*
 * Login screen that validates a phone number and password, posts them to the password-login
 * endpoint, and on a "0" result saves the returned profile into the login SharedPreferences before
 * closing. The same screen also opens registration or password reset (one RegisterActivity told
 * apart by a "type" extra), the terms page, and WeChat authorization. The agreement toggle
 * isSelect must be on for both password login and WeChat login. Text watchers show each field's
 * clear button only while that field holds non-blank text.
 */
package com.garnorex.yz.manger;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnorex.yz.BaseActivity;
import com.garnorex.yz.R;
import com.garnorex.yz.HomeMainActivity;
import com.garnorex.yz.http.Constants;
import com.garnorex.yz.http.HttpUtil;
import com.garnorex.yz.im.DemoHelper;
import com.garnorex.yz.tools.CommonUtil;
import com.garnorex.yz.wxapi.WXEntryActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录
 *
 */
@SuppressLint("HandlerLeak")
public class LoginActivity extends BaseActivity {

	private EditText etPhoneNum, etCode;
	private TextView tvLogin, tvRegisterNow, tvForgetCode;
	private ImageView  imgSelect, imgWX;
	private RelativeLayout layoutCancel, layoutClearPhone, layoutClearCode;
	/**
	 * Preferences file named by Constants.loginInfo; the login callbacks write the user profile
	 * into it through editor.
	 */
	private SharedPreferences share;
	private SharedPreferences.Editor editor;
	/**
	 * Agreement checkbox state; initData sets it to true and imgSelect flips it.
	 */
	private boolean isSelect;
	private RoundImageView imgLogo;

	private TextView tvXieYi;//用户协议，隐私政策

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_login_view);
		init();
		CommonUtil.addActivityMain(this);
	}

	@Override
	protected void initView() {
		super.initView();
		// share and editor are created here because the login callbacks use editor with no null
		// check.
		share = getSharedPreferences(Constants.loginInfo, Context.MODE_PRIVATE);
		editor = share.edit();

		etCode = (EditText) findViewById(R.id.etCode);
		etPhoneNum = (EditText) findViewById(R.id.etPhoneNum);
		tvLogin = (TextView) findViewById(R.id.tvLogin);
		imgSelect = (ImageView) findViewById(R.id.imgSelect);
		imgWX = (ImageView) findViewById(R.id.imgWX);

		tvXieYi = (TextView)findViewById(R.id.tvXieYi);
		// Underlines the agreement link by setting the paint flag, leaving the text itself
		// unchanged.
		tvXieYi.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		layoutCancel = (RelativeLayout) findViewById(R.id.layoutCancel);
		layoutClearPhone = (RelativeLayout) findViewById(R.id.layoutClearPhone);
		layoutClearCode = (RelativeLayout) findViewById(R.id.layoutClearCode);
		tvRegisterNow = (TextView) findViewById(R.id.tvRegisterNow);
		tvForgetCode = (TextView) findViewById(R.id.tvForgetCode);
		imgLogo = (RoundImageView) findViewById(R.id.imgLogo);
	}

	@Override
	protected void initListener() {
		super.initListener();
		// This activity handles every click itself in onClick, so these views must already be
		// bound by initView.
		tvLogin.setOnClickListener(this);
		imgSelect.setOnClickListener(this);
		imgWX.setOnClickListener(this);
		tvXieYi.setOnClickListener(this);
		layoutCancel.setOnClickListener(this);
		layoutClearPhone.setOnClickListener(this);
		layoutClearCode.setOnClickListener(this);
		tvRegisterNow.setOnClickListener(this);
		tvForgetCode.setOnClickListener(this);

		etPhoneNum.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// Trimming means text made only of spaces still hides the clear button.
				String text = arg0.toString().trim();
				layoutClearPhone.setVisibility(CommonUtil.isEmpty(text) ? View.GONE : View.VISIBLE);
			}
		});

		etCode.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
				String text = arg0.toString().trim();
				layoutClearCode.setVisibility(CommonUtil.isEmpty(text) ? View.GONE : View.VISIBLE);
			}
		});

	}

	@Override
	protected void initData() {
		super.initData();
		isSelect = true;
		// The agreement starts accepted, so the first login attempt passes the isSelect check.
		imgSelect.setImageResource(isSelect ? R.drawable.select_yellow : R.drawable.select_gray);
		// Calls setType(1) on the RoundImageView logo.
		imgLogo.setType(1);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.layoutCancel:
			LoginActivity.this.finish();
			break;
		case R.id.imgSelect:
			isSelect = !isSelect;
			imgSelect.setImageResource(isSelect ? R.drawable.select_yellow : R.drawable.select_gray);
			break;
		case R.id.layoutClearPhone:
			etPhoneNum.setText("");
			layoutClearPhone.setVisibility(View.GONE);
			break;
		case R.id.layoutClearCode:
			etCode.setText("");
			layoutClearCode.setVisibility(View.GONE);
			break;
		case R.id.tvLogin:
			// Checks run in this order and stop at the first failure: empty phone, bad mobile
			// format, empty password, agreement not accepted. For example, an empty phone shows
			// only the first toast, even if the agreement is also unchecked.
			if (CommonUtil.isEmpty(etPhoneNum.getText().toString())) {
				CommonUtil.toast("登录账号不能为空", mContext);
			} else if (!CommonUtil.isMobile(etPhoneNum.getText().toString())) {
				CommonUtil.toast("请输入正确的手机号", mContext);
			} else if (CommonUtil.isEmpty(etCode.getText().toString())) {
				CommonUtil.toast("手机密码不能为空", mContext);
			} else if (!isSelect) {
				CommonUtil.toast("请阅读并接受乐享使用条约与规范", mContext);
			} else {
				// The untrimmed field text is sent, so any spaces the user typed are part of the
				// request.
				phoneCodeLogin(etPhoneNum.getText().toString(), etCode.getText().toString());
			}
			break;
		case R.id.tvRegisterNow:
			Intent inten1 = new Intent();
			// RegisterActivity reads this extra: "0" opens registration and "1" opens password
			// reset.
			inten1.putExtra("type", "0");// 0 注册
			inten1.setClass(mContext, RegisterActivity.class);
			startActivity(inten1);
			break;
		case R.id.tvForgetCode:
			Intent inten2 = new Intent();
			inten2.putExtra("type", "1");// 1忘记密码
			inten2.setClass(mContext, RegisterActivity.class);
			startActivity(inten2);
			break;
		case R.id.tvXieYi:
			Intent intents = new Intent();
			intents.setClass(mContext, YouZuHtmlCommonActivity1.class);
			startActivity(intents);
			break;
		case R.id.imgWX:    //拉取微信授权
			// WeChat login is gated by the same agreement flag as password login.
			if (isSelect == false)
			{
				CommonUtil.toast("请阅读并接受乐享使用条约与规范", mContext);
			}
			else
			{
				// The progress dialog opened here is not closed in this class; "-1" tells
				// WXEntryActivity that the request came from this screen.
				CommonUtil.showProgress(mContext);
				Intent intent = new Intent();
				intent.putExtra("type","-1");    //微信回调处于登录页面
				intent.setClass(mContext, WXEntryActivity.class);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Posts the mobile number to the phone-code endpoint. The response body is not read: any
	 * non-null body is treated as success.
	 */
	private void getPhoneCode(String phoneNum) {
		showProgress();
		RequestParams params = new RequestParams();
		params.put("mobile", phoneNum);
		HttpUtil.post(Constants.PhoneCode, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				cancelProgress();
				if (arg2 != null) {
					// 倒计时 10 秒
					new Thread(new Runnable() {
						@Override
						public void run() {
							// The loop runs for i = 10 down to 0, which is 11 passes of one second
							// each, on a background thread that does not touch any view.
							int i = 10;
							for (; i > -1; i--) {
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}

							}
						}
					}).start();

				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable failError) {
				cancelProgress();
				CommonUtil.toast("网络请求失败", mContext);
			}
		});
	}

	/**
	 * Posts mobile and password to Constants.pwdLogin and works from the JSON fields "code", "msg"
	 * and "parameter".
	 */
	private void phoneCodeLogin(String phoneNum, String password) {
		RequestParams params = new RequestParams();
		params.put("mobile", phoneNum);
		params.put("password", password);
		showProgress();
		HttpUtil.post(Constants.pwdLogin, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				cancelProgress();
				// A null body leaves the screen as is after the progress dialog is closed, with no
				// message.
				if (arg2 != null) {
					String response = new String(arg2);

					try {
						JSONObject jsonObj = new JSONObject(response);

						// optString returns "" for a missing "code", so a missing code goes to the
						// error branch and toasts "msg".
						if (jsonObj.optString("code").equals("0")) {
							CommonUtil.toast("登录成功", mContext);
							JSONObject js = jsonObj.optJSONObject("parameter");
							editor.putString("nickname", js.optString("nickname")); // 姓名
							editor.putString("headimgurl", js.optString("headimgurl")); // 头像
							editor.putString("user_id", js.optString("user_id"));
							editor.putString("token",  js.optString("token"));
							editor.putString("mobile", js.optString("mobile"));
							editor.putString("signature", js.optString("signature"));
							editor.putString("sex", js.optString("sex"));
							editor.putString("birthday", js.optString("birthday"));
							// The server field "zm_score" is stored under the key "score".
							editor.putString("score", js.optString("zm_score"));
							// commit writes synchronously, so the profile is saved before
							// DemoHelper is initialized and before the screen finishes.
							editor.commit();

							// The application context is passed so this helper keeps no reference
							// to the activity after finish.
							DemoHelper.getInstance().init(mContext.getApplicationContext());
							// Success only finishes this screen and returns to whatever launched
							// it; it does not start HomeMainActivity, unlike PhoneLogin.
							LoginActivity.this.finish();
						} else {
							// 输出错误信息
							CommonUtil.toast(jsonObj.optString("msg"), mContext);
						}

					} catch (JSONException e) {
						// A body that is not valid JSON is only logged; the user sees no message
						// and stays on this screen.
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable failError) {
				cancelProgress();
				CommonUtil.toast("网络请求失败", mContext);
			}
		});
	}


	/**
	 * Posts mobile and a verification code. Unlike phoneCodeLogin, it treats any non-empty
	 * "parameter" as success whatever "code" is. It also stores only five profile fields.
	 */
	private void PhoneLogin(String phoneNum,String code){
		RequestParams params = new RequestParams();
		params.put("mobile", phoneNum);
		params.put("code", code);
		showProgress();
		HttpUtil.post(Constants.PhonLogin, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				cancelProgress();
				if (arg2 != null) {
					String response = new String(arg2);

					try {
						JSONObject json = new JSONObject(response);
						// "parameter" is read as a string and parsed again, so a missing or empty
						// value skips the login with no message.
						if (!CommonUtil.isEmpty(json.optString("parameter"))) {
							JSONObject js = new JSONObject(json.optString("parameter"));
							editor.putString("nickname", js.optString("nickname")); // 姓名
							editor.putString("headimgurl", js.optString("headimgurl")); // 头像
							editor.putString("user_id", js.optString("user_id"));
							editor.putString("token", js.optString("token"));
							editor.putString("mobile", js.optString("mobile"));
							editor.commit();
							startActivity(new Intent(mContext, HomeMainActivity.class));
							LoginActivity.this.finish();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable failError) {
				cancelProgress();
				CommonUtil.toast("网络请求失败", mContext);
			}
		});
	}

}
