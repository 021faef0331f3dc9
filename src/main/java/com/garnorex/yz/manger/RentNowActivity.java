/*
 * Shows a rental request form for one product, recomputes the total price when the day field loses
 * focus, and posts an order to Constants.createOrder. The intent extra "type" picks the data
 * source: "0" reads a serialized MySendInfo list plus a "pos" index, and "1" reads name, rent,
 * deposit and "dianfu" as separate string extras. initView sets type and user, which initData, the
 * focus listener and getRentInfo all read. The phone and address come from static fields on
 * Constants, which onRestart reads back and onDestroy clears.
 */
package com.garnorex.yz.manger;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnorex.yz.BaseActivity;
import com.garnorex.yz.R;
import com.garnorex.yz.http.Constants;
import com.garnorex.yz.http.HttpUtil;
import com.garnorex.yz.moudle.MySendInfo;
import com.garnorex.yz.tools.CommonUtil;
import com.garnorex.yz.tools.UserService;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class RentNowActivity extends BaseActivity {

	private RelativeLayout layout_back, layoutPhone, layoutAddress,
			layoutQuan, layouttvDetailAddress;
	private TextView tvProductName, tvUserName, tvYaJin, tvZuJin, tvTotal,
			tvShenQ, tvPhone, tvAddress, tvDetailAddress;
	private EditText tvTime;
	private UserService user;
	private LinearLayout layoutTouch, layoutZongJi;
	private InputMethodManager imm;
	private List<MySendInfo> list;
	private MySendInfo productInfo;
	/**
	 * time holds the day count without the 天 suffix; dianfu is set only on the type "1" path.
	 */
	private String time, type, dianfu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_rent_now_view);

		init();

		CommonUtil.addActivity(this);
	}

	protected void initView() {
		super.initView();

		// initData, the focus handler and getRentInfo all branch on this value; values other than
		// "0" or "1" fill no product fields and compute no total.
		type = getIntent().getStringExtra("type");

		user = UserService.getInstance(mContext);

		layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		tvProductName = (TextView) findViewById(R.id.tvProductName);
		tvUserName = (TextView) findViewById(R.id.tvUserName);
		tvYaJin = (TextView) findViewById(R.id.tvYaJin);
		tvZuJin = (TextView) findViewById(R.id.tvZuJin);
		tvTime = (EditText) findViewById(R.id.tvTime);
		tvTotal = (TextView) findViewById(R.id.tvTotal);
		tvShenQ = (TextView) findViewById(R.id.tvShenQ);
		layoutTouch = (LinearLayout) findViewById(R.id.layoutTouch);
		imm = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));

		tvPhone = (TextView) findViewById(R.id.tvPhone);
		tvAddress = (TextView) findViewById(R.id.tvAddress);
		tvDetailAddress = (TextView) findViewById(R.id.tvDetailAddress);
		layoutAddress = (RelativeLayout) findViewById(R.id.layoutAddress);
		layoutPhone = (RelativeLayout) findViewById(R.id.layoutPhone);
		layoutQuan = (RelativeLayout) findViewById(R.id.layoutQuan);
		layoutZongJi = (LinearLayout) findViewById(R.id.layoutZongJi);
		layouttvDetailAddress = (RelativeLayout) findViewById(R.id.layouttvDetailAddress);
	}

	protected void initListener() {
		super.initListener();

		layout_back.setOnClickListener(this);
		layoutPhone.setOnClickListener(this);
		layoutAddress.setOnClickListener(this);
		layoutQuan.setOnClickListener(this);
		tvShenQ.setOnClickListener(this);
		layouttvDetailAddress.setOnClickListener(this);

		// Touching either surrounding layout makes the day field unfocusable and clears its focus,
		// which runs the focus-loss branch below; returning false leaves the touch unconsumed.
		layoutTouch.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				tvTime.setFocusable(false);
				tvTime.setFocusableInTouchMode(false);
				tvTime.clearFocus();
				return false;
			}
		});

		layoutZongJi.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				tvTime.setFocusable(false);
				tvTime.setFocusableInTouchMode(false);
				tvTime.clearFocus();
				return false;
			}
		});

		tvTime.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// On gaining focus the 天 suffix added on focus loss is stripped, so the user edits
				// a bare number, e.g. "3天" becomes "3".
				if (hasFocus) {

					if (!CommonUtil.isEmpty(tvTime.getText().toString()))
						tvTime.setText(tvTime.getText().toString().split("天")[0]);
				} else {
					// Losing focus hides the keyboard, stores the raw text in time, appends 天 for
					// display, then computes the total from the unsuffixed number.
					imm.hideSoftInputFromWindow(tvTime.getWindowToken(), 0);
					time = tvTime.getText().toString();
					if (!CommonUtil.isEmpty(time)) {
						tvTime.setText(tvTime.getText().toString() + "天");

						if (type.equals("0")) {
							// Total = days × rental + pledge; e.g. 3 days at rental "10" with
							// pledge "50" gives 3 × 10 + 50 = 80.0, passed as a string to
							// formatNumHaveTwoPosition and shown after ¥.
							Double total = Double.parseDouble(time)
									* Double.parseDouble(productInfo.rental)
									+ Double.parseDouble(productInfo.pledge);

							tvTotal.setText("¥"
									+ CommonUtil
											.formatNumHaveTwoPosition(total + ""));
						} else if (type.equals("1")) {

							// A score other than "0" subtracts dianfu, matching the reduced
							// deposit shown by initData; e.g. 3 × 10 + 100 − 30 = 100.0.
							if (user.getScore().equals("0")) {
								Double total = Double.parseDouble(time)
										* Double.parseDouble(getIntent()
												.getStringExtra("zuJin"))
										+ Double.parseDouble(getIntent()
												.getStringExtra("yaJin"));
								tvTotal.setText("¥"
										+ CommonUtil
												.formatNumHaveTwoPosition(total
														+ ""));
							} else {
								Double total = Double.parseDouble(time)
										* Double.parseDouble(getIntent()
												.getStringExtra("zuJin"))
										+ Double.parseDouble(getIntent()
												.getStringExtra("yaJin"))
										- Double.parseDouble(dianfu);
								tvTotal.setText("¥"
										+ CommonUtil
												.formatNumHaveTwoPosition(total
														+ ""));
							}
						}
					}

				}

			}
		});

		// Touching the field restores the focusability removed by the layout touch listeners, so
		// it can be edited again.
		tvTime.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.setFocusable(true);
				v.setFocusableInTouchMode(true);
				v.requestFocus();
				return false;
			}
		});
	}

	protected void initData() {
		super.initData();

		// The "pos" extra is parsed as an int index into the list; productInfo is kept for the
		// total and for the product id sent in getRentInfo.
		if (type.equals("0")) {
			list = (List<MySendInfo>) getIntent().getSerializableExtra("list");

			productInfo = list.get(Integer.parseInt(getIntent().getStringExtra(
					"pos")));

			tvProductName.setText(productInfo.product_name);
			tvUserName.setText(productInfo.nickname);
			tvYaJin.setText("¥" + productInfo.pledge);
			tvZuJin.setText("¥" + productInfo.rental + "/"
					+ productInfo.timing_unit_name);
		} else if (type.equals("1")) {
			tvProductName.setText(getIntent().getStringExtra("productName"));
			tvUserName.setText(getIntent().getStringExtra("userName"));
			tvZuJin.setText("¥" + getIntent().getStringExtra("zuJin") + "/"
					+ getIntent().getStringExtra("timename"));

			dianfu = getIntent().getStringExtra("dianfu");

			// With a score other than "0" the shown deposit is yaJin minus dianfu, e.g. 100 − 30 =
			// 70.0.
			if (user.getScore().equals("0")) {
				tvYaJin.setText("¥" + getIntent().getStringExtra("yaJin"));
			} else {
				double money = Double.parseDouble(getIntent().getStringExtra(
						"yaJin"))
						- Double.parseDouble(dianfu);
				tvYaJin.setText("¥"
						+ CommonUtil.formatNumHaveTwoPosition(money + ""));
			}

		}
	}

	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
		case R.id.layout_back:
			finish();
			break;
		case R.id.tvShenQ:
			// Splitting on 天 removes the display suffix; empty text yields an empty first element,
			// which isEmpty catches, so both a day count and an address id are needed before the
			// request.
			time = tvTime.getText().toString().split("天")[0];
			if (CommonUtil.isEmpty(time))
				CommonUtil.toast("请输入您申请的时间", mContext);
			else if (CommonUtil.isEmpty(Constants.AddressId)) {
				CommonUtil.toast("请选择您的联系电话收货地址", mContext);
			} else
				getRentInfo();
			break;
		case R.id.layoutPhone:
		case R.id.layoutAddress:
		case R.id.layouttvDetailAddress:
			// All three address rows open AddressManagerActivity with type "1"; onRestart reads
			// the shown values back from Constants when this screen returns.
			Intent intent = new Intent();
			intent.putExtra("type", "1");
			intent.setClass(mContext, AddressManagerActivity.class);
			startActivity(intent);
			break;
		case R.id.layoutQuan:
			startActivity(new Intent(mContext, RentQuanActivity.class));
			break;
		default:
			break;
		}
	}

	private void getRentInfo() {
		RequestParams params = new RequestParams();
		params.put("token", user.getToken());

		// The product id comes from productInfo for type "0" and from the "id" extra otherwise;
		// ticket and platform pledge are fixed to "0".
		params.put("product_id",
				type.equals("0") ? productInfo.id : getIntent()
						.getStringExtra("id"));

		params.put("address_id", Constants.AddressId);
		params.put("ticket_detail_id", "0");
		params.put("platform_pledge", "0");
		params.put("duration", time);

		showProgress();
		HttpUtil.post(Constants.createOrder, params,
				new AsyncHttpResponseHandler() {
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						cancelProgress();
						if (responseBody != null) {
							String result = new String(responseBody);
							JSONObject jsonObj;
							try {
								jsonObj = new JSONObject(result);

								// Code "0" toasts the message, opens MyBegActivity and calls
								// CommonUtil.removeActivity; code "1" only toasts; any other code,
								// a null body or unparsable JSON shows nothing further.
								if (jsonObj.optString("code").equals("0")) {
									CommonUtil.toast(jsonObj.optString("msg"),
											mContext);

									startActivity(new Intent(mContext,
											MyBegActivity.class));

									CommonUtil.removeActivity();
								} else if (jsonObj.optString("code").equals(
										"1")) {
									CommonUtil.toast(jsonObj.optString("msg"),
											mContext);
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						cancelProgress();
					}
				});
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// The detail row shows the area followed by the detail address.
		tvPhone.setText(Constants.UserPhone);
		tvAddress.setText(Constants.AREA);
		tvDetailAddress.setText(Constants.AREA + Constants.AddressDetail);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Clearing the shared address fields means a later rental screen starts with no address
		// id, so tvShenQ requires one to be chosen again.
		Constants.UserPhone = "";
		Constants.AREA = "";
		Constants.AddressDetail = "";
		Constants.AddressId = "";
	}
}
