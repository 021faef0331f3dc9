/*
 * Lists the credit score bands fetched from the server, one row per band. initData binds an empty
 * LevelJFAdapter first, so the list shows nothing until the POST answers. The reply's data array
 * is then parsed item by item into JFScoreInfo objects and handed to the adapter in one setList
 * call. A missing body, a missing data array, a JSON error or a failed request leaves the list
 * empty with no message.
 */
package com.garnorex.yz.manger;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.garnorex.yz.BaseActivity;
import com.garnorex.yz.R;
import com.garnorex.yz.adapter.LevelJFAdapter;
import com.garnorex.yz.http.Constants;
import com.garnorex.yz.http.HttpUtil;
import com.garnorex.yz.moudle.JFScoreInfo;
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
 * 信用等级说明: product/getScoreSetting 的各分数段及其等级
 */
public class JFLevelIntroActivity extends BaseActivity {

	private RelativeLayout layout_back;
	private ListView listLevel;
	private LevelJFAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_jf_levl_in_view);
		init();
	}

	@Override
	protected void initView() {
		super.initView();
		layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		listLevel = (ListView) findViewById(R.id.listLevel);
	}

	@Override
	protected void initListener() {
		super.initListener();
		layout_back.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		super.initData();
		// The adapter starts on an empty list so the ListView has an adapter before the reply
		// arrives.
		adapter = new LevelJFAdapter(mContext, new ArrayList<JFScoreInfo>());
		listLevel.setAdapter(adapter);
		RequestParams params = new RequestParams();
		// The request carries only the stored login token.
		params.put("token", UserService.getInstance(mContext).getToken());
		HttpUtil.post(Constants.getScoreSetting, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (responseBody != null) {
					try {
						JSONArray arr = new JSONObject(new String(responseBody)).optJSONArray("data");
						if (arr != null) {
							List<JFScoreInfo> list = new ArrayList<JFScoreInfo>();
							for (int i = 0; i < arr.length(); i++) {
								JFScoreInfo info = new JFScoreInfo();
								info.parseData(arr.optJSONObject(i));
								list.add(info);
							}
							// Rows are replaced in one call once all items are parsed; an empty
							// data array gives an empty list.
							adapter.setList(list);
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

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.layout_back) {
			finish();
		}
	}
}
