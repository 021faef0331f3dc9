/*
 * Shows tickets in three swipeable tabs, each a pull-to-refresh list, and fetches the ticket list
 * from the server whenever a tab is selected. All three lists share one TicketAdapter and one
 * backing list; each fetch clears that list and refills it from the element of the response's
 * "data" array at the tab's index. Tab clicks move the ViewPager, whose page listener triggers the
 * fetch, the tab text colors and the underline animation. The underline is moved by a background
 * thread that posts x positions to a main-thread Handler, since views may only be changed on the
 * UI thread.
 */
package com.garnorex.yz.manger;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnorex.yz.BaseActivity;
import com.garnorex.yz.R;
import com.garnorex.yz.adapter.MyPagerAdapter;
import com.garnorex.yz.adapter.TicketAdapter;
import com.garnorex.yz.http.Constants;
import com.garnorex.yz.http.HttpUtil;
import com.garnorex.yz.moudle.TicketInfo;
import com.garnorex.yz.pulltorefresh.PullToRefreshListView;
import com.garnorex.yz.tools.CommonUtil;
import com.garnorex.yz.tools.UserService;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RentQuanActivity extends BaseActivity {

	private RelativeLayout layout_back;
	/**
	 * tvTotal holds the three tab labels in page order, so index i in chgViewBackColor matches
	 * ViewPager page i.
	 */
	private TextView tvChgOne, tvChgTwo, tvChgThree, tvTotal[];

	private LinearLayout layoutChgOne, layoutChgTwo, layoutChgThree;

	private ViewPager viewsSwitcher;

	private View viewTabLine;

	private List<View> viewList;
	private View viewOne, viewTwo, viewThree; // 三个滑动Tab的内容页
	private PullToRefreshListView pullToRefreshOne, pullToRefreshTwo,
			pullToRefreshThree;

	private int lastCursorPos = 0, curCursorPos = 0; // 在滑屏或点击时，获取光标移动的位置
	/**
	 * Both are set to a third of the screen width in initData, so the centering offset
	 * (titleTxtWidth − cursorWidth) / 2 in setCursorPosition is 0.
	 */
	private int titleTxtWidth = 0, cursorWidth = 0;
	private MyPagerAdapter viewPagerAdapter;

	private List<TicketInfo> list;
	private TicketAdapter tickAdapter;
	private JSONArray jsonArray;
	private UserService user;
	/**
	 * Created as a field on the main thread, so handleMessage runs there; message 0 carries the
	 * underline's x in arg1.
	 */
	private Handler handler = new Handler() {
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				viewTabLine.setX(msg.arg1);
				break;

			default:
				break;
			}
		}
	};
	private HashMap<Integer, List<TicketInfo>> mapInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_yanjin_quan_view);

		init();
	}

	@Override
	protected void initView() {
		super.initView();

		user = UserService.getInstance(mContext);

		layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		tvChgOne = (TextView) findViewById(R.id.tvChgOne);
		tvChgTwo = (TextView) findViewById(R.id.tvChgTwo);
		tvChgThree = (TextView) findViewById(R.id.tvChgThree);

		layoutChgOne = (LinearLayout) findViewById(R.id.layoutChgOne);
		layoutChgTwo = (LinearLayout) findViewById(R.id.layoutChgTwo);
		layoutChgThree = (LinearLayout) findViewById(R.id.layoutChgThree);

		tvTotal = new TextView[] { tvChgOne, tvChgTwo, tvChgThree };

		viewsSwitcher = (ViewPager) findViewById(R.id.viewsSwitcher);
		viewTabLine = findViewById(R.id.viewTabLine);

		list = new ArrayList<TicketInfo>();
		// One adapter over the shared list, later attached to all three pull-to-refresh views.
		tickAdapter = new TicketAdapter(mContext, list, "0");
	}

	protected void initListener() {
		super.initListener();

		layout_back.setOnClickListener(this);
		layoutChgOne.setOnClickListener(this);
		layoutChgTwo.setOnClickListener(this);
		layoutChgThree.setOnClickListener(this);
	}

	@SuppressLint("UseSparseArrays")
	@Override
	protected void initData() {
		super.initData();

		viewList = new ArrayList<View>();
		viewOne = LayoutInflater.from(mContext).inflate(
				R.layout.act_common_view, null);
		viewTwo = LayoutInflater.from(mContext).inflate(
				R.layout.act_common_view, null);
		viewThree = LayoutInflater.from(mContext).inflate(
				R.layout.act_common_view, null);

		pullToRefreshOne = (PullToRefreshListView) viewOne
				.findViewById(R.id.pullToRefresh);
		pullToRefreshTwo = (PullToRefreshListView) viewTwo
				.findViewById(R.id.pullToRefresh);
		pullToRefreshThree = (PullToRefreshListView) viewThree
				.findViewById(R.id.pullToRefresh);

		viewList.add(viewOne);
		viewList.add(viewTwo);
		viewList.add(viewThree);

		viewPagerAdapter = new MyPagerAdapter(viewList);
		viewsSwitcher.setAdapter(viewPagerAdapter);
		viewsSwitcher.setCurrentItem(0);

		viewsSwitcher.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {// 页面变化时的监听器

					@Override
					public void onPageSelected(int position) { // 页面选择响应函数
						// Each page index is also the response index and the type string for the
						// adapter, e.g. page 2 fetches with pos 2 and type "2".
						if (position == 0) {
							viewsSwitcher.setCurrentItem(0);
							getYanJinInfo(0, "0");
						} else if (position == 1) {
							viewsSwitcher.setCurrentItem(1);
							getYanJinInfo(1, "1");
						} else if (position == 2) {
							viewsSwitcher.setCurrentItem(2);
							getYanJinInfo(2, "2");
						}

						setCursorPosition(position); // 移动下方光标
						chgViewBackColor(position); // 将三个按钮重置，来显示不同状态
					}

					@Override
					public void onPageScrolled(int position,
							float positionOffset, int positionOffsetPixels) { // 页面滑动中的响应函数

					}

					@Override
					public void onPageScrollStateChanged(int state) { // 页面滑动状态发生变化的响应函数

					}
				});

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

		int width = displaymetrics.widthPixels; // 屏幕宽度

		// E.g. a 1080-pixel-wide screen gives 360 for both tab and underline width, so the
		// underline spans exactly one tab.
		titleTxtWidth = width / 3;
		cursorWidth = width / 3;

		RadioGroup.LayoutParams pams = new RadioGroup.LayoutParams(cursorWidth,
				CommonUtil.dp2px(mContext, 3.0F));
		viewTabLine.setLayoutParams(pams);

		// curCursorPos is 0 here, so previous and current match and the underline is placed at x =
		// 0 once, without animation.
		setCursorPosition(curCursorPos);
		chgViewBackColor(curCursorPos);

		pullToRefreshOne.setAdapter(tickAdapter);
		pullToRefreshTwo.setAdapter(tickAdapter);
		pullToRefreshThree.setAdapter(tickAdapter);

		mapInfo = new HashMap<Integer, List<TicketInfo>>();

		// The page listener was added after setCurrentItem(0), so the first tab is loaded here
		// directly.
		getYanJinInfo(0, "0");
	}

	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
		case R.id.layout_back:
			finish();
			break;
		// Tab clicks only change the page; loading, colors and the underline follow from
		// onPageSelected.
		case R.id.layoutChgOne:
			viewsSwitcher.setCurrentItem(0);
			break;
		case R.id.layoutChgTwo:
			viewsSwitcher.setCurrentItem(1);
			break;
		case R.id.layoutChgThree:
			viewsSwitcher.setCurrentItem(2);
			break;
		default:
			break;
		}

	}

	private void getYanJinInfo(final int pos, final String type) {
		RequestParams params = new RequestParams();
		params.put("token", user.getToken());

		showProgress();

		// The shared list is emptied before the request and refilled only from this response.
		list.clear();
		mapInfo.clear();

		HttpUtil.post(Constants.getTicketList, params,
				new AsyncHttpResponseHandler() {
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						cancelProgress();
						if (responseBody != null) {
							String result = new String(responseBody);
							JSONObject jsonObj;
							try {
								jsonObj = new JSONObject(result);

								// "data" is read as an array of arrays and the inner array at pos
								// holds this tab's tickets; a missing outer or inner array leaves
								// the list empty and the adapter untouched.
								jsonArray = jsonObj.optJSONArray("data");
								if (jsonArray != null)
									jsonArray = jsonArray.optJSONArray(pos);

								if (jsonArray != null) {
									for (int i = 0; i < jsonArray.length(); i++) {
										TicketInfo info = new TicketInfo();
										info.parseData(jsonArray.optJSONObject(i));
										list.add(info);
									}

									tickAdapter.setList(list, type);
								}

							} catch (JSONException e) {

								e.printStackTrace();
							}
						}
					}

					// On failure only the progress indicator is dismissed; the list stays cleared.
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						cancelProgress();
					}
				});
	}

	/**
	 * Colors the selected tab label with tabcolor and the other labels with text_soft.
	 */
	private void chgViewBackColor(int pos) {
		for (int i = 0; i < tvTotal.length; i++) {
			if (i == pos)
				tvTotal[i].setTextColor(getResources().getColor(
						R.color.tabcolor));
			else
				tvTotal[i].setTextColor(getResources().getColor(
						R.color.text_soft));
		}
	}

	private void setCursorPosition(int position) {

		// Previous and new positions are stored in fields before the thread starts, and the thread
		// reads them when it runs.
		lastCursorPos = curCursorPos;
		curCursorPos = position;

		new Thread(new Runnable() {

			@Override
			public void run() {
				try {

					int cusorCurrentX = (titleTxtWidth * lastCursorPos)
							+ (titleTxtWidth - cursorWidth) / 2;
					int cursorTargetX = (titleTxtWidth * curCursorPos)
							+ (titleTxtWidth - cursorWidth) / 2;

					if (lastCursorPos != curCursorPos) {
						// Steps 15 pixels every 5 ms, clamped with min/max so the last step lands
						// exactly on the target; e.g. tab 0 to tab 2 at width 1000 goes from 0 to
						// 666 in 45 steps, the last one 6 pixels, and without the clamp the loop
						// would pass 666 and never stop.
						while (cusorCurrentX != cursorTargetX) {
							if (cusorCurrentX < cursorTargetX) {
								cusorCurrentX = Math.min(cusorCurrentX + 15, cursorTargetX);
							} else {
								cusorCurrentX = Math.max(cusorCurrentX - 15, cursorTargetX);
							}

							handler.obtainMessage(0, cusorCurrentX, 0)
									.sendToTarget();

							Thread.sleep(5);
						}
					} else {

						// Same position: a single message places the underline without animation.
						handler.obtainMessage(0, cusorCurrentX, 0)
								.sendToTarget();
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start(); // 用后台线程逐步移动光标，形成动画效果
	}

}
