/*
 * Two-column category picker. initData creates empty adapters for the left and right lists, then
 * calls getTypeManager(0, ""). That method posts the user's token to the product-manage endpoint
 * and reads either "cate1" or "cate2" from parameter.category, depending on the intent's type. It
 * turns each entry into a ChoseTypeInfo with a selection flag and fills the left list. The right
 * list gets the child list of the item at pos.
 */
package com.garnorex.yz.manger;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.garnorex.yz.BaseActivity;
import com.garnorex.yz.R;
import com.garnorex.yz.adapter.ChoseTypeAdapter;
import com.garnorex.yz.http.Constants;
import com.garnorex.yz.http.HttpUtil;
import com.garnorex.yz.moudle.ChoseTypeInfo;
import com.garnorex.yz.tools.CommonUtil;
import com.garnorex.yz.tools.UserService;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChoseTypeActivity extends BaseActivity {
	private RelativeLayout layout_back;

	private ListView leftList, rightList;

	private ChoseTypeAdapter typeAdapter, rightTypeAdapter;

	/**
	 * list backs the left adapter and is refilled on every response; rightListInfo is reassigned
	 * to the chosen item's child list.
	 */
	private List<ChoseTypeInfo> list, rightListInfo;

	private UserService user;
	/**
	 * Must be "0" or "1" and set before a response arrives, because onSuccess calls equals on it.
	 */
	private String type;
	/**
	 * Kept between requests; when type matches neither branch, the value from an earlier response,
	 * or null at first, is used.
	 */
	private JSONArray jsonArray;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_chose_type_view);
		init();
	}

	@Override
	protected void initView() {
		super.initView();
		user = UserService.getInstance(mContext);
		leftList = (ListView) findViewById(R.id.leftList);
		rightList = (ListView) findViewById(R.id.rightList);
		layout_back = (RelativeLayout) findViewById(R.id.layout_back);

	}

	@Override
	protected void initListener() {
		super.initListener();
		layout_back.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		super.initData();
		type = getIntent().getStringExtra("type");
		list = new ArrayList<ChoseTypeInfo>();
		typeAdapter = new ChoseTypeAdapter(mContext, list, "0");
		leftList.setAdapter(typeAdapter);
		rightListInfo = new ArrayList<ChoseTypeInfo>();
		rightTypeAdapter = new ChoseTypeAdapter(mContext, rightListInfo, "1");
		rightList.setAdapter(rightTypeAdapter);
		// The first load selects item 0 and shows its children on the right.
		getTypeManager(0, "");
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.layout_back:
			finish();
			break;

		default:
			break;
		}
	}

	//获取物品分类
	public void getTypeManager(final int pos, final String isSelect) {
		final String url = Constants.productManage;
		// Cleared before the request is sent; the adapters see the new data only when setList runs
		// in onSuccess.
		list.clear();
		RequestParams params = new RequestParams();
		params.put("token", user.getToken());
		showProgress();
		HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				cancelProgress();
				if (responseBody != null) {
					String str = new String(responseBody);
					try {
						JSONObject jsonObj = new JSONObject(str);
						if(type.equals("0")){
							
							// A response without "parameter" or "category" (an error answer) throws
							// a JSONException here, which the catch handles.
							jsonArray = jsonObj.getJSONObject("parameter").getJSONObject("category").optJSONArray("cate1");
						}else if(type.equals("1")){
							jsonArray = jsonObj.getJSONObject("parameter").getJSONObject("category").optJSONArray("cate2");
						}
						if (jsonArray != null) {
							for (int i = 0; i < jsonArray.length(); i++) {
								ChoseTypeInfo info = new ChoseTypeInfo();
								info.parseData(jsonArray.optJSONObject(i));
								if (isSelect.equals("")) {
									info.isSelect = (i == 0 ? "1" : "0");
								} else {
									// Only item pos can take a "1" here, so at most one item is
									// selected after a toggle.
									if (i == pos) {
										info.isSelect = isSelect.equals("0") ? "1"
												: "0";
									} else {
										info.isSelect = "0";
									}
								}
								list.add(info);
							}
							typeAdapter.setList(list, "0");
							rightListInfo.clear();
							// A response with no more than pos items, an empty array included,
							// leaves the right list empty.
							rightListInfo = list.size() > pos ? list.get(pos).list : new ArrayList<ChoseTypeInfo>();
							rightTypeAdapter.setList(rightListInfo, "1");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				cancelProgress();
				// On failure the list stays empty, because it was cleared before the request.
				CommonUtil.toast("网络请求失败", mContext);
			}
		});
	}
}
