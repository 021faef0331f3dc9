package com.garnorex.yz.manger;

import static com.garnorex.yz.home.HomeFragmentTest.item;
import static com.garnorex.yz.home.HomeFragmentTest.next;
import static com.garnorex.yz.home.HomeFragmentTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest extends AppTest {

	/** Taps row pos of the list in the filter popup that is open now. */
	private static void pick(int list, int pos) {
		ListView[] rows = new ListView[1];
		waitFor(() -> {
			PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			rows[0] = popup != null && popup.isShowing() ? popup.getContentView().findViewById(list) : null;
			return rows[0] != null && rows[0].getAdapter().getCount() > pos;
		});
		rows[0].getAdapter().getView(pos, null, rows[0]).findViewById(R.id.layout_provice).performClick();
	}

	/** The names the result grid shows, once they are the expected ones. */
	private static void shows(AdapterView<?> grid, String names) {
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
		server.insert("comments", ApiServer.obj("product_id", praised, "score1", "5"));
		item("0", "33", "儿童滑雪板", "50", 23.12, 113.28, "广州市");
		item("0", "23", "雪地靴", "10", 39.9, 116.4, "北京市");
		HomeMainActivity home = Robolectric.buildActivity(HomeMainActivity.class).setup().get();
		home.findViewById(R.id.layoutSearch).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		loginAs("13960000011");
		home.findViewById(R.id.layoutSearch).performClick();
		SearchActivity search = next(home, SearchActivity.class);
		search.findViewById(R.id.tvEnter).performClick();
		assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(search).getNextStartedActivity());
		type(search.getWindow().getDecorView(), R.id.etSearch, "滑雪板");
		search.findViewById(R.id.tvEnter).performClick();
		assertEquals("滑雪板", RuntimeEnvironment.getApplication().getSharedPreferences(Constants.loginInfo, 0)
				.getString(Constants.HistorySearchKeyWord, ""));
		SearchSecondLevelActivity found = next(search, SearchSecondLevelActivity.class);

		// nearest to the user first, then by price, newest and most praised first
		AdapterView<?> grid = ((PullToRefreshGridView) found.findViewById(R.id.pullToRefreshFilter)).getRefreshableView();
		shows(grid, "单板滑雪板|双板滑雪板|儿童滑雪板");
		found.findViewById(R.id.layoutSort).performClick();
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
		assertEquals("广东省全境", ((TextView) found.findViewById(R.id.tvQuYu)).getText().toString());
		shows(grid, "儿童滑雪板");
		found.findViewById(R.id.layoutFenLei).performClick();
		pick(R.id.listTypeLeft, 2);
		pick(R.id.listTypeRight, 0);
		waitFor(() -> found.findViewById(R.id.layoutEmpty).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, found.findViewById(R.id.pullToRefreshFilter).getVisibility());
		found.findViewById(R.id.layoutArea).performClick();
		pick(R.id.listProvice, 0);
		shows(grid, "单板滑雪板");
		assertEquals("户外（全部）", ((TextView) found.findViewById(R.id.textFenLei)).getText().toString());
		// the list form shows the same items
		found.findViewById(R.id.layoutPaiLie).performClick();
		ListView list = ((PullToRefreshListView) found.findViewById(R.id.pullToRefreshSwicth)).getRefreshableView();
		assertEquals(View.VISIBLE, found.findViewById(R.id.pullToRefreshSwicth).getVisibility());
		assertEquals("单板滑雪板", row(list, 0, R.id.tvProductName));
	}
}
