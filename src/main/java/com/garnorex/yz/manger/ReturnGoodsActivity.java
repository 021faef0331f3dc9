/*
 * Sends a courier company and tracking number for an order. Extra type chooses whether this is the
 * renter's return or the owner's shipment. initData sets the title from type and loads the courier
 * names into companies. The company row opens LogisticalDialog over those names, and the dialog
 * calls setName back with the choice. Submitting checks that a company is chosen and a number
 * typed, then posts to the order's process URL and closes on code "0".
 */
package com.garnorex.yz.manger;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnorex.yz.BaseActivity;
import com.garnorex.yz.R;
import com.garnorex.yz.dialog.LogisticalDialog;
import com.garnorex.yz.http.Constants;
import com.garnorex.yz.http.HttpUtil;
import com.garnorex.yz.tools.CommonUtil;
import com.garnorex.yz.tools.UserService;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 寄回/发货: extra id 为订单, type "0" 租借人归还物品(returnBack), "1" 物主发货(express);
 * 物流公司由 LogisticalDialog 选择后调用 setName
 */
public class ReturnGoodsActivity extends BaseActivity {

	private RelativeLayout layout_back;
	private TextView tvTitle, tvCompany, tvReturnBack;
	private EditText etCompanyAccount;
	private UserService user;
	/**
	 * Starts empty so the company row can tell the names have not loaded. A reply replaces it with
	 * one name per item.
	 */
	private String[] companies = new String[0];
	/**
	 * Set only by setName. While it is empty, submitting is blocked.
	 */
	private String company = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_return_goods_view);
		init();
	}

	@Override
	protected void initView() {
		super.initView();
		user = UserService.getInstance(mContext);
		layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvCompany = (TextView) findViewById(R.id.tvCompany);
		tvReturnBack = (TextView) findViewById(R.id.tvReturnBack);
		etCompanyAccount = (EditText) findViewById(R.id.etCompanyAccount);
	}

	@Override
	protected void initListener() {
		super.initListener();
		layout_back.setOnClickListener(this);
		tvCompany.setOnClickListener(this);
		tvReturnBack.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		super.initData();
		// Extra type must be set, because equals is called on it. Any value but "0" means
		// shipping.
		tvTitle.setText(getIntent().getStringExtra("type").equals("0") ? "归还物品" : "发货");
		getLogisticList();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.layout_back:
			finish();
			break;
		case R.id.tvCompany:
			// The names have not loaded or their request failed, so no dialog is shown.
			if (companies.length == 0) {
				CommonUtil.toast("获取物流公司失败", mContext);
				break;
			}
			LogisticalDialog dialog = new LogisticalDialog(mContext, companies);
			Window window = dialog.getWindow();
			// Full width, content height and pinned to the bottom, all set on the window before it
			// is shown.
			window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			window.setGravity(Gravity.BOTTOM);
			dialog.showDialog();
			break;
		case R.id.tvReturnBack:
			// The company is checked before the number, so when both are missing only the company
			// toast appears.
			if (CommonUtil.isEmpty(company)) {
				CommonUtil.toast("请选择物流公司", mContext);
			} else if (CommonUtil.isEmpty(etCompanyAccount.getText().toString().trim())) {
				CommonUtil.toast("请输入物流单号", mContext);
			} else {
				sendExpress();
			}
			break;
		}
	}

	/**
	 * 选中的物流公司, 由 LogisticalDialog 调用
	 */
	public void setName(String name) {
		company = name;
		tvCompany.setText(name);
	}

	private void getLogisticList() {
		RequestParams params = new RequestParams();
		params.put("token", user.getToken());
		HttpUtil.post(Constants.getLogisticList, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (responseBody != null) {
					try {
						JSONArray arr = new JSONObject(new String(responseBody)).optJSONArray("data");
						if (arr != null) {
							// The array is sized to the reply. An empty data array leaves no
							// names, and the company row keeps showing its failure toast.
							companies = new String[arr.length()];
							for (int i = 0; i < arr.length(); i++) {
								// Only each item's name is kept; it is shown in the dialog and
								// later sent as logistic_company.
								companies[i] = arr.optJSONObject(i).optString("name");
							}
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

	// 租借人归还走我的租借的订单处理, 物主发货走我的物品的订单处理
	private void sendExpress() {
		// Read from the same extra as the title, so the title and the request agree on which case
		// this is.
		boolean back = getIntent().getStringExtra("type").equals("0");
		RequestParams params = new RequestParams();
		params.put("token", user.getToken());
		params.put("action", back ? "returnBack" : "express");
		params.put("logistic_company", company);
		params.put("express_number", etCompanyAccount.getText().toString().trim());
		showProgress();
		// The order id from extra id is appended as the last path segment, after the URL the type
		// selects.
		HttpUtil.post((back ? Constants.deleteMyRentOrder : Constants.myProductOrderProcess) + "/"
				+ getIntent().getStringExtra("id"), params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				cancelProgress();
				if (responseBody != null) {
					try {
						JSONObject jsonObj = new JSONObject(new String(responseBody));
						// msg is shown for every reply that parses. Only code "0" closes the
						// screen; otherwise the user can correct the entry and resend.
						CommonUtil.toast(jsonObj.optString("msg"), mContext);
						if (jsonObj.optString("code").equals("0")) {
							finish();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				cancelProgress();
			}
		});
	}
}
