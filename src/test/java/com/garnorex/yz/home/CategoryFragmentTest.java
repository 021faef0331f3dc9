/*
 * Tests the category tab. It has two kinds of categories, switched by layoutChgOne and
 * layoutChgTwo. Each kind has its own left list of top categories, grid of sub-categories and list
 * of the chosen category's items. The helpers build rows through the adapter's getView and click
 * inside them, so they depend on the listeners the adapters attach rather than on what is laid
 * out. Further tests cover emptied and failing category/index replies, and the fragment's receiver
 * staying registered exactly once until the activity is destroyed.
 */
package com.garnorex.yz.home;

import static com.garnorex.yz.home.HomeFragmentTest.item;
import static com.garnorex.yz.home.HomeFragmentTest.row;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import apiserver.ApiServer;

import com.garnorex.yz.AppTest;
import com.garnorex.yz.HomeMainActivity;
import com.garnorex.yz.R;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CategoryFragmentTest extends AppTest {

	/** Names of the list's rows from the first, joined by "|". */
	private static String names(AdapterView<?> list, int id) {
		StringBuilder s = new StringBuilder();
		// An empty adapter yields an empty string. Otherwise, for example, three rows give
		// "手机|电脑|相机".
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			s.append(i == 0 ? "" : "|").append(row(list, i, id));
		}
		return s.toString();
	}

	/** Taps row pos on the left, waits until the right shows the sub-categories and the first item expected. */
	private static void choose(ListView left, int pos, AdapterView<?> subs, String subNames, AdapterView<?> items, String first) {
		// The tap goes to layoutClick inside a freshly built row. The wait then polls both the
		// sub-category grid and the item list, because both reload only after the tap.
		left.getAdapter().getView(pos, null, left).findViewById(R.id.layoutClick).performClick();
		waitFor(() -> names(subs, R.id.tvName).equals(subNames) && items.getAdapter().getCount() > 0
				&& row(items, 0, R.id.tvProductName).equals(first));
	}

	/** The category tab's view, the tab shown. */
	private static View categoryTab(HomeMainActivity a) {
		a.findViewById(R.id.layoutFenLei).performClick();
		View tab = null;
		// The loop keeps the last CategoryFragment's view it meets and returns null if the manager
		// holds none.
		for (Fragment f : a.getFragmentManager().getFragments()) {
			tab = f instanceof CategoryFragment ? f.getView() : tab;
		}
		return tab;
	}

	/** How many of the category tab's receivers are registered. */
	private static long categoryReceivers() {
		// All receivers registered on the application are counted, filtered to the fragment's
		// receiver class, so receivers of other screens do not change the count.
		return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
				.filter(w -> w.broadcastReceiver instanceof CategoryFragment.ReceiveBroadCast).count();
	}

	@Test
	public void eachKindListsItsCategoriesAndTheChosenOnesSubCategoriesAndItems() throws Exception {
		// The tent is seeded in category 21 and the dress in 61. These are the first
		// sub-categories of 户外 and 服饰, whose item lists are checked below.
		String tent = item("0", "21", "三人帐篷", "20", 39.9, 116.4, "北京市").getString("id");
		item("0", "61", "晚礼服", "60", 39.9, 116.4, "北京市");
		HomeMainActivity a = Robolectric.buildActivity(HomeMainActivity.class).setup().get();
		View tab = categoryTab(a);
		ListView left = tab.findViewById(R.id.categList);
		waitFor(() -> left.getAdapter().getCount() == 4);
		assertEquals("数码|户外|母婴|办公", names(left, R.id.tvName));
		AdapterView<?> subs = tab.findViewById(R.id.CategoryGridView);
		ListView items = tab.findViewById(R.id.pullToRefreshWorkBeg);
		// Before any tap, the grid already shows the sub-categories of the first root, 数码.
		assertEquals("手机|电脑|相机", names(subs, R.id.tvName));
		choose(left, 1, subs, "帐篷|自行车|登山装备", items, "三人帐篷");
		subs.getAdapter().getView(0, null, subs).findViewById(R.id.layoutContainer).performClick();
		Intent sub = shadowOf(a).getNextStartedActivity();
		// The sub-category screen receives both the sub-category id and its name as extras.
		assertEquals("21|帐篷", sub.getStringExtra("id") + "|" + sub.getStringExtra("title"));
		items.getAdapter().getView(0, null, items).findViewById(R.id.layoutContainer).performClick();
		// Tapping the item row starts a screen whose "id" extra is the seeded tent's id.
		assertEquals(tent, shadowOf(a).getNextStartedActivity().getStringExtra("id"));

		tab.findViewById(R.id.layoutChgTwo).performClick();
		ListView lifeLeft = tab.findViewById(R.id.lifeList);
		waitFor(() -> lifeLeft.getAdapter().getCount() == 4);
		assertEquals("家居|服饰|出行|聚会", names(lifeLeft, R.id.tvName));
		// The second kind has its own views (lifeList, CategoryGridView1, pullToRefreshLifeBeg),
		// so the first kind's list keeps its rows after the switch.
		assertEquals("数码|户外|母婴|办公", names(left, R.id.tvName));
		choose(lifeLeft, 1, tab.findViewById(R.id.CategoryGridView1), "礼服|箱包|首饰", tab.findViewById(R.id.pullToRefreshLifeBeg), "晚礼服");
	}

	@Test
	public void anEmptyKindListsNothingAndAFailedFetchIsTold() throws Exception {
		View tab = categoryTab(Robolectric.buildActivity(HomeMainActivity.class).setup().get());
		ListView left = tab.findViewById(R.id.categList);
		ListView lifeLeft = tab.findViewById(R.id.lifeList);
		waitFor(() -> left.getAdapter().getCount() == 4);
		tab.findViewById(R.id.layoutChgTwo).performClick();
		waitFor(() -> lifeLeft.getAdapter().getCount() == 4);
		// For the duration of the block, category/index answers with empty cate1 and cate2 arrays.
		// Each kind refetches when its switch is tapped, so each left list must drop to zero rows.
		answering("category/index", r -> ApiServer.ok("parameter",
				ApiServer.obj("category", ApiServer.obj("cate1", new JSONArray(), "cate2", new JSONArray()))), () -> {
			tab.findViewById(R.id.layoutChgOne).performClick();
			waitFor(() -> left.getAdapter().getCount() == 0);
			tab.findViewById(R.id.layoutChgTwo).performClick();
			waitFor(() -> lifeLeft.getAdapter().getCount() == 0);
		});
		// Inside this block category/index fails, and waitForFailure waits until the screen
		// reports the failed fetch.
		failing("category/index", () -> {
			tab.findViewById(R.id.layoutChgOne).performClick();
			waitForFailure();
		});
	}

	@Test
	public void registersItsReceiverOnceHoweverOftenResumedAndDropsItWhenClosed() {
		ActivityController<HomeMainActivity> c = Robolectric.buildActivity(HomeMainActivity.class).setup();
		// Two further pause/resume cycles must still leave exactly one receiver, and destroying
		// the activity must leave none.
		c.pause().resume().pause().resume();
		assertEquals(1, categoryReceivers());
		c.pause().stop().destroy();
		assertEquals(0, categoryReceivers());
	}
}
