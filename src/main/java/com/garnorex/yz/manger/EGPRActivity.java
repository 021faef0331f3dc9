/*
 * City picker. It offers hot-city buttons, a current-city row, and an alphabetical list with
 * pinned headers and a letter sidebar. Every choice writes the city name to the static
 * Constants.SelectProvince and finishes the activity; the caller reads the result there. The city
 * list is loaded from a raw resource and sorted by PinyinComparator on a background thread. The
 * handler, created on the main thread in initView, then posts the adapter setup back to the UI
 * thread.
 */
package com.garnorex.yz.manger;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnorex.yz.BaseActivity;
import com.garnorex.yz.R;
import com.garnorex.yz.adapter.SortAdapter;
import com.garnorex.yz.http.Constants;
import com.garnorex.yz.tools.AutoNewLineLayout;
import com.garnorex.yz.tools.CityBean;
import com.garnorex.yz.tools.CommonUtil;
import com.garnorex.yz.tools.PinnedHeaderListView;
import com.garnorex.yz.tools.PinyinComparator;
import com.garnorex.yz.tools.Sidebar;
import com.garnorex.yz.tools.UserService;

import java.util.Collections;
import java.util.List;

public class EGPRActivity extends BaseActivity {
	private RelativeLayout layout_back;
	private AutoNewLineLayout hotProvinceLayout;
	private PinnedHeaderListView listview;
	private Sidebar sidebar;
	private TextView sideBarTXT, currentCity;
	private List<CityBean> cityList;
	private SortAdapter adapter;
	/**
	 * Created in initView on the main thread, so runnables posted from the loader thread run on
	 * the UI thread.
	 */
	private Handler handler;
	private LinearLayout layoutCu;
	private UserService user;
	/**
	 * Fixed hot-city names, shown in this order as tappable tags.
	 */
	private String[] strs = { "北京市", "上海市", "广州市", "深圳市", "武汉市", "天津市",
			"西安市", "南京市", "杭州市", "成都市", "重庆市" };
	private String selectProvince;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_egprs_view);
		init();
	}

	@Override
	protected void initView() {
		super.initView();
		user = UserService.getInstance(mContext);
		layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		hotProvinceLayout = (AutoNewLineLayout) findViewById(R.id.hotProvinceLayout);
		listview = (PinnedHeaderListView) findViewById(R.id.list);
		sidebar = (Sidebar) findViewById(R.id.sidebar);
		sideBarTXT = (TextView) findViewById(R.id.sideBarTXT);
		currentCity = (TextView) findViewById(R.id.currentCity);
		layoutCu = (LinearLayout) findViewById(R.id.layoutCu);
		handler = new Handler();
	}

	@Override
	protected void initListener() {
		super.initListener();
		layout_back.setOnClickListener(this);
		layoutCu.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		super.initData();
		currentCity.setText(user.getCurrentNoChangeCity());
		setHotCities();
		setSideBar();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.layout_back:
			finish();
			break;
		case R.id.layoutCu:
			// Choosing the current-city row returns the city stored in UserService.
			Constants.SelectProvince = user.getCurrentNoChangeCity();
			finish();
			break;
		default:
			break;

		}
	}

	private void setSideBar() {
		new Thread(new Runnable() {
			public void run() {
				// Reading and sorting the full list runs off the main thread, which keeps the
				// screen responsive.
				cityList = CommonUtil.getCityListFromRaw(mContext);
				long time = System.currentTimeMillis();
				Collections.sort(cityList, new PinyinComparator());
				// Logs how many milliseconds the sort took.
				Log.e("sdk", "" + (System.currentTimeMillis() - time));
				handler.post(new Runnable() {

					@Override
					public void run() {
						// add pinned head
						View HeaderView = getLayoutInflater().inflate(
								R.layout.listview_item_header, listview, false);
						listview.setPinnedHeader(HeaderView);
						adapter = new SortAdapter(EGPRActivity.this, cityList);
						listview.setAdapter(adapter);
						// The adapter also receives the list's scroll events, besides supplying
						// its rows.
						listview.setOnScrollListener(adapter);
						listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> arg0,
									View arg1, int arg2, long arg3) {
								// The click position indexes cityList directly, because the
								// adapter was built from that same sorted list.
								Constants.SelectProvince = cityList.get(arg2)
										.getCityname();
								finish();
							}
						});

					}
				});
			}
		}).start();

		sidebar.setOnTouchingLetterChangedListener(new Sidebar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// The adapter is set only after the background sort finishes; a sidebar touch
				// before then does nothing. A position of -1 means no city starts with that letter.
				int position = adapter == null ? -1 : adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					listview.setSelection(position);
				}
			}
		});
		// While the sidebar is touched, the current letter is shown in sideBarTXT.
		sidebar.setTextView(sideBarTXT);
	}

	private void setHotCities() {
		// These spacings are static fields, so they apply wherever AutoNewLineLayout reads them,
		// not only in this layout.
		AutoNewLineLayout.dividerLine = CommonUtil.dp2px(mContext, 10);
		AutoNewLineLayout.dividerCol = CommonUtil.dp2px(mContext, 10);
		// Emptied first so that calling this again does not add the tags twice.
		hotProvinceLayout.removeAllViews();
		for (int i = 0; i < strs.length; i++) {
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.view_history_search, null);
			TextView textView = (TextView) view.findViewById(R.id.text_search);
			textView.setText(strs[i]);
			// A final copy for each tag, so every listener keeps its own city name.
			final String city = strs[i];
			textView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Constants.SelectProvince = city;
					finish();
				}
			});
			hotProvinceLayout.addView(view);
		}

	}
}
