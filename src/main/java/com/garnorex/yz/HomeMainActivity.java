/*
 * Hosts four tab screens in one container and switches between them by hiding the current fragment
 * and showing the chosen one. onCreate first reads the flags that onSaveInstanceState stored; if
 * the account was removed or logged in elsewhere, it goes to the login screen instead of building
 * the UI. Otherwise initView wires the tab buttons, adds all four fragments at once, and registers
 * a local receiver that refreshes the message fragment on contact or group changes. onDestroy
 * unregisters that receiver.
 */
package com.garnorex.yz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.RelativeLayout;

import com.garnorex.yz.home.CategoryFragment;
import com.garnorex.yz.home.HomeFragment;
import com.garnorex.yz.home.MessageFragment;
import com.garnorex.yz.home.MyFragment;
import com.garnorex.yz.im.DemoHelper;
import com.garnorex.yz.im.InviteMessgeDao;
import com.garnorex.yz.manger.LoginActivity;

public class HomeMainActivity extends FragmentActivity {

	/**
	 * Tab buttons in the same order as fragments, so one index selects both the button and its
	 * fragment.
	 */
	private RelativeLayout[] layoutTab;
	/**
	 * Tab picked by the latest click; an unknown view id leaves the previous value in place.
	 */
	private int index;
	/**
	 * Starts at 0 to match the home fragment, which is shown first.
	 */
	private int currentTabIndex;
	private Fragment[] fragments;
	private HomeFragment homeFrag;// 首页
	private CategoryFragment cateFrag;// 分类
	private MessageFragment msgFrag;// 消息
	private MyFragment myFrag;// 我的

	private BroadcastReceiver broadcastReceiver;
	private LocalBroadcastManager broadcastManager;

	private InviteMessgeDao inviteMessgeDao;

	/** 帐号在别处登录 */
	public boolean isConflict = false;
	/** 帐号被移除 */
	private boolean isCurrentAccountRemoved = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The tabs' fragments are built anew in initView, so the saved ones are not restored beside
		// them.
		super.onCreate(null);
		// The removed-account case also logs out; both cases return before setContentView, so
		// initView never runs and broadcastManager stays null.
		if (savedInstanceState != null
				&& savedInstanceState.getBoolean("account_removed", false)) {
			DemoHelper.getInstance().logout(false, null);
			finish();
			startActivity(new Intent(HomeMainActivity.this, LoginActivity.class));
			return;
		} else if (savedInstanceState != null
				&& savedInstanceState.getBoolean("isConflict", false)) {
			finish();
			startActivity(new Intent(HomeMainActivity.this, LoginActivity.class));
			return;
		}

		setContentView(R.layout.act_home_main_view);

		initView();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// These keys must match the ones onCreate reads back.
		outState.putBoolean("isConflict", isConflict);
		outState.putBoolean("account_removed", isCurrentAccountRemoved);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		// Null when onCreate returned early and no receiver was registered.
		if (broadcastManager != null) {
			broadcastManager.unregisterReceiver(broadcastReceiver);
		}
		super.onDestroy();
	}

	private void initView() {

		layoutTab = new RelativeLayout[4];
		layoutTab[0] = (RelativeLayout) findViewById(R.id.layoutHome);
		layoutTab[1] = (RelativeLayout) findViewById(R.id.layoutFenLei);
		layoutTab[2] = (RelativeLayout) findViewById(R.id.layoutMsg);
		layoutTab[3] = (RelativeLayout) findViewById(R.id.layoutMine);

		// Only the home button starts selected, matching currentTabIndex 0 and the fragment shown
		// first.
		layoutTab[0].setSelected(true);

		for (int i = 0; i < layoutTab.length; i++) {

			layoutTab[i].setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.layoutHome:
						index = 0;
						break;
					case R.id.layoutFenLei:
						index = 1;
						break;
					case R.id.layoutMsg:
						index = 2;
						break;
					case R.id.layoutMine:
						index = 3;
						break;
					default:
						break;
					}
					// Tapping the current tab changes no fragments; for example, going from 0 to 2
					// hides homeFrag and shows msgFrag.
					if (currentTabIndex != index) {
						FragmentTransaction trx = getSupportFragmentManager()
								.beginTransaction();
						trx.hide(fragments[currentTabIndex]);
						// Guards against adding a fragment that is already in the container.
						if (!fragments[index].isAdded()) {
							trx.add(R.id.fragment_container, fragments[index]);
						}
						trx.show(fragments[index]).commit();
					}
					// The old button is cleared before the new one is set, so re-tapping the same
					// tab still leaves it selected.
					layoutTab[currentTabIndex].setSelected(false);
					// 把当前tab设为选中状态
					layoutTab[index].setSelected(true);
					currentTabIndex = index;
				}
			});

		}

		homeFrag = new HomeFragment();
		cateFrag = new CategoryFragment();
		msgFrag = new MessageFragment();
		myFrag = new MyFragment();
		fragments = new Fragment[] { homeFrag, cateFrag, msgFrag, myFrag };

		// All four fragments are added now and three are hidden, so tab switches only hide and
		// show and each fragment keeps its view state.
		getSupportFragmentManager().beginTransaction()
				.add(R.id.fragment_container, homeFrag)
				.add(R.id.fragment_container, cateFrag).hide(cateFrag)
				.add(R.id.fragment_container, msgFrag).hide(msgFrag)
				.add(R.id.fragment_container, myFrag).hide(myFrag)
				.show(homeFrag).commit();

		// Registered once per creation and unregistered in onDestroy.
		registerBroadcastReceiver();
	}

	/**
	 * 注册群组变动广播接收者
	 */
	private void registerBroadcastReceiver() {
		broadcastManager = LocalBroadcastManager.getInstance(this);
		IntentFilter intentFilter = new IntentFilter();
		// These action strings must match those used by the senders of the local broadcasts.
		intentFilter.addAction("action_contact_changed");
		intentFilter.addAction("action_group_changed");
		broadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// Refresh only happens while the message tab (2) is current.
				if (currentTabIndex == 2) {
					if (msgFrag != null)
						msgFrag.refresh();
				}
			}
		};
		broadcastManager.registerReceiver(broadcastReceiver, intentFilter);
	}
}
