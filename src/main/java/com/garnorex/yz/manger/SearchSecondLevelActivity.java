/*
 * Runs a second-level search screen. It lists products that match a keyword, category, city and
 * sort order, fetched page by page from the server and shown in a pull-to-refresh grid or list.
 * The filter values live in fields: each popup (area, category, sort) writes one field, dismisses
 * the shared popup and calls filterInfoList. filterInfoList builds the request from all the fields
 * and appends the parsed results to one list that both result adapters share. The area popup loads
 * provinces, then the cities of a tapped province; the category popup loads first-level
 * categories, then the sub-categories of a tapped one by requesting the same endpoint again.
 * Loading provinces also resolves the located city's region id, which the current-city row uses as
 * its filter.
 */
package com.garnorex.yz.manger;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnorex.yz.BaseActivity;
import com.garnorex.yz.R;
import com.garnorex.yz.http.Constants;
import com.garnorex.yz.http.HttpUtil;
import com.garnorex.yz.moudle.AreaInfo;
import com.garnorex.yz.moudle.MySendInfo;
import com.garnorex.yz.pulltorefresh.PullToRefreshBase;
import com.garnorex.yz.pulltorefresh.PullToRefreshBase.Mode;
import com.garnorex.yz.pulltorefresh.PullToRefreshBase.OnRefreshListener2;
import com.garnorex.yz.pulltorefresh.PullToRefreshGridView;
import com.garnorex.yz.pulltorefresh.PullToRefreshListView;
import com.garnorex.yz.tools.CommonUtil;
import com.garnorex.yz.tools.UserService;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索二级界面
 */

