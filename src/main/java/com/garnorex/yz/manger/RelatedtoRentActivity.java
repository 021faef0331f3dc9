/*
 * Lists the rental orders that other users placed on one of the current user's products,
 * identified by the "id" intent extra, and runs order actions on them. getRelatiRentInfo fetches
 * the whole list with the user's token, rebuilds rentInfoList, hands it to the adapter and
 * switches between the list and an empty-state layout. The public action methods each post the
 * order id in the URL path with an action name; on a success code they reload the full list, so
 * the screen always reflects server state. Pull-to-refresh in either direction also reloads
 * everything.
 */
package com.garnorex.yz.manger;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.garnorex.yz.BaseActivity;
import com.garnorex.yz.R;
import com.garnorex.yz.adapter.RelativeRentAdapter;
import com.garnorex.yz.http.Constants;
import com.garnorex.yz.http.HttpUtil;
import com.garnorex.yz.moudle.RelatiRentInfo;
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

public class RelatedtoRentActivity extends BaseActivity {
    private RelativeLayout layout_back,layoutEmpty;
    private PullToRefreshListView pullToRefreshRelative;
    private List<RelatiRentInfo> rentInfoList;
    /**
     * Holds the "data" array from the most recent list response; it is overwritten on every load.
     */
    private JSONArray jsonArray;
    private RelativeRentAdapter rentAdapter;
    /**
     * Shared user session; its token is sent with every request on this screen.
     */
    private UserService user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_releatied_to_view);
        init();
    }

    @Override
    protected void initView() {
        super.initView();
        // Fetched first in initView, because every request built later reads the token from it.
        user=UserService.getInstance(mContext);
        layout_back=(RelativeLayout)findViewById(R.id.layout_back);
        pullToRefreshRelative=(PullToRefreshListView)findViewById(R.id.pullToRefreshRelative);
        rentInfoList = new ArrayList<RelatiRentInfo>();
        layoutEmpty=(RelativeLayout)findViewById(R.id.layoutEmpty);
    }

    @Override
    protected void initListener() {
        super.initListener();
        layout_back.setOnClickListener(this);
        // Both pull directions are enabled; the listener treats them the same.
        pullToRefreshRelative.setMode(PullToRefreshBase.Mode.BOTH);// 设置刷新模式
        pullToRefreshRelative.setOnRefreshListener(onRefresh);
    }

    @Override
    protected void initData() {
        super.initData();
        // The adapter gets the same list instance that getRelatiRentInfo fills, before the first
        // load starts.
        rentAdapter = new RelativeRentAdapter(mContext, rentInfoList);
        pullToRefreshRelative.setAdapter(rentAdapter);
        getRelatiRentInfo();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch(v.getId()){
            case R.id.layout_back :
                finish();
                break;
        }
    }

    /**
     * Pulling down and pulling up both trigger a full reload after an 800 ms delay; nothing is
     * paged or appended, so pulling up just refreshes the same list.
     */
    private PullToRefreshBase.OnRefreshListener2<ListView> onRefresh = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            pullToRefreshRelative.postDelayed(new Runnable() {
                @Override
                public void run() {
                   getRelatiRentInfo();
                }
            }, 800);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            pullToRefreshRelative.postDelayed(new Runnable() {
                @Override
                public void run() {
                   getRelatiRentInfo();
                }
            }, 800);
        }
    };

    /**
     * 修改费用
     */
    public void chgRentMoney(String orderId , String rental){
        // Change-price action: "rental" carries the new amount, and the order id is appended to
        // the process endpoint as a path segment.
        RequestParams params=new RequestParams();
        params.put("token",user.getToken());
        params.put("action","changePrice");
        params.put("rental",rental);
        showProgress();
        HttpUtil.post(Constants.myProductOrderProcess + "/"+ orderId, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                cancelProgress();
                if(bytes!=null) {
                    String res=new String(bytes);
                    try {
                        JSONObject jsonObject=new JSONObject(res);
                        // Both branches toast the server's "msg"; only the success code "0"
                        // reloads the list to show the new price.
                        if(jsonObject.optString("code").equals("0")){
                            CommonUtil.toast(jsonObject.optString("msg"),mContext);
                            getRelatiRentInfo();
                        } else {
                            CommonUtil.toast(jsonObject.optString("msg"),mContext);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                cancelProgress();
                CommonUtil.toast("网络请求失败", mContext);
            }
        });
    }

    /**
     * 发表评论
     */
    public void getCommentInfo(String orderId , String comment , String score ){
        // Posts a comment and score for an order to the comment endpoint. Unlike the other order
        // calls, this request carries no "action" field.
        RequestParams params=new RequestParams();
        params.put("token",user.getToken());
        params.put("comment",comment);
        params.put("score",score);
        showProgress();
        HttpUtil.post(Constants.comment + "/"+orderId, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                cancelProgress();
                if(bytes!=null) {
                    String res=new String(bytes);
                    try {
                        JSONObject jsonObject=new JSONObject(res);
                        if(jsonObject.optString("code").equals("0")){
                            CommonUtil.toast(jsonObject.optString("msg"),mContext);
                            getRelatiRentInfo();
                        } else {
                            CommonUtil.toast(jsonObject.optString("msg"),mContext);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                cancelProgress();
                CommonUtil.toast("网络请求失败", mContext);
            }
        });
    }


    /**
     * 发货
     */

    public void choseSendProduct(String orderId){
        // Ship action; it sends a courier company and tracking number as empty strings.
        RequestParams params=new RequestParams();
        params.put("token",user.getToken());
        params.put("action","express");
        params.put("logistic_company","");//物流公司
        params.put("express_number","");//物流单号
        showProgress();
        HttpUtil.post(Constants.myProductOrderProcess + "/"+orderId, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                cancelProgress();
                if(bytes!=null) {
                    String res=new String(bytes);
                    try {
                        JSONObject jsonObject=new JSONObject(res);
                        if(jsonObject.optString("code").equals("0")){
                            CommonUtil.toast(jsonObject.optString("msg"),mContext);
                            getRelatiRentInfo();
                        } else {
                            CommonUtil.toast(jsonObject.optString("msg"),mContext);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                cancelProgress();
                CommonUtil.toast("网络请求失败", mContext);
            }
        });
    }
    /**
     * 同意申请
     * @param value 【是否同意被申请】
     */
    public void agreeRentInfo(String orderId , String value){
        // Accepts or declines a rental request, with "value" carrying the choice as the caller
        // gives it; the list reloads only on a success code.
        RequestParams params=new RequestParams();
        params.put("token",user.getToken());
        params.put("action","applyOrder");
        params.put("value",value);
        showProgress();
        HttpUtil.post(Constants.myProductOrderProcess + "/"+orderId, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                cancelProgress();
                if(bytes!=null) {
                    String res=new String(bytes);
                    try {
                        JSONObject jsonObject=new JSONObject(res);
                        if(jsonObject.optString("code").equals("0")){
                            CommonUtil.toast(jsonObject.optString("msg"),mContext);
                            getRelatiRentInfo();
                        } else {
                            CommonUtil.toast(jsonObject.optString("msg"),mContext);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                cancelProgress();
                CommonUtil.toast("网络请求失败", mContext);
            }
        });
    }

    /**
     * 进入归还
     */
    public void enterGuiHuan(String orderId){
        // Confirms that the rented item was returned, using the "confirmBack" action.
        RequestParams params=new RequestParams();
        params.put("token",user.getToken());
        params.put("action","confirmBack");
        showProgress();
        HttpUtil.post(Constants.myProductOrderProcess + "/"+orderId, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                cancelProgress();
                if(bytes!=null) {
                    String res=new String(bytes);
                    try {
                        JSONObject jsonObject=new JSONObject(res);
                        if(jsonObject.optString("code").equals("0")){
                            CommonUtil.toast(jsonObject.optString("msg"),mContext);
                            getRelatiRentInfo();
                        } else {
                            CommonUtil.toast(jsonObject.optString("msg"),mContext);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                cancelProgress();
                CommonUtil.toast("网络请求失败", mContext);
            }
        });
    }

    /**
     * 进入取消
     */
    public void enterCancel(String orderId){
        // Confirms a cancellation, using the "cancelConfirm" action.
        RequestParams params=new RequestParams();
        params.put("token",user.getToken());
        params.put("action","cancelConfirm");
        showProgress();
        HttpUtil.post(Constants.myProductOrderProcess + "/"+orderId, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                cancelProgress();
                if(bytes!=null) {
                    String res=new String(bytes);
                    try {
                        JSONObject jsonObject=new JSONObject(res);
                        if(jsonObject.optString("code").equals("0")){
                            CommonUtil.toast(jsonObject.optString("msg"),mContext);
                            getRelatiRentInfo();
                        } else {
                            CommonUtil.toast(jsonObject.optString("msg"),mContext);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                cancelProgress();
                CommonUtil.toast("网络请求失败", mContext);
            }
        });
    }


    /**
     * 删除租借信息
     */
    public void deleteRelatRentInfo(String orderId){
        // Deletes the order, using the "delete" action; on success the reload drops it from the
        // list.
        RequestParams params=new RequestParams();
        params.put("token",user.getToken());
        params.put("action","delete");
        showProgress();
        HttpUtil.post(Constants.myProductOrderProcess + "/"+ orderId, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                cancelProgress();
                if(bytes!=null) {
                    String res=new String(bytes);
                    try {
                        JSONObject jsonObject=new JSONObject(res);
                        if(jsonObject.optString("code").equals("0")){
                            CommonUtil.toast(jsonObject.optString("msg"),mContext);
                            getRelatiRentInfo();
                        } else {
                            CommonUtil.toast(jsonObject.optString("msg"),mContext);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                cancelProgress();
                CommonUtil.toast("网络请求失败", mContext);
            }
        });
    }

    /**
     * 获取他人对我产品的租借记录
     */
    private void getRelatiRentInfo(){
        // Loads all rental records for the product; it runs from initData, from both refresh
        // directions and after each successful order action.
        RequestParams params=new RequestParams();
        params.put("token",user.getToken());
        // The product id comes from the launching intent's "id" extra each time the method runs.
        params.put("productid",getIntent().getStringExtra("id"));
        showProgress();
        // The list is emptied before the request is sent, so the reply rebuilds it from scratch
        // and reloads never add duplicates. If the request fails, the list stays empty.
        rentInfoList.clear();
        HttpUtil.post(Constants.myProductOrder, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                cancelProgress();
                // Ends the pull-to-refresh animation; this is needed in both callbacks, or a
                // failed refresh would leave the spinner showing.
                pullToRefreshRelative.onRefreshComplete();
                if(bytes!=null) {
                    String res=new String(bytes);
                    try {
                        JSONObject jsonObject=new JSONObject(res);
                        // optJSONArray returns null when "data" is missing or is not an array; the
                        // loop is then skipped, the list stays empty and the empty layout is
                        // shown.
                        jsonArray = jsonObject.optJSONArray("data");
                        if (jsonArray != null) {
                            for (int j = 0; j < jsonArray.length(); j++) {
                                RelatiRentInfo rentInfo = new RelatiRentInfo();
                                // Each element is parsed by RelatiRentInfo.parseData;
                                // optJSONObject gives null for any element that is not an object.
                                rentInfo.parseData(jsonArray.optJSONObject(j));
                                rentInfoList.add(rentInfo);
                            }
                            // The adapter is told about the new list only when a "data" array was
                            // present.
                            rentAdapter.setList(rentInfoList);
                        }

                        // Shows either the empty-state layout or the list, never both, based on
                        // how many records were parsed. For example, "data": [] gives size 0, so
                        // only the empty layout is visible.
                        if(rentInfoList.size() == 0){
                            layoutEmpty.setVisibility(View.VISIBLE);
                            pullToRefreshRelative.setVisibility(View.GONE);
                        }else {
                            layoutEmpty.setVisibility(View.GONE);
                            pullToRefreshRelative.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                cancelProgress();
                // On a network failure the list has already been cleared, but the visibility of
                // the list and the empty layout is left as it was.
                pullToRefreshRelative.onRefreshComplete();
                CommonUtil.toast("网络请求失败", mContext);
            }
        });
    }
}
