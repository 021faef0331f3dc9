/*
 * Shows the signed-in user's favourites in a pull-to-refresh grid, backed by a list of MySendInfo
 * items that the adapter receives at setup. Each onResume posts the user's token to the favourites
 * endpoint. The success handler rebuilds that shared list from the response's data array and
 * switches between the grid and an empty-state layout. Pull gestures in either direction only
 * dismiss the refresh indicator, so the list changes only through onResume. initView looks up the
 * views and UserService, and they must exist before initListener and initData use them.
 */
package com.garnorex.yz.manger;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.garnorex.yz.BaseActivity;
import com.garnorex.yz.R;
import com.garnorex.yz.adapter.MyFavoritesAdapter;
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

/**
 * 我的收藏
 */
public class MyFavoritesActivity extends BaseActivity {

    private RelativeLayout mBack;
    /**
     * Empty-state layout, shown in place of the grid when the list holds no items.
     */
    private RelativeLayout mEmpty;
    private PullToRefreshGridView refreshMyFav;

    /**
     * Last data array from the server, read only while one response is being parsed.
     */
    private JSONArray arr;
    /**
     * Shared with the adapter: created once in initData, then cleared and refilled in place by
     * each successful response.
     */
    private List<MySendInfo> mList;
    private MyFavoritesAdapter mAdapter;

    private UserService us;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_my_favorites_view);
        init();
    }

    @Override
    protected void initView() {
        super.initView();
        // UserService supplies the token sent with each request.
        us = UserService.getInstance(mContext);
        mBack = (RelativeLayout) findViewById(R.id.layout_back);
        mEmpty = (RelativeLayout) findViewById(R.id.layoutEmpty);
        refreshMyFav = (PullToRefreshGridView) findViewById(R.id.pullToRefreshMyFavorites);
    }

    @Override
    protected void initListener() {
        super.initListener();
        mBack.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        super.initData();
        // BOTH enables both the pull-down and the pull-up gesture; onRefresh handles each.
        refreshMyFav.setMode(PullToRefreshBase.Mode.BOTH);
        refreshMyFav.setOnRefreshListener(onRefresh);

        // The response handler clears and fills this list, so it must exist before the first
        // request from onResume returns.
        mList = new ArrayList<MySendInfo>();
        mAdapter = new MyFavoritesAdapter(mContext, mList);
        refreshMyFav.setAdapter(mAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every return, so a favourite removed on the item's page leaves the list.
        getMyFavorityInfo();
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

    /**
     * Neither callback loads data: each only closes the refresh indicator 800 ms after the
     * gesture.
     */
    private PullToRefreshBase.OnRefreshListener2<GridView> onRefresh = new PullToRefreshBase.OnRefreshListener2<GridView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
            refreshMyFav.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshMyFav.onRefreshComplete();
                }
            }, 800);

        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
            refreshMyFav.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshMyFav.onRefreshComplete();
                }
            }, 800);
        }
    };

    private void getMyFavorityInfo() {
        RequestParams params = new RequestParams();
        // Only the token is sent; there is no page parameter.
        params.put("token", us.getToken());

        // Progress is shown before the call, and the success and failure handlers both hide it
        // again.
        showProgress();
        String url = Constants.myFavorites;
        HttpUtil.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                cancelProgress();
                if (responseBody != null) {
                    String str = new String(responseBody);
                    Log.e("INFO", str);
                    try {
                        JSONObject obj = new JSONObject(str);
                        // The list is emptied when the answer comes, so a reload never appends to
                        // old entries and a failed one keeps them.
                        mList.clear();
                        // A missing or non-array data field gives null; the list then stays
                        // cleared and setList is skipped.
                        arr = obj.optJSONArray("data");
                        if (arr != null) {
                            for (int i = 0; i < arr.length(); i++) {
                                MySendInfo info = new MySendInfo();
                                JSONObject data = arr.optJSONObject(i);
                                // Each array entry becomes one MySendInfo, filled by its own
                                // parseData.
                                info.parseData(data);
                                mList.add(info);
                            }
                            mAdapter.setList(mList);
                        }

                        // Zero items, whether from an empty or an absent data array, hide the grid
                        // and show the empty layout; one or more items reverse that.
                        if(mList.size()==0){
                            mEmpty.setVisibility(View.VISIBLE);
                            refreshMyFav.setVisibility(View.GONE);
                        }else{
                            mEmpty.setVisibility(View.GONE);
                            refreshMyFav.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        // A malformed body leaves the list and the current visibility as they
                        // were.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                cancelProgress();
                // On network failure the list and the visibility stay as they were; only a toast
                // reports the failure.
                CommonUtil.toast("网络请求失败", mContext);
            }
        });
    }

}
