/*
 * Shows the signed-in user's rental orders in a pull-to-refresh list and sends actions on single
 * orders to the server. getMyRentList is the only loader. onResume and a pull-down reload from
 * page 0, a pull-up fetches the next page, and every order action that succeeds calls it again to
 * reload from page 0. The page counter, the list and the adapter are shared by these paths. The
 * list and user must therefore be set up before onResume starts the first load. Each action posts
 * the user's token with an action name for one order id and shows the server's msg as a toast.
 */
package com.garnorex.yz.manger;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.garnorex.yz.BaseActivity;
import com.garnorex.yz.R;
import com.garnorex.yz.adapter.MyBegAdapter;
import com.garnorex.yz.http.Constants;
import com.garnorex.yz.http.HttpUtil;
import com.garnorex.yz.moudle.MyRentInfo;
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
 * 说明：我的租借
 *
 */
public class MyBegActivity extends BaseActivity {
    /** 空视图的提示 */
    private RelativeLayout layoutEmpty;
    /** 我的租借列表的pullToRefreshListView控件 */
    private PullToRefreshListView pullToRefreshMyBeg;
    /** 我的租借的adapter */
    private MyBegAdapter begAdapter;
    /** 我的租借的集合 */
    private List<MyRentInfo> list;
    /** 用户相关的操作帮助类 */
    private UserService user;
    /** 获取的json数组 */
    private JSONArray jsonArray;
    /** 页码的设置 */
    private int page = 0;
    /** 返回的按钮设置 */
    private RelativeLayout layout_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView has to run before any findViewById lookup, such as those in initView, or
        // the lookups find no views.
        setContentView(R.layout.act_my_beg_view);
        init();
    }

    @Override
    protected void initView() {
        super.initView();
        // Every request below reads the token from user, so it has to be set before onResume
        // starts the first load.
        user = UserService.getInstance(mContext);
        layout_back= (RelativeLayout)findViewById(R.id.layout_back);
        layoutEmpty = (RelativeLayout) findViewById(R.id.layoutEmpty);
        pullToRefreshMyBeg = (PullToRefreshListView) findViewById(R.id.pullToRefreshMyBeg);
    }

    @Override
    protected void initListener() {
        super.initListener();
        // The back button is the only view that uses this activity as its click listener, and
        // onClick finishes the screen for it.
        layout_back.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        super.initData();
        // BOTH enables pulling down and pulling up, which onRefresh maps to a reload from page 0
        // and to loading the next page.
        pullToRefreshMyBeg.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshMyBeg.setOnRefreshListener(onRefresh);
        // list is given to the adapter here and is the list that getMyRentList clears and appends
        // to. It must exist before onResume calls getMyRentList, which clears it first when
        // reloading.
        list = new ArrayList<MyRentInfo>();
        begAdapter = new MyBegAdapter(mContext, list);
        pullToRefreshMyBeg.setAdapter(begAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from page 0 each time the screen returns to the foreground, with the progress
        // dialog shown, so order changes made elsewhere appear after returning.
        getMyRentList(false);
    }


    /** 上拉与下拉监听 */
    private PullToRefreshBase.OnRefreshListener2<ListView> onRefresh = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(final PullToRefreshBase<ListView> refreshView) {
            // 下拉
            pullToRefreshMyBeg.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pullToRefreshMyBeg.onRefreshComplete();
                    getMyRentList(false);
                }
            }, 800);
        }

        @Override
        public void onPullUpToRefresh(final PullToRefreshBase<ListView> refreshView) {
            // 上加载
            pullToRefreshMyBeg.postDelayed(new Runnable() {
                @Override
                public void run() {

                    pullToRefreshMyBeg.onRefreshComplete();
                    getMyRentList(true);
                }
            }, 800);
        }
    };

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only the back button is handled here; other ids go only to the base class call above.
        switch (v.getId()) {
            case R.id.layout_back:
                finish();
                break;
        }
    }

    /**
     * 方法名称：getMyRentList
     * 方法说明：获取我的租借列表
     *
     * @param isLoade 是否继续加载;
     * @return void 无返回值类型;
     */
    private void getMyRentList(boolean isLoade) {
        // Load more advances the page before the request, e.g. page 2 becomes 3. onFailure undoes
        // this, so a retry asks for page 3 again.
        if (isLoade) {
            page = page + 1;
        } else {
            // A reload empties the list before sending, so the new response replaces the old rows
            // instead of being appended after them.
            list.clear();
            page = 0;
            showProgress();
        }
        RequestParams params = new RequestParams();
        params.put("token", user.getToken());
        // The page goes to the server as a decimal string, starting at 0.
        params.put("page", page + "");
        HttpUtil.post(Constants.myOrderList, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The dialog is closed on every answer, including load-more requests that never
                // opened it.
                cancelProgress();
                if (responseBody != null) {
                    String response = new String(responseBody);
                    System.out.println("获取到的我的租借的数据是" + response);
                    try {
                        JSONObject jsonObj = new JSONObject(response);
                        // For code "100" the toast says the account is logged in elsewhere. The
                        // user cache is cleared, the login screen is opened and this screen is
                        // finished, and no rows are added.
                        if (jsonObj.optString("code").equals("100")) {
                            CommonUtil.toast("账号在别处登录,请重新登录", mContext);
                            user.exitClearCache(false);
                            CommonUtil.removeActivityMain();
                            Intent intent = new Intent(mContext, LoginActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            // Any other code is treated as a list result. A missing or non-array
                            // data field leaves the list as it is and skips setList.
                            jsonArray = jsonObj.optJSONArray("data");
                            if (jsonArray != null) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    MyRentInfo info = new MyRentInfo();
                                    // Each element goes through MyRentInfo.parseData.
                                    // optJSONObject yields null for an element that is not an
                                    // object, and that null is passed on as it is.
                                    info.parseData(jsonArray.optJSONObject(i));
                                    list.add(info);
                                }
                                begAdapter.setList(list);
                            }
                            // The empty view depends on the whole accumulated list, so a load-more
                            // that returns no rows keeps the rows already shown.
                            if (list.size() == 0) {
                                layoutEmpty.setVisibility(View.VISIBLE);
                                pullToRefreshMyBeg.setVisibility(View.GONE);
                            } else {
                                layoutEmpty.setVisibility(View.GONE);
                                pullToRefreshMyBeg.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (JSONException e) {
                        // A body that is not a JSON object is only printed. After a reload the
                        // list stays cleared in memory.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                cancelProgress();
                CommonUtil.toast("网络请求失败", mContext);
                // Only a load-more moved the page forward, so only a load-more is rolled back. A
                // failed reload stays at page 0 with the list already cleared.
                if (isLoade) {
                    page = page - 1;
                }
            }
        });
    }

    /**
     * 方法名称：enterReceiveProduct
     * 方法说明：确认收货
     *
     * @param orderId 订单的id;
     * @return void 无返回值类型;
     */
    public void enterReceiveProduct(String orderId) {
        // Confirms receipt with action receiveOrder. This method and the order actions below post
        // to the same deleteMyRentOrder URL, with the order id as the last path segment.
        RequestParams params = new RequestParams();
        params.put("token", user.getToken());
        params.put("action", "receiveOrder");
        showProgress();
        HttpUtil.post(Constants.deleteMyRentOrder + "/" + orderId, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                cancelProgress();
                if (responseBody != null) {
                    String reponse = new String(responseBody);
                    try {
                        JSONObject jsonObj = new JSONObject(reponse);
                        // Code "0" is success: msg is shown and the list is reloaded from page 0
                        // so the order's new state appears. Any other code only shows msg, and
                        // "100" gets no logout handling here.
                        if (jsonObj.optString("code").equals("0")) {
                            CommonUtil.toast(jsonObj.optString("msg"), mContext);
                            getMyRentList(false);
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

    /**
     * 方法名称：CancelRentInfo
     * 方法说明：取消订单
     *
     * @param orderId 订单的id;
     * @return void 无返回值类型;
     */
    public void CancelRentInfo(String orderId) {
        // Sends action cancelOrder for the order. Success, error codes and network failure are
        // handled exactly as in enterReceiveProduct.
        RequestParams params = new RequestParams();
        params.put("token", user.getToken());
        params.put("action", "cancelOrder");
        showProgress();
        HttpUtil.post(Constants.deleteMyRentOrder + "/" + orderId, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                cancelProgress();
                if (responseBody != null) {
                    String response = new String(responseBody);
                    try {
                        JSONObject jsonObj = new JSONObject(response);
                        if (jsonObj.optString("code").equals("0")) {
                            CommonUtil.toast(jsonObj.optString("msg"), mContext);
                            getMyRentList(false);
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

    /**
     * 方法名称：ApplyforCancellation
     * 方法说明：申请取消订单
     *
     * @param orderId 订单的id;
     * @return void 无返回值类型;
     */
    public void ApplyforCancellation(String orderId) {
        // Sends action applyCancel for the order, with the same response handling as the other
        // order actions.
        RequestParams params = new RequestParams();
        params.put("token", user.getToken());
        params.put("action", "applyCancel");
        showProgress();
        HttpUtil.post(Constants.deleteMyRentOrder + "/" + orderId, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                cancelProgress();
                if (responseBody != null) {
                    String response = new String(responseBody);
                    try {
                        JSONObject jsonObj = new JSONObject(response);
                        if (jsonObj.optString("code").equals("0")) {
                            CommonUtil.toast(jsonObj.optString("msg"), mContext);
                            getMyRentList(false);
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

    /**
     * 方法：GuiHuanProductInfo
     * 说明：归还商品
     *
     * @param orderId 订单的id;
     */
    public void GuiHuanProductInfo(String orderId) {
        RequestParams params = new RequestParams();
        params.put("token", user.getToken());
        params.put("action", "returnBack");
        // The return request sends empty logistic_company and express_number values along with
        // action returnBack.
        params.put("logistic_company", "");
        params.put("express_number", "");
        showProgress();
        HttpUtil.post(Constants.deleteMyRentOrder + "/" + orderId, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                cancelProgress();
                if (responseBody != null) {
                    String response = new String(responseBody);
                    try {
                        JSONObject jsonObj = new JSONObject(response);
                        if (jsonObj.optString("code").equals("0")) {
                            CommonUtil.toast(jsonObj.optString("msg"), mContext);
                            getMyRentList(false);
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

    /**
     * 方法名称：deleteMyRentInfo
     * 方法说明：删除订单
     *
     * @param orderId 要删除的订单的id
     */
    public void deleteMyRentInfo(String orderId) {
        // Sends action delete. After success the reload from page 0 rebuilds the list from what
        // the server returns, so the deleted order drops out if it is no longer listed.
        RequestParams params = new RequestParams();
        params.put("token", user.getToken());
        params.put("action", "delete");
        showProgress();
        HttpUtil.post(Constants.deleteMyRentOrder + "/" + orderId, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                cancelProgress();
                if (responseBody != null) {
                    String response = new String(responseBody);
                    try {
                        JSONObject jsonObj = new JSONObject(response);
                        if (jsonObj.optString("code").equals("0")) {
                            CommonUtil.toast(jsonObj.optString("msg"), mContext);
                            getMyRentList(false);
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

    /**
     * 方法名称：getCommentInfo
     * 方法说明：评论的方法
     *
     * @param orderId 订单的id;
     * @return void 无返回值类型;
     */
    public void getCommentInfo(String orderId, String comment, String score1, String score2, String score3) {
        // Sends the comment text and the three score strings unchanged to the comment URL for the
        // order. Unlike the order actions, it sends no action field.
        RequestParams params = new RequestParams();
        params.put("token", user.getToken());
        params.put("comment", comment);
        params.put("score1", score1);
        params.put("score2", score2);
        params.put("score3", score3);
        showProgress();
        HttpUtil.post(Constants.comment + "/" + orderId, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                cancelProgress();
                if (responseBody != null) {
                    String response = new String(responseBody);
                    try {
                        JSONObject jsonObj = new JSONObject(response);
                        // Same success rule as the order actions: code "0" shows msg and reloads
                        // the list from page 0, and other codes only show msg.
                        if (jsonObj.optString("code").equals("0")) {
                            CommonUtil.toast(jsonObj.optString("msg"), mContext);
                            getMyRentList(false);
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
