/*
 * Runs the home screen: a two-page swiper holds a nearby page (an auto-rotating gallery, two
 * three-image category blocks and a paged recommendation grid) and a paged demand list, with a tab
 * cursor under the titles. onActivityCreated wires the views and fires the first requests, and
 * each HTTP callback fills the lists and pushes them into adapters. A location fix, or a geocoded
 * city chosen elsewhere, writes coordinates into the login-info preferences, and product requests
 * take their coordinates from UserService. A scheduler thread and a cursor thread never touch
 * views directly; they post to two Handlers that do.
 */
package com.garnorex.yz.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.garnorex.yz.R;
import com.garnorex.yz.adapter.BegAdapter;
import com.garnorex.yz.adapter.MyPagerAdapter;
import com.garnorex.yz.adapter.RecommendFooterAdapter;
import com.garnorex.yz.http.Constants;
import com.garnorex.yz.http.HttpUtil;
import com.garnorex.yz.manger.AllRentInfoDescActivity;
import com.garnorex.yz.manger.EGPRActivity;
import com.garnorex.yz.manger.LoginActivity;
import com.garnorex.yz.manger.LookAllActivity;
import com.garnorex.yz.manger.ProductDescActivity;
import com.garnorex.yz.manger.RoundImageView;
import com.garnorex.yz.manger.SearchActivity;
import com.garnorex.yz.moudle.BegBrrowInfo;
import com.garnorex.yz.moudle.MySendInfo;
import com.garnorex.yz.pulltorefresh.PullToRefreshBase;
import com.garnorex.yz.pulltorefresh.PullToRefreshListView;
import com.garnorex.yz.pulltorefresh.PullToRefreshScrollView;
import com.garnorex.yz.tools.CommonUtil;
import com.garnorex.yz.tools.UserService;
import com.garnorex.yz.tools.ZoomOutPageTransformer;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Nearly every view field stays null until onActivityCreated has run initView and initData. Click,
 * page and refresh callbacks all assume that setup has already happened.
 */
