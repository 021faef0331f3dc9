/*
 * Withdrawal form that checks an account, name, phone, SMS code and amount, then posts them to
 * Constants.withdraw. The balance comes from the starting intent's "cash" extra, and the minimum
 * comes from user.getAliCountMoney(). Both limits are shown in initData and enforced in onClick.
 * The code row requests an SMS code. After a successful reply, a background thread drives a
 * 20-second countdown through handler, which locks the row until the count reaches zero.
 */
package com.garnorex.yz.manger;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

/** 提现界面
 */
public class TakeCashActivity extends BaseActivity {
	private RelativeLayout layout_back,layoutTakeCash,layoutClear,layoutPhoneCode;
	private EditText etAccountName,etAliAccount,etCode,etMoney,etPhoneNum;
	private TextView tvSendCode,tvBalance;
	private UserService user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_take_cash_view);
		init();
	}
	// 初始化控件
	protected void initView() {
		super.initView(); 
		user = UserService.getInstance(mContext);
		layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		layoutTakeCash = (RelativeLayout) findViewById(R.id.layoutTakeCash);
		tvBalance = (TextView) findViewById(R.id.tvBalance);
		layoutClear = (RelativeLayout) findViewById(R.id.layoutClear);
		etAliAccount = (EditText) findViewById(R.id.etAliAccount);
		etAccountName = (EditText) findViewById(R.id.etAccountName);
		etPhoneNum = (EditText) findViewById(R.id.etPhoneNum);
		layoutPhoneCode = (RelativeLayout) findViewById(R.id.layoutPhoneCode);
		etCode = (EditText) findViewById(R.id.etCode);
		etMoney = (EditText) findViewById(R.id.etMoney);
		tvSendCode = (TextView) findViewById(R.id.tvSendCode);
	}
	// 设置监听事件
	protected void initListener(){
		super.initListener(); 
		layout_back.setOnClickListener(this);
		layoutTakeCash.setOnClickListener(this);
		layoutClear.setOnClickListener(this);
		layoutPhoneCode.setOnClickListener(this);
		etMoney.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String character = s.toString().trim();
				// Visibility follows the trimmed text, so input of only spaces hides the clear
				// button as if the field were empty.
				if(!TextUtils.isEmpty(character) && character !=null){
					layoutClear.setVisibility(View.VISIBLE);
				}else{
					layoutClear.setVisibility(View.GONE);
				}
			}
		});
	}
	// 功能操作
	protected void initData() {
		super.initData();
		// With cash "100" and a minimum of "10", the label reads "¥100(最低提现金额10元)".
		tvBalance.setText("¥"+getIntent().getStringExtra("cash")+"(最低提现金额"+user.getAliCountMoney()+"元)");
	}
	// 点击监听事件
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.layout_back:
			finish();
			break;
		case R.id.layoutClear:
			layoutClear.setVisibility(View.GONE);
			// setText("") also triggers afterTextChanged, which hides the button again on the
			// emptied field.
			etMoney.setText("");
			break;
		case R.id.layoutTakeCash:
			// The checks run in order and only the first failing one shows its toast; takeCashInfo
			// runs only when every check passes.
			if(CommonUtil.isEmpty(etAliAccount.getText().toString())){
				CommonUtil.toast("请输入您的支付宝账号", mContext);
			}else if(CommonUtil.isEmpty(etAccountName.getText().toString())){
				CommonUtil.toast("请输入您的账户姓名", mContext);
			}else if(CommonUtil.isEmpty(etPhoneNum.getText().toString())){
				CommonUtil.toast("请输入您的手机号码", mContext);
			}else if(CommonUtil.isEmpty(etCode.getText().toString())){
				CommonUtil.toast("请输入您的验证码", mContext);
			}else if(CommonUtil.isEmpty(etMoney.getText().toString()) || !etMoney.getText().toString().matches("\\d+\\.?\\d*|\\.\\d+")){
				CommonUtil.toast("请输入您的提现金额", mContext);
			}else if(Double.parseDouble(etMoney.getText().toString())>Double.parseDouble(getIntent().getStringExtra("cash"))){
				CommonUtil.toast("您的提现金额不能大于您的零钱余额", mContext);
			}else if(Double.parseDouble(etMoney.getText().toString())<Double.parseDouble(user.getAliCountMoney())){
				CommonUtil.toast("您的提现金额不能低于"+user.getAliCountMoney()+"元", mContext);
			}else{
				takeCashInfo();
			}
			break;
		case R.id.layoutPhoneCode:
			if(CommonUtil.isEmpty(etPhoneNum.getText().toString())){
				CommonUtil.toast("手机号码不能为空", mContext);
			}else if(!CommonUtil.isMobile(etPhoneNum.getText().toString())){
				CommonUtil.toast("请输入正确的手机号", mContext);
			}else{
				getPhoneCode(etPhoneNum.getText().toString());
			}
			break;
		}
	}
	
	//提现申请
	private void takeCashInfo(){
		RequestParams params = new RequestParams();
		// Every value is sent as the raw field text, so an amount typed as "12." is sent as "12.".
		params.put("token", user.getToken());
		params.put("ali_account", etAliAccount.getText().toString());
		params.put("name", etAccountName.getText().toString());
		params.put("mobile", etPhoneNum.getText().toString());
		params.put("code", etCode.getText().toString());
		params.put("amount", etMoney.getText().toString());
		// The progress indicator is shown before the post and cancelled first in each callback, so
		// every reply path dismisses it.
		showProgress();
		HttpUtil.post(Constants.withdraw, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				cancelProgress();
				if (responseBody != null) {
					String str = new String(responseBody);
					try {
						JSONObject jsonObj = new JSONObject(str);
						// Only code "0" counts as success and closes the form; any other code
						// shows the server's msg text.
						if (jsonObj.optString("code").equals("0")) {
							CommonUtil.toast( "提现成功",mContext);
							finish();
						} else {
							CommonUtil.toast(jsonObj.optString("msg"),mContext);
						}
					} catch (JSONException e) {
						// Malformed JSON is only logged; the progress indicator is already
						// cancelled and no toast appears.
						e.printStackTrace();
					}
				}
			}

			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				cancelProgress();
				CommonUtil.toast("网络请求失败", mContext);
			}
		});
	}
	
	/**
	 * The Handler is created during construction on the main thread, so handleMessage runs there
	 * and can touch views even though the countdown thread sends the messages.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressLint("ResourceAsColor")
		@Override
		public void handleMessage(Message msg) {
			// msg.what carries the seconds left: any non-zero value shows the count and locks the
			// code row, and zero restores the label, colour and clickability.
			if (msg.what != 0) {
				tvSendCode.setText("(" + msg.what + ")秒之后重新获取");
				layoutPhoneCode.setClickable(false);
				tvSendCode.setTextColor(mContext.getResources().getColor(R.color.text_hint));
			} else {
				tvSendCode.setText(R.string.inputcode);
				layoutPhoneCode.setClickable(true);
				tvSendCode.setTextColor(mContext.getResources().getColor(R.color.tabcolor));
			}
		}
	};
	

	private void getPhoneCode(String phoneNum){
		showProgress();
		RequestParams params = new RequestParams();
		params.put("mobile", phoneNum);
		HttpUtil.post(Constants.PhoneCode, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				cancelProgress();
				// The countdown starts for any non-null body, without reading the response's code
				// field.
				if (responseBody != null) {
					// 倒计时20秒后才可重新获取验证码
					new Thread(new Runnable() {
						public void run() {
							// The loop sends 20 down to 0, which is 21 messages about one second
							// apart, so the row stays locked for about 20 seconds and unlocks on
							// the final 0.
							for (int i = 20; i > -1; i--) {
								handler.sendEmptyMessage(i);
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

			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				cancelProgress();
				CommonUtil.toast("网络请求失败", mContext);
			}
		});
	}
}
