/*
 * Tests the home tab, which has two parts. The first covers the recommended grid, banner and
 * hot-category shortcuts with their "look all" list. The second is a demand tab that lists only
 * other users' demands. Data is seeded into the test API server before the activity is built,
 * because the screen loads during setup. Other cases cover paging ten at a time with
 * pull-to-refresh, ordering by distance once a fix arrives, storing the fix and choosing another
 * city, reporting failed requests and refetching a page whose load-more failed, and where the tab
 * underline stops. The static helpers item, row, next and pull are public for other test classes;
 * CategoryFragmentTest uses item and row.
 */
package com.garnorex.yz.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import apiserver.ApiServer;

import com.garnorex.yz.AppTest;
import com.garnorex.yz.HomeMainActivity;
import com.garnorex.yz.R;
import com.garnorex.yz.http.Constants;
import com.garnorex.yz.manger.AllRentInfoDescActivity;
import com.garnorex.yz.manger.EGPRActivity;
import com.garnorex.yz.manger.LendYouActivity;
import com.garnorex.yz.manger.LookAllActivity;
import com.garnorex.yz.manger.ProductDescActivity;
import com.garnorex.yz.manger.RentQuanActivity;
import com.garnorex.yz.pulltorefresh.PullToRefreshGridView;
import com.garnorex.yz.pulltorefresh.PullToRefreshListView;
import com.garnorex.yz.pulltorefresh.PullToRefreshScrollView;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest extends AppTest {

	/** Adds an item of the user to the replacement's "products" table, with the fields the lists read. */
	public static JSONObject item(String userId, String category, String name, String rental, double lat, double lon,
			String city) throws Exception {
		// Returns the row as the server stored it. Tests read its "id" to compare with the extras
		// that tapped rows pass on.
		return server.insert("products", ApiServer.obj("user_id", userId, "category_id", category, "product_name", name,
				"product_desc", name + "，九成新", "product_urls", "", "rental", rental, "timing_unit_name", "天",
				"latitude", String.valueOf(lat), "longitude", String.valueOf(lon), "city_name", city,
				"area", city, "nickname", "小租", "headimgurl", ""));
	}

	/** The text of view id in row pos of the list or grid. */
	public static String row(AdapterView<?> list, int pos, int id) {
		// With a null convertView the adapter builds a new row each call, so this reads what
		// position pos would show even when the row is off screen.
		return ((TextView) list.getAdapter().getView(pos, null, list).findViewById(id)).getText().toString();
	}

	/** Starts the screen the activity started last and returns it. */
	public static <T extends Activity> T next(Activity from, Class<T> screen) {
		// getNextStartedActivity removes the intent it returns, so a later call sees the next
		// started screen, or null.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		// The screen is built from the recorded intent itself, so it gets the same extras the tap
		// passed.
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	/** Drags the pull-to-refresh view down at its top or up at its end far enough to refresh, and lets go. */
	public static void pull(View v, boolean down) {
		long t = SystemClock.uptimeMillis();
		// All four events are at x=10 with one timestamp. Pulling down goes DOWN at y=50, MOVE to
		// 150 and 250, then UP at 250, a 200 px drag. Pulling up runs the same steps in reverse.
		int[] ys = down ? new int[] { 50, 150, 250, 250 } : new int[] { 250, 150, 50, 50 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < 4; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, actions[i], 10, ys[i], 0));
		}
		// One second of main-looper time lets the release animation run and the refresh or
		// load-more callback fire.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void showsHotCategoriesNewItemsAndOthersDemandsEachOpeningItsScreen() throws Exception {
		JSONObject other = register("13960000002");
		// The logged-in user's own item goes into category 11. The grid shows its price from
		// rental and timing_unit_name as "¥15/天".
		String mine = item(loginAs("13960000001").getString("user_id"), "11", "家用望远镜", "15", 39.9, 116.4, "北京市").getString("id");
		post("demand/demandManage/add", "token", other.getString("token"), "product_name", "露营帐篷", "duration", "3", "timing_unit", "1");
		// This demand is posted with the logged-in user's own token. The demand tab must leave it
		// out, which the loop below checks.
		post("demand/demandManage/add", "token", loginInfo().getString("token", ""), "product_name", "我要的投影仪", "duration", "1", "timing_unit", "1");
		HomeMainActivity a = Robolectric.buildActivity(HomeMainActivity.class).setup().get();
		AdapterView<?> grid = a.findViewById(R.id.RecommendGridView);
		ViewGroup banner = a.findViewById(R.id.viewPagerGallery);
		// The grid and the banner fill from separate loads, so the wait needs both.
		waitFor(() -> grid.getAdapter().getCount() > 0 && banner.getChildCount() > 0);
		assertEquals("家用望远镜|¥15/天", row(grid, 0, R.id.tvProductName) + "|" + row(grid, 0, R.id.tvPrice));
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.layoutContain).performClick();
		assertEquals(mine, shadowOf(a).getNextStartedActivity().getStringExtra("id"));

		// the first hot 信用借 category lists its items, its sub-categories' included
		a.findViewById(R.id.imgWorkOne).performClick();
		AllRentInfoDescActivity all = next(a, AllRentInfoDescActivity.class);
		AdapterView<?> items = ((PullToRefreshGridView) all.findViewById(R.id.pullToRefreshAllProduct)).getRefreshableView();
		waitFor(() -> items.getAdapter().getCount() > 0);
		assertEquals("家用望远镜", row(items, 0, R.id.tvName));
		// "look all" lists every 信用借 category, each opening its items
		a.findViewById(R.id.layoutWorkLookAll).performClick();
		LookAllActivity look = next(a, LookAllActivity.class);
		ListView cats = look.findViewById(R.id.rentList);
		// The look-all list has four categories. The one at index 3 has no seeded items, so its
		// item screen must show layoutEmpty.
		waitFor(() -> cats.getAdapter().getCount() == 4);
		cats.getAdapter().getView(3, null, cats).findViewById(R.id.layoutContainer).performClick();
		AllRentInfoDescActivity empty = next(look, AllRentInfoDescActivity.class);
		waitFor(() -> empty.findViewById(R.id.layoutEmpty).getVisibility() == View.VISIBLE);

		// the demand tab: others' demands only, "lend" opens LendYouActivity for the demand
		a.findViewById(R.id.layoutChgTwo).performClick();
		// The pull-to-refresh wrapper holds the real ListView, whose adapter is read.
		ListView begs = ((PullToRefreshListView) a.findViewById(R.id.pullToRefreshBeg)).getRefreshableView();
		waitFor(() -> begs.getAdapter().getCount() > 0);
		assertEquals("露营帐篷", row(begs, 0, R.id.tvProductName));
		// Every row is checked, not just the first, so the user's own demand must be absent from
		// the whole list.
		for (int i = 0; i < begs.getAdapter().getCount(); i++) {
			assertNotEquals("我要的投影仪", row(begs, i, R.id.tvProductName));
		}
		begs.getAdapter().getView(0, null, begs).findViewById(R.id.tvBeg).performClick();
		Intent lend = shadowOf(a).getNextStartedActivity();
		assertEquals(LendYouActivity.class.getName(), lend.getComponent().getClassName());
		// The demand's product name reaches LendYouActivity as its "keyword" extra.
		assertEquals("露营帐篷", lend.getStringExtra("keyword"));
	}

	@Test
	public void listsTenAtATimeNewestFirstWithoutAPlaceAndNearestFirstOnceLocated() throws Exception {
		String me = loginAs("13960000003").getString("user_id");
		// Item i lies at latitude -40 - i*0.01, so 山地车0 is nearest to (-40,-60) and 山地车11,
		// inserted last, is newest. Newest first therefore starts with 山地车11, and nearest first
		// starts with 山地车0.
		for (int i = 0; i < 12; i++) {
			item(me, "22", "山地车" + i, "5", -40 - i * 0.01, -60, "测试市");
		}
		System.setProperty("amap.fix", "-40,-60,测试省,测试市,测试区");
		HomeMainActivity a = Robolectric.buildActivity(HomeMainActivity.class).setup().get();
		AdapterView<?> grid = a.findViewById(R.id.RecommendGridView);
		// The page size is ten, so two of the twelve items wait for a load-more.
		waitFor(() -> grid.getAdapter().getCount() == 10);
		assertEquals("山地车11", row(grid, 0, R.id.tvProductName));
		// pulled down, the list reloads near the fix that has come in meanwhile
		View pullView = a.findViewById(R.id.pullToRefreshNebir);
		pull(pullView, true);
		waitFor(() -> grid.getAdapter().getCount() == 10 && row(grid, 0, R.id.tvProductName).equals("山地车0"));
		ScrollView scroll = ((PullToRefreshScrollView) pullView).getRefreshableView();
		// Scrolling the inner ScrollView by its child's full height puts it at the end, so the
		// upward pull loads more instead of refreshing.
		scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
		pull(pullView, false);
		waitFor(() -> grid.getAdapter().getCount() > 10);
		// The second page appends after the first ten in nearest order: 山地车9 closes page one, and
		// 山地车10 and 山地车11 follow it.
		assertEquals("山地车9|山地车10|山地车11", row(grid, 9, R.id.tvProductName) + "|" + row(grid, 10, R.id.tvProductName)
				+ "|" + row(grid, 11, R.id.tvProductName));
	}

	@Test
	public void storesTheFixAndAChosenCityReloadsTheListForThatCity() throws Exception {
		System.setProperty("amap.fix", "39.904989,116.405285,北京市,北京市,东城区");
		item("0", "72", "上海的电动车", "8", 31.231706, 121.472644, "上海市");
		// Two items in one category: only the Shanghai one should top the grid once 上海市 is chosen.
		item("0", "72", "北京的电动车", "8", 39.904989, 116.405285, "北京市");
		ActivityController<HomeMainActivity> c = Robolectric.buildActivity(HomeMainActivity.class).setup();
		HomeMainActivity a = c.get();
		TextView city = a.findViewById(R.id.tvCurrentLocation);
		waitFor(() -> city.getText().toString().equals("北京市"));
		// The fix is saved to loginInfo under currentlatitude, currentlongiude, city and
		// noChangeCity. Before a city is chosen, city and noChangeCity both hold the fix's city.
		assertEquals("39.904989|116.405285|北京市|北京市", loginInfo().getString("currentlatitude", "") + "|"
				+ loginInfo().getString("currentlongiude", "") + "|" + loginInfo().getString("city", "") + "|"
				+ loginInfo().getString("noChangeCity", ""));
		a.findViewById(R.id.layoutGPRS).performClick();
		EGPRActivity cities = next(a, EGPRActivity.class);
		assertEquals("北京市", ((TextView) cities.findViewById(R.id.currentCity)).getText().toString());
		ListView list = cities.findViewById(R.id.list);
		waitFor(() -> list.getAdapter() != null);
		// the sidebar's S brings the first S city to the top
		View sidebar = cities.findViewById(R.id.sidebar);
		// The touch lands at 18.5/27 of the sidebar's height, the middle of the 19th of 27 equal
		// bands, which the test expects to be S.
		sidebar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, sidebar.getHeight() * 18.5f / 27, 0));
		shadowOf(Looper.getMainLooper()).idle();
		int s = list.getFirstVisiblePosition();
		assertEquals("S|上海市", row(list, s, R.id.catalog) + "|" + row(list, s, R.id.tvCityName));
		// Choosing the row both picks the city and finishes the city screen.
		list.performItemClick(null, s, s);
		assertTrue(cities.isFinishing());
		// The pause/resume cycle on the home screen is what makes it pick up the chosen city and
		// reload the grid for it.
		c.pause().resume();
		AdapterView<?> grid = a.findViewById(R.id.RecommendGridView);
		waitFor(() -> city.getText().toString().equals("上海市") && grid.getAdapter().getCount() > 0
				&& row(grid, 0, R.id.tvProductName).equals("上海的电动车"));
		// The chosen city and its latitude replace the stored city and latitude.
		assertEquals("上海市|31.231706", loginInfo().getString("city", "") + "|" + loginInfo().getString("latitude", ""));
		// SelectProvince is static state; it is emptied here so the next test does not start with
		// it set.
		Constants.SelectProvince = "";
	}

	@Test
	public void tellsOfFailedRequestsAndLoadsTheMissedPageAfterAFailedLoadMore() throws Exception {
		String me = loginAs("13960000005").getString("user_id");
		String other = register("13960000006").getString("token");
		// the newest are the nearest too, so the second page starts with 笔记本1 and 求借1
		for (int i = 0; i < 12; i++) {
			// Item i lies at latitude 60 + (11-i)*0.01, so 笔记本11 is both newest and nearest.
			// Either order lists 笔记本11 down to 笔记本2 on page one and 笔记本1 first on page two.
			item(me, "12", "笔记本" + i, "9", 60 + (11 - i) * 0.01, 100, "北方市");
			post("demand/demandManage/add", "token", other, "product_name", "求借" + i, "duration", "1", "timing_unit", "1");
		}
		System.setProperty("amap.fix", "60,100,北方省,北方市,北方区");
		// The one-element array lets the lambda hand the built activity out.
		HomeMainActivity[] a = new HomeMainActivity[1];
		failing("index/main", () -> {
			a[0] = Robolectric.buildActivity(HomeMainActivity.class).setup().get();
			// index/main fails during setup, so the hot-category shortcut below starts no screen
			// (assertNull). The product list still loads its ten rows.
			waitForFailure();
		});
		a[0].findViewById(R.id.imgWorkOne).performClick();
		assertNull(shadowOf(a[0]).getNextStartedActivity());
		AdapterView<?> grid = a[0].findViewById(R.id.RecommendGridView);
		waitFor(() -> grid.getAdapter().getCount() == 10);
		View pullView = a[0].findViewById(R.id.pullToRefreshNebir);
		ScrollView scroll = ((PullToRefreshScrollView) pullView).getRefreshableView();
		scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
		// This load-more fails. The pull after it must fetch that same second page, so row 10 is
		// 笔记本1 and no page is skipped.
		failing("product/productList", () -> {
			pull(pullView, false);
			waitForFailure();
		});
		pull(pullView, false);
		waitFor(() -> grid.getAdapter().getCount() > 10);
		assertEquals("笔记本1", row(grid, 10, R.id.tvProductName));

		// The first demand load fails on switching tabs, and the pull down afterwards loads page
		// one.
		failing("demand/demandList", () -> {
			a[0].findViewById(R.id.layoutChgTwo).performClick();
			waitForFailure();
		});
		View begView = a[0].findViewById(R.id.pullToRefreshBeg);
		ListView begs = ((PullToRefreshListView) begView).getRefreshableView();
		pull(begView, true);
		waitFor(() -> begs.getAdapter().getCount() == 10);
		// Selecting row 9 brings the list's end into view so that the upward pull asks for page
		// two. The idle lets the scroll settle.
		begs.setSelection(9);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		failing("demand/demandList", () -> {
			pull(begView, false);
			waitForFailure();
		});
		pull(begView, false);
		waitFor(() -> begs.getAdapter().getCount() > 10);
		assertEquals("求借1", row(begs, 10, R.id.tvProductName));
	}

	@Test
	public void tabLinesStopUnderTheChosenTab() {
		loginAs("13960000004");
		HomeMainActivity a = Robolectric.buildActivity(HomeMainActivity.class).setup().get();
		// For a width of 320 px, the line sits at 160 under the second of two tabs. On the coupon
		// screen it sits at 320/3*2 = 212 under the third of three, with integer division.
		int width = a.getResources().getDisplayMetrics().widthPixels;
		View line = a.findViewById(R.id.viewTabLine);
		a.findViewById(R.id.layoutChgTwo).performClick();
		// waitFor is used because the line reaches its place by animation rather than at once.
		waitFor(() -> line.getX() == width / 2);
		Activity coupons = Robolectric.buildActivity(RentQuanActivity.class).setup().get();
		View couponLine = coupons.findViewById(R.id.viewTabLine);
		coupons.findViewById(R.id.layoutChgThree).performClick();
		waitFor(() -> couponLine.getX() == width / 3 * 2);
	}
}