@SuppressLint("HandlerLeak")
public class HomeFragment extends Fragment implements View.OnClickListener {
	private RelativeLayout viewPagerContainer;
	private ViewPager viewPagerGallery;
	private List<String> galleryPicList;
	private List<String> workPicList;
	private List<String> lifePicList;
	/**
	 * Product ids of the gallery slides, in slide order, so a tapped slide at index pos opens
	 * picIdList.get(pos).
	 */
	private List<String> picIdList;
	/**
	 * Category ids, appended first from cate1 and then from cate2. onClick reads indices 0 to 2
	 * for the work images and 3 to 5 for the life images, so the life ids line up only when cate1
	 * returned three entries.
	 */
	private List<String> picIdsList;
	private List<View> galleryList;
	private MyPagerAdapter galleryAdapter;
	/**
	 * Created once, on the first gallery build. Later rebuilds reuse the running schedule instead
	 * of stacking extra timers.
	 */
	private ScheduledExecutorService scheduledExecutorService;
	private ImageView  imgWorkOne, imgWorkTwo, imgWorkThree;
	/**
	 * Filled from the category_type of the first cate1 and cate2 entries. These are passed as
	 * "type" to the look-all screen.
	 */
	private String workType;
	private String LifeType;
	private ImageView imgLifeOne, imgLifeTwo, imgLifeThree;
	private RelativeLayout layoutWorkLookAll, layoutLifeLookAll;
	/**
	 * Written on the scheduler thread and read in mhandler on the main thread, which then shows
	 * that slide.
	 */
	private int currentItem = 0;	//页卡当前项
	private ViewPager viewsSwitcher;
	private MyPagerAdapter pagerAdapter;
	private List<View> viewList;
	private View viewNebir, viewBeg;
	private PullToRefreshScrollView pullToRefreshNebir;
	private PullToRefreshListView pullToRefreshBeg;
	private GridView RecommendGridView;
	private RecommendFooterAdapter recomAdapter;
	private List<MySendInfo> recomList;
	private LinearLayout layoutChgOne, layoutChgTwo, layoutGPRS;
	private TextView tvChgOne, tvChgTwo;
	/**
	 * Tab index maps to title, so index 0 is tvChgOne and index 1 is tvChgTwo. chgViewBackColor
	 * relies on this order.
	 */
	private TextView[] tvTotal;
	/**
	 * curCursorPos and lastCursorPos hold the tab indices the cursor animation runs between. They
	 * are not pixel values.
	 */
	private int curCursorPos; 	// 当前光标的位置
	private int lastCursorPos; 	// 上次光标的位置
	/**
	 * Screen width in pixels. It sets the tab title and cursor widths and the gallery pager width.
	 */
	private int width;
	private GeocodeSearch geocodeSearch;
	/**
	 * Both tabs get half the screen. Because cursorWidth is also half, the centring term in
	 * setCursorPosition comes out to zero.
	 */
	private int titleTxtWidth;
	private BegAdapter begAdapter;
	private List<BegBrrowInfo> begList;
	private UserService user;
	/**
	 * Holds the last "data" array from the product-list response. Only getHomeProductListInfo
	 * writes it.
	 */
	private JSONArray jsonArray;
	private TextView tvCurrentLocation;
	private View viewTabLine;
	private LinearLayout layoutSearch;
	private SharedPreferences shared;
	private SharedPreferences.Editor editor;
	private int cursorWidth;
	/**
	 * Zero-based page index for the recommendation grid. It is reset to 0 on refresh and raised by
	 * one for each load-more.
	 */
	private int page = 0;
	/**
	 * The same paging counter, used for the demand list in getBegBrrow.
	 */
	private int page1 = 0;
	// 声明AMapLocationClient类对象
	public AMapLocationClient mLocationClient = null;
	// 声明mLocationOption对象
	public AMapLocationClientOption mLocationOption = null;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// The layout is inflated with no parent, so it is not attached here; the fragment
		// machinery adds the returned view.
		return inflater.inflate(R.layout.act_home_fragment, null);
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Order matters: initListener registers clicks on views that initData looks up in the
		// inflated page layouts. Calling it earlier would hit null fields.
		initView();
		initData();
		initListener();
	}

	private void initView() {
		// The preference editor created here is shared by the score, location and geocode
		// callbacks, and each of them commits its own writes.
		shared = getActivity().getSharedPreferences(Constants.loginInfo, Context.MODE_PRIVATE);
	    editor = shared.edit();
		user = UserService.getInstance(getActivity());
		// These lookups go through the host activity's window, so they can only succeed once the
		// fragment's view is attached, which is why they run from onActivityCreated.
		viewTabLine = (View)getActivity().findViewById(R.id.viewTabLine);
		tvChgOne = (TextView) getActivity().findViewById(R.id.tvChgOne);
		tvChgTwo = (TextView) getActivity().findViewById(R.id.tvChgTwo);
		viewsSwitcher = (ViewPager) getActivity().findViewById(R.id.viewsSwitcher);
		layoutChgOne = (LinearLayout) getActivity().findViewById(R.id.layoutChgOne);
		layoutChgTwo = (LinearLayout) getActivity().findViewById(R.id.layoutChgTwo);
		layoutGPRS = (LinearLayout) getActivity().findViewById(R.id.layoutGPRS);
		tvTotal = new TextView[] { tvChgOne, tvChgTwo };
		layoutSearch = (LinearLayout) getActivity().findViewById(R.id.layoutSearch);
		galleryPicList = new ArrayList<String>();
		workPicList = new ArrayList<String>();
		lifePicList = new ArrayList<String>();
		// picIdsList is created later, in initData, because onClick reads its size as soon as a
		// listener fires.
		picIdList = new ArrayList<String>();
		tvCurrentLocation = (TextView) getActivity().findViewById(R.id.tvCurrentLocation);
	}

	private void initListener() {
		layoutChgOne.setOnClickListener(this);
		layoutChgTwo.setOnClickListener(this);
		layoutGPRS.setOnClickListener(this);
		layoutSearch.setOnClickListener(this);
		layoutWorkLookAll.setOnClickListener(this);
		layoutLifeLookAll.setOnClickListener(this);
		imgWorkOne.setOnClickListener(this);
		imgWorkTwo.setOnClickListener(this);
		imgWorkThree.setOnClickListener(this);
		imgLifeOne.setOnClickListener(this);
		imgLifeTwo.setOnClickListener(this);
		imgLifeThree.setOnClickListener(this);
	}

	private void initData() {
		final DisplayMetrics displaymetrics = new DisplayMetrics();
		// Reads the full display width. For example, a 1080-pixel screen gives 540-pixel tab
		// titles and a 540-pixel cursor.
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        width = displaymetrics.widthPixels;
        titleTxtWidth = width / 2;//单个标题的宽度
		cursorWidth = width/2;
		// The cursor line is half the screen wide and 3 dp tall, so it covers exactly one tab
		// title.
		RadioGroup.LayoutParams pams = new RadioGroup.LayoutParams(width/2, CommonUtil.dp2px(getActivity(), 3.0F));
		viewTabLine.setLayoutParams(pams);
		// The two swiper pages are inflated separately, without a parent, and handed to
		// MyPagerAdapter. Their child views therefore have to be found on these page views, not on
		// the activity.
		viewNebir = LayoutInflater.from(getActivity()).inflate(R.layout.act_nebor_view, null);
		viewBeg = LayoutInflater.from(getActivity()).inflate(R.layout.act_beg_view, null);
		pullToRefreshNebir = (PullToRefreshScrollView) viewNebir.findViewById(R.id.pullToRefreshNebir);
		pullToRefreshBeg = (PullToRefreshListView) viewBeg.findViewById(R.id.pullToRefreshBeg);
		imgWorkOne = (ImageView) viewNebir.findViewById(R.id.imgWorkOne);
		imgWorkTwo = (ImageView) viewNebir.findViewById(R.id.imgWorkTwo);
		imgWorkThree = (ImageView) viewNebir.findViewById(R.id.imgWorkThree);
		imgLifeOne = (ImageView) viewNebir.findViewById(R.id.imgLifeOne);
		imgLifeTwo = (ImageView) viewNebir.findViewById(R.id.imgLifeTwo);
		imgLifeThree = (ImageView) viewNebir.findViewById(R.id.imgLifeThree);
		layoutWorkLookAll = (RelativeLayout) viewNebir.findViewById(R.id.layoutWorkLookAll);
		layoutLifeLookAll = (RelativeLayout) viewNebir.findViewById(R.id.layoutLifeLookAll);
		viewPagerContainer = (RelativeLayout) viewNebir.findViewById(R.id.viewPagerContainer);
        viewPagerGallery = (ViewPager) viewNebir.findViewById(R.id.viewPagerGallery);
		RecommendGridView = (GridView) viewNebir.findViewById(R.id.RecommendGridView);
		recomList = new ArrayList<MySendInfo>();
		recomAdapter = new RecommendFooterAdapter(getActivity(), recomList);
		RecommendGridView.setAdapter(recomAdapter);
		// BOTH lets a pull down reset to page 0 and a pull up load the next page, through the
		// listeners at the end of the class.
		pullToRefreshNebir.setMode(PullToRefreshBase.Mode.BOTH);
		pullToRefreshNebir.setOnRefreshListener(onRefresh);
		pullToRefreshBeg.setMode(PullToRefreshBase.Mode.BOTH);
		pullToRefreshBeg.setOnRefreshListener(onRefresh1);
		viewList = new ArrayList<View>();
		viewList.add(viewNebir);
		viewList.add(viewBeg);
		pagerAdapter = new MyPagerAdapter(viewList);
		viewsSwitcher.setAdapter(pagerAdapter);
		// Called before the page listener is added, so this initial selection does not trigger a
		// reload.
		viewsSwitcher.setCurrentItem(0);
		viewsSwitcher.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(final int position, final float poffset, final int poffsetPixels) {}

			@Override
			public void onPageSelected(final int position) {
				// Every switch to a tab reloads that tab from page 0 with the progress dialog
				// shown, discarding any pages loaded earlier.
				if(position == 0){
					viewsSwitcher.setCurrentItem(0);
					getHomeProductListInfo(true, false);
				}else if(position == 1){
					viewsSwitcher.setCurrentItem(1);
					getBegBrrow(true, false);
				}
				setCursorPosition(position);
				chgViewBackColor(position);
			}

			@Override
			public void onPageScrollStateChanged(final int state) {}
		});
		// curCursorPos is 0 here, so last and current are equal and the cursor thread posts a
		// single move to x = 0 with no animation.
		setCursorPosition(curCursorPos);
		chgViewBackColor(curCursorPos);
		// The demand list and its adapter are created here, ahead of any request for the demand
		// tab. That first request only comes from a page switch or a pull on that tab.
		begList = new ArrayList<BegBrrowInfo>();
		begAdapter = new BegAdapter(getActivity(), begList);
		pullToRefreshBeg.setAdapter(begAdapter);
		picIdsList = new ArrayList<String>();
		// The nearby tab is the starting page, so its product list and the gallery/category data
		// load right away.
		getHomeProductListInfo(true, false);
		getOtherInfo();
	}

	@Override
	public void onResume() {
		super.onResume();
		// A new location client is built and started on every resume, so the current coordinates
		// refresh each time the screen comes back.
		initAmapLocation();
		// A non-empty selection means a city was picked elsewhere. Geocoding it overwrites the
		// saved city coordinates and reloads both data sets.
		if(!CommonUtil.isEmpty(Constants.SelectProvince)){
			searchLatByCityName(Constants.SelectProvince);
		}
		getZhiMaScore();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops and releases the client created by the most recent initAmapLocation call.
		if(mLocationClient != null){
			mLocationClient.stopLocation();
			mLocationClient.onDestroy();
		}
		// Clearing the selection keeps a later home screen from geocoding a stale city on its
		// first resume.
		Constants.SelectProvince = "";
	}
	
	public void setRestInfo(){
		RequestParams params = new RequestParams();
		params.put("token", user.getHeadUrl());
	}

	@Override
	public void onClick(final View v) {
		// Only the six category images are ImageViews among the click targets, so this guard drops
		// taps on them until six category ids exist. Because getOtherInfo clears the list when a
		// request starts, taps are blocked again during a reload.
		if(v instanceof ImageView && picIdsList.size() < 6){//热门分类的id还没有拿到（主页信息还没回来或请求失败）
			return;
		}
		switch (v.getId()) {
		case R.id.layoutChgOne:
			viewsSwitcher.setCurrentItem(0);
			break;
		case R.id.layoutChgTwo:
			viewsSwitcher.setCurrentItem(1);
			break;
		case R.id.layoutGPRS:
			Intent gprsIntent = new Intent();
			// The chosen-city value is handed to the location screen so it can start from the
			// current city.
			gprsIntent.putExtra("city", user.getCurrentCity());
			gprsIntent.setClass(getActivity(), EGPRActivity.class);
			startActivity(gprsIntent);
			break;
		case R.id.layoutSearch:
			// Search needs a login: with no saved token the login screen opens instead.
			if(CommonUtil.isEmpty(user.getToken())){
				startActivity(new Intent(getActivity(), LoginActivity.class));
			}else{
				startActivity(new Intent(getActivity(), SearchActivity.class));
			}
			break;
		case R.id.layoutWorkLookAll:
			Intent intent = new Intent();
			intent.putExtra("type", workType);
			intent.putExtra("title", "工作有租");
			intent.setClass(getActivity(), LookAllActivity.class);
			startActivity(intent);
			break;
		case R.id.imgWorkOne:
			Intent workOneIntent = new Intent();
			// Each category image opens the full listing for its own category id, with an empty
			// user id and the same title.
			workOneIntent.putExtra("id", picIdsList.get(0));
			workOneIntent.putExtra("userid", "");
			workOneIntent.putExtra("title", "全部商品");
			workOneIntent.setClass(getActivity(), AllRentInfoDescActivity.class);
			getActivity().startActivity(workOneIntent);
			break;
		case R.id.imgWorkTwo:
			Intent workTwoIntent = new Intent();
			workTwoIntent.putExtra("id", picIdsList.get(1));
			workTwoIntent.putExtra("userid", "");
			workTwoIntent.putExtra("title", "全部商品");
			workTwoIntent.setClass(getActivity(), AllRentInfoDescActivity.class);
			getActivity().startActivity(workTwoIntent);
			break;
		case R.id.imgWorkThree:
			Intent workThreeIntent = new Intent();
			workThreeIntent.putExtra("id", picIdsList.get(2));
			workThreeIntent.putExtra("userid", "");
			workThreeIntent.putExtra("title", "全部商品");
			workThreeIntent.setClass(getActivity(), AllRentInfoDescActivity.class);
			getActivity().startActivity(workThreeIntent);
			break;
		case R.id.layoutLifeLookAll:
			Intent lifeIntent = new Intent();
			lifeIntent.putExtra("type", LifeType);
			lifeIntent.putExtra("title", "生活有租");
			lifeIntent.setClass(getActivity(), LookAllActivity.class);
			startActivity(lifeIntent);
			break;
		case R.id.imgLifeOne:
			Intent lifeOneIntent = new Intent();
			lifeOneIntent.putExtra("id", picIdsList.get(3));
			lifeOneIntent.putExtra("userid", "");
			lifeOneIntent.putExtra("title", "全部商品");
			lifeOneIntent.setClass(getActivity(), AllRentInfoDescActivity.class);
			getActivity().startActivity(lifeOneIntent);
			break;
		case R.id.imgLifeTwo:
			Intent lifeTwoIntent = new Intent();
			lifeTwoIntent.putExtra("id", picIdsList.get(4));
			lifeTwoIntent.putExtra("userid", "");
			lifeTwoIntent.putExtra("title", "全部商品");
			lifeTwoIntent.setClass(getActivity(), AllRentInfoDescActivity.class);
			getActivity().startActivity(lifeTwoIntent);
			break;
		case R.id.imgLifeThree:
			Intent lifeThreeIntent = new Intent();
			lifeThreeIntent.putExtra("id", picIdsList.get(5));
			lifeThreeIntent.putExtra("userid", "");
			lifeThreeIntent.putExtra("title", "全部商品");
			lifeThreeIntent.setClass(getActivity(), AllRentInfoDescActivity.class);
			getActivity().startActivity(lifeThreeIntent);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 获取芝麻分
	 */
	private void getZhiMaScore(){
		// Skipped entirely when logged out. A request failure is ignored and leaves any previously
		// saved score in place.
		if(!CommonUtil.isEmpty(user.getToken())){
			RequestParams params = new RequestParams();
			params.put("token", user.getToken());
			HttpUtil.post(Constants.getUserZhimaScore, params, new AsyncHttpResponseHandler() {
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					if(responseBody != null){
						String response = new String(responseBody);
						try {
							JSONObject jsonObj = new JSONObject(response);
							// Only code "0" counts as success. The score is kept as text under
							// "score" so other screens can read it from the same preferences.
							if(jsonObj.optString("code").equals("0")){
								String s = jsonObj.optJSONObject("parameter").optString("zm_score");
								editor.putString("score", s);
								editor.commit();
							}							
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					
				}
			});
		}
	}

	/**
	 * 获取主页其他信息
	 */
	private void getOtherInfo() {
		RequestParams params = new RequestParams();
		params.put("token", user.getToken());
		CommonUtil.showProgress(getContext());
		// All five lists are cleared before the request goes out, so until the response arrives
		// the gallery ids and category ids are empty.
		galleryPicList.clear();
		workPicList.clear();
		lifePicList.clear();
		picIdList.clear();
		picIdsList.clear();
		HttpUtil.post(Constants.mainHomeInfo, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(final int statusCode, final Header[] headers, final byte[] responseBody) {
				CommonUtil.cancelProgress();
				if (responseBody != null) {
					String response = new String(responseBody);
					try {
						JSONObject jsonObj = new JSONObject(response);
						/**
						 * 轮播图
						 */
						JSONArray jsonArray = jsonObj.optJSONObject("parameter").optJSONArray("productlist");
						if(jsonArray != null){
							for(int i=0; i<jsonArray.length(); i++){
								// Only the first image of a comma-separated product_urls value is
								// shown. For example, "a.jpg,b.jpg" becomes "a.jpg".
								galleryPicList.add(jsonArray.optJSONObject(i).optString("product_urls").split(",")[0]);
								picIdList.add(jsonArray.optJSONObject(i).optString("id"));
							}
							// The gallery is rebuilt only when productlist is present. Otherwise
							// the previous slides stay on screen while picIdList is already empty.
							setGalleryViewPager(galleryPicList);
						}
						/**
						 * 工作有租
						 */
						JSONArray jsonArray1 = jsonObj.optJSONObject("parameter").optJSONArray("cate1");
						if(jsonArray1 != null){
							// The first cate1 entry decides which category the work "look all"
							// link opens.
							workType = jsonArray1.optJSONObject(0).optString("category_type");
							for(int i=0; i<jsonArray1.length(); i++){
								// Every cate1 entry adds its id, but only entries 0 to 2 add an
								// image URL.
								picIdsList.add(jsonArray1.optJSONObject(i).optString("id"));
								// Entry i takes its picture from field hot_image(i+1): entry 0
								// uses hot_image1, entry 1 uses hot_image2 and entry 2 uses
								// hot_image3.
								if(i == 0){
									if(!CommonUtil.isEmpty(jsonArray1.optJSONObject(i).optString("hot_image1"))){
										if(jsonArray1.optJSONObject(i).optString("hot_image1").contains("http")){
											workPicList.add(jsonArray1.optJSONObject(i).optString("hot_image1"));
										}else{
											// Relative paths are turned into full URLs. For
											// example, "/img/a.png" becomes
											// Constants.headImgUrlHost + "/img/a.png", while any
											// value containing "http" is used unchanged.
											workPicList.add(Constants.headImgUrlHost+jsonArray1.optJSONObject(i).optString("hot_image1"));
										}
									}else{
										// An empty value is still added so list positions keep
										// matching the image views. The display step below then
										// shows the default drawable for it.
										workPicList.add(jsonArray1.optJSONObject(i).optString("hot_image1"));
									}

								}
								if(i == 1){
									if(!CommonUtil.isEmpty(jsonArray1.optJSONObject(i).optString("hot_image2"))){
										if(jsonArray1.optJSONObject(i).optString("hot_image2").contains("http")){
											workPicList.add(jsonArray1.optJSONObject(i).optString("hot_image2"));
										}else{
											workPicList.add(Constants.headImgUrlHost+jsonArray1.optJSONObject(i).optString("hot_image2"));
										}
									}else{
										workPicList.add(jsonArray1.optJSONObject(i).optString("hot_image2"));
									}

								}
								if(i == 2){
									if(!CommonUtil.isEmpty(jsonArray1.optJSONObject(i).optString("hot_image3"))){
										if(jsonArray1.optJSONObject(i).optString("hot_image3").contains("http")){
											workPicList.add(jsonArray1.optJSONObject(i).optString("hot_image3"));
										}else{
											workPicList.add(Constants.headImgUrlHost+jsonArray1.optJSONObject(i).optString("hot_image3"));
										}
									}else{
										workPicList.add(jsonArray1.optJSONObject(i).optString("hot_image3"));
									}

								}
							}
							// Slots 0 to 2 feed the three work images in order. An empty URL falls
							// back to img_default instead of loading nothing.
							if(!CommonUtil.isEmpty(workPicList.get(0))){
								CommonUtil.displayImage(workPicList.get(0),imgWorkOne);
							}else{
								imgWorkOne.setImageResource(R.drawable.img_default);
							}
							if(!CommonUtil.isEmpty(workPicList.get(1))){
								CommonUtil.displayImage(workPicList.get(1),imgWorkTwo);
							}else{
								imgWorkTwo.setImageResource(R.drawable.img_default);
							}
							if(!CommonUtil.isEmpty(workPicList.get(2))){
								CommonUtil.displayImage(workPicList.get(2),imgWorkThree);
							}else{
								imgWorkThree.setImageResource(R.drawable.img_default);
							}
						}
						/**
						 * 生活有租
						 */
						JSONArray jsonArray2 = jsonObj.optJSONObject("parameter").optJSONArray("cate2");
						if(jsonArray2 != null){
							// The life block mirrors the work block. Its ids are appended after
							// the cate1 ids in picIdsList.
							LifeType = jsonArray2.optJSONObject(0).optString("category_type");
							for(int i=0; i<jsonArray2.length(); i++){
								picIdsList.add(jsonArray2.optJSONObject(i).optString("id"));
								if(i == 0){
									if(!CommonUtil.isEmpty(jsonArray2.optJSONObject(i).optString("hot_image1"))){
										if(jsonArray2.optJSONObject(i).optString("hot_image1").contains("http")){
											lifePicList.add(jsonArray2.optJSONObject(i).optString("hot_image1"));
										}else{
											lifePicList.add(Constants.headImgUrlHost+jsonArray2.optJSONObject(i).optString("hot_image1"));
										}
									}else{
										lifePicList.add(jsonArray2.optJSONObject(i).optString("hot_image1"));
									}
								}
								if(i == 1){
									if(!CommonUtil.isEmpty(jsonArray2.optJSONObject(i).optString("hot_image2"))){
										if(jsonArray2.optJSONObject(i).optString("hot_image2").contains("http")){
											lifePicList.add(jsonArray2.optJSONObject(i).optString("hot_image2"));
										}else{
											lifePicList.add(Constants.headImgUrlHost+jsonArray2.optJSONObject(i).optString("hot_image2"));
										}
									}else{
										lifePicList.add(jsonArray2.optJSONObject(i).optString("hot_image2"));
									}

								}
								if(i == 2){
									if(!CommonUtil.isEmpty(jsonArray2.optJSONObject(i).optString("hot_image3"))){
										if(jsonArray2.optJSONObject(i).optString("hot_image3").contains("http")){
											lifePicList.add(jsonArray2.optJSONObject(i).optString("hot_image3"));
										}else{
											lifePicList.add(Constants.headImgUrlHost+jsonArray2.optJSONObject(i).optString("hot_image3"));
										}
									}else{
										lifePicList.add(jsonArray2.optJSONObject(i).optString("hot_image3"));
									}

								}
							}
							// The three life images are filled from lifePicList the same way as
							// the work images, with the same default drawable for empty URLs.
							if(!CommonUtil.isEmpty(lifePicList.get(0))){
								CommonUtil.displayImage(lifePicList.get(0),imgLifeOne);
							}else{
								imgLifeOne.setImageResource(R.drawable.img_default);
							}
							if(!CommonUtil.isEmpty(lifePicList.get(1))){
								CommonUtil.displayImage(lifePicList.get(1),imgLifeTwo);
							}else{
								imgLifeTwo.setImageResource(R.drawable.img_default);
							}
							if(!CommonUtil.isEmpty(lifePicList.get(2))){
								CommonUtil.displayImage(lifePicList.get(2),imgLifeThree);
							}else{
								imgLifeThree.setImageResource(R.drawable.img_default);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				CommonUtil.cancelProgress();
				// A failure toast is shown, but the lists stay cleared, so category taps remain
				// blocked until a later request succeeds.
				CommonUtil.toast("网络请求失败", getActivity());
			}
		});
	}

	/**
	 * 求租
	 */
	private void getBegBrrow(boolean isShow, boolean isLoad){
		// isShow is false for pulls, since the pull-to-refresh header already shows progress
		// there.
		if(isShow){
			CommonUtil.showProgress(getContext());
		}
		if(isLoad){
			// Load-more asks for the next page and appends to it. A refresh goes back to page 0
			// and empties the list first.
			page1++;
		}else{
			page1 = 0;
			begList.clear();
		}
		RequestParams params = new RequestParams();
		params.put("token", user.getToken());
		params.put("page", page1+"");
		HttpUtil.post(Constants.demandList, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				CommonUtil.cancelProgress();
				if(responseBody != null){
					String response = new String(responseBody);
					try {
						JSONObject jsonObj = new JSONObject(response);
						// Each object in "data" becomes one BegBrrowInfo, appended after the rows
						// already loaded.
						JSONArray jsonArray = jsonObj.optJSONArray("data");
						if(jsonArray != null){
							for(int i=0; i<jsonArray.length(); i++){
								BegBrrowInfo info = new BegBrrowInfo();
								info.parseData(jsonArray.optJSONObject(i));
								begList.add(info);
							}
							begAdapter.setList(begList);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				CommonUtil.cancelProgress();
				CommonUtil.toast("网络请求失败", getActivity());
				if(isLoad){
					// Undoes the increment so the next pull asks for the same page again. For
					// example, page1 2 goes to 3 on load, and back to 2 when that load fails.
					page1--;
				}
			}
		});
	}
	
	/**
	 * Loads one page of the recommendation grid, using the same paging rules as getBegBrrow with
	 * page and recomList.
	 */
	private void getHomeProductListInfo(boolean isShow, boolean isLoad){
		if(isShow){
			CommonUtil.showProgress(getActivity());
		}
		if(isLoad){
			page++;
		}else{
			page = 0;
			recomList.clear();
		}
		RequestParams params = new RequestParams();
		params.put("token", user.getToken());
		params.put("page", page + "");
		// When the selected city is still the located one, the live device fix is sent. Otherwise
		// the coordinates saved for the selected or geocoded city are sent.
		if(user.getCurrentCity().equals(user.getCurrentNoChangeCity())){//当前选择的城市与定位的城市一致，就使用当前定位的就可以
			params.put("longitude", user.getCurrentLongiude());
			params.put("latitude", user.getCurrentLatitude());
		}else{//不一致，就使用选择城市的经纬度
			params.put("longitude", user.getLongiude());
			params.put("latitude", user.getLatitude());
		}
		System.out.println(user.getCurrentCity().equals(user.getCurrentNoChangeCity()) +""+user.getCurrentLongiude() +"=="+user.getCurrentLatitude()+"=="+
				"获取到的经纬度"+user.getLongiude() +"=="+user.getLatitude());
		HttpUtil.post(Constants.prList, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] arg1, byte[] responseBody) {
				CommonUtil.cancelProgress();
				if(responseBody != null){
					String response = new String(responseBody);
					try {
						JSONObject jsonObj = new JSONObject(response);
						// Code "100" means the session is no longer valid: the cached login is
						// cleared and the login screen opens, and the list is left untouched.
						if(jsonObj.optString("code").equals("100")){//登录异常
							CommonUtil.toast("账号在别处登录,请重新登录", getActivity());
							user.exitClearCache(false);
							Intent intent = new Intent(getActivity(), LoginActivity.class);
							startActivity(intent);
						}else{
							jsonArray = jsonObj.optJSONArray("data");
							if(jsonArray != null){
								for(int i=0; i<jsonArray.length(); i++){
									MySendInfo info = new MySendInfo();
									info.parseData(jsonArray.optJSONObject(i));
									recomList.add(info);
								}
								recomAdapter.setList(recomList);
							}
							// Jumping back to the top is posted so it runs after the grid has laid
							// out its new rows. Load-more passes isShow false and keeps the scroll
							// position.
							if(isShow){
								pullToRefreshNebir.post(new Runnable() {
									@Override
									public void run() {
										pullToRefreshNebir.mRefreshableView.fullScroll(ScrollView.FOCUS_UP);
									}
								});
							}
						}						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				CommonUtil.cancelProgress();
				CommonUtil.toast("网络请求失败", getActivity());
				if(isLoad){
					// Rolls the page back after a failed load-more so the next pull retries the
					// same page.
					page--;
				}
			}
			});
	}
	
	/**
	 * Builds one rounded slide per URL and sets up the peek-style gallery pager, then starts the
	 * auto-rotation once.
	 */
	private void setGalleryViewPager(final List<String> ImageUrls) {
		galleryList = new ArrayList<View>();
		for (int i = 0; i < ImageUrls.size(); i++) {
			RoundImageView image = new RoundImageView(getActivity());
			image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			// The default drawable stays on screen whenever a URL is empty or has not loaded yet.
			image.setImageResource(R.drawable.img_default);
			image.setType(1);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			if(!CommonUtil.isEmpty(ImageUrls.get(i))){
				CommonUtil.displayImage(ImageUrls.get(i), image);
			}
			galleryList.add(image);
			// The index is copied into a final local so each slide's click handler opens its own
			// product id.
			final int pos = i;
			image.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("type", "1");
					intent.putExtra("id", picIdList.get(pos));
					intent.setClass(getActivity(), ProductDescActivity.class);
					getActivity().startActivity(intent);
				}
			});
		}
		galleryAdapter = new MyPagerAdapter(galleryList);
		// The pager is the screen width minus 110 dp, with a height of 140 dp. With clipping
		// turned off on both the pager and its container, the neighbouring slides show in the
		// leftover space.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width - CommonUtil.dp2px(getActivity(), 110.0F), CommonUtil.dp2px(getActivity(), 140.0F));
		viewPagerGallery.setClipChildren(false);
		viewPagerContainer.setClipChildren(false);
		viewPagerGallery.setLayoutParams(params);
		viewPagerGallery.setAdapter(galleryAdapter);
		viewPagerGallery.setCurrentItem(0);
		viewPagerGallery.setPageTransformer(true, new ZoomOutPageTransformer());
		// Keeping two pages on each side alive lets the visible neighbours stay drawn while the
		// pager scales them.
		viewPagerGallery.setOffscreenPageLimit(2);
		viewPagerGallery.setPageMargin(100);
		viewPagerContainer.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touches on the container's exposed side areas are passed to the pager, so
				// swiping a peeking neighbour still moves the gallery.
				return viewPagerGallery.dispatchTouchEvent(event);
			}
		});
		if (scheduledExecutorService == null) {
			scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
			/**
			 * 设置自动滚动轮播图
			 */
			scheduledExecutorService.scheduleAtFixedRate(new ViewPagerTask(), 3, 3, TimeUnit.SECONDS);
		}
	}

	/**
	 * 换图
	 */
	private class ViewPagerTask implements Runnable {
		/**
		 * Runs on the scheduler thread, so it only computes the next index and leaves the view
		 * change to mhandler. With four slides the index goes 0, 1, 2, 3 and then wraps back to 0.
		 */
		@Override
		public void run() {
			currentItem = (currentItem + 1) % galleryList.size();
			mhandler.sendEmptyMessage(1);
		}
	}

	/**
	 * Single-shot, address-returning location setup. Each fix is delivered to mLocationListener.
	 */
	private void initAmapLocation(){
		// 初始化定位
        mLocationClient = new AMapLocationClient(getActivity().getApplicationContext());
        // 设置定位回调监听
        mLocationClient.setLocationListener(mLocationListener);
        // 初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        // 设置定位模式为高精度模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // 设置是否只定位一次
        mLocationOption.setOnceLocation(true);
        mLocationOption.setOnceLocationLatest(true);
        // 设置定位间隔,单位毫秒
        mLocationOption.setInterval(1000);
        // 设置是否返回逆地理地址信息
        mLocationOption.setNeedAddress(true);
        // 设置是否主动刷新 WIFI
        mLocationOption.setWifiActiveScan(true);
        // Mock locations are accepted, network requests time out after 20000 ms, and cached fixes
        // may be used.
        mLocationOption.setMockEnable(true);
        mLocationOption.setHttpTimeOut(20000L);
        mLocationOption.setLocationCacheEnable(true);

        // 设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        // 启动定位
        mLocationClient.startLocation();
	}
	
	/**
	 * Error code 0 marks a valid fix. Any other code is only logged and leaves the preferences
	 * unchanged.
	 */
	public AMapLocationListener mLocationListener = new AMapLocationListener(){
        @Override
        public void onLocationChanged(AMapLocation amapLoc) {
            if (amapLoc != null) {
                if(amapLoc.getErrorCode() == 0){
                	/**
            		 * 首先保存当前使用的定位的经纬度，这个不要清除
            		 */
            		editor.putString("currentlongiude", amapLoc.getLongitude()+"");
            		editor.putString("currentlatitude", amapLoc.getLatitude()+"");
            		editor.commit();
            		/**
            		 * 当前标记是否为手动重新定位（或还没有定位城市），是的话，保存当前经纬度为不可变更经纬度
            		 */
            		if(Constants.isRefreshPoint.equals("1") || CommonUtil.isEmpty(user.getCurrentNoChangeCity())){
                		// The flag is reset right away so later fixes fall into the conditional
                		// branch below.
                		Constants.isRefreshPoint = "";
            			// 保存不能更改的城市，当手动重新选择定位重新发请求数据
            			editor.putString("noChangeProvice", amapLoc.getProvince());
            			editor.putString("noChangeArea", amapLoc.getDistrict());
                		editor.putString("noChangeCity", amapLoc.getCity());//只要清楚的城市是正确的，当前定位城市无论是多少都行
            			editor.putString("city", amapLoc.getCity());
            			editor.putString("longiude", amapLoc.getLongitude()+"");
                		editor.putString("latitude", amapLoc.getLatitude()+"");
                		editor.commit();
            		}else{//不是，就判断定位前是否有定位，重新变化城市要与当前定位的城市一样，才可以更新，否则就不操作，
            			// The selected city is updated only if none exists or it matches this fix.
            			// A city the user chose elsewhere is therefore kept, and its coordinates
            			// are not overwritten.
            			if(CommonUtil.isEmpty(user.getCurrentCity()) || user.getCurrentCity().equals(amapLoc.getCity())){
                			editor.putString("city", amapLoc.getCity());
                    		editor.putString("longiude", amapLoc.getLongitude()+"");
                    		editor.putString("latitude", amapLoc.getLatitude()+"");
                    		editor.commit();
            			}
            		}
            		// The label shows the stored current city after these writes, or stays blank
            		// when there is none.
            		tvCurrentLocation.setText(CommonUtil.isEmpty(user.getCurrentCity())?"":user.getCurrentCity());
                }else{
                	//定位错误
                    Log.e("AmapError","location Error, ErrCode:"
                        + amapLoc.getErrorCode() + ", errInfo:"
                        + amapLoc.getErrorInfo());
                }

            }
          
        }
    };
    
    private void searchLatByCityName(String cityName){
    	// A new search object and listener are created for each lookup, so only this call's result
    	// reaches this callback.
    	geocodeSearch = new GeocodeSearch(getActivity());
		geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
			@Override
			public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
				
			}
			
			@Override
			public void onGeocodeSearched(GeocodeResult result, int rCode) {
				// Only result code 1000 is handled. Any other code is silently ignored.
				if(rCode == 1000){
					if (result != null && result.getGeocodeAddressList() != null
							&& result.getGeocodeAddressList().size() > 0) {
						// The first match is taken as the city. Its coordinates replace the saved
						// ones, so the product list uses them whenever the selected city differs
						// from the located one.
						GeocodeAddress address = result.getGeocodeAddressList().get(0);
						double latitude = address.getLatLonPoint().getLatitude();//纬度
						double longititude = address.getLatLonPoint().getLongitude();//经度
						address.getAdcode();
						editor.putString("city", address.getCity());
						editor.putString("longiude", longititude+"");
						editor.putString("latitude", latitude+"");
						editor.commit();
						tvCurrentLocation.setText(CommonUtil.isEmpty(user.getCurrentCity())?"":user.getCurrentCity());
						// Both data sets are reloaded so the grid and the categories reflect the
						// newly chosen city.
						getHomeProductListInfo(true, false);
						getOtherInfo();
					}else{
						CommonUtil.toast("地址名出错", getActivity());
					}
				}
			}
		});
		// The trimmed name is used both as the address and as the city limit of the query.
		GeocodeQuery geocodeQuery = new GeocodeQuery(cityName.trim(), cityName.trim());
		geocodeSearch.getFromLocationNameAsyn(geocodeQuery);
    }
    
	/**
	 * Lives on the main thread and receives what = 1 from ViewPagerTask, then moves the gallery to
	 * currentItem.
	 */
	private Handler mhandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case 1:
				viewPagerGallery.setCurrentItem(currentItem);
				break;
			default:
				break;
			}
		}
	};

	// 移动红线到 msg.arg1 所给的横坐标
	@SuppressLint({"NewApi", "HandlerLeak"})
	private Handler handler = new Handler() {
		// Receives what = 0 from the cursor thread and moves the line to the x position in arg1 on
		// the main thread.
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case 0:
				viewTabLine.setX(msg.arg1);
				break;
			default:
				break;
			}
		}
	};

	// 选中颜色改变
	private void chgViewBackColor(final int pos) {
		// The selected index gets tabcolor and every other title gets text_dark, so exactly one
		// title is highlighted whenever pos is 0 or 1.
		for (int i = 0; i < tvTotal.length; i++) {
			if (i == pos) {
				tvTotal[i].setTextColor(getResources().getColor(R.color.tabcolor));
			} else {
				tvTotal[i].setTextColor(getResources().getColor(R.color.text_dark));
			}
		}
	}

	// 进行红线的移动
	private void setCursorPosition(final int position) {
		// Both positions are saved into fields before the thread starts, and the thread computes
		// its start and end points from them.
		lastCursorPos = curCursorPos;
		curCursorPos = position;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// 注意此处,要分情况：从左到右和从右到左 滑动
					int cusorCurrentX = titleTxtWidth * lastCursorPos + (titleTxtWidth - cursorWidth) / 2;// xcurrentPos
					// Since titleTxtWidth equals cursorWidth, the target is just titleTxtWidth
					// times the index. For example, on a 1080-pixel screen tab 1 gives x = 540.
					int cursorTargetX = titleTxtWidth * curCursorPos + (titleTxtWidth - cursorWidth) / 2;// targetPos
					if (lastCursorPos != curCursorPos) {
						while (true) {
							if (cusorCurrentX != cursorTargetX) {
								if (cusorCurrentX < cursorTargetX) {
									// Steps of 15 pixels are clamped to the target. Going from 0
									// to 540 takes 36 steps (15, 30, … 540), one every 5 ms, about
									// 180 ms in total.
									cusorCurrentX = Math.min(cusorCurrentX + 15, cursorTargetX);
								} else {
									cusorCurrentX = Math.max(cusorCurrentX - 15, cursorTargetX);
								}
								handler.obtainMessage(0, cusorCurrentX, 0).sendToTarget();
								Thread.sleep(5);
							} else {
								break;
							}
						}
					} else {
						// If the position did not change, the line is placed directly at its spot
						// with a single message.
						handler.obtainMessage(0, cusorCurrentX, 0).sendToTarget();
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		}).start();
	}
	
	/**
	 * Both pulls wait 800 ms, close the refresh header, and then request without the progress
	 * dialog. A pull down reloads page 0 and a pull up loads the next page.
	 */
	private PullToRefreshBase.OnRefreshListener2<ScrollView> onRefresh = new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
		@Override
		public void onPullDownToRefresh(final PullToRefreshBase<ScrollView> refreshView) {
			pullToRefreshNebir.postDelayed(new Runnable() {
				@Override
				public void run() {
					pullToRefreshNebir.onRefreshComplete();
					getHomeProductListInfo(false, false);
				}
			}, 800);
		}

		@Override
		public void onPullUpToRefresh(final PullToRefreshBase<ScrollView> refreshView) {
			pullToRefreshNebir.postDelayed(new Runnable() {
				@Override
				public void run() {
					pullToRefreshNebir.onRefreshComplete();
					getHomeProductListInfo(false, true);
				}
			}, 800);
		}
	};
	/**
	 * The same pull handling as the grid above, applied to the demand list through getBegBrrow and
	 * page1.
	 */
	private PullToRefreshBase.OnRefreshListener2<ListView> onRefresh1 = new PullToRefreshBase.OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(final PullToRefreshBase<ListView> refreshView) {
			pullToRefreshBeg.postDelayed(new Runnable() {
				@Override
				public void run() {
					pullToRefreshBeg.onRefreshComplete();
					getBegBrrow(false, false);
				}
			}, 800);
		}

		@Override
		public void onPullUpToRefresh(final PullToRefreshBase<ListView> refreshView) {
			pullToRefreshBeg.postDelayed(new Runnable() {
				@Override
				public void run() {
					pullToRefreshBeg.onRefreshComplete();
					getBegBrrow(false, true);
				}
			}, 800);
		}
	};

}
