/*
 * Lets the user pick one of their own published items and lend it against a borrow request.
 * initData shows the requested item's name, binds LendYouAdapter to the list field and loads the
 * user's items into that same list. When a row is picked, LendYouAdapter calls setType, which
 * leaves only that row at "1". Submit sends the first marked item's id to the request's process
 * URL and closes the screen when the server answers code "0".
 */
package com.garnorex.yz.manger;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnorex.yz.BaseActivity;
import com.garnorex.yz.R;
import com.garnorex.yz.adapter.LendYouAdapter;
import com.garnorex.yz.http.Constants;
import com.garnorex.yz.http.HttpUtil;
import com.garnorex.yz.moudle.MySendInfo;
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
 * 借给TA: 列出自己发布的物品, 选中一件借给求借单(extra id, 物品名 extra keyword)
 */
public class LendYouActivity extends BaseActivity {

	private RelativeLayout layout_back;
	private TextView tvProductName, submit;
	private ListView rentList;
	private LendYouAdapter adapter;
	/**
	 * Shared by the adapter, setType and the submit click; getMyProducts appends to it.
	 */
	private List<MySendInfo> list = new ArrayList<MySendInfo>();
	private UserService user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_lend_you_view);
		init();
	}

	@Override
	protected void initView() {
		super.initView();
		user = UserService.getInstance(mContext);
		layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		tvProductName = (TextView) findViewById(R.id.tvProductName);
		submit = (TextView) findViewById(R.id.submit);
		rentList = (ListView) findViewById(R.id.rentList);
	}

	@Override
	protected void initListener() {
		super.initListener();
		layout_back.setOnClickListener(this);
		submit.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		super.initData();
		tvProductName.setText(getIntent().getStringExtra("keyword"));
		adapter = new LendYouAdapter(mContext, list);
		rentList.setAdapter(adapter);
		getMyProducts();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.layout_back:
			finish();
			break;
		case R.id.submit:
			for (MySendInfo info : list) {
				// The first item whose type is not "0" is taken as the choice. The return skips
				// the toast below, so the toast appears only when no item is marked.
				if (!info.type.equals("0")) {
					lendProduct(info.id);
					return;
				}
			}
			CommonUtil.toast("请选择要借出的物品", mContext);
			break;
		}
	}

	/**
	 * 选中第 position 件物品(单选), 由 LendYouAdapter 调用
	 */
	public void setType(int position) {
		for (int i = 0; i < list.size(); i++) {
			// Picking row 2 of four sets the types to "0", "0", "1", "0". The same list object is
			// passed back so the adapter redraws.
			list.get(i).type = i == position ? "1" : "0";
		}
		adapter.setList(list);
	}

	// 我发布的物品
	private void getMyProducts() {
		RequestParams params = new RequestParams();
		params.put("token", user.getToken());
		// Only page "0" is requested; no further pages are fetched.
		params.put("page", "0");
		showProgress();
		HttpUtil.post(Constants.productList, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				cancelProgress();
				if (responseBody != null) {
					try {
						JSONArray arr = new JSONObject(new String(responseBody)).optJSONArray("data");
						if (arr != null) {
							for (int i = 0; i < arr.length(); i++) {
								MySendInfo info = new MySendInfo();
								info.parseData(arr.optJSONObject(i));
								list.add(info);
							}
						}
						// Checked after parsing, so a missing data array and an empty one both
						// give the no-items toast.
						if (list.size() == 0) {
							CommonUtil.toast("您还没有发布物品", mContext);
						}
						adapter.setList(list);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				cancelProgress();
			}
		});
	}

	// 把物品借给求借单
	private void lendProduct(String productId) {
		RequestParams params = new RequestParams();
		params.put("token", user.getToken());
		params.put("product_id", productId);
		showProgress();
		// The borrow request id from extra id is appended to the path, and the picked item goes as
		// product_id.
		HttpUtil.post(Constants.demandProcess + "/" + getIntent().getStringExtra("id"), params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						cancelProgress();
						if (responseBody != null) {
							try {
								JSONObject jsonObj = new JSONObject(new String(responseBody));
								// The server's msg is shown whatever the code. Only code "0"
								// closes the screen, so after a refusal the user can pick again.
								CommonUtil.toast(jsonObj.optString("msg"), mContext);
								if (jsonObj.optString("code").equals("0")) {
									finish();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						cancelProgress();
					}
				});
	}
}
