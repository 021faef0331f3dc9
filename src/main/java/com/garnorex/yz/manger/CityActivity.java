/*
 * Area picker screen. The intent's "id" extra is appended to the area endpoint and also sets the
 * adapter's mode. getProviceInfo posts an empty request, parses the response's "data" array into
 * AreaInfo objects and passes the list to the adapter. The activity also registers itself with
 * CommonUtil.addActivity after setup.
 */
package com.garnorex.yz.manger;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnorex.yz.BaseActivity;
import com.garnorex.yz.R;
import com.garnorex.yz.adapter.AreaChoseAdapter;
import com.garnorex.yz.http.Constants;
import com.garnorex.yz.http.HttpUtil;
import com.garnorex.yz.moudle.AreaInfo;
import com.garnorex.yz.tools.CommonUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 城市选择 act_chose_area_view
 */
public class CityActivity extends BaseActivity {
	private RelativeLayout layout_back;
	private TextView tvTitle;
	private ListView list_province;
	private AreaChoseAdapter areaAdapter;
	/**
	 * Shared with areaAdapter: it is filled in onSuccess and handed over again through setList.
	 */
	private List<AreaInfo> infoList;
	private JSONArray jsonArray;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_chose_area_view);
		init();
		CommonUtil.addActivity(this);
	}

	@Override
	protected void initView() {
		super.initView();
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		list_province = (ListView) findViewById(R.id.list_province);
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
		tvTitle.setText("城市选择");
		infoList = new ArrayList<AreaInfo>();
		// id "0" (AddNewAddressActivity) lists the provinces, the picker's first level
		areaAdapter = new AreaChoseAdapter(mContext, infoList, "0".equals(getIntent().getStringExtra("id")) ? "0" : "1");
		list_province.setAdapter(areaAdapter);
		getProviceInfo();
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

	private void getProviceInfo() {
		// The list is cleared up front, so a failed request leaves it empty; onFailure closes the
		// progress dialog and says so.
		infoList.clear();
		showProgress();
		RequestParams params = new RequestParams();
		// The id becomes a path segment: id "12" requests getAreaAddress + "/12". A missing extra
		// turns into the text "null" through string concatenation.
		HttpUtil.post(Constants.getAreaAddress + "/" + getIntent().getStringExtra("id"), params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						cancelProgress();
						if (responseBody != null) {
							String str = new String(responseBody);
							System.out.println(getIntent()
									.getStringExtra("id")
									+ "获取到的城市的列表数据是" + str);
							try {
								JSONObject json = new JSONObject(str);
								// optJSONArray gives null when "data" is absent or not an array;
								// the list then stays empty and the adapter is not refreshed.
								jsonArray = json.optJSONArray("data");
								if (jsonArray != null) {
									for (int i = 0; i < jsonArray.length(); i++) {
										AreaInfo info = new AreaInfo();
										info.parseData(jsonArray
												.optJSONObject(i));
										infoList.add(info);
									}
									areaAdapter.setList(infoList);
								}
							} catch (JSONException e) {
								// A body that is not valid JSON is only logged, and the adapter
								// keeps whatever it showed before.
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						cancelProgress();
						CommonUtil.toast("网络请求失败", mContext);
					}
				});
	}

}
