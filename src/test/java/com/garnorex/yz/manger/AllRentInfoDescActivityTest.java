/*
 * Opens the all-items screen while its product-list request fails. It then hands the grid, seeded
 * with 12 items of one user, to SearchActivityTest.pagesAgainAfterAFailure with that count. Last,
 * it opens the screen with id 1 while the request for offers on one's own demand fails.
 */
package com.garnorex.yz.manger;

import static com.garnorex.yz.home.HomeFragmentTest.item;

import android.content.Intent;

import com.garnorex.yz.AppTest;
import com.garnorex.yz.R;
import com.garnorex.yz.pulltorefresh.PullToRefreshGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AllRentInfoDescActivityTest extends AppTest {

	@Test
	public void failedLoadsCloseTheProgressAndTheRefreshAFailedNextPageIsAskedForAgainAndAPendingRefreshCanBeDragged() throws Exception {
		// These are twelve items of user 2300001, the user the screen is opened for below.
		for (int i = 0; i < 12; i++) {
			item("2300001", "23", "钓竿" + i, "5", 30.27, 120.15, "杭州市");
		}
		Intent open = new Intent().putExtra("id", "").putExtra("userid", "2300001").putExtra("title", "小租");
		// A one-element array carries the activity built inside the lambda out to the rest of the
		// test.
		AllRentInfoDescActivity[] opened = new AllRentInfoDescActivity[1];
		failing("product/productList", () -> {
			opened[0] = Robolectric.buildActivity(AllRentInfoDescActivity.class, open).setup().get();
			waitForFailure();
		});
		PullToRefreshGridView pullView = opened[0].findViewById(R.id.pullToRefreshAllProduct);
		SearchActivityTest.pagesAgainAfterAFailure(pullView, 12);
		// the offers on one's own demand
		failing("demand/myDemandProductList", () -> {
			Robolectric.buildActivity(AllRentInfoDescActivity.class, new Intent().putExtra("id", "1")
					.putExtra("userid", "只是用于我的求借切换").putExtra("title", "求借")).setup();
			waitForFailure();
		});
	}
}
