/*
 * Tests keyword search and its result screen. Items are created with a category, price,
 * coordinates and city through HomeFragmentTest.item. The sort, region and category filters are
 * driven through the PopupWindow open at the time. Every answer arrives asynchronously, so helpers
 * poll until the popup's list or the grid's names match. slow, failing and answering run steps
 * while a server path is held back, fails or answers otherwise. They cover failed loads, a refused
 * category request and a refresh dragged before its answer comes.
 */
package com.garnorex.yz.manger;

import static com.garnorex.yz.home.HomeFragmentTest.item;
import static com.garnorex.yz.home.HomeFragmentTest.next;
import static com.garnorex.yz.home.HomeFragmentTest.pull;
import static com.garnorex.yz.home.HomeFragmentTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import apiserver.ApiServer;

import com.garnorex.yz.AppTest;
import com.garnorex.yz.HomeMainActivity;
import com.garnorex.yz.R;
import com.garnorex.yz.http.Constants;
import com.garnorex.yz.pulltorefresh.PullToRefreshGridView;
import com.garnorex.yz.pulltorefresh.PullToRefreshListView;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest extends AppTest {

	/** The list of the filter popup that is open now, once it has more than n rows. */
	private static ListView popupList(int list, int n) {
		// A one-slot array lets the polling lambda hand back the list it found.
		ListView[] rows = new ListView[1];
		waitFor(() -> {
			PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			// A popup that is missing or closed yields null, so the wait polls until the current
			// popup shows the list with more than n rows, which means row n exists.
			rows[0] = popup != null && popup.isShowing() ? popup.getContentView().findViewById(list) : null;
			return rows[0] != null && rows[0].getAdapter().getCount() > n;
		});
		return rows[0];
	}

	/** Taps row pos of the list in the filter popup that is open now. */
	private static void pick(int list, int pos) {
		// Passing pos as n makes the wait end only once row pos can be drawn.
		ListView rows = popupList(list, pos);
		rows.getAdapter().getView(pos, null, rows).findViewById(R.id.layout_provice).performClick();
	}

	private static void closePopup() {
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
	}

	private static SearchSecondLevelActivity search(String keyword) {
		return Robolectric.buildActivity(SearchSecondLevelActivity.class, new Intent().putExtra("keyword", keyword)).setup().get();
	}

	/** The names the result grid shows, once they are the expected ones. */
	private static void shows(AdapterView<?> grid, String names) {
		// The names are joined with "|", for example "a|b|c" for three rows, and must match
		// exactly, so the order of rows is checked too.
		waitFor(() -> {
			StringBuilder s = new StringBuilder();
			for (int i = 0; i < grid.getAdapter().getCount(); i++) {
				s.append(i == 0 ? "" : "|").append(row(grid, i, R.id.tvName));
			}
			return s.toString().equals(names);
		});
	}

	@Test
	public void aKeptKeywordListsItsItemsFilteredByCategoryRegionAndOrder() throws Exception {
		System.setProperty("amap.fix", "39.904989,116.405285,北京市,北京市,东城区");
		item("0", "23", "单板滑雪板", "30", 39.9, 116.4, "北京市");
		String praised = item("0", "53", "双板滑雪板", "80", 31.23, 121.47, "上海市").getString("id");
		// A score1 of 5 makes the 上海 item the most praised one.
		server.insert("comments", ApiServer.obj("product_id", praised, "score1", "5"));
		item("0", "33", "儿童滑雪板", "50", 23.12, 113.28, "广州市");
		item("0", "23", "雪地靴", "10", 39.9, 116.4, "北京市");
		HomeMainActivity home = Robolectric.buildActivity(HomeMainActivity.class).setup().get();
		home.findViewById(R.id.layoutSearch).performClick();
		// A search while logged out opens the login screen instead.
		assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		loginAs("13960000011");
		home.findViewById(R.id.layoutSearch).performClick();
		SearchActivity search = next(home, SearchActivity.class);
		// An empty keyword shows a toast and starts no screen.
		search.findViewById(R.id.tvEnter).performClick();
		assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(search).getNextStartedActivity());
		type(search.getWindow().getDecorView(), R.id.etSearch, "滑雪板");
		search.findViewById(R.id.tvEnter).performClick();
		// The search stores its keyword under HistorySearchKeyWord before the result screen opens.
		assertEquals("滑雪板", loginInfo().getString(Constants.HistorySearchKeyWord, ""));
		SearchSecondLevelActivity found = next(search, SearchSecondLevelActivity.class);

		// nearest to the user first, then by price, newest and most praised first
		AdapterView<?> grid = ((PullToRefreshGridView) found.findViewById(R.id.pullToRefreshFilter)).getRefreshableView();
		shows(grid, "单板滑雪板|双板滑雪板|儿童滑雪板");
		found.findViewById(R.id.layoutSort).performClick();
		// Sort row 2 orders by price: 30, 50, 80. Row 1 puts the newest created first, and row 5
		// puts the praised item first.
		pick(R.id.defaultList, 2);
		shows(grid, "单板滑雪板|儿童滑雪板|双板滑雪板");
		found.findViewById(R.id.layoutSort).performClick();
		pick(R.id.defaultList, 1);
		shows(grid, "儿童滑雪板|双板滑雪板|单板滑雪板");
		found.findViewById(R.id.layoutSort).performClick();
		pick(R.id.defaultList, 5);
		shows(grid, "双板滑雪板|儿童滑雪板|单板滑雪板");
		// a province, then a category (户外, all of it) the region has none of
		found.findViewById(R.id.layoutArea).performClick();
		pick(R.id.listProvice, 3);
		pick(R.id.listCity, 0);
		// Province row 3 with city row 0 selects the whole province, which leaves only the 广州
		// item.
		assertEquals("广东省全境", ((TextView) found.findViewById(R.id.tvQuYu)).getText().toString());
		shows(grid, "儿童滑雪板");
		found.findViewById(R.id.layoutFenLei).performClick();
		pick(R.id.listTypeLeft, 2);
		pick(R.id.listTypeRight, 0);
		// No item in the chosen region matches the chosen category, so the empty view must show
		// and the grid must hide.
		waitFor(() -> found.findViewById(R.id.layoutEmpty).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, found.findViewById(R.id.pullToRefreshFilter).getVisibility());
		found.findViewById(R.id.layoutArea).performClick();
		pick(R.id.listProvice, 0);
		// With the category kept, province row 0 leaves only the 北京 board.
		shows(grid, "单板滑雪板");
		assertEquals("户外（全部）", ((TextView) found.findViewById(R.id.textFenLei)).getText().toString());
		// the list form shows the same items
		found.findViewById(R.id.layoutPaiLie).performClick();
		ListView list = ((PullToRefreshListView) found.findViewById(R.id.pullToRefreshSwicth)).getRefreshableView();
		assertEquals(View.VISIBLE, found.findViewById(R.id.pullToRefreshSwicth).getVisibility());
		// The list form shows the same first item through a different row layout.
		assertEquals("单板滑雪板", row(list, 0, R.id.tvProductName));
	}

	@Test
	public void aChosenCityOutlivesAnUnusedAreaPopupAndTheCurrentCityRowPicksTheLocatedOne() throws Exception {
		// The stored province and city are what the current-city row picks.
		loginInfo().edit().putString("noChangeProvice", "浙江省").putString("noChangeCity", "杭州市").commit();
		item("0", "23", "杭州冰球杆", "30", 30.27, 120.15, "杭州市");
		item("0", "23", "广州冰球杆", "30", 23.12, 113.28, "广州市");
		SearchSecondLevelActivity found = search("冰球杆");
		AdapterView<?> grid = ((PullToRefreshGridView) found.findViewById(R.id.pullToRefreshFilter)).getRefreshableView();
		shows(grid, "广州冰球杆|杭州冰球杆");
		found.findViewById(R.id.layoutArea).performClick();
		pick(R.id.listProvice, 3);
		// City row 1 of province row 3 is 广州市, which filters out the 杭州 item.
		pick(R.id.listCity, 1);
		shows(grid, "广州冰球杆");
		// closed unused, once the located city is looked up, the area popup keeps the chosen city
		found.findViewById(R.id.layoutArea).performClick();
		// The test waits for the provinces, then half a second more for the located city lookup,
		// and closes the popup with nothing picked. A new sort must still keep the 广州 filter.
		popupList(R.id.listProvice, 0);
		long end = System.currentTimeMillis() + 500;
		waitFor(() -> System.currentTimeMillis() > end);
		closePopup();
		found.findViewById(R.id.layoutSort).performClick();
		pick(R.id.defaultList, 1);
		shows(grid, "广州冰球杆");
		assertEquals("广州市", ((TextView) found.findViewById(R.id.tvQuYu)).getText().toString());
		found.findViewById(R.id.layoutArea).performClick();
		// The current-city row sits in the popup's root view, not in the province list, and
		// tapping it switches to the stored 杭州市.
		popupList(R.id.listProvice, 0).getRootView().findViewById(R.id.layoutCurrentCity).performClick();
		shows(grid, "杭州冰球杆");
		assertEquals("杭州市", ((TextView) found.findViewById(R.id.tvQuYu)).getText().toString());
	}

	/**
	 * Pulls down the grid's first ten; a failed next page is asked for again and brings the grid to
	 * all of them; pulled down on a slow network, the emptied grid can be dragged before the answer.
	 */
	static void pagesAgainAfterAFailure(PullToRefreshGridView pullView, int all) {
		// Works with pages of ten, and all is the total the grid must reach after the retried next
		// page.
		AdapterView<?> grid = pullView.getRefreshableView();
		pull(pullView, true);
		waitFor(() -> grid.getAdapter().getCount() == 10);
		// Scrolling to row 9 until the grid cannot scroll further down brings it to the end, where
		// pulling up asks for the next page.
		grid.setSelection(9);
		waitFor(() -> !grid.canScrollVertically(1));
		failing("product/productList", () -> {
			pull(pullView, false);
			waitForFailure();
		});
		pull(pullView, false);
		waitFor(() -> grid.getAdapter().getCount() == all);
		// pulled down on a slow network, the emptied grid is dragged before the answer comes
		grid.setSelection(0);
		waitFor(() -> !grid.canScrollVertically(-1));
		slow("product/productList", () -> {
			pull(pullView, true);
			pull(pullView, false);
			pull(pullView, false);
		});
		waitFor(() -> grid.getAdapter().getCount() == 10);
	}

	/** Runs the steps while the API path's answers wait (a slow network), then lets them go. */
	static void slow(String path, Runnable steps) {
		// Each request to the path is held on the latch for up to ten seconds. server.on's return
		// value is kept as the endpoint it replaces, which the wrapper forwards to. The finally
		// block releases the held requests and restores that endpoint even if the steps throw.
		CountDownLatch go = new CountDownLatch(1);
		ApiServer.Endpoint[] real = new ApiServer.Endpoint[1];
		real[0] = server.on(path, r -> {
			go.await(10, TimeUnit.SECONDS);
			return real[0].handle(r);
		});
		try {
			steps.run();
		} finally {
			go.countDown();
			server.on(path, real[0]);
		}
	}

	@Test
	public void failedSearchesCategoriesAndRegionsSaySoAndAPendingRefreshCanBeDragged() throws Exception {
		// Eleven items make one more than a page.
		for (int i = 0; i < 11; i++) {
			item("0", "23", "冰刀" + i, "5", 30.27, 120.15, "杭州市");
		}
		SearchSecondLevelActivity[] opened = new SearchSecondLevelActivity[1];
		// The screen opens while productList fails, so its first load fails before the paging
		// checks start.
		failing("product/productList", () -> {
			opened[0] = search("冰刀");
			waitForFailure();
		});
		SearchSecondLevelActivity found = opened[0];
		PullToRefreshGridView pullView = found.findViewById(R.id.pullToRefreshFilter);
		pagesAgainAfterAFailure(pullView, 11);

		failing("category/index", () -> {
			found.findViewById(R.id.layoutFenLei).performClick();
			waitForFailure();
		});
		// a refused answer (a lost login) opens no popup
		answering("category/index", r -> {
			throw new ApiServer.Refused("100", "登录已失效，请重新登录");
		}, () -> {
			found.findViewById(R.id.layoutFenLei).performClick();
			waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		});
		failing("user/getRegion", () -> {
			found.findViewById(R.id.layoutArea).performClick();
			waitForFailure();
		});
		found.findViewById(R.id.layoutArea).performClick();
		// The province list must have row 3 before that row is tapped while the city lookup fails.
		popupList(R.id.listProvice, 3);
		failing("user/getRegion", () -> {
			pick(R.id.listProvice, 3);
			waitForFailure();
		});
	}
}
