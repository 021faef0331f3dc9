/*
 * Lists the areas returned for the id that arrives in the intent's "id" extra, fetched from
 * getAreaAddress with that id appended to the URL path. initData binds an empty AreaInfo list to
 * an AreaChoseAdapter. getProviceInfo then clears the list, posts an empty form, and parses each
 * element of the response's "data" array into an AreaInfo. It hands the filled list back to the
 * adapter. The back button closes the screen.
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
 * 关于地区的选择界面
 */
public class AreaChoseActivity extends BaseActivity
{
	private RelativeLayout layout_back;
	private TextView tvTitle;
	private ListView list_province;
	private AreaChoseAdapter areaAdapter;
	/**
	 * Same list instance passed to the adapter at construction and again through setList after
	 * each successful fetch.
	 */
	private List<AreaInfo> infoList;
	private JSONArray jsonArray;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_chose_area_view);
		init();
		CommonUtil.addActivity(this);
	}
	
	@Override
	protected void initView()
	{
		super.initView();
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		list_province = (ListView) findViewById(R.id.list_province);
		layout_back = (RelativeLayout) findViewById(R.id.layout_back);
	}
	
	@Override
	protected void initListener()
	{
		super.initListener();
		layout_back.setOnClickListener(this);
	}
	
	@Override
	protected void initData()
	{
		super.initData();
		tvTitle.setText("地区选择");
		infoList = new ArrayList<AreaInfo>();
		areaAdapter = new AreaChoseAdapter(mContext, infoList,"2");
		list_province.setAdapter(areaAdapter);
		
		getProviceInfo();
	}
	
	@Override
	public void onClick(View view)
	{
		super.onClick(view);
		switch (view.getId())
		{
		case R.id.layout_back:
			finish();
			break;

		default:
			break;
		}
	}
	private void getProviceInfo()
	{
		// Cleared before the request so a repeated call does not duplicate entries; the adapter is
		// refreshed only once setList runs on success.
		infoList.clear();
		showProgress();
		RequestParams params = new RequestParams();
		// No form fields are posted; the only input is the intent id appended as a path segment.
		HttpUtil.post(Constants.getAreaAddress + "/"+getIntent().getStringExtra("id"), params, new AsyncHttpResponseHandler()
		{
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
			{
				cancelProgress();
				if (responseBody != null)
				{
					String str = new String(responseBody);
					// Logs the raw body, which new String decoded with the platform default
					// charset.
					System.out.println(getIntent().getStringExtra("id")+"获取到的城市的列表数据是" + str);
					try
					{
						JSONObject json = new JSONObject(str);
						jsonArray = json.optJSONArray("data");
							// A missing or non-array "data" leaves the list empty and the adapter
							// untouched.
							if (jsonArray != null)
							{
								for (int i = 0; i < jsonArray.length(); i++)
								{
									AreaInfo info = new AreaInfo();
									info.parseData(jsonArray.optJSONObject(i));
									infoList.add(info);
								}
								areaAdapter.setList(infoList);
							}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3)
			{
				// Failure hides the progress dialog and shows a toast, while the list stays
				// cleared.
				cancelProgress();
				CommonUtil.toast("网络请求失败", mContext);
			}
		});
	}
}
