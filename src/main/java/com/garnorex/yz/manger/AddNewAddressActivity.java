/*
 * A form that adds a delivery address (type "0") or edits one (type "1") and posts it to the
 * server. The region label is filled two ways. The first is onResume, which copies Constants.AREA
 * whenever Constants.areaId is non-empty. The second is MapLocationActivity, which returns with
 * result code 9999 and also supplies coordinates and the detail text. Saving validates the fields
 * in order, posts to the add or edit/<id> URL, and finishes when the reply code is "0". onDestroy
 * resets the shared Constants fields so they do not carry over to the next use.
 */
package com.garnorex.yz.manger;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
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
 * 新增或编辑收货地址
 * 
 */
public class AddNewAddressActivity extends BaseActivity {

	private TextView etDetail;
	private EditText etName;
	private EditText etNum;
	private TextView tvAddressShow;
	private RelativeLayout layoutChose;
	private RelativeLayout layoutSave;
	private RelativeLayout layout_back;
	private RelativeLayout layoutDetail;
	/**
	 * "0" for add, "1" for edit, read from the Intent. It must be present, since equals is called
	 * on it directly.
	 */
	private String type;
	/**
	 * Sent as is_default. It stays "0" for a new address and is replaced by the Intent value when
	 * editing.
	 */
	private String isDefault = "0";
	/**
	 * Sent as detail_address. It is set only from the edit Intent or the map result, never from
	 * typed text, because etDetail can hold area plus detail.
	 */
	private String detailAddress;
	private UserService user;
	/**
	 * Coordinates kept as strings and posted with the save. They come from the edit Intent, the
	 * map result or the geocode callback.
	 */
	private String lon;
	private String lat;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_add_new_address_view);
		init();
		// Set after init; onDestroy clears it back to "".
		Constants.isFrowAddress = "0";
	}

	@Override
	protected void initView() {
		super.initView();
		user = UserService.getInstance(mContext);
		etName = (EditText) findViewById(R.id.etName);
		etNum = (EditText) findViewById(R.id.etNum);
		etDetail = (TextView) findViewById(R.id.etDetail);
		tvAddressShow = (TextView) findViewById(R.id.tvAddressShow);
		layoutChose = (RelativeLayout) findViewById(R.id.layoutChose);
		layoutSave = (RelativeLayout) findViewById(R.id.layoutSave);
		layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		layoutDetail = (RelativeLayout) findViewById(R.id.layoutDetail);

		type = getIntent().getStringExtra("type");
		// In edit mode the form is prefilled, and isDefault is kept as received so a save sends
		// the same flag back.
		if (type.equals("1")) {
			etName.setText(getIntent().getStringExtra("name"));
			etNum.setText(getIntent().getStringExtra("num"));
			tvAddressShow.setText(getIntent().getStringExtra("area"));
			etDetail.setText(getIntent().getStringExtra("detail"));
			lat = getIntent().getStringExtra("lat");
			lon = getIntent().getStringExtra("lon");
			isDefault = getIntent().getStringExtra("isDefault");
			detailAddress = getIntent().getStringExtra("detail");

		}
	}

	@Override
	protected void initListener() {
		super.initListener();
		layoutSave.setOnClickListener(this);
		layout_back.setOnClickListener(this);
		layoutChose.setOnClickListener(this);
		layoutDetail.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		super.initData();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.layout_back:
			finish();
			break;
		case R.id.layoutSave:
			// Checks run in order and the first failure toasts and stops. A number that is present
			// but fails CommonUtil.isMobile gets its own message.
			if (CommonUtil.isEmpty(etName.getText().toString())) {
				CommonUtil.toast("联系人姓名不能为空", mContext);
			} else if (CommonUtil.isEmpty(etNum.getText().toString())) {
				CommonUtil.toast("手机号码不能为空", mContext);
			} else if (!CommonUtil.isMobile(etNum.getText().toString())) {
				CommonUtil.toast("请输入正确的手机号码", mContext);
			} else if (CommonUtil.isEmpty(etDetail.getText().toString())) {
				CommonUtil.toast("详细地址不能为空", mContext);
			} else {
				saveAddress(detailAddress, etNum.getText().toString(),
						etName.getText().toString(), tvAddressShow.getText()
								.toString());
			}
			break;
		case R.id.layoutChose:// 地区: 省 → 市 → 区县, 选完回到 onResume
			// Opens the region picker with id "0"; its choice is read back from Constants in
			// onResume.
			startActivity(new Intent(mContext, CityActivity.class).putExtra("id", "0"));
			break;
		case R.id.layoutDetail:
			Intent intent = new Intent();
			intent.putExtra("lat", lat);
			intent.putExtra("lon", lon);
			intent.putExtra("address", etDetail.getText().toString());
			intent.setClass(mContext, MapLocationActivity.class);
			// Passes the current coordinates and detail text so the map can start from them.
			startActivityForResult(intent, 9999);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This also runs on first display and after returning from the map, so a region picked
		// through Constants can overwrite the map's area text.
		if (!Constants.areaId.isEmpty()) {
			tvAddressShow.setText(Constants.AREA.trim());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Tests resultCode rather than requestCode, so the map screen must finish with result code
		// 9999, and data is then used without a null check. Example: area "A" and detail_address
		// "B" give etDetail "AB" and detailAddress "B".
		if (resultCode == 9999) {
			Bundle bundle = data.getExtras();
			lon = bundle.getString("lon");
			lat = bundle.getString("lat");
			tvAddressShow.setText(bundle.getString("area"));
			etDetail.setText(bundle.getString("area")
					+ bundle.getString("detail_address"));
			detailAddress = bundle.getString("detail_address");
		}
	}

	/*
	 * 通过地址名称，搜索经纬度，回来需要传值到服务器
	 */
	private void searchLatByCityName(String cityName) {
		GeocodeSearch geocodeSearch = new GeocodeSearch(mContext);
		geocodeSearch
				.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
					@Override
					public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
						
					}

					@Override
					public void onGeocodeSearched(GeocodeResult result, int rCode) {
						// Only rCode 1000 is handled. Any other code does nothing, and an empty
						// match list gives a toast.
						if (rCode == 1000) {
							if (result != null && result.getGeocodeAddressList() != null
									&& result.getGeocodeAddressList().size() > 0) {
								GeocodeAddress address = result.getGeocodeAddressList().get(0);
								double ILatitude = address.getLatLonPoint().getLatitude();
								double ILongitude = address.getLatLonPoint().getLongitude();
								address.getAdcode();
								
								// The first match's coordinates are stored as decimal strings by
								// concatenation.
								lat = ILatitude + "";
								lon = ILongitude + "";
							} else {
								CommonUtil.toast("地址名出错", mContext);
							}
						}
					}
				});
		GeocodeQuery query = new GeocodeQuery(cityName.trim(), cityName.trim());// 第一个参数表示地址，第二个参数表示查询城市，中文或者中文全拼，citycode、adcode，
		geocodeSearch.getFromLocationNameAsyn(query);// 设置异步地理编码请求
	}

	private void saveAddress(String detil, String number, String name,
			String area) {
		showProgress();
		RequestParams params = new RequestParams();
		params.put("token", user.getToken());
		params.put("area", area);
		params.put("detail_address", detil);
		params.put("contact_number", number);
		params.put("contact_name", name);
		params.put("is_default", isDefault);
		params.put("longitude", lon);
		params.put("latitude", lat);

		// The action parameter and the URL are both chosen by type. Any type other than "0" uses
		// the edit URL with the Intent's "id" extra.
		if (type.equals("0")) {
			params.put("action", "add");
		} else if (type.equals("1")) {
			params.put("action", "edit");
		}
		String httpUrl;
		if (type.equals("0")) {
			httpUrl = Constants.AddNewAddress + "add";
		} else {
			httpUrl = Constants.AddNewAddress + "edit/"
					+ getIntent().getStringExtra("id");
		}
		HttpUtil.post(httpUrl, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						cancelProgress();
						CommonUtil.toast("网络请求失败", mContext);
					}

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						cancelProgress();
						if (arg2 != null) {
							String str = new String(arg2);
							JSONObject json;
							try {
								json = new JSONObject(str);
								// A reply code of "0" counts as success and closes the form. Any
								// other code shows the server's msg and keeps the form open.
								if (json.optString("code").equals("0")) {
									if (type.equals("0")) {
										CommonUtil.toast("地址添加成功", mContext);
									} else if (type.equals("1")) {
										CommonUtil.toast("地址编辑成功", mContext);
									}
									finish();
								} else {
									CommonUtil.toast(json.optString("msg"),
											mContext);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// These shared fields are cleared when the form is destroyed, so a later form's onResume
		// does not show a stale region.
		Constants.AREA = "";
		Constants.proId = "";
		Constants.cityId = "";
		Constants.areaId = "";
		Constants.isFrowAddress = "";
	}
}
