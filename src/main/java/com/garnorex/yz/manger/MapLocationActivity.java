/*
 * Turns typed address text into a list of candidate places and returns the one picked. Each text
 * change calls search. search records the text in keyword, clears places and the shown rows, and
 * starts an asynchronous geocode limited to the user's current city. The reply fills places and
 * the row map only if the text has not changed meanwhile. backDataInfo reads places by row index,
 * so the shown rows and places must stay in step.
 */
package com.garnorex.yz.manger;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.garnorex.yz.BaseActivity;
import com.garnorex.yz.R;
import com.garnorex.yz.adapter.FilterLocationAdapter;
import com.garnorex.yz.tools.UserService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 选择地点: 输入的地址经高德地理编码(在当前城市内)查得的地点列出, 点选一项以结果码 9999 返回
 * area(所在城市)、detail_address(输入的地址)、lat、lon。extra address 为已有的地址。
 */
public class MapLocationActivity extends BaseActivity {

	private RelativeLayout layout_back;
	private EditText etSearchAddress;
	private ListView searchList;
	private FilterLocationAdapter adapter;
	private UserService user;
	/**
	 * Holds the text of the latest search. Replies for older text are dropped by comparing against
	 * it, and it is returned as detail_address.
	 */
	private String keyword = "";
	/**
	 * Runs parallel to the adapter's rows: row i is places.get(i).
	 */
	private List<GeocodeAddress> places = new ArrayList<GeocodeAddress>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_map_location_view);
		init();
	}

	@Override
	protected void initView() {
		super.initView();
		user = UserService.getInstance(mContext);
		layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		etSearchAddress = (EditText) findViewById(R.id.etSearchAddress);
		searchList = (ListView) findViewById(R.id.searchList);
		adapter = new FilterLocationAdapter(mContext, new HashMap<String, HashMap<String, String>>());
		searchList.setAdapter(adapter);
	}

	@Override
	protected void initListener() {
		super.initListener();
		layout_back.setOnClickListener(this);
		etSearchAddress.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				search(s.toString().trim());
			}
		});
	}

	@Override
	protected void initData() {
		super.initData();
		String address = getIntent().getStringExtra("address");
		etSearchAddress.setText(address == null ? "" : address);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.layout_back) {
			finish();
		}
	}

	// 每次查询一个新的 GeocodeSearch; 输入已变时, 旧查询的回答不再显示
	private void search(final String text) {
		keyword = text;
		// Clearing places and rows before the query means no old place can be picked while the new
		// reply is pending.
		places = new ArrayList<GeocodeAddress>();
		adapter.setMap(new HashMap<String, HashMap<String, String>>());
		// Empty text only clears the list; no query is sent.
		if (text.length() == 0) {
			return;
		}
		GeocodeSearch geocodeSearch = new GeocodeSearch(mContext);
		geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
			@Override
			public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
			}

			@Override
			public void onGeocodeSearched(GeocodeResult result, int rCode) {
				// Drops the reply if the box now holds other text, if the code is not 1000 (the
				// only code this handler accepts) or if there are no addresses. Typing "ab" and
				// then "abc" quickly: the "ab" reply finds keyword "abc" and is dropped.
				if (!text.equals(keyword) || rCode != 1000 || result == null
						|| result.getGeocodeAddressList() == null) {
					return;
				}
				places = result.getGeocodeAddressList();
				HashMap<String, HashMap<String, String>> map = new HashMap<String, HashMap<String, String>>();
				for (int i = 0; i < places.size(); i++) {
					HashMap<String, String> row = new HashMap<String, String>();
					// Each row shows the typed text under city and the place's city under desc.
					// Rows are keyed by their index as a string: "0", "1" and so on.
					row.put("city", text);
					row.put("desc", places.get(i).getCity());
					map.put("" + i, row);
				}
				adapter.setMap(map);
			}
		});
		// The second argument limits the geocode to the stored current city.
		geocodeSearch.getFromLocationNameAsyn(new GeocodeQuery(text, user.getCurrentCity()));
	}

	/**
	 * 返回第 position 个地点, 由 FilterLocationAdapter 调用
	 */
	public void backDataInfo(int position) {
		// position must be a row of the latest accepted reply, since it indexes places directly.
		GeocodeAddress place = places.get(position);
		Intent intent = new Intent();
		intent.putExtra("area", place.getCity());
		intent.putExtra("detail_address", keyword);
		// The coordinates are returned as strings, made by appending "" to each double.
		intent.putExtra("lat", place.getLatLonPoint().getLatitude() + "");
		intent.putExtra("lon", place.getLatLonPoint().getLongitude() + "");
		setResult(9999, intent);
		finish();
	}
}
