/*
 * Registers a new account or resets a forgotten password, chosen by the "type" intent extra, using
 * a phone number, a password typed twice and an SMS verification code. The click handler checks
 * the form locally and only then posts to the register or password-update endpoint. A separate tap
 * asks the server to send a code; when the request returns a body, a background thread counts down
 * from 20 and sends each number to a main-thread Handler. The Handler shows the remaining seconds
 * and keeps the request-code control unclickable until the count reaches zero.
 */
package com.garnorex.yz.manger;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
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

public class RegisterActivity extends BaseActivity {
    private EditText etCode, etCodeTwice, etPhoneNum, etYZCode;
    private RelativeLayout layoutCancel, layoutClearPhone, layoutClearCode, layoutClearCodeTwice, layoutClearYZCode;
    private TextView tvLogin, tvYzCode, tvTitle;
    /**
     * Mode flag read once from the intent in initData: "0" selects registration, and "1" selects
     * the password reset on submit.
     */
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before init(), because initView looks up every view by id in this
        // layout.
        setContentView(R.layout.act_register_view);
        init();
    }

    @Override
    protected void initView() {
        super.initView();
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvLogin = (TextView) findViewById(R.id.tvLogin);
        etCode = (EditText) findViewById(R.id.etCode);
        tvYzCode = (TextView) findViewById(R.id.tvYzCode);
        etYZCode = (EditText) findViewById(R.id.etYZCode);
        etCodeTwice = (EditText) findViewById(R.id.etCodeTwice);
        etPhoneNum = (EditText) findViewById(R.id.etPhoneNum);
        layoutCancel = (RelativeLayout) findViewById(R.id.layoutCancel);
        layoutClearPhone = (RelativeLayout) findViewById(R.id.layoutClearPhone);
        layoutClearCode = (RelativeLayout) findViewById(R.id.layoutClearCode);
        layoutClearCodeTwice = (RelativeLayout) findViewById(R.id.layoutClearCodeTwice);
        layoutClearYZCode = (RelativeLayout) findViewById(R.id.layoutClearYZCode);
    }

    @Override
    protected void initListener() {
        super.initListener();
        layoutCancel.setOnClickListener(this);
        layoutClearPhone.setOnClickListener(this);
        layoutClearCode.setOnClickListener(this);
        layoutClearCodeTwice.setOnClickListener(this);
        layoutClearYZCode.setOnClickListener(this);
        tvLogin.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        super.initData();
        // Pairs each text field with its clear control; the verification-code field gets no such
        // pairing here.
        CommonUtil.clearEditTextContent(etPhoneNum, layoutClearPhone);
        CommonUtil.clearEditTextContent(etCode, layoutClearCode);
        CommonUtil.clearEditTextContent(etCodeTwice, layoutClearCodeTwice);
        type = getIntent().getStringExtra("type");
        // Any value other than "0" gets the forgot-password title, including values that the
        // submit branch later ignores.
        tvTitle.setText(type.equals("0") ? "注册" : "忘记密码");
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Routes taps from the controls registered in initListener; ids with no case are ignored.
        switch (view.getId()) {
            case R.id.layoutCancel:
                finish();
                break;
            case R.id.layoutClearPhone:
                layoutClearPhone.setVisibility(View.GONE);
                etPhoneNum.setText("");
                break;
            case R.id.layoutClearCode:
                layoutClearCode.setVisibility(View.GONE);
                etCode.setText("");
                break;
            case R.id.tvLogin:
                // The checks run in order and stop at the first failure, with a toast for that
                // one: empty phone, bad phone format, empty password, empty repeat, mismatch,
                // empty code. For example, a valid phone with passwords "abc" and "abd" stops at
                // the mismatch and sends nothing.
                if (CommonUtil.isEmpty(etPhoneNum.getText().toString())) {
                    CommonUtil.toast("手机号码不能为空", mContext);
                } else if (!CommonUtil.isMobile(etPhoneNum.getText().toString())) {
                    CommonUtil.toast("请输入正确的手机号", mContext);
                } else if (CommonUtil.isEmpty(etCode.getText().toString())) {
                    CommonUtil.toast("请输入手机密码", mContext);
                } else if (CommonUtil.isEmpty(etCodeTwice.getText().toString())) {
                    CommonUtil.toast("请输入手机密码", mContext);
                } else if (!etCodeTwice.getText().toString().equals(etCode.getText().toString())) {
                    CommonUtil.toast("两次输入的密码不一致", mContext);
                } else if (CommonUtil.isEmpty(etYZCode.getText().toString())) {
                    CommonUtil.toast("请输入验证码", mContext);
                } else {
                    // Only "0" and "1" send a request; any other type value passes validation and
                    // then does nothing.
                    if (type.equals("0")) {
                        registerPhoneInfo(etPhoneNum.getText().toString(), etYZCode.getText().toString(), etCode.getText().toString());
                    } else if (type.equals("1")) {
                        forgotCode(etPhoneNum.getText().toString(), etYZCode.getText().toString(), etCode.getText().toString());
                    }
                }
                break;
            case R.id.layoutClearCodeTwice:
                layoutClearCodeTwice.setVisibility(View.GONE);
                etCodeTwice.setText("");
                break;
            case R.id.layoutClearYZCode:
                // Asking for a code needs only a valid phone number; the password and code fields
                // are not checked here.
                if (CommonUtil.isEmpty(etPhoneNum.getText().toString())) {
                    CommonUtil.toast("手机号码不能为空", mContext);
                } else if (!CommonUtil.isMobile(etPhoneNum.getText().toString())) {
                    CommonUtil.toast("请输入正确的手机号", mContext);
                } else {
                    getPhoneCode(etPhoneNum.getText().toString());
                }
                break;
        }

    }

    /**
     * 忘记密码
     */
    private void forgotCode(String mobile, String code, String password) {
        // The progress indicator is dismissed in both callbacks, so it never stays up after the
        // request ends.
        showProgress();
        RequestParams params = new RequestParams();
        params.put("mobile", mobile);
        params.put("code", code);
        params.put("password", password);
        HttpUtil.post(Constants.updatePwd, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                cancelProgress();
                if (bytes != null) {
                    String result = new String(bytes);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // optString returns "" when "code" is absent, so a missing code takes the
                        // else branch and toasts the server's "msg", which may itself be "".
                        if (jsonObject.optString("code").equals("0")) {
                            CommonUtil.toast("密码修改成功", mContext);
                            // The screen closes only on a success code; on any other code the form
                            // stays filled so the user can correct it.
                            finish();
                        } else {
                            CommonUtil.toast(jsonObject.optString("msg"), mContext);
                        }
                    } catch (JSONException e) {
                        // A body that is not valid JSON is only logged; the progress indicator is
                        // already gone and the user sees no message.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                cancelProgress();
                CommonUtil.toast("网络请求失败", mContext);
            }
        });
    }

    /**
     * 注册手机信息
     */
    private void registerPhoneInfo(String mobile, String code, String password) {
        // Same request shape and response handling as forgotCode; only the endpoint and the
        // success text differ.
        showProgress();
        RequestParams params = new RequestParams();
        params.put("mobile", mobile);
        params.put("code", code);
        params.put("password", password);
        HttpUtil.post(Constants.register, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                cancelProgress();
                if (bytes != null) {
                    String result = new String(bytes);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.optString("code").equals("0")) {
                            CommonUtil.toast("注册成功", mContext);
                            finish();
                        } else {
                            CommonUtil.toast(jsonObject.optString("msg"), mContext);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                cancelProgress();
                CommonUtil.toast("网络请求失败", mContext);
            }
        });
    }


    /**
     * 获取手机验证码
     */
    private void getPhoneCode(String phoneNum) {
        // Sends just the phone number; the server's "code" field in the reply is not read, so the
        // countdown starts for any non-null body.
        showProgress();
        RequestParams params = new RequestParams();
        params.put("mobile", phoneNum);
        HttpUtil.post(Constants.PhoneCode, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                cancelProgress();
                if (bytes != null) {
                    // 20 秒倒计时，每秒通知一次 handler
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Counts 20 down to 0 inclusive, so 21 messages arrive about one
                            // second apart, roughly 21 seconds in all. Values 20 to 1 show the
                            // countdown, and 0 ends it.
                            for (int i = 20; i > -1; i--) {
                                // This thread must not touch views, so it only sends the number as
                                // msg.what; the Handler applies it on the main thread.
                                handler.sendEmptyMessage(i);
                                try {
                                    // An interrupt is only logged and the loop goes on, so the
                                    // countdown still runs to 0 with a shorter gap.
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
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                cancelProgress();
                CommonUtil.toast("网络请求失败", mContext);
            }
        });
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Any non-zero count shows "(n)" seconds and disables the request-code control. Zero
            // restores the prompt text, the normal color and clickability, so a second request is
            // blocked until the count ends.
            if (msg.what != 0) {
                tvYzCode.setText("(" + msg.what + ")秒之后重新获取验证码");
                layoutClearYZCode.setClickable(false);
                tvYzCode.setTextColor(mContext.getResources().getColor(R.color.text_hint));
            } else {
                tvYzCode.setText(R.string.inputcode);
                layoutClearYZCode.setClickable(true);
                tvYzCode.setTextColor(mContext.getResources().getColor(R.color.tabcolor));
            }
        }
    };
}
