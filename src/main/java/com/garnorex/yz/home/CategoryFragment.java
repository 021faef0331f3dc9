/*
 * Shows two category pages in a ViewPager, a work page and a life page, each pairing a category
 * list with a subcategory grid, a product list and a banner image for the selected category.
 * Selecting a page, by swiping or tapping its header, posts the user's token to the category
 * endpoint and refills that page's list from "cate1" or "cate2", then shows the first category's
 * contents. A "msgNotice" broadcast carries an index and a side and switches the selected
 * category. The tab underline is animated by a worker thread that posts x positions to a
 * main-thread Handler.
 */
package com.garnorex.yz.home;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garnorex.yz.R;
import com.garnorex.yz.adapter.CategoryLeftAdapter;
import com.garnorex.yz.adapter.CategoryPicAdapter;
import com.garnorex.yz.adapter.CategoryRightAdapter;
import com.garnorex.yz.adapter.MyPagerAdapter;
import com.garnorex.yz.adapter.RightBegLifeAdapter;
import com.garnorex.yz.adapter.RightBegWorkAdapter;
import com.garnorex.yz.http.Constants;
import com.garnorex.yz.http.HttpUtil;
import com.garnorex.yz.manger.LoginActivity;
import com.garnorex.yz.moudle.CategoryInfo;
import com.garnorex.yz.pulltorefresh.PullToRefreshBase;
import com.garnorex.yz.pulltorefresh.PullToRefreshScrollView;
import com.garnorex.yz.tools.CommonUtil;
import com.garnorex.yz.tools.MyGridView;
import com.garnorex.yz.tools.UserService;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryFragment extends Fragment implements View.OnClickListener {
	private ListView categList;
	private MyGridView CategoryGridView,CategoryGridView1;
	private ImageView imgBigPic,imgBigPicRight;
	
	/**
	 * Product lists inside the work and life pages; both are plain ListViews that sit inside the
	 * pull-to-refresh scroll views.
	 */
	private ListView pullToRefreshWorkBeg, pullToRefreshLifeBeg;
	private ListView lifeList;

	private RightBegLifeAdapter rightLifeAdapter;
	private List<String> rightLifeList;

	/**
	 * Work-page categories; the same list object is given to leftAdapter, picAdapter and
	 * rightAdapter at construction and is refilled in place, never replaced.
	 */
	private List<CategoryInfo> leftCateWorkList; // 分类List
	private CategoryLeftAdapter leftAdapter; // 分类适配器
	
	private RightBegWorkAdapter rightAdapter; // 分类商品适配器
	private CategoryRightAdapter cateRightAdapter; // 分类列表适配器
	private CategoryPicAdapter picAdapter;
	private CategoryPicAdapter picRightAdapter;
	
	/**
	 * Life-page categories, shared in the same way by cateRightAdapter, picRightAdapter and
	 * rightLifeAdapter.
	 */
	private List<CategoryInfo> rightCateLifeList;

	private int width; // 屏幕宽度
	/**
	 * Page indexes the underline moves to and from; both start at 0, so the first positioning does
	 * not animate.
	 */
	private int curCursorPos; // 当前游标位置
	private int lastCursorPos;// 默认游标位置
	private int cursorWidth; // 游标宽度或者长度
	/**
	 * Set equal to cursorWidth in initData, so the centring term (titleTxtWidth - cursorWidth) / 2
	 * used for the underline is 0.
	 */
	private int titleTxtWidth; // 标题的宽度

	private View viewTabLine;
	private LinearLayout layoutChgOne, layoutChgTwo;
	private TextView tvChgOne, tvChgTwo;
	/**
	 * Index order must match page order, since chgViewBackColor colours tvTotal[pos] for page pos.
	 */
	private TextView[] tvTotal;
	private ViewPager viewsSwitcher;
	private MyPagerAdapter pagerAdapter;

	private View viewWork, viewLife;
	private List<View> viewList;

	private PullToRefreshScrollView pullToRefreshScrollViewLeft, pullToRefreshScrollViewRight;


	private UserService user;
	/**
	 * Created once in onResume and unregistered in onDestroy.
	 */
	private ReceiveBroadCast receiver; // 广播

	// 刷新功能
	private PullToRefreshBase.OnRefreshListener2<ScrollView> onRefresh = new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

		// Neither direction reloads data; each only ends the left scroll view's refresh indicator
		// after 800 ms.
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {

			pullToRefreshScrollViewLeft.postDelayed(new Runnable() {

				@Override
				public void run() {
					pullToRefreshScrollViewLeft.onRefreshComplete();
				}
			}, 800);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

			pullToRefreshWorkBeg.postDelayed(new Runnable() {

				@Override
				public void run() {
					pullToRefreshScrollViewLeft.onRefreshComplete();
				}
			}, 800);
		}
	};

	// 刷新功能
	private PullToRefreshBase.OnRefreshListener2<ScrollView> onRefresh1 = new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

		// Same as onRefresh, for the life page's scroll view.
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {

			pullToRefreshScrollViewRight.postDelayed(new Runnable() {

				@Override
				public void run() {
					pullToRefreshScrollViewRight.onRefreshComplete();
				}
			}, 800);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

			pullToRefreshScrollViewRight.postDelayed(new Runnable() {

				@Override
				public void run() {
					pullToRefreshScrollViewRight.onRefreshComplete();
				}
			}, 800);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.act_category_fragment, null);
		return view;
	}

	/**
	 * Views are found through getView(), which exists only after onCreateView; initData relies on
	 * the fields initView sets, so the three calls must stay in this order.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		initListener();
		initData();
	}

	private void initView() {
		// Supplies the token sent with every category request.
		user = UserService.getInstance(getActivity());

		viewTabLine = getView().findViewById(R.id.viewTabLine);

		tvChgOne = (TextView) getView().findViewById(R.id.tvChgOne);
		tvChgTwo = (TextView) getView().findViewById(R.id.tvChgTwo);

		viewsSwitcher = (ViewPager) getView().findViewById(R.id.viewsSwitcher);

		layoutChgOne = (LinearLayout) getView().findViewById(R.id.layoutChgOne);
		layoutChgTwo = (LinearLayout) getView().findViewById(R.id.layoutChgTwo);

		tvTotal = new TextView[] { tvChgOne, tvChgTwo }; // 切换界面的textView
	}

	private void initListener() {
		layoutChgOne.setOnClickListener(this);
		layoutChgTwo.setOnClickListener(this);
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("ResourceAsColor")
	private void initData() {

		// Each tab takes half the screen width: on a 1080 px screen the underline is 540 px wide
		// and sits at x 0 for page 0 and x 540 for page 1.
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		width = displaymetrics.widthPixels;
		titleTxtWidth = width / 2;

		cursorWidth = width / 2; // 横线长
		RadioGroup.LayoutParams pams = new RadioGroup.LayoutParams(width / 2, CommonUtil.dp2px(getActivity(), 3));
		viewTabLine.setLayoutParams(pams);

		// Page 0 is work and page 1 is life, matching the type strings "0" and "1" used in
		// getCategoryInfo.
		viewList = new ArrayList<View>();
		viewWork = LayoutInflater.from(getActivity()).inflate(R.layout.act_work_view, null);
		viewLife = LayoutInflater.from(getActivity()).inflate(R.layout.act_life_view, null);
		viewList.add(viewWork);
		viewList.add(viewLife);

		pagerAdapter = new MyPagerAdapter(viewList); // vp适配器
		viewsSwitcher.setAdapter(pagerAdapter);
		viewsSwitcher.setCurrentItem(0); // 设置当前显示

		// 页卡切换监听
		viewsSwitcher.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				if (position == 0) {
					viewsSwitcher.setCurrentItem(0);
					getCategoryInfo("0");
				} else if (position == 1) {
					viewsSwitcher.setCurrentItem(1);
					getCategoryInfo("1");
				}
				setCursorPosition(position);
				chgViewBackColor(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// Both cursor indexes are 0 here, so this places the underline at x 0 with a single
		// message.
		setCursorPosition(curCursorPos);
		chgViewBackColor(curCursorPos);

		categList = (ListView) viewWork.findViewById(R.id.categList);

		
		leftCateWorkList = new ArrayList<CategoryInfo>();
		leftAdapter = new CategoryLeftAdapter(getActivity(), leftCateWorkList); // 分类左侧适配器
		categList.setAdapter(leftAdapter);

		pullToRefreshWorkBeg = (ListView) viewWork.findViewById(R.id.pullToRefreshWorkBeg);
		pullToRefreshScrollViewLeft = (PullToRefreshScrollView) viewWork.findViewById(R.id.pullToRefreshScrollViewLeft);
		pullToRefreshScrollViewLeft.setMode(PullToRefreshBase.Mode.BOTH);
		pullToRefreshScrollViewLeft.setOnRefreshListener(onRefresh); // 刷新功能

		imgBigPic=(ImageView) viewWork.findViewById(R.id.imgBigPic);
		
		CategoryGridView=(MyGridView) viewWork.findViewById(R.id.CategoryGridView);
		// Starts on the category list itself; setLeftListInfo later replaces its data with the
		// selected category's subCatInfo.
		picAdapter=new CategoryPicAdapter(getContext(), leftCateWorkList);
		CategoryGridView.setAdapter(picAdapter);
		
		
		// Also starts on the category list; setLeftListInfo later gives it the selected category's
		// productList.
		rightAdapter = new RightBegWorkAdapter(getActivity(), leftCateWorkList); // 分类上部的Adapter
		pullToRefreshWorkBeg.setAdapter(rightAdapter);

		/**
		 * 生活服务 life
		 */

		lifeList = (ListView) viewLife.findViewById(R.id.lifeList);
		pullToRefreshLifeBeg = (ListView) viewLife.findViewById(R.id.pullToRefreshLifeBeg);

		rightCateLifeList = new ArrayList<CategoryInfo>();
		cateRightAdapter = new CategoryRightAdapter(getActivity(), rightCateLifeList); // 分类右侧岛
		lifeList.setAdapter(cateRightAdapter);
		
		imgBigPicRight=(ImageView) viewLife.findViewById(R.id.imgBigPicRight);
		
		CategoryGridView1=(MyGridView) viewLife.findViewById(R.id.CategoryGridView1);
		picRightAdapter=new CategoryPicAdapter(getContext(), rightCateLifeList);
		CategoryGridView1.setAdapter(picRightAdapter);

		pullToRefreshScrollViewRight = (PullToRefreshScrollView) viewLife
				.findViewById(R.id.pullToRefreshScrollViewRight);
		pullToRefreshScrollViewRight.setMode(PullToRefreshBase.Mode.BOTH);
		pullToRefreshScrollViewRight.setOnRefreshListener(onRefresh1);

		rightLifeList = new ArrayList<String>();
		for (int i = 0; i < 4; i++) {
			rightLifeList.add("" + i);
		}
		// Starts on the life category list; setRightListInfo later gives it the selected
		// category's productList.
		rightLifeAdapter = new RightBegLifeAdapter(getActivity(), rightCateLifeList); // 分类下部岛
		pullToRefreshLifeBeg.setAdapter(rightLifeAdapter);
		
		// Only the work page loads at start, and only after all adapters exist, since the response
		// writes into them; the life page loads when first selected.
		getCategoryInfo("0");

	}

	/**
	 * Headers only change the page; loading and highlighting happen in the page-change listener.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.layoutChgOne: // 信用借切换
			viewsSwitcher.setCurrentItem(0);
			break;

		case R.id.layoutChgTwo: // 生活服务切换
			viewsSwitcher.setCurrentItem(1);
			break;

		}
	}

	// 获得分类数据
	private void getCategoryInfo(final String type) {
		// The request is the same for both types; type only picks which response array is read and
		// which list is filled. Both callbacks cancel the progress shown here.
		RequestParams requestParams = new RequestParams();
		requestParams.put("token", user.getToken()); // token
		CommonUtil.showProgress(getContext());

		HttpUtil.post(Constants.categoryIndex, requestParams, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				CommonUtil.cancelProgress();

				// A null body only cancels the progress and leaves the lists unchanged.
				if (responseBody != null) {
					String str = new String(responseBody);
					try {
						JSONObject jsonObj = new JSONObject(str);

						// Code "100" ends the session: the cache is cleared, the login screen
						// opens, and the lists are not touched.
						if (jsonObj.optString("code").equals("100")) { // 账号在别处登录
							CommonUtil.toast("账号在别处登录,请重新登录", getActivity());
							user.exitClearCache(false);
							Intent intent = new Intent(getActivity(), LoginActivity.class);
							startActivity(intent);
						} else {

							if (type.equals("0")) {

								// Reads parameter.category.cate1; a missing array leaves the
								// previous list and adapters as they were.
								JSONArray jsonArray = jsonObj.optJSONObject("parameter").optJSONObject("category")
										.optJSONArray("cate1");
								if (jsonArray != null) {
									leftCateWorkList.clear();
									for (int i = 0; i < jsonArray.length(); i++) {
										CategoryInfo info = new CategoryInfo();
										info.parseData(jsonArray.optJSONObject(i));
										// The first category is marked selected ("1") and the rest
										// "0", matching the setLeftListInfo(0) call below.
										info.flag = (i == 0 ? "1" : "0");
										leftCateWorkList.add(info);
									}
									leftAdapter.setList(leftCateWorkList); // 刷新第二个adapter
									// On an empty array the list is cleared but the grid, product
									// list and banner keep the previous category's contents.
									if (leftCateWorkList.size() > 0) {
										setLeftListInfo(0);
									}
								}
							} else if (type.equals("1")) {
								JSONArray jsonArray = jsonObj.optJSONObject("parameter").optJSONObject("category")
										.optJSONArray("cate2");

								if (jsonArray != null) {
									rightCateLifeList.clear();
									for (int i = 0; i < jsonArray.length(); i++) {
										CategoryInfo info = new CategoryInfo();
										info.parseData(jsonArray.optJSONObject(i));
										info.flag = (i == 0 ? "1" : "0");
										rightCateLifeList.add(info);
									}
									cateRightAdapter.setList(rightCateLifeList); // 刷新右边的适配器
									if (rightCateLifeList.size() > 0) {
										setRightListInfo(0);
									}
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// On failure the lists stay as they were and a toast reports the network error.
				CommonUtil.cancelProgress();
				CommonUtil.toast("网络请求失败", getActivity());
			}
		});
	}

	
	// 设置左边里面的内容
	private void setLeftListInfo(int pos) {
		// pos must be a valid index; callers check it against the list size. The grid gets
		// subCatInfo, the product list gets productList, and category_img loads into the banner.
		picAdapter.setList(leftCateWorkList.get(pos).subCatInfo);	
		rightAdapter.setList(leftCateWorkList.get(pos).productList); // 分类主模块的View
		CommonUtil.displayImage(leftCateWorkList.get(pos).category_img, imgBigPic);
	}

	// 设置右边边里面的内容
	private void setRightListInfo(int pos) {
		picRightAdapter.setList(rightCateLifeList.get(pos).subCatInfo);
		rightLifeAdapter.setList(rightCateLifeList.get(pos).productList); // 分类主模块的View
		CommonUtil.displayImage(rightCateLifeList.get(pos).category_img, imgBigPicRight);
	}

	// 改变左侧分类的颜色
	private void chgCurrentColor(int pos) {
		// Shows pos's contents, then leaves only pos flagged "1" and re-sets the list so the row
		// highlight redraws; for pos 2 of 4 the flags become 0,0,1,0.
		setLeftListInfo(pos);
		for (int i = 0; i < leftCateWorkList.size(); i++) {
			if (i == pos) {
				leftCateWorkList.get(i).flag = "1";
			} else {
				leftCateWorkList.get(i).flag = "0";
			}
		}
		leftAdapter.setList(leftCateWorkList); // 刷新第二个adapter
	}

	// 改变右侧分类颜色
	private void chgCurrentColor1(int pos) {
		setRightListInfo(pos);
		for (int i = 0; i < rightCateLifeList.size(); i++) {
			if (i == pos) {
				rightCateLifeList.get(i).flag = "1";
			} else {
				rightCateLifeList.get(i).flag = "0";
			}
		}
		cateRightAdapter.setList(rightCateLifeList); // 刷新右边的适配器
	}

	// 改变切换界面标题的颜色
	private void chgViewBackColor(int pos) {
		// The selected title and the underline take tabcolor on page 0 and tabgreen on page 1; the
		// other title is set to text_dark.
		for (int i = 0; i < tvTotal.length; i++) {
			if (i == pos) {
				if (i == 0) {
					tvTotal[i].setTextColor(getResources().getColor(R.color.tabcolor));
					viewTabLine.setBackgroundResource(R.color.tabcolor);
				} else {
					tvTotal[i].setTextColor(getResources().getColor(R.color.tabgreen));
					viewTabLine.setBackgroundResource(R.color.tabgreen);
				}

			} else {
				tvTotal[i].setTextColor(getResources().getColor(R.color.text_dark));
			}
		}
	}

	// 设置游标的位置
	private void setCursorPosition(final int position) {
		// Stored before the thread starts; the thread reads both fields to find where the
		// animation begins and ends.
		lastCursorPos = curCursorPos;
		curCursorPos = position;

		new Thread(new Runnable() { // 开启子线程
					@Override
					public void run() {
						try {
							// x = index * titleTxtWidth + centring offset; on a 1080 px screen,
							// moving from page 0 to 1 runs from 0 to 540.
							int cusorCurrentX = lastCursorPos * titleTxtWidth + ((titleTxtWidth - cursorWidth) / 2); // 当线程获得cpu运行的时候执行的操作
							int cursorTargetX = curCursorPos * titleTxtWidth + ((titleTxtWidth - cursorWidth) / 2);

							if (lastCursorPos != curCursorPos) {
								// 此时cursor为当前cursor的位置
								while (cusorCurrentX != cursorTargetX) {
									if (cusorCurrentX < cursorTargetX) { // 判断是向右滑动还是向左滑动
										// Steps of 15 px every 5 ms, clamped so x lands exactly on
										// the target and the loop ends; 540 px takes 36 steps,
										// about 180 ms.
										cusorCurrentX = Math.min(cusorCurrentX + 15, cursorTargetX); // 每次增加的量，不越过目标
									} else {
										cusorCurrentX = Math.max(cusorCurrentX - 15, cursorTargetX);
									}
									// setX must run on the UI thread, so each position goes to the
									// handler in arg1.
									handler.obtainMessage(0, cusorCurrentX, 0).sendToTarget();
									Thread.sleep(5);
								}
							} else {
								// When the page has not changed, one message places the underline
								// without animating.
								handler.obtainMessage(0, cusorCurrentX, 0).sendToTarget(); // 放入消息队列
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}).start();
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the fragment. Message
	 * 0 carries the underline's x in pixels in arg1.
	 */
	@SuppressLint({ "NewApi", "HandlerLeak" })
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case 0:
				viewTabLine.setX(msg.arg1);
				break;
			}
		}
	};

	/**
	 * The "msg" extra is the category index (default 0). Type "1" selects on the work page and "2"
	 * on the life page; out-of-range indexes and other types are ignored.
	 */
	public class ReceiveBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			int current = intent.getIntExtra("msg", 0);
			String type = intent.getStringExtra("type");
			if ("1".equals(type)) {
				if (current >= 0 && current < leftCateWorkList.size()) {
					chgCurrentColor(current);
				}
			} else if ("2".equals(type)) {
				if (current >= 0 && current < rightCateLifeList.size()) {
					chgCurrentColor1(current);
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Registered only once per fragment instance, so it stays registered across pause and
		// resume until onDestroy.
		if (receiver == null) {
			receiver = new ReceiveBroadCast();
			IntentFilter filter = new IntentFilter();
			filter.addAction("msgNotice");
			getActivity().registerReceiver(receiver, filter);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (!CommonUtil.isEmpty(receiver)) {
			getActivity().unregisterReceiver(receiver); // 注销广播
		}
	}
}
