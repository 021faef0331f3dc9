/*
 * Shows one category of rental listings in a ListView. The title and category come from the
 * "title" and "type" intent extras. After those extras are read, one POST sends the user's token
 * and the category. Each element of the response's "data" array is parsed into a MoreRentInfo and
 * added to the shared rentInfo list, which is then handed to the adapter. The back button only
 * finishes the activity.
 */
package com.garnorex.yz.manger;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnorex.yz.BaseActivity;
import com.garnorex.yz.R;
import com.garnorex.yz.adapter.MoreRentInfoAdapter;
import com.garnorex.yz.http.Constants;
import com.garnorex.yz.http.HttpUtil;
import com.garnorex.yz.moudle.MoreRentInfo;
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

/**
 * 租赁
 *
 */
public class LookAllActivity extends BaseActivity {

	private TextView tvTitle;
	private RelativeLayout layout_back;
	private ListView rentList;// 信息
	/**
	 * The list that backs the adapter; it is given to the adapter in initView and passed again
	 * through setList after loading.
	 */
	private List<MoreRentInfo> rentInfo;
	private MoreRentInfoAdapter rentInfoAdapter;
	private String category_type;
	private UserService user;

	/**
	 * Holds the most recent "data" array; it is only read inside the success callback.
	 */
	private JSONArray jsonArray;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_look_all_view);

		init();
	}

	@Override
	protected void initView() {
		super.initView();
		rentList = (ListView) findViewById(R.id.rentList);
		user = UserService.getInstance(mContext);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		rentInfo = new ArrayList<MoreRentInfo>();
		rentInfoAdapter = new MoreRentInfoAdapter(mContext, rentInfo);
		rentList.setAdapter(rentInfoAdapter);
	}

	@Override
	protected void initListener() {
		super.initListener();
		layout_back.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		super.initData();
		tvTitle.setText(getIntent().getStringExtra("title"));
		// The category string is sent to the server exactly as received in the intent.
		category_type = getIntent().getStringExtra("type");
		getRentListInfo();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.layout_back:
			LookAllActivity.this.finish();
			break;
		default:
			break;
		}
	}

	private void getRentListInfo() {
		RequestParams params = new RequestParams();
		params.put("token", user.getToken());
		params.put("category_type", category_type);
		showProgress();
		// The list is cleared before the request, so results replace earlier entries instead of
		// adding to them.
		rentInfo.clear();
		HttpUtil.post(Constants.getCategoryList, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseData) {
				cancelProgress();
				if (responseData != null) {
					String response = new String(responseData);
					// Every non-null response body is written to the log under the tag "INFO".
					Log.e("INFO", response);
					try {
						JSONObject jsonObj = new JSONObject(response);
						jsonArray = jsonObj.optJSONArray("data");
						// If "data" is missing or is not an array, optJSONArray returns null and
						// the adapter is not updated.
						if (jsonArray != null) {
							MoreRentInfo info;
							for (int i = 0; i < jsonArray.length(); i++) {
								info = new MoreRentInfo();
								// Each element is parsed by MoreRentInfo.parseData; optJSONObject
								// gives null for an element that is not an object.
								info.parseData(jsonArray.optJSONObject(i));
								rentInfo.add(info);
							}
							rentInfoAdapter.setList(rentInfo);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseData, Throwable error) {
				cancelProgress();
				CommonUtil.toast("网络请求失败", mContext);
			}
		});

	}

}
