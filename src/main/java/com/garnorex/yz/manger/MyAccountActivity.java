/*
 * Shows the wallet balance and the minimum cash-out amount, and opens the cash-out and
 * account-detail screens. getMyAccount runs on every onResume. On code "0" it stores the balance
 * in a field and the threshold in the login preferences, then updates both texts. The cash-out
 * button passes the stored balance as extra cash and refuses while no balance has been loaded.
 */
package com.garnorex.yz.manger;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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

/**
 * 我的钱包: 余额和最低提现金额(存为 threshold, TakeCashActivity 读取), 提现和账户明细入口
 */
public class MyAccountActivity extends BaseActivity {

	private RelativeLayout layout_back, layoutDetail;
	private TextView tvBalance, tvDesc, tvTakeCash;
	private UserService user;
	/**
	 * Stays empty until a successful reply. The cash-out click uses that emptiness to tell that it
	 * has no balance to pass.
	 */
	private String balance = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_my_account_view);
		init();
	}

	@Override
	protected void initView() {
		super.initView();
		user = UserService.getInstance(mContext);
		layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		layoutDetail = (RelativeLayout) findViewById(R.id.layoutDetail);
		tvBalance = (TextView) findViewById(R.id.tvBalance);
		tvDesc = (TextView) findViewById(R.id.tvDesc);
		tvTakeCash = (TextView) findViewById(R.id.tvTakeCash);
	}

	@Override
	protected void initListener() {
		super.initListener();
		layout_back.setOnClickListener(this);
		layoutDetail.setOnClickListener(this);
		tvTakeCash.setOnClickListener(this);
	}

	// 提现后回到这里时余额已变, 每次显示都重新获取
	@Override
	protected void onResume() {
		super.onResume();
		getMyAccount();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.layout_back:
			finish();
			break;
		case R.id.layoutDetail:
			startActivity(new Intent(mContext, OrderMoneyDescActivity.class));
			break;
		case R.id.tvTakeCash:
			// Empty means the account reply has not arrived, failed or had a non-zero code; no
			// screen is opened then.
			if (CommonUtil.isEmpty(balance)) {
				CommonUtil.toast("获取余额失败", mContext);
			} else {
				Intent intent = new Intent(mContext, TakeCashActivity.class);
				intent.putExtra("cash", balance);
				startActivity(intent);
			}
			break;
		}
	}

	private void getMyAccount() {
		RequestParams params = new RequestParams();
		params.put("token", user.getToken());
		HttpUtil.post(Constants.getMyAccount, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (responseBody != null) {
					try {
						JSONObject jsonObj = new JSONObject(new String(responseBody));
						if (jsonObj.optString("code").equals("0")) {
							JSONObject p = jsonObj.optJSONObject("parameter");
							// optString gives "" for a missing key, so a reply without balance
							// looks like no balance to the cash-out click.
							balance = p.optString("balance");
							// commit writes the threshold synchronously, so it is stored before
							// this method goes on.
							getSharedPreferences(Constants.loginInfo, MODE_PRIVATE).edit()
									.putString("threshold", p.optString("threshold")).commit();
							tvBalance.setText("\u00a5" + balance);
							tvDesc.setText("最低提现金额" + p.optString("threshold") + "元");
						} else {
							// Any code other than "0" shows the server's msg and leaves the
							// earlier balance and texts in place.
							CommonUtil.toast(jsonObj.optString("msg"), mContext);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			}
		});
	}
}
