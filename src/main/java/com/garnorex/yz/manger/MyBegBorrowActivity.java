/*
 * Shows the signed-in user's borrow requests in a pull-to-refresh list, paged from the server, and
 * lets one request be deleted. myBegListInfo is the only loader. One flag controls the progress
 * dialog and one chooses between the next page and a reload from page 0. onResume reloads with the
 * dialog, a pull-down reloads without it, and a pull-up fetches the next page. The page counter,
 * the list and the adapter are shared by these paths, and a successful delete reloads from page 0
 * with the dialog.
 */
package com.garnorex.yz.manger;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.garnorex.yz.BaseActivity;
import com.garnorex.yz.R;
import com.garnorex.yz.adapter.MyBegBorrowAdapter;
import com.garnorex.yz.http.Constants;
import com.garnorex.yz.http.HttpUtil;
import com.garnorex.yz.moudle.MyBegBorrowInfo;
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
 * 名称：MyBegBorrowActivity
 * 说明：求借的信息
 *
 */
public class MyBegBorrowActivity extends BaseActivity {
    /** 空视图 */
    private RelativeLayout layoutEmpty;
    /** pullToRefreshListView控件 */
    private PullToRefreshListView pullToRefreshMyBegBorrow;
    /** 我求借的adapter */
    private MyBegBorrowAdapter begAdapter;
    /** 我求借信息的集合 */
    private List<MyBegBorrowInfo> list;
    /** 用户相关的操作帮助类 */
    private UserService user;
    /** 一个json数组的信息 */
    private JSONArray jsonArray;
    /** 页码加载设置 */
    private int page = 0;
    /** 返回键的设置 */
    private RelativeLayout layout_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView has to run before the findViewById lookups, such as those in initView, or
        // they find no views.
        setContentView(R.layout.act_my_beg_borrow_view);
        init();
    }

    @Override
    protected void initView() {
        super.initView();
        // Both requests below read the token from user, so it must be set before onResume starts
        // the first load.
        user = UserService.getInstance(mContext);
        layout_back = (RelativeLayout)findViewById(R.id.layout_back);
        layoutEmpty = (RelativeLayout) findViewById(R.id.layoutEmpty);
        pullToRefreshMyBegBorrow = (PullToRefreshListView) findViewById(R.id.pullToRefreshMyBegBorrow);
    }

    @Override
    protected void initListener() {
        super.initListener();
        layout_back.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        super.initData();
        // BOTH enables pulling down and pulling up, which onRefresh maps to a reload and to
        // loading the next page.
        pullToRefreshMyBegBorrow.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshMyBegBorrow.setOnRefreshListener(onRefresh);
        // list is shared with the adapter and must exist before onResume, because myBegListInfo
        // clears or appends to it.
        list = new ArrayList<MyBegBorrowInfo>();
        begAdapter = new MyBegBorrowAdapter(mContext, list);
        pullToRefreshMyBegBorrow.setAdapter(begAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Unlike a pull-down, this reload from page 0 opens the progress dialog.
        myBegListInfo(true, false);
    }



    /** 上拉與下拉監聽 */
    private PullToRefreshBase.OnRefreshListener2<ListView> onRefresh = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(final PullToRefreshBase<ListView> refreshView) {
            // 下拉
            pullToRefreshMyBegBorrow.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pullToRefreshMyBegBorrow.onRefreshComplete();
                    myBegListInfo(false, false);
                }
            }, 800);
        }

        @Override
        public void onPullUpToRefresh(final PullToRefreshBase<ListView> refreshView) {
            // 上加载
            pullToRefreshMyBegBorrow.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pullToRefreshMyBegBorrow.onRefreshComplete();
                    myBegListInfo(false, true);
                }
            }, 800);
        }
    };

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
     * 方法：myBegListInfo
     * 说明：我求借的列表信息
     *
     * @param isShow 是否显示进度框;
     * @param isload 是否继续加载;
     */
    private void myBegListInfo(boolean isShow, boolean isload) {
        // The dialog opens only when asked, but onSuccess and onFailure close it on every answer.
        if (isShow) {
            showProgress();
        }
        if (isload) {
            // Load more advances the page before sending, e.g. page 1 becomes 2. onFailure
            // restores it to 1 so a retry asks for page 2 again.
            page = page + 1;
        } else {
            page = 0;
            // A reload clears the list before sending, so the response replaces the old rows
            // instead of being appended.
            list.clear();
        }
        RequestParams params = new RequestParams();
        params.put("token", user.getToken());
        params.put("page", page + "");
        HttpUtil.post(Constants.myDemandList, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                cancelProgress();
                if (responseBody != null) {
                    String response = new String(responseBody);
                    try {
                        JSONObject jsonObj = new JSONObject(response);
                        // Code "100" clears the user cache, opens the login screen and finishes
                        // this screen, and no rows are added.
                        if (jsonObj.optString("code").equals("100")) {
                            CommonUtil.toast("账号在别处登录,请重新登录", mContext);
                            user.exitClearCache(false);
                            CommonUtil.removeActivityMain();
                            Intent intent = new Intent(mContext, LoginActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            // A missing or non-array data field leaves the list unchanged. The
                            // empty view below is still decided from the accumulated list.
                            jsonArray = jsonObj.optJSONArray("data");
                            if (jsonArray != null) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    MyBegBorrowInfo info = new MyBegBorrowInfo();
                                    info.parseData(jsonArray.optJSONObject(i));
                                    list.add(info);
                                }
                                begAdapter.setList(list);
                            }
                            // For example, a load-more that returns no rows keeps the list
                            // visible, because the earlier rows are still in list.
                            if (list.size() == 0) {
                                layoutEmpty.setVisibility(View.VISIBLE);
                                pullToRefreshMyBegBorrow.setVisibility(View.GONE);
                            } else {
                                layoutEmpty.setVisibility(View.GONE);
                                pullToRefreshMyBegBorrow.setVisibility(View.VISIBLE);
                            }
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
                // Only a load-more moved the page forward, so only a load-more is rolled back on
                // failure.
                if (isload) {
                    page = page - 1;
                }
            }
        });
    }

    /**
     * 方法：deleteMySend
     * 说明：删除求借的信息
     *
     * @param id 求借的id;
     */
    public void deleteMySend(String id) {
        RequestParams params = new RequestParams();
        params.put("token", user.getToken());
        // The id is sent both as a form field and as the last path segment of the delete URL.
        params.put("id", id);
        params.put("action", "delete");
        showProgress();
        HttpUtil.post(Constants.demandManageDelete + "/" + id, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                cancelProgress();
                if (responseBody != null) {
                    String response = new String(responseBody);
                    try {
                        JSONObject jsonObj = new JSONObject(response);
                        if (jsonObj.optString("code").equals("0")) {
                            // On code "0" the list is reloaded from page 0 with the dialog and
                            // then msg is shown. Other codes only show msg.
                            myBegListInfo(true, false);
                            CommonUtil.toast(jsonObj.optString("msg"), mContext);
                        } else {
                            CommonUtil.toast(jsonObj.optString("msg"), mContext);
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
            }
        });
    }
}
