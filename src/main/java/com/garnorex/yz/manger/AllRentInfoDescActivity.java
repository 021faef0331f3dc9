/*
 * Shows a pull-to-refresh grid of MySendInfo items fetched from the server, in one of two modes
 * chosen by the intent's "userid" extra. When that extra equals the fixed marker string,
 * myBegListInfo loads the whole list from myDemandProductList for the category in a single
 * request. Otherwise getAllProductInfo pages through prList by category and user. Both paths share
 * productList, the adapter bound to it and the jsonArray field, append parsed items to the list,
 * then switch between the grid and the empty layout. Pull gestures re-run the same request after a
 * short delay.
 */
package com.garnorex.yz.manger;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnorex.yz.BaseActivity;
import com.garnorex.yz.R;
import com.garnorex.yz.adapter.AllRentPicAdapter;
import com.garnorex.yz.http.Constants;
import com.garnorex.yz.http.HttpUtil;
import com.garnorex.yz.moudle.MySendInfo;
import com.garnorex.yz.pulltorefresh.PullToRefreshBase;
import com.garnorex.yz.pulltorefresh.PullToRefreshGridView;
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

public class AllRentInfoDescActivity extends BaseActivity
{
	private RelativeLayout layout_back;
	private TextView tvTitle;
	private PullToRefreshGridView pullToRefreshAllProduct;
	private UserService user;
	/**
	 * Backing list shared with picAdapter; both fetch paths clear and refill this same instance,
	 * so the adapter sees changes through notifyDataSetChanged or setList.
	 */
	private List<MySendInfo> productList;
	private AllRentPicAdapter picAdapter;
	/**
	 * Last "data" array parsed by either request; it is read only inside the success callback that
	 * set it.
	 */
	private JSONArray jsonArray;
	/** 页面控制 */
	private int page = 0;
	/**
	 * Intent extras captured in initData and reused by every refresh; userid also selects which
	 * request path runs.
	 */
	private String category_id;
	private String userid;
	private RelativeLayout layoutEmpty;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_all_rent_info_desc_view);
		init();
	}
	
	@Override
	protected void initView()
	{
		super.initView();
		user = UserService.getInstance(mContext);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		pullToRefreshAllProduct = (PullToRefreshGridView) findViewById(R.id.pullToRefreshAllProduct);
		productList = new ArrayList<MySendInfo>();
		picAdapter = new AllRentPicAdapter(mContext, productList);
		pullToRefreshAllProduct.setAdapter(picAdapter);
		layoutEmpty = (RelativeLayout) findViewById(R.id.layoutEmpty);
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
		tvTitle.setText(getIntent().getStringExtra("title"));
		
		// BOTH enables pull-down (reload from the first page) and pull-up (next page) gestures,
		// both routed to onRefresh below.
		pullToRefreshAllProduct.setMode(PullToRefreshBase.Mode.BOTH);
		pullToRefreshAllProduct.setOnRefreshListener(onRefresh);
		
		category_id = getIntent().getStringExtra("id");
		userid = getIntent().getStringExtra("userid");
		
		// The fixed marker value in userid switches this screen to the demand list, and in that
		// mode no userid is sent to the server.
		if (userid.equals("只是用于我的求借切换")) {
			// true shows the progress dialog only for the first load; later refreshes rely on the
			// pull indicator instead.
			myBegListInfo(true);
		}else {
			getAllProductInfo(category_id, false, true,userid);
		}
		
	}
	
	private PullToRefreshBase.OnRefreshListener2<GridView> onRefresh = new PullToRefreshBase.OnRefreshListener2<GridView>()
	{
		
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView)
		{
			// Delays the reload by 800 ms, posting it to the grid's UI thread.
			pullToRefreshAllProduct.postDelayed(new Runnable()
			{
				
				@Override
				public void run()
				{
					if (userid.equals("只是用于我的求借切换")) {
						myBegListInfo(false);
					}else {
						getAllProductInfo(category_id, false, false,userid);
					}
				}
			}, 800);
			
		}
		
		@Override
		public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView)
		{
			pullToRefreshAllProduct.postDelayed(new Runnable()
			{
				
				@Override
				public void run()
				{
					// In this mode there is no paging, so a pull-up reloads the full list exactly
					// like a pull-down.
					if (userid.equals("只是用于我的求借切换")) {
						myBegListInfo(false);
					}else {
						// isLoade=true advances the page and appends, keeping the items already
						// shown.
						getAllProductInfo(category_id, true, false,userid);
					}
				}
			}, 800);
			
		}
	};
	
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
	
	//只是用于求借列表的获取
	private void myBegListInfo(boolean isShow) {
		RequestParams params = new RequestParams();
		params.put("token", user.getToken());
		if (isShow)
		{
			showProgress();
		}
		// Clearing before the request means every call, including a pull-up, replaces the whole
		// list rather than appending to it.
		productList.clear();
		picAdapter.notifyDataSetChanged();
		// The category id goes in the URL path here; only the token is posted as a form field.
		HttpUtil.post(Constants.myDemandProductList + "/"+category_id, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] arg1, byte[] responseBody) {
				cancelProgress();
				// Called on success and on failure alike, or the pull header would stay in its
				// refreshing state.
				pullToRefreshAllProduct.onRefreshComplete();
				if (responseBody != null) {
					String str = new String(responseBody);
					try {
						JSONObject jsonObj = new JSONObject(str);
						 jsonArray = jsonObj.optJSONArray("data");
						// optJSONArray returns null when "data" is missing or not an array; the
						// list then stays empty and the empty layout is shown.
						if (jsonArray != null)
						{
							for (int i = 0; i < jsonArray.length(); i++)
							{
								MySendInfo info = new MySendInfo();
								info.parseData(jsonArray.optJSONObject(i));
								productList.add(info);
							}
							picAdapter.setList(productList);
						}
						if (productList.size() == 0) {
							layoutEmpty.setVisibility(View.VISIBLE);
							pullToRefreshAllProduct.setVisibility(View.GONE);
						}
						else {
							layoutEmpty.setVisibility(View.GONE);
							pullToRefreshAllProduct.setVisibility(View.VISIBLE);
						}
					} catch (JSONException e) {
						// A malformed body is only logged; the list stays as cleared and the
						// visibility of the grid and empty layout is left unchanged.
						e.printStackTrace();
					}
					
				}
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				cancelProgress();
				pullToRefreshAllProduct.onRefreshComplete();
				CommonUtil.toast("网络请求失败", mContext);
			}
		});
	}
	
	
	private void getAllProductInfo(String id, boolean isLoade, boolean isShow , String userid)
	{
		// Load-more advances the page, e.g. 0 to 1 after the first pull-up; any other call resets
		// it to 0 and empties the list so the new first page replaces it.
		if (isLoade)
		{
			page += 1;
		}
		else
		{
			page = 0;

			productList.clear();
			picAdapter.notifyDataSetChanged();
		}
		RequestParams params = new RequestParams();
		params.put("token", user.getToken());
		params.put("category_id", id);
		params.put("userid", userid);
		// page is sent as a decimal string.
		params.put("page", page + "");
		if (isShow)
		{
			showProgress();
		}
		HttpUtil.post(Constants.prList, params, new AsyncHttpResponseHandler()
		{

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
			{

				cancelProgress();

				pullToRefreshAllProduct.onRefreshComplete();

				if (responseBody != null)
				{
					String str = new String(responseBody);
					try
					{
						JSONObject jsonObj = new JSONObject(str);
						jsonArray = jsonObj.optJSONArray("data");

							if (jsonArray != null)
							{
								for (int i = 0; i < jsonArray.length(); i++)
								{
									MySendInfo info = new MySendInfo();
									info.parseData(jsonArray.optJSONObject(i));
									// Items are appended, so after a pull-up the list holds the
									// earlier pages followed by the new one.
									productList.add(info);
								}
								picAdapter.setList(productList);
							}
							if (productList.size() == 0) {
								layoutEmpty.setVisibility(View.VISIBLE);
								pullToRefreshAllProduct.setVisibility(View.GONE);
							}
							else {
								layoutEmpty.setVisibility(View.GONE);
								pullToRefreshAllProduct.setVisibility(View.VISIBLE);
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
				cancelProgress();
				pullToRefreshAllProduct.onRefreshComplete();
				// Undoes the increment of a failed load-more so the next pull-up asks for the same
				// page again, e.g. 3 back to 2.
				if (isLoade)
				{
					page -= 1;
				}
				CommonUtil.toast("网络请求失败", mContext);
			}
		});
	}
	
}