public class SearchSecondLevelActivity extends BaseActivity {
	/**
	 * Supplies the token, the located province, city and area, and the coordinates used in
	 * requests and labels.
	 */
	private UserService user;
	private View viewArea;
	private EditText tvbabby;
	private RelativeLayout layoutCancel;
	private LinearLayout layoutArea,layoutFenLei,layoutSort,layoutPaiLie;
	private RelativeLayout layoutTotal;
	/**
	 * Holds whichever popup was opened last (area, category or sort). The filter callbacks dismiss
	 * it through this field, so they expect a popup to have been shown.
	 */
	private PopupWindow comPop;
	private ListView listProvice,listCity,listTypeLeft,listTypeRight,defaultList;
	/**
	 * infoList backs the province column, with a 全部区域 entry at row 0; cityList backs the city
	 * column, with a whole-province entry at row 0. The adapters keep references to these same
	 * list objects.
	 */
	private List<AreaInfo> infoList,cityList;
	/**
	 * One result list shared by the grid and list adapters, so switching views needs no reload. It
	 * is cleared for a fresh query and appended to on load-more.
	 */
	private List<MySendInfo> recomList;
	private View layoutBlackBack,classifyView,defaultView;
	private AreaListAdapter areaAdapter,cityAdapter;
	private filterInfoAdapter filterAdapter;
	private filterSwitchInfoAdapter switchAdapter;
	private classifyViewAdapter leftClassAdapter,rightClassAdapter;
	/**
	 * Keys are row indices as decimal strings ("0", "1", ...) because the category adapter looks
	 * rows up with ""+position, so keys must be contiguous from "0". Left rows carry name, type
	 * and status ("1" means selected); right rows carry id, name and type.
	 */
	private HashMap<String, HashMap<String, String>> leftList,rightList;//存放第一个左右两边的listview集合的定义
	private LinearLayout layoutCurrentCity = null;	//当前城市背景布局
	private RelativeLayout layoutEmpty = null;	//空白提醒布局
	private PullToRefreshGridView pullToRefreshFilter;
	private PullToRefreshListView pullToRefreshSwicth;
	private RelativeLayout layoutClear;
	/**
	 * Overwritten by each area response callback; filterInfoList parses into its own local array
	 * instead.
	 */
	private JSONArray jsonArray;
	private DefaultViewAdapter defaultAdapter;
	private TextView textFenLei,tvQuYu,tvPaiXu,tvCurrentCity;
	/**
	 * The row index of each label is sent as orderby, so 默认排序 sends "0" and 离我最近 sends "4".
	 */
	private String[] defaultDatas = new String[] { "默认排序", "最近发布", "价格从低到高", "价格从高到低", "离我最近", "更多好评" };
	/**
	 * Zero-based page sent to the server. It is reset to 0 for a fresh query and rolled back after
	 * a failed load-more.
	 */
	private int page = 0;
	/**
	 * Each filter is sent as an empty string while unset; category_id and city_id return to ""
	 * when a 全部 row is chosen.
	 */
	private String keyword = "";
	private String category_id = "";
	private String city_id = "";
	/**
	 * Stays at its previous value, initially "", until getProviceInfo or getCurrentCityId finds a
	 * matching region.
	 */
	private String currentCity_id = "";	//定位城市的id，点击当前城市时才用作筛选
	private String orderby = "";
	/**
	 * false shows the grid and true shows the list; it is toggled by layoutPaiLie and checked
	 * again when results arrive.
	 */
	private boolean isSwitcher = false;	//是否是换成listview
	
	
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_search_second_level_view);
		// initListener and initData rely on the views that initView looks up, so initView has to
		// have run before them.
		init();
	}
	@Override
	protected void initView() {
		super.initView();
		user = UserService.getInstance(mContext);
		tvbabby = (EditText) findViewById(R.id.tvbabby);
		layoutCancel = (RelativeLayout) findViewById(R.id.layoutCancel);
		layoutArea = (LinearLayout) findViewById(R.id.layoutArea);
		layoutFenLei = (LinearLayout) findViewById(R.id.layoutFenLei);
		layoutSort = (LinearLayout) findViewById(R.id.layoutSort);
		layoutPaiLie = (LinearLayout) findViewById(R.id.layoutPaiLie);
		
		layoutTotal = (RelativeLayout) findViewById(R.id.layoutTotal);
		//初始化区域的popupwindow对话框
		viewArea = LayoutInflater.from(mContext).inflate(R.layout.act_search_pop_view, null);
		layoutCurrentCity = (LinearLayout) viewArea.findViewById(R.id.layoutCurrentCity);
		listProvice = (ListView) viewArea.findViewById(R.id.listProvice);
		infoList = new ArrayList<AreaInfo>();
		// Type "0" makes this adapter the province column; type "1" below makes the city column.
		areaAdapter = new AreaListAdapter(mContext, infoList,"0");
		listProvice.setAdapter(areaAdapter);
		
		tvCurrentCity = (TextView) viewArea.findViewById(R.id.tvCurrentCity);
		
		layoutEmpty = (RelativeLayout) findViewById(R.id.layoutEmpty);
		
		cityList = new ArrayList<AreaInfo>();
		listCity = (ListView) viewArea.findViewById(R.id.listCity);
		cityAdapter = new AreaListAdapter(mContext, cityList,"1");
		listCity.setAdapter(cityAdapter);
		
		layoutBlackBack = findViewById(R.id.layoutBlackBack);
		layoutClear = (RelativeLayout) findViewById(R.id.layoutClear);
		//初始化分类的popupwindow对话框
		classifyView = LayoutInflater.from(mContext).inflate(R.layout.act_classify_pop_view, null);
		listTypeLeft = (ListView) classifyView.findViewById(R.id.listTypeLeft);
		listTypeRight = (ListView) classifyView.findViewById(R.id.listTypeRight);
		leftList = new HashMap<String, HashMap<String,String>>();
		leftClassAdapter = new classifyViewAdapter(mContext, leftList,"0");
		listTypeLeft.setAdapter(leftClassAdapter);
		rightList = new HashMap<String, HashMap<String,String>>();
		rightClassAdapter = new classifyViewAdapter(mContext, rightList,"1");
		listTypeRight.setAdapter(rightClassAdapter);
		
		//初始化默认布局
		defaultView = LayoutInflater.from(mContext).inflate(R.layout.item_default_view, null);
		defaultList = (ListView) defaultView.findViewById(R.id.defaultList);
		defaultAdapter = new DefaultViewAdapter(mContext, defaultDatas);
		defaultList.setAdapter(defaultAdapter);
		
		
		//gridview
		pullToRefreshFilter = (PullToRefreshGridView) findViewById(R.id.pullToRefreshFilter);
		// Mode.BOTH enables pull-down, which reloads from page 0, and pull-up, which loads the
		// next page, both through onRefresh.
		pullToRefreshFilter.setMode(Mode.BOTH);
		pullToRefreshFilter.setOnRefreshListener(onRefresh);
		recomList = new ArrayList<MySendInfo>();
		filterAdapter = new filterInfoAdapter(mContext, recomList);
		pullToRefreshFilter.setAdapter(filterAdapter);
		
		
		//listview
		pullToRefreshSwicth = (PullToRefreshListView) findViewById(R.id.pullToRefreshSwicth);
		pullToRefreshSwicth.setMode(Mode.BOTH);
		pullToRefreshSwicth.setOnRefreshListener(onRefresh1);
		// Uses the same recomList instance as the grid adapter, so one fetch fills both views.
		switchAdapter = new filterSwitchInfoAdapter(mContext, recomList);
		pullToRefreshSwicth.setAdapter(switchAdapter);
		// The grid is the starting view, matching isSwitcher starting false.
		pullToRefreshSwicth.setVisibility(View.GONE);
		
		
		textFenLei = (TextView) findViewById(R.id.textFenLei);
		tvQuYu = (TextView) findViewById(R.id.tvQuYu);
		tvPaiXu = (TextView) findViewById(R.id.tvPaiXu);
	}
	
	@Override
	protected void initListener() {
		super.initListener();
		layoutCancel.setOnClickListener(this);
		layoutArea.setOnClickListener(this);
		layoutFenLei.setOnClickListener(this);
		layoutSort.setOnClickListener(this);
		layoutPaiLie.setOnClickListener(this);
		layoutClear.setOnClickListener(this);
		layoutCurrentCity.setOnClickListener(this);
		
		tvbabby.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				String character = s.toString().trim();
				// Each edit cancels a search queued by the editor action. Typing alone never
				// starts a search; it only shows or hides the clear button.
				cancelSearchTask();
				if(TextUtils.isEmpty(character) || character == null){
					layoutClear.setVisibility(View.GONE);
				}else{
					layoutClear.setVisibility(View.VISIBLE);
				}
			}
		});
		tvbabby.setOnEditorActionListener(new TextView.OnEditorActionListener() {  
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {  
				// Action 0 is EditorInfo.IME_ACTION_UNSPECIFIED, so an Enter that reports no
				// specific action also triggers the search.
				if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == 0) {  
					cancelSearchTask();
					if(!TextUtils.isEmpty(v.getText().toString())){
						// Blank text keeps the current keyword. Otherwise the text becomes the
						// keyword after a 3 ms delay, applied on the UI thread. Returning false
						// lets the editor continue its default handling.
						scheduleSearchTask(v.getText().toString(),3L);  
					}
				}   
				return false;  
			}  
		});
	}
	
	@Override
	protected void initData() {
		super.initData();
		// The edit box and the keyword field both take the caller's extra, so the first query
		// matches the text on screen.
		tvbabby.setText(getIntent().getStringExtra("keyword"));
		keyword = getIntent().getStringExtra("keyword");
		layoutClear.setVisibility(CommonUtil.isEmpty(tvbabby.getText().toString()) ? View.GONE
				: View.VISIBLE);
		tvCurrentCity.setText(user.getCurrentNoChangeCity()+" "+ user.getCurrentNoChangeArea());
		// First query: page 0 with the progress dialog shown.
		filterInfoList(false,true);
	}
	
	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.layoutCancel:
			finish();
			break;
		case R.id.layoutFenLei://点击分类
			getCategoryInfo(false, 0);
			break;
		case R.id.layoutCurrentCity://点击当前城市
			// Uses the id resolved while provinces were loaded. If nothing matched, city_id
			// becomes "", the same value the 全部区域 row sets.
			city_id = currentCity_id;
			tvQuYu.setText(user.getCurrentNoChangeCity());
			// comPop is the area popup here, since layoutCurrentCity sits inside viewArea.
			comPop.dismiss();
			filterInfoList(false, false);
			break;
		case R.id.layoutClear:
			layoutClear.setVisibility(View.GONE);
			tvbabby.setText("");
			keyword = "";
			filterInfoList(false, false);
			break;
		case R.id.layoutPaiLie://点击切换listview或gridviews
			// Only visibility changes, because both adapters already hold the same data.
			isSwitcher = isSwitcher ? false : true;
			pullToRefreshFilter.setVisibility(isSwitcher ? View.GONE : View.VISIBLE);
			pullToRefreshSwicth.setVisibility(isSwitcher ? View.VISIBLE : View.GONE);
			break;
		case R.id.layoutArea://点击区域
			getProviceInfo();
			break;
		case R.id.layoutSort://点击排序
			// The sort popup is rebuilt on each tap around the shared defaultView and sized to its
			// content; the area and category popups are 300 dp tall.
			comPop = new PopupWindow(defaultView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
			// A background drawable is set so that touching outside dismisses the popup; the
			// dismiss listener then hides the dimming layer.
			comPop.setBackgroundDrawable(new BitmapDrawable());// 点击外部空白区域popupwindow消失
			comPop.showAsDropDown(layoutTotal);
			layoutBlackBack.setVisibility(View.VISIBLE);
			comPop.setOnDismissListener(new OnDismissListener() {
				public void onDismiss() {
					layoutBlackBack.setVisibility(View.GONE);
				}
			});
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * 搜索延时任务：延时后按关键字重新筛选数据
	 */
	private Timer timer;
	/**
	 * Only the task is cancelled here; each scheduling creates a new Timer.
	 */
	private TimerTask timerTask;

	/**
	 * Waits time milliseconds, then moves to the UI thread to set keyword and run a fresh query,
	 * because filterInfoList touches views and adapters. Any earlier pending task is cancelled
	 * first, so only the latest text is searched.
	 */
	private void scheduleSearchTask(final String character,long time) {
		cancelSearchTask();
		timer = new Timer();
		timerTask = new TimerTask() {
			public void run() {
				runOnUiThread(new Runnable() {
					public void run() {
						keyword = character;
						filterInfoList(false,false);
					}
				});
			}
		};
		//延迟time毫秒后执行搜索
		timer.schedule(timerTask, time);
	}

	private void cancelSearchTask() {
		if (timerTask != null) {
			timerTask.cancel();
		}
	}
	
	/**
	 * 筛选数据源
	 */
	private void filterInfoList(boolean isLoade,boolean isShow){
		// isShow only controls the progress dialog. isLoade chooses between appending the next
		// page and restarting at page 0 with an emptied list.
		if(isShow){
			showProgress();
		}
		if(isLoade){
			page++;
		}else{
			page = 0;
			// The list is emptied and both adapters notified before the request, so old results
			// never show under the new filters.
			recomList.clear();
			filterAdapter.notifyDataSetChanged();
			switchAdapter.notifyDataSetChanged();
		}
		RequestParams params = new RequestParams();
		// Every filter field is sent on each request, so a popup that changes one field leaves the
		// others as they were.
		params.put("token", user.getToken());//参数：token校验
		params.put("page", page+"");//参数：页数
		params.put("keyword", keyword);//参数：关键字
		params.put("category_id", category_id);//参数：分类
		params.put("city_id", city_id);//城市
		params.put("orderby", orderby);//排序
		params.put("longitude", user.getCurrentLongiude());//经度
		params.put("latitude", user.getCurrentLatitude());//纬度
		
		System.out.println(isLoade + "获取到的筛选字段是keyword=" + keyword);
		System.out.println("获取到的筛选字段是category_id=" + category_id);
		System.out.println("获取到的筛选字段是city_id=" + city_id);
		System.out.println("获取到的筛选字段是orderby=" + orderby);
		System.out.println("获取到的筛选字段是page=" + page);
		System.out.println(user.getCurrentLatitude() + "获取到的筛选字段是" + user.getCurrentLongiude());
		
		HttpUtil.post(Constants.prList, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				// Only the grid's refresh indicator is completed here; the list view's listener
				// stops its own.
				pullToRefreshFilter.onRefreshComplete();//刷新完毕
				cancelProgress();
				// The soft keyboard is hidden once a response arrives, for example after searching
				// from the editor.
				hintKbTwo();
				if(response != null){
					String json = new String(response);
					try {
						JSONObject object = new JSONObject(json);
						// A response without a data array leaves the list and the views as they
						// were.
						JSONArray jsonArray = object.optJSONArray("data");
						if(jsonArray != null){
							for(int i = 0;i < jsonArray.length();i++){
								MySendInfo info = new MySendInfo();
								info.parseData(jsonArray.optJSONObject(i));
								// Rows are appended, so a load-more page goes after earlier pages;
								// for a fresh query the list was already cleared.
								recomList.add(info);	
							}
							filterAdapter.setList(recomList);
							switchAdapter.setList(recomList);
							// The empty hint depends on the whole list, so a load-more that
							// returns no rows keeps earlier results visible.
							if(recomList.size() == 0){
								layoutEmpty.setVisibility(View.VISIBLE);
								pullToRefreshFilter.setVisibility(View.GONE);
								pullToRefreshSwicth.setVisibility(View.GONE);
							}else{
								layoutEmpty.setVisibility(View.GONE);
								if(isSwitcher){
									pullToRefreshSwicth.setVisibility(View.VISIBLE);
									pullToRefreshFilter.setVisibility(View.GONE);
								}else{
									pullToRefreshSwicth.setVisibility(View.GONE);
									pullToRefreshFilter.setVisibility(View.VISIBLE);
								}
							}
							
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse,
					Throwable error) {
				pullToRefreshFilter.onRefreshComplete();//刷新完毕
				cancelProgress();
				if(isLoade){
					// Undoes the increment so the next pull-up asks for the same page again. For
					// example, page 2 becomes 3, the request fails, and page goes back to 2.
					page--;
				}
				CommonUtil.toast("网络请求失败", mContext);
			}
		});
	}
	
	private void hintKbTwo() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard only when the input method is active and a focused view with a window
		// token exists.
		if (imm.isActive() && getCurrentFocus() != null) {
			if (getCurrentFocus().getWindowToken() != null) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}
	
	/**
	 * 获取全部分类的数据
	 * @param isSecondType		： true获取二级分类数据或false获取一级分类数据
	 * @param pos 	： 第几个分类
	 */
	private void getCategoryInfo(final boolean isSecondType,final int pos){
		// Both category levels come from one categoryIndex request. isSecondType chooses between
		// building the left column and opening the popup, or only refilling the right column for
		// one parent.
		RequestParams params = new RequestParams();
		params.put("token", user.getToken());//参数：token校验
		showProgress();
		// The left column is kept when loading sub-categories so its highlight survives; the right
		// column is always rebuilt.
		if(!isSecondType){
			leftList.clear();
		}
		rightList.clear();
		HttpUtil.post(Constants.categoryIndex, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				cancelProgress();
				if(response != null){
					String json = new String(response);
					try {
						JSONObject jsonObj = new JSONObject(json);
						if(isSecondType){
							JSONArray jsonArray = jsonObj.getJSONObject("parameter").getJSONObject("category").optJSONArray("cate1");
							JSONArray jsonArray1 = jsonObj.getJSONObject("parameter").getJSONObject("category").optJSONArray("cate2");
							
							Log.e("INFO", jsonArray.toString());
							
							JSONArray js = null;
							// pos is the left row index minus one for the 全部分类 row, and the left
							// column lists cate1 entries before cate2 entries. For example, with 3
							// cate1 entries, left row 5 gives pos 4, which lies past cate1, so
							// cate2 index 4 - 3 = 1 is used.
							if(jsonArray.length() > pos){
								js = jsonArray.optJSONObject(pos).optJSONArray("subCat");
							}else{
								js = jsonArray1.optJSONObject(pos-jsonArray.length()).optJSONArray("subCat");
							}
							if(js != null){
								// Builds one extra row. Row 0 is the parent labelled with （全部） and
								// carrying the parent id, so choosing it filters by the whole
								// parent; rows 1 onward map to subCat entries i - 1.
								for(int i = 0;i < js.length() + 1;i++){
									HashMap<String, String> mp = new HashMap<String, String>();
									if(i == 0){
										if(jsonArray.length() > pos){
											mp.put("id", jsonArray.optJSONObject(pos).optString("id"));
											mp.put("name", jsonArray.optJSONObject(pos).optString("category_name") + "（全部）");
											mp.put("type", jsonArray.optJSONObject(pos).optString("category_type"));
										}else{
											mp.put("id", jsonArray1.optJSONObject(pos-jsonArray.length()).optString("id"));
											mp.put("name", jsonArray1.optJSONObject(pos-jsonArray.length()).optString("category_name") + "（全部）");
											mp.put("type", jsonArray1.optJSONObject(pos-jsonArray.length()).optString("category_type"));
										}
									}else{
										mp.put("id", js.optJSONObject(i - 1).optString("id"));
										mp.put("name", js.optJSONObject(i - 1).optString("category_name"));
										mp.put("type", js.optJSONObject(i - 1).optString("category_type"));
									}
									rightList.put(i + "",mp);
								}
								rightClassAdapter.setList(rightList);
							}
						}else{
							JSONArray jsonArray = jsonObj.getJSONObject("parameter").getJSONObject("category").optJSONArray("cate1");
							if(jsonArray != null){
								// Row 0 is the 全部分类 entry and is selected by default; cate1
								// entries follow from row 1. First-level rows store no id, because
								// tapping one loads sub-categories instead of filtering.
								for(int i = 0;i < jsonArray.length() + 1;i++){
									//一级分类
									HashMap<String, String> mp = new HashMap<String, String>();
									if(i == 0){
										mp.put("name", "全部分类");
										mp.put("type","");
									}else{
										mp.put("name", jsonArray.optJSONObject(i - 1).optString("category_name"));
										mp.put("type", jsonArray.optJSONObject(i - 1).optString("category_type"));
									}
									mp.put("status", i == 0 ? "1" : "0");
									leftList.put(i+"",mp);
								}
							}
							// cate2 entries continue the numbering after cate1. For example, 3
							// cate1 entries give keys "0" to "3", so len is 4 and 2 cate2 entries
							// get keys "4" and "5".
							int len = leftList.size();
							JSONArray jsonArray1 = jsonObj.getJSONObject("parameter").getJSONObject("category").optJSONArray("cate2");
							if(jsonArray1!=null){
								for(int i = len;i < (jsonArray1.length() + len);i++){
									//一级分类
									HashMap<String, String> mp = new HashMap<String, String>();
									mp.put("name", jsonArray1.optJSONObject(i-len).optString("category_name"));
									mp.put("type", jsonArray1.optJSONObject(i-len).optString("category_type"));
									// A cate2 row starts selected only when len is 0, which
									// happens only if no cate1 array was present.
									mp.put("status", len == 0 ? "1" : "0");
									leftList.put(i+"",mp);
								}
							}
							leftClassAdapter.setList(leftList);
							
							// The category popup opens only after the first-level data has been
							// parsed; a failed request or a JSONException opens no popup.
							comPop = new PopupWindow(classifyView, LayoutParams.MATCH_PARENT, CommonUtil.dp2px(mContext, 300f), true);
							comPop.setBackgroundDrawable(new BitmapDrawable());// 点击外部空白区域popupwindow消失
							comPop.showAsDropDown(layoutTotal);
							layoutBlackBack.setVisibility(View.VISIBLE);
							comPop.setOnDismissListener(new OnDismissListener() {
								public void onDismiss() {
									layoutBlackBack.setVisibility(View.GONE);
								}
							});
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse,Throwable error) {
				cancelProgress();
				CommonUtil.toast("网络请求失败", mContext);
			}
		});
	}
	
	/**
	 * 筛选区域
	 * @param id
	 * @param name
	 */
	private void cityFilter(String id,String name){
		// Sets the city filter from an area row and reruns the query from page 0. An empty id,
		// from the 全部区域 row, sends an empty city_id.
		city_id = id;
		tvQuYu.setText(name);
		comPop.dismiss();
		filterInfoList(false,false);
	}
	
	/**
	 * 筛选分类
	 * @param id
	 * @param name
	 */
	private void FenLeiFilter(String id,String name){
		// Same pattern for the category filter; an empty id comes from the 全部分类 row.
		category_id = id;
		textFenLei.setText(name);
		comPop.dismiss();
		filterInfoList(false,false);
	}
	/**
	 * 过滤点击排序后后新数据更新
	 * @param id
	 * @param name
	 */
	private void defaultFilter(String id,String name){
		// id is the sort row index as a string, matching the order of defaultDatas.
		orderby = id;
		tvPaiXu.setText(name);
		comPop.dismiss();
		filterInfoList(false,false);
	}
	
	/**
	 * 过滤点击分类后二级分类的数据变化
	 * @param pos
	 */
	private void setClickFenLeiStatus(int pos){
		// Walks keys "0" to size-1, which relies on the contiguous keys written by
		// getCategoryInfo. It then requests sub-categories for pos - 1 because row 0 is the 全部分类
		// entry.
		for(int i = 0;i < leftList.size();i++){
			if(i == pos){
				leftList.get(i+"").put("status", "1");
			}else{
				leftList.get(i+"").put("status", "0");
			}
		}
		leftClassAdapter.setList(leftList);
		getCategoryInfo(true,pos-1);
	}
	
	
	/**
	 * 改变省份列表的选中状态
	 * @param pos 行数
	 */
	public void setClickStatus(int pos){
		// Marks only the tapped province as selected; the province adapter paints status "1" white
		// and every other row gray.
		for(int i = 0;i < infoList.size();i++){
			if(i == pos){
				infoList.get(i).status = "1";
			}else{
				infoList.get(i).status = "0";
			}
		}
		areaAdapter.setList(infoList);
	}
	
	/**
	 * Requests top-level regions with regionid "0" and builds the province column with 全部区域 first.
	 * A province whose name is contained in the located province also sets currentCity_id. For the
	 * four listed municipalities the province id is used directly; otherwise a second request
	 * looks up the city.
	 */
	private void getProviceInfo(){
		infoList.clear();
		showProgress();
		RequestParams params = new RequestParams();
		params.put("regionid", "0");//用户选择的省或市
		HttpUtil.post(Constants.getAreaAddress, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				cancelProgress();
				if(response != null){
					String json = new String(response);
					try {
						JSONObject json1 = new JSONObject(json);
						jsonArray =	json1.optJSONArray("data");
						if(jsonArray != null){
							for(int i = 0;i < jsonArray.length() + 1;i++){
								//区域
								AreaInfo info = new AreaInfo();
								if(i == 0){
									info.status = "1";
									info.region_name = "全部区域";
								}else{
									info.status = "0";
									info.parseData(jsonArray.optJSONObject(i - 1));
									// Uses a containment check rather than equality, so the
									// located province name may carry extra text around the region
									// name.
									if(user.getCurrentNoChangeProvice().contains(jsonArray.optJSONObject(i-1).optString("region_name")+"")){
										//说明定位的是某个省的城市
										if(user.getCurrentNoChangeCity().contains("北京")
												||	user.getCurrentNoChangeCity().contains("天津")
												||   user.getCurrentNoChangeCity().contains("上海")
												|| user.getCurrentNoChangeCity().contains("重庆")){
											//定位城市为直辖市不需要请求city_id
											currentCity_id = jsonArray.optJSONObject(i-1).optString("id");
										}else{
											// The lookup runs asynchronously; currentCity_id keeps
											// its old value until its response arrives.
											getCurrentCityId(jsonArray.optJSONObject(i-1).optString("id"));
										}
									}
								}
								infoList.add(info);
							}
							areaAdapter.setList(infoList);
							// The popup is rebuilt around viewArea on every opening. The city
							// column's shared list is emptied so cities from a previously tapped
							// province are not reused.
							comPop = new PopupWindow(viewArea, LayoutParams.MATCH_PARENT, CommonUtil.dp2px(mContext, 300f), true);
							comPop.setBackgroundDrawable(new BitmapDrawable());// 点击外部空白区域popupwindow消失
							comPop.showAsDropDown(layoutTotal);
							cityList.clear();
							layoutBlackBack.setVisibility(View.VISIBLE);
							comPop.setOnDismissListener(new OnDismissListener() {
								public void onDismiss() {
									layoutBlackBack.setVisibility(View.GONE);
								}
							});
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse,
					Throwable error) {
				cancelProgress();
				CommonUtil.toast("网络请求失败", mContext);
			}
		});
	}
	
	/**
	 * Loads the sub-regions of one province and keeps the id of the last one whose name appears in
	 * the located city name. A failed request leaves currentCity_id unchanged.
	 */
	private void getCurrentCityId(String id){
		RequestParams params = new RequestParams();
		HttpUtil.post(Constants.getAreaAddress + "/" + id, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				cancelProgress();
				if(response != null){
					String json = new String(response);
					try {
						JSONObject json1 = new JSONObject(json);
						jsonArray = json1.optJSONArray("data");
						if(jsonArray != null){
							for(int i = 0;i < jsonArray.length();i++){
								if(user.getCurrentNoChangeCity().contains(jsonArray.optJSONObject(i).optString("region_name"))){
									currentCity_id = jsonArray.optJSONObject(i).optString("id");
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse,
					Throwable error) {
				
			}
		});
	}
	
	/**
	 * Loads the cities of the tapped province into the city column. pos is that province's row in
	 * infoList, used to build row 0 as "<province>全境" with the province id, so choosing it filters
	 * by the whole province.
	 */
	public void getProviceInfo(String id,final boolean isShow,final int pos){
		if(isShow){
			showProgress();
		}
		// Cleared before the request, so the old cities disappear once the adapter next redraws.
		cityList.clear();
		RequestParams params = new RequestParams();
		HttpUtil.post(Constants.getAreaAddress + "/" + id, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				cancelProgress();
				if(response != null){
					String json = new String(response);
					try {
						JSONObject json1 = new JSONObject(json);
						jsonArray = json1.optJSONArray("data");
						if(jsonArray != null){
							for(int i = 0;i < jsonArray.length() + 1;i++){
								//城市
								AreaInfo info = new AreaInfo();
								if(i == 0){
									info.region_name = infoList.get(pos).region_name + "全境";
									info.id = infoList.get(pos).id;
								}else{
									info.parseData(jsonArray.optJSONObject(i - 1));
								}
								cityList.add(info);
							}
							cityAdapter.setList(cityList);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse,Throwable error) {
				cancelProgress();
				CommonUtil.toast("网络请求失败", mContext);
			}
		});
	}
	
	
	/**
	 * 区域数据适配器
	 */
	private class AreaListAdapter extends BaseAdapter{
		/**
		 * Backs both area columns; the type string chooses the highlighting and the click
		 * handling.
		 */
		private Context context;
		private List<AreaInfo> list;
		private String type;//0是省 1是市
		public AreaListAdapter(Context context,List<AreaInfo> list,String type){
			this.context = context;
			this.list = list;
			this.type = type;
		}
		public void setList(List<AreaInfo> list) {
			this.list = list;
			notifyDataSetChanged();
		}
				
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows reuse convertView through a ViewHolder tag. The background is set on every bind
		 * because a recycled row may still carry another row's highlight.
		 */
		@Override
		public View getView(final int position,View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView == null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_province, null);
				holder.text = (TextView) convertView.findViewById(R.id.text);
				holder.imgArrow = (ImageView) convertView.findViewById(R.id.imgArrow);
				holder.layout_provice = (RelativeLayout) convertView.findViewById(R.id.layout_provice);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			final AreaInfo info = list.get(position);
			holder.text.setText(info.region_name);
			holder.imgArrow.setVisibility(View.GONE);
			if(type.equals("0")){
				holder.layout_provice.setBackgroundColor(context.getResources().getColor(R.color.gray_light));
				if(info.status.equals("1")){
					holder.layout_provice.setBackgroundColor(context.getResources().getColor(R.color.white));
				}else{
					holder.layout_provice.setBackgroundColor(context.getResources().getColor(R.color.gray_light));
				}
			}else if(type.equals("1")){
				holder.layout_provice.setBackgroundColor(context.getResources().getColor(R.color.white));
			}
			
			holder.layout_provice.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Province row 0 applies 全部区域 at once; other rows highlight themselves and
					// load their cities. The casts require context to be this activity.
					if(type.equals("0")){
						if(position == 0){
							//全部
							//直接相应点击
							cityFilter("", "全部区域");
						}else{
							((SearchSecondLevelActivity)context).setClickStatus(position);
							((SearchSecondLevelActivity)context).getProviceInfo(info.id,true,position);
						}
					}else if(type.equals("1")){
						// A city click applies the filter directly, including row 0, which carries
						// the province id.
						cityFilter(info.id, info.region_name);
					}
				} 
			});
			
			return convertView;
		}
		
		private class ViewHolder{
			private TextView text;
			private ImageView imgArrow;
			private RelativeLayout layout_provice;
		}
	}
	
	/**
	 * 默认排序的适配器顶部布局
	 */
	private class DefaultViewAdapter extends BaseAdapter{
		/**
		 * Fixed sort options, shown in the province row layout with its arrow hidden.
		 */
		private Context mContext;
		private String[] datas;
		public DefaultViewAdapter(Context mContext,String[] datas){
			this.mContext = mContext;
			this.datas = datas;
		}
		@Override
		public int getCount() {
			return datas.length;
		}

		@Override
		public Object getItem(int position) {
			return datas[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position,View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView == null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_province, null);
				holder.text = (TextView) convertView.findViewById(R.id.text);
				holder.imgArrow = (ImageView) convertView.findViewById(R.id.imgArrow);
				holder.layout_provice = (RelativeLayout) convertView.findViewById(R.id.layout_provice);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			holder.imgArrow.setVisibility(View.GONE);
			holder.text.setText(datas[position]);
			holder.layout_provice.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The row position becomes orderby and the label becomes the sort tab text.
					defaultFilter(position + "", datas[position]);
				} 
			});
			
			return convertView;
		}
		
		private class ViewHolder{
			private TextView text;
			private ImageView imgArrow;
			private RelativeLayout layout_provice;
		}
	}
	
	
	/**
	 * 分类布局
	 */
	private class classifyViewAdapter extends BaseAdapter{
		/**
		 * Backs both category columns. Rows are fetched by string key, so the map's size and its
		 * keys must agree.
		 */
		private HashMap<String, HashMap<String, String>> map;
		private Context mContext;
		private String type;//0是：一级分类 1是二级分类
		public classifyViewAdapter(Context mContext,HashMap<String, HashMap<String, String>> map,String type){
			this.map = map;
			this.mContext = mContext;
			this.type = type;
		}
		public void setList(HashMap<String, HashMap<String, String>> map) {
			this.map = map;
			notifyDataSetChanged();
		}
		@Override
		public int getCount() {
			return map.size();
		}

		@Override
		public Object getItem(int position) {
			return map.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position,View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView == null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_province, null);
				holder.text = (TextView) convertView.findViewById(R.id.text);
				holder.imgArrow = (ImageView) convertView.findViewById(R.id.imgArrow);
				holder.layout_provice = (RelativeLayout) convertView.findViewById(R.id.layout_provice);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			// The key "" + position matches the keys written in getCategoryInfo.
			final HashMap<String, String> info = map.get("" + position);
			holder.text.setText(info.get("name"));
			holder.imgArrow.setVisibility(View.GONE);
			if(type.equals("0")){
				holder.layout_provice.setBackgroundColor(mContext.getResources().getColor(R.color.gray_light));
				if(info.get("status").equals("1")){
					holder.layout_provice.setBackgroundColor(mContext.getResources().getColor(R.color.white));
				}else{
					holder.layout_provice.setBackgroundColor(mContext.getResources().getColor(R.color.gray_light));
				}
			}else if(type.equals("1")){
				holder.layout_provice.setBackgroundColor(mContext.getResources().getColor(R.color.white));
			}
			
			holder.layout_provice.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Left row 0 applies 全部分类 at once; other left rows highlight themselves and
					// load sub-categories instead of filtering.
					if(type.equals("0")){
						//大分类相应点击
						if(position == 0){
							FenLeiFilter("", "全部分类");
						}else{
							setClickFenLeiStatus(position);
						}
					}else if(type.equals("1")){
						//小分类相应点击
						FenLeiFilter(info.get("id"), info.get("name"));
					}
				} 
			});
			
			return convertView;
		}
		
		private class ViewHolder{
			private TextView text;
			private ImageView imgArrow;
			private RelativeLayout layout_provice;
		}
	}
	
	
	/**
	 * 筛选gridview列表数据
	 */
	private class filterInfoAdapter extends BaseAdapter{
		/**
		 * Binds grid cells for the shared result list.
		 */
		private Context mContext;
		private List<MySendInfo> list;
		
		public filterInfoAdapter(Context mContext,List<MySendInfo> list){
			this.mContext = mContext;
			this.list = list;
		}
		
		public void setList(List<MySendInfo> list) {
			this.list = list;
			notifyDataSetChanged();
		}
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if(convertView == null){
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_all_grid_pic_view, null);
				holder = new ViewHolder();
				holder.imgBigPic = (ImageView) convertView.findViewById(R.id.imgBigPic);
				holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
				holder.tvDesc = (TextView) convertView.findViewById(R.id.tvDesc);
				holder.tvRent = (TextView) convertView.findViewById(R.id.tvRent);
				holder.layoutContainer = (LinearLayout) convertView.findViewById(R.id.layoutContainer);
				holder.tvAddres = (TextView) convertView.findViewById(R.id.tvAddres);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			final MySendInfo info = list.get(position);
			// Only the first comma-separated URL is shown. A value containing "http" is used as it
			// is; otherwise it is prefixed with Constants.headImgUrlHost, so "a.jpg,b.jpg" loads
			// host + "a.jpg".
			if(info.product_urls.split(",")[0].contains("http")){
				CommonUtil.displayImage(info.product_urls.split(",")[0], holder.imgBigPic);
			}else{
				CommonUtil.displayImage(Constants.headImgUrlHost + info.product_urls.split(",")[0], holder.imgBigPic);
			}
			holder.tvName.setText(info.product_name);
			holder.tvDesc.setText(info.product_desc);
			holder.tvAddres.setText(info.area);
			// Shows price per unit; for example, rental 50 with unit 天 gives "¥50/天".
			holder.tvRent.setText("¥"+info.rental+"/"+info.timing_unit_name);
			holder.layoutContainer.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Opens the product detail screen with type "1" and the product id.
					Intent intent = new Intent();
					intent.putExtra("type", "1");
					intent.putExtra("id", info.id);
					intent.setClass(mContext, ProductDescActivity.class);
					mContext.startActivity(intent);
				}
			});
			return convertView;
		}
		
		private class ViewHolder{
			private ImageView imgBigPic;
			private TextView tvName,tvDesc,tvRent,tvAddres;
			private LinearLayout layoutContainer;
		}
	}
	
	/**
	 * Grid refreshes wait 800 ms before querying: pull-down restarts at page 0 and pull-up
	 * requests the next page.
	 */
	private OnRefreshListener2<GridView> onRefresh = new OnRefreshListener2<GridView>(){
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
			pullToRefreshFilter.postDelayed(new Runnable() {
				@Override
				public void run() {
					filterInfoList(false,false);
				}
			}, 800);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
			pullToRefreshFilter.postDelayed(new Runnable() {
				@Override
				public void run() {
					filterInfoList(true,false);
				}
			}, 800);
		}
	};
	
	//pulltorefreshlistview刷新
	private OnRefreshListener2<ListView> onRefresh1 = new OnRefreshListener2<ListView>(){
		// The list view's pull gestures fetch nothing. After 800 ms they only stop the indicator,
		// since filterInfoList completes only the grid's refresh.
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			pullToRefreshSwicth.postDelayed(new Runnable() {
				@Override
				public void run() {
					pullToRefreshSwicth.onRefreshComplete();//刷新完毕
				}
			}, 800);
		}
		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			pullToRefreshSwicth.postDelayed(new Runnable() {
				@Override
				public void run() {
					pullToRefreshSwicth.onRefreshComplete();//刷新完毕
				}
			}, 800);
		}
	};
	
	
	/**
	 * 筛选listview列表数据
	 */
	private class filterSwitchInfoAdapter extends BaseAdapter{
		/**
		 * List rows for the same results, shown when isSwitcher is true; binding mirrors the grid
		 * adapter with a different layout.
		 */
		private Context mContext;
		private List<MySendInfo> list;
		
		public filterSwitchInfoAdapter(Context mContext,List<MySendInfo> list){
			this.mContext = mContext;
			this.list = list;
		}
		
		public void setList(List<MySendInfo> list) {
			this.list = list;
			notifyDataSetChanged();
		}
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if(convertView == null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.right_beg_work_footer_adapter_view, null);
				holder.imgProduct = (ImageView) convertView.findViewById(R.id.imgProduct);
				holder.tvProductName = (TextView) convertView.findViewById(R.id.tvProductName);
				holder.tvProductType = (TextView) convertView.findViewById(R.id.tvProductType);
				holder.tvProductPrice = (TextView) convertView.findViewById(R.id.tvProductPrice);
				holder.layoutContainer = (LinearLayout) convertView.findViewById(R.id.layoutContainer);
				holder.tvAddres = (TextView) convertView.findViewById(R.id.tvAddres);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			final MySendInfo info = list.get(position);
			// Same first-URL rule as the grid adapter.
			if(info.product_urls.split(",")[0].contains("http")){
				CommonUtil.displayImage(info.product_urls.split(",")[0], holder.imgProduct);
			}else{
				CommonUtil.displayImage(Constants.headImgUrlHost + info.product_urls.split(",")[0], holder.imgProduct);
			}
			holder.tvProductName.setText(info.product_name);
			holder.tvProductType.setText(info.product_desc);
			holder.tvAddres.setText(info.area);
			holder.tvProductPrice.setText("¥"+info.rental+"/"+info.timing_unit_name);
			holder.layoutContainer.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("type", "1");
					intent.putExtra("id", info.id);
					intent.setClass(mContext, ProductDescActivity.class);
					mContext.startActivity(intent);
				}
			});
			return convertView;
		}
		
		private class ViewHolder{
			private ImageView imgProduct;
			private TextView tvProductName,tvProductType,tvProductPrice,tvAddres;
			private LinearLayout layoutContainer;
		}
	}
}
