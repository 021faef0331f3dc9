/*
 * Lists the user's delivery addresses and supports deleting one or marking one as default. The
 * list is reloaded from the server in onResume, after a pull in either direction, and after a
 * successful delete or default change. Each reload empties the shared list first, then refills it
 * from the reply's "data" array and passes it to MyAddressAdapter with setList. The "type" extra
 * is handed to the adapter unchanged. deletAddress and setDefaultAddress are public so callers
 * outside this class can reach them.
 */
package com.garnorex.yz.manger;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnorex.yz.BaseActivity;
import com.garnorex.yz.R;
import com.garnorex.yz.adapter.MyAddressAdapter;
import com.garnorex.yz.http.Constants;
import com.garnorex.yz.http.HttpUtil;
import com.garnorex.yz.moudle.AddressInfo;
import com.garnorex.yz.pulltorefresh.PullToRefreshBase;
import com.garnorex.yz.pulltorefresh.PullToRefreshListView;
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
 * 收货地址管理
 * 
 */
public class AddressManagerActivity extends BaseActivity {

	private TextView tvAddNewAddress;
	private RelativeLayout layout_back;
	private PullToRefreshListView pullToRefreshMyAddress;
	private List<AddressInfo> list;
	private MyAddressAdapter addreAdapter;
	private JSONArray jsonArray;
	private String type;
	private UserService user;

	/**
	 * Pulling down and pulling up do the same thing: after 800 ms the refresh indicator stops and
	 * the whole list is fetched again, with no paging.
	 */
	private PullToRefreshBase.OnRefreshListener2<ListView> onRefresh = new PullToRefreshBase.OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			pullToRefreshMyAddress.postDelayed(new Runnable() {
				@Override
				public void run() {
					pullToRefreshMyAddress.onRefreshComplete();
					getAddressListInfo();
				}
			}, 800);
		}

		@Override
		public void onPullUpToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			pullToRefreshMyAddress.postDelayed(new Runnable() {
				@Override
				public void run() {
					pullToRefreshMyAddress.onRefreshComplete();
					getAddressListInfo();
				}
			}, 800);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_address_manager_view);
		init();
	}

	@Override
	protected void initView() {
		super.initView();
		user = UserService.getInstance(mContext);
		tvAddNewAddress = (TextView) findViewById(R.id.tvAddNewAddress);
		layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		pullToRefreshMyAddress = (PullToRefreshListView) findViewById(R.id.pullToRefreshMyAddress);
		pullToRefreshMyAddress.setMode(PullToRefreshBase.Mode.BOTH);
		pullToRefreshMyAddress.setOnRefreshListener(onRefresh);
	}

	@Override
	protected void initListener() {
		super.initListener();
		layout_back.setOnClickListener(this);
		tvAddNewAddress.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		super.initData();
		// Passed through to the adapter only; this class does not branch on it.
		type = getIntent().getStringExtra("type");
		list =  new ArrayList<AddressInfo>();
		addreAdapter = new MyAddressAdapter(mContext, list, type);
		pullToRefreshMyAddress.setAdapter(addreAdapter);
		
	}

	@Override
	public void onClick(View arg0) {
		super.onClick(arg0);
		switch (arg0.getId()) {
		case R.id.layout_back:
			finish();
			break;
		case R.id.tvAddNewAddress:
			Intent intent1 = new Intent();
			intent1.putExtra("type", "0");
			// Opens the form in add mode; returning here triggers onResume, which reloads the
			// list.
			intent1.setClass(mContext, AddNewAddressActivity.class);
			startActivity(intent1);
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		getAddressListInfo();
	}

	private void getAddressListInfo() {
		// The list is cleared before the request. On failure or a parse error it stays empty and
		// setList is not called.
		list.clear();
		showProgress();
		RequestParams params = new RequestParams();
		params.put("token", user.getToken());
		
		HttpUtil.post(Constants.getAddressListInfo, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				cancelProgress();
				if (arg2 != null) {
					String str = new String(arg2);
					try {
						JSONObject json = new JSONObject(str);
						jsonArray = json.optJSONArray("data");
						// A missing "data" array leaves the list empty, and setList still runs, so
						// the adapter gets the empty list.
						if(jsonArray!=null){
							for (int i = 0; i < jsonArray.length(); i++) {
								AddressInfo info = new AddressInfo();
								info.parseData(jsonArray.optJSONObject(i));
								list.add(info);
							}
						}
						addreAdapter.setList(list);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				cancelProgress();
				CommonUtil.toast("网络请求失败", mContext);
			}
		});
	}

	/**
	 * The address id is appended to the path, e.g. id 7 posts to deletAddress + "/7". On code "0"
	 * a toast is shown and the list reloads.
	 */
	public void deletAddress(String id) {
		RequestParams params = new RequestParams();
		params.put("token", user.getToken());
		showProgress();
		HttpUtil.post(Constants.deletAddress + "/" + id, params,new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				cancelProgress();
				if (arg2 != null) {
					String str = new String(arg2);
					JSONObject json;
					try {
						json = new JSONObject(str);
						if (json.optString("code").equals("0")) {
							CommonUtil.toast("删除成功", mContext);
							getAddressListInfo();
						} else {
							CommonUtil.toast(json.optString("msg"), mContext);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				cancelProgress();
				CommonUtil.toast("网络请求失败", mContext);
			}
		});
		
	}

	/**
	 * Unlike delete, the id is sent as the address_id parameter. Success reloads the list without
	 * a toast, and any other code shows the server's msg.
	 */
	public void setDefaultAddress(String id) {
		RequestParams params = new RequestParams();
		params.put("token", user.getToken());
		params.put("address_id", id);
		showProgress();
		HttpUtil.post(Constants.setDefaultAddress , params,new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				cancelProgress();
				if (arg2 != null) {
					String str = new String(arg2);
					JSONObject json;
					try {
						json = new JSONObject(str);
						if (json.optString("code").equals("0")) {
							getAddressListInfo();
						} else {
							CommonUtil.toast(json.optString("msg"), mContext);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				cancelProgress();
				CommonUtil.toast("网络请求失败", mContext);
			}
		});
	}
}
