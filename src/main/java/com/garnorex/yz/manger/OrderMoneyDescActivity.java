/*
 * Shows the account's income and expense entries as a paged pull-to-refresh list. initData loads
 * page 0 with a progress dialog. Pulling down reloads from page 0, and pulling up appends the next
 * page. Every load goes through getPullListInfo, which shares the page counter and the list with
 * the adapter set up in initView.
 */
package com.garnorex.yz.manger;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.garnorex.yz.BaseActivity;
import com.garnorex.yz.R;
import com.garnorex.yz.adapter.OrderMoneyDescAdapter;
import com.garnorex.yz.http.Constants;
import com.garnorex.yz.http.HttpUtil;
import com.garnorex.yz.moudle.OrderInfo;
import com.garnorex.yz.pulltorefresh.PullToRefreshBase;
import com.garnorex.yz.pulltorefresh.PullToRefreshBase.Mode;
import com.garnorex.yz.pulltorefresh.PullToRefreshBase.OnRefreshListener2;
import com.garnorex.yz.pulltorefresh.PullToRefreshListView;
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
 * 订单收支明细
 */
public class OrderMoneyDescActivity extends BaseActivity {

	private RelativeLayout layout_back;
	private PullToRefreshListView list_income;
	private UserService user;
	private OrderMoneyDescAdapter orderAdapter;
	private List<OrderInfo> list;// 数据项
	private JSONArray jsonArray;
	/**
	 * Zero-based page sent to the server: refresh resets it to 0, load-more raises it before the
	 * request, and a failed load-more lowers it again so the next pull asks for the same page.
	 */
	private int page = 0;// 当前页签数

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_order_desc_info);
		init();
	}

	@Override
	protected void initView() {
		super.initView();
		user = UserService.getInstance(mContext);
		layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		list_income = (PullToRefreshListView) findViewById(R.id.list_income);
		list = new ArrayList<OrderInfo>();
		// BOTH enables pull-down and pull-up, which map to the two callbacks of onRefresh.
		list_income.setMode(Mode.BOTH);
		list_income.setOnRefreshListener(onRefresh);
		orderAdapter = new OrderMoneyDescAdapter(mContext, list);
		list_income.setAdapter(orderAdapter);
	}
	
	@Override
	protected void initListener() {
		super.initListener();
		layout_back.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		super.initData();
		getPullListInfo(true, false);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.layout_back:
			finish();
			break;
		}
	}

	/**
	 * Each callback waits 800 ms before requesting. Pull-down passes isLoade=false, so the list is
	 * cleared and page reset; pull-up passes true, so results are appended.
	 */
	private OnRefreshListener2<ListView> onRefresh = new OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			list_income.postDelayed(new Runnable() {

				@Override
				public void run() {
					getPullListInfo(false, false);
				}
			}, 800);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			list_income.postDelayed(new Runnable() {

				@Override
				public void run() {
					getPullListInfo(false, true);
				}
			}, 800);

		}
	};

	/**
	 * 加载或者刷新数据
	 * 
	 * @param isShow
	 *            加载数据时是否显示
	 * @param isLoade
	 *            加载或者刷新
	 */
	private void getPullListInfo(boolean isShow, boolean isLoade) {
		// isShow is true only for the first load from initData; pull loads rely on the list's own
		// refresh indicator.
		if (isShow) {
			showProgress();
		}
		if (isLoade) {
			page += 1;// 当页加载更多时执行
		} else {
			page = 0;// 刷新前将page置为初始状态
			// The list is cleared before the request returns, so a failed refresh leaves it empty.
			list.clear();// 刷新前，将数据清空
		}
		RequestParams params = new RequestParams();
		params.put("token", user.getToken());// 请求使用的TOKEN
		params.put("page", page + "");// 当前的页码
		HttpUtil.post(Constants.getMyAccountDetail, params, new AsyncHttpResponseHandler() {

			// Both callbacks end the refresh indicator first, so the list unlocks whether or not
			// parsing succeeds.
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				cancelProgress();
				list_income.onRefreshComplete();
				if (arg2 != null) {
					String response = new String(arg2);
					try {
						JSONObject jsonObj = new JSONObject(response);
						jsonArray = jsonObj.optJSONArray("data");
						// A response without a "data" array leaves the list unchanged and skips
						// the adapter update; entries are appended in array order.
						if (jsonArray != null) {
							for (int i = 0; i < jsonArray.length(); i++) {
								OrderInfo orderInfo = new OrderInfo();
								orderInfo.parseData(jsonArray.optJSONObject(i));
								list.add(orderInfo);
							}
							orderAdapter.setList(list);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					System.out.println("获取到的刷新列表数据是" + response);
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				cancelProgress();
				list_income.onRefreshComplete();
				// Example: after two successful pull-ups page is 2; a failing third pull-up raises
				// it to 3, then this returns it to 2.
				if (isLoade) {
					page -= 1;// 加载更多失败时退回页码
				}
			}
		});
	}

}
