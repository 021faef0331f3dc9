/*
 * Lists the user's own published items in a pull-to-refresh list, with a button that opens the
 * publish screen and a public delete call. getProductList is the one loader. A refresh from
 * onResume, a pull-down or a successful delete fetches page 0 and replaces the shared list, while
 * a pull-up fetches the next page and appends. The page counter is state shared between these
 * calls and is rolled back when a request fails. A server code of 100 logs the user out and opens
 * the login screen.
 */
package com.garnorex.yz.manger;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.garnorex.yz.BaseActivity;
import com.garnorex.yz.R;
import com.garnorex.yz.adapter.MySendAdapter;
import com.garnorex.yz.home.CenterClickActivity;
import com.garnorex.yz.http.Constants;
import com.garnorex.yz.http.HttpUtil;
import com.garnorex.yz.moudle.MySendInfo;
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

public class MySendActivity extends BaseActivity {

    private RelativeLayout mBack;
    /**
     * Empty-state layout, shown in place of the list when no items are loaded.
     */
    private RelativeLayout layoutEmpty;
    private ImageView mSend;
    private PullToRefreshListView refreshMySend;

    /**
     * Last data array received, read only while one response is being parsed.
     */
    private JSONArray arr;
    /**
     * Shared with the adapter: created once, then cleared on refresh and appended to on load-more.
     */
    private List<MySendInfo> mList;
    private MySendAdapter mAdapter;

    /**
     * Zero-based number of the page most recently requested; every refresh resets it to 0.
     */
    private int page = 0;

    private UserService us;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_my_send_view);
        init();
    }


    @Override
    protected void initView() {
        super.initView();
        us = UserService.getInstance(mContext);
        mSend = (ImageView) findViewById(R.id.imgSend);
        mBack = (RelativeLayout) findViewById(R.id.layout_back);
        layoutEmpty = (RelativeLayout) findViewById(R.id.layoutEmpty);
        refreshMySend = (PullToRefreshListView) findViewById(R.id.pullToRefreshMySend);
    }

    @Override
    protected void initListener() {
        super.initListener();
        mSend.setOnClickListener(this);
        mBack.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        super.initData();
        // BOTH enables pull-down (refresh from page 0) and pull-up (next page).
        refreshMySend.setMode(PullToRefreshBase.Mode.BOTH);
        refreshMySend.setOnRefreshListener(onRefresh);

        mList = new ArrayList<MySendInfo>();
        mAdapter = new MySendAdapter(mContext, mList);
        refreshMySend.setAdapter(mAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every return to this screen reloads from page 0, dropping any extra pages loaded by
        // pulling up.
        getProductList(false);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.imgSend://发布
                startActivity(new Intent(mContext, CenterClickActivity.class));
                // The publish screen slides in from bottom to top; 0 gives this screen no exit
                // animation.
                overridePendingTransition(R.anim.from_botom_to_top, 0);
                break;
            case R.id.layout_back:
                finish();
                break;


            default:
                break;
        }
    }

    /**
     * Each gesture closes its indicator after 800 ms and only then starts its request, so the
     * indicator is already gone when the answer arrives.
     */
    private PullToRefreshBase.OnRefreshListener2<ListView> onRefresh = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            refreshMySend.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshMySend.onRefreshComplete();
                    getProductList(false);
                }
            }, 800);

        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            refreshMySend.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshMySend.onRefreshComplete();
                    // Load-more: the page goes up by one and the results are appended to what is
                    // shown.
                    getProductList(true);
                }
            }, 800);
        }
    };

    /**
     * Deletes one item by id. The id goes both into the URL path and into the parameters, along
     * with action set to delete. A code of 0 reloads from page 0 and then shows the server's msg;
     * any other code only shows msg.
     */
    public void deleteMySend(String proId) {
        RequestParams params = new RequestParams();
        params.put("token", us.getToken());
        params.put("id", proId);
        params.put("action", "delete");

        showProgress();
        // Example: id 42 posts to Constants.deleteMySend + "/42".
        String url = Constants.deleteMySend + "/" + proId;
        HttpUtil.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                cancelProgress();
                if (responseBody != null) {
                    String str = new String(responseBody);
                    try {
                        JSONObject obj = new JSONObject(str);
                        if (obj.optString("code").equals("0")) {
                            getProductList(false);
                            CommonUtil.toast(obj.optString("msg"), mContext);
                        } else {
                            CommonUtil.toast(obj.optString("msg"), mContext);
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
                CommonUtil.toast("网络请求失败", mContext);
            }
        });
    }

    /**
     * 获取商品
     */
    private void getProductList(final boolean isLoade) {
        // Load-more keeps existing items and advances the page. A refresh starts again from page 0
        // and shows progress; its answer replaces the list. A failed request leaves the list and its
        // page as they were.
        final int shownPage = page;
        // Example: with page at 2, load-more requests page 3; if that fails, page goes back to 2,
        // so the next pull-up asks for 3 again. A refresh made while page is 3 requests 0 and
        // restores 3 on failure.
        if (isLoade) {
            page += 1;
        } else {
            page = 0;
            // Only refreshes show progress, but the success and failure handlers both call
            // cancelProgress for either kind of request.
            showProgress();
        }
        RequestParams params = new RequestParams();
        params.put("token", us.getToken());
        // The page number is sent as a decimal string.
        params.put("page", page + "");
        String url = Constants.productList;
        HttpUtil.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                cancelProgress();
                if (responseBody != null) {
                    String str = new String(responseBody);
                    try {
                        JSONObject obj = new JSONObject(str);
                        String code = obj.optString("code");
                        // 账号在别处登录
                        if (code.equals("100")) {
                            CommonUtil.toast("账号在别处登录,请重新登录", mContext);
                            // On code 100, exitClearCache(false) runs and login is started before
                            // this screen finishes; the parsing below still runs on the same
                            // response.
                            us.exitClearCache(false);
                            CommonUtil.removeActivityMain();
                            Intent intent = new Intent(mContext, LoginActivity.class);
                            startActivity(intent);
                            finish();
                        }

                        // Clearing happens only on success and only for refreshes, so load-more
                        // keeps the earlier pages and a failed refresh keeps the old list.
                        if (!isLoade) {
                            mList.clear();
                        }
                        arr = obj.optJSONArray("data");
                        // An absent data array leaves the list as cleared or as it was, and
                        // setList is skipped.
                        if (arr != null) {
                            for (int i = 0; i < arr.length(); i++) {
                                MySendInfo info = new MySendInfo();
                                JSONObject data = arr.optJSONObject(i);
                                info.parseData(data);
                                mList.add(info);
                            }
                            mAdapter.setList(mList);
                        }
                        // Zero items after parsing hide the list and show the empty layout.
                        if (mList.size() == 0) {
                            refreshMySend.setVisibility(View.GONE);
                            layoutEmpty.setVisibility(View.VISIBLE);
                        } else {
                            layoutEmpty.setVisibility(View.GONE);
                            refreshMySend.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                cancelProgress();
                CommonUtil.toast("网络请求失败", mContext);
                // Restores the page number captured before this request.
                page = shownPage;
            }
        });

    }

}
