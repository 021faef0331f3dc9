/*
 * Exercises lending against the test server: one user posts a demand, a second user lends one of
 * their items to it from the home tab, and the demand's owner then finds that item among the
 * offers. A second test covers a lender with no items and a submit with nothing chosen. Demands
 * come from MyBegBorrowActivityTest.demand, and demandRow searches the demand list of a home
 * screen the caller has already built.
 */
package com.garnorex.yz.manger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.garnorex.yz.AppTest;
import com.garnorex.yz.HomeMainActivity;
import com.garnorex.yz.R;
import com.garnorex.yz.pulltorefresh.PullToRefreshGridView;
import com.garnorex.yz.pulltorefresh.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LendYouActivityTest extends AppTest {

	/** The row of the home tab's demand list that shows the demand's name. */
	static View demandRow(Activity home, String name) {
		// Clicks the second tab button first, so the demand list is the one in view before it is
		// searched.
		home.findViewById(R.id.layoutChgTwo).performClick();
		ListView begs = ((PullToRefreshListView) home.findViewById(R.id.pullToRefreshBeg)).getRefreshableView();
		// A one-element array lets the lambda below record the match, since a lambda can only read
		// effectively final locals.
		View[] row = new View[1];
		waitFor(() -> {
			// Each poll builds a fresh view for every position and keeps the last one whose
			// product name equals name exactly, so with duplicate names the later row wins.
			for (int i = 0; i < begs.getAdapter().getCount(); i++) {
				View v = begs.getAdapter().getView(i, null, begs);
				row[0] = ((TextView) v.findViewById(R.id.tvProductName)).getText().toString().equals(name) ? v : row[0];
			}
			// A match from an earlier poll is kept, and the returned view is a detached one built
			// by getView(i, null, ...), not a child on screen.
			return row[0] != null;
		});
		return row[0];
	}

	@Test
	public void lendsAnItemThatTheOwnerThenSeesAmongTheOffers() throws Exception {
		// The owner posts the demand; logging the lender in afterwards makes the screens below run
		// as the lender, and the owner logs in again later to check the offers.
		JSONObject owner = loginAs("13990000021");
		MyBegBorrowActivityTest.demand(owner, "登山杖");
		JSONObject lender = loginAs("13990000022");
		// The lender's only item is added straight through the API, so LendYouActivity later lists
		// exactly one item.
		post("product/productManage", "token", lender.optString("token"), "action", "add", "product_name", "碳素登山杖",
				"product_desc", "一对", "category_id", "23", "rental", "5", "timing_unit", "1", "area", "杭州市");
		HomeMainActivity home = Robolectric.buildActivity(HomeMainActivity.class).setup().get();
		// Tapping the row's lend button starts LendYouActivity; its intent is taken from the home
		// shadow and the activity is built from it below.
		demandRow(home, "登山杖").findViewById(R.id.tvBeg).performClick();

		LendYouActivity lend = Robolectric.buildActivity(LendYouActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		ListView mine = lend.findViewById(R.id.rentList);
		waitFor(() -> mine.getAdapter().getCount() == 1);
		// Selects the item through the row's select layout; the second test shows that submit with
		// no selection is refused.
		mine.getAdapter().getView(0, null, mine).findViewById(R.id.layoutSelect).performClick();
		lend.findViewById(R.id.submit).performClick();
		waitForToast("已借给TA");
		// A successful lend finishes the screen.
		assertTrue(lend.isFinishing());

		loginAs("13990000021");
		Activity list = Robolectric.buildActivity(MyBegBorrowActivity.class).setup().get();
		ListView demands = MyBegBorrowActivityTest.list(list);
		waitFor(() -> demands.getAdapter().getCount() == 1);
		// Back as the owner, the demand's row text is expected to count one agreed lender.
		assertEquals("1个户主同意借出", ((TextView) demands.getAdapter().getView(0, null, demands).findViewById(R.id.tvRentTime)).getText().toString());
		demands.getAdapter().getView(0, null, demands).findViewById(R.id.layoutContainer).performClick();
		// Clicking the row starts AllRentInfoDescActivity, whose grid should hold exactly the lent
		// item.
		Activity offers = Robolectric.buildActivity(AllRentInfoDescActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		AdapterView<?> grid = ((PullToRefreshGridView) offers.findViewById(R.id.pullToRefreshAllProduct)).getRefreshableView();
		waitFor(() -> grid.getCount() == 1);
		View item = grid.getAdapter().getView(0, null, grid);
		assertEquals("碳素登山杖", ((TextView) item.findViewById(R.id.tvName)).getText().toString());
		item.findViewById(R.id.layoutContainer).performClick();
		// The offer opens ProductDescActivity with the id the server stored for the lender's
		// product.
		Intent page = shadowOf(offers).getNextStartedActivity();
		assertEquals(ProductDescActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(server.find("products", "product_name", "碳素登山杖").optString("id"), page.getStringExtra("id"));
	}

	@Test
	public void tellsAUserWithoutItemsAndLendsNothingUnchosen() throws Exception {
		// d is the server's own record, so its fields follow later server changes, which the
		// product_num check at the end relies on.
		JSONObject d = MyBegBorrowActivityTest.demand(loginAs("13990000023"), "梯子");
		// Built by hand with the demand's id and its name as keyword, and reused for both launches
		// below.
		Intent open = new Intent().putExtra("id", d.optString("id")).putExtra("keyword", "梯子");
		JSONObject lender = loginAs("13990000024");
		// With no items posted yet, opening the screen only shows the no-items toast.
		Robolectric.buildActivity(LendYouActivity.class, open).setup();
		waitForToast("您还没有发布物品");

		// An item with nothing but a name is enough for it to be listed, as the wait below
		// confirms.
		post("product/productManage", "token", lender.optString("token"), "action", "add", "product_name", "铝梯");
		LendYouActivity lend = Robolectric.buildActivity(LendYouActivity.class, open).setup().get();
		ListView mine = lend.findViewById(R.id.rentList);
		waitFor(() -> mine.getAdapter().getCount() == 1);
		// Submits without selecting the row; the toast is read right after the click, so the
		// refusal is shown synchronously, before any request.
		lend.findViewById(R.id.submit).performClick();
		assertEquals("请选择要借出的物品", ShadowToast.getTextOfLatestToast());
		// product_num stays "0", so no lend reached the server.
		assertEquals("0", d.optString("product_num"));
	}
}
