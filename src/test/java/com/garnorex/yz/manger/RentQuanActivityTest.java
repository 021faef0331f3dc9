/*
 * Tests the coupon list. Tickets go straight into the server's "tickets" table for the logged-in
 * user and for one other user. The list is opened from the rent form's coupon row, and each of its
 * three tabs must show exactly one of the user's coupons. The second test swaps the stored token
 * and expects an empty list on a screen that stays open.
 */
package com.garnorex.yz.manger;

import static com.garnorex.yz.manger.MyAccountActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import apiserver.ApiServer;

import com.garnorex.yz.AppTest;
import com.garnorex.yz.R;
import com.garnorex.yz.pulltorefresh.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RentQuanActivityTest extends AppTest {

	/**
	 * Every ticket is 20 off with a threshold of 100, so the rows differ only in name, status and
	 * expiry date.
	 */
	private static void ticket(JSONObject user, String name, String status, String expires) throws Exception {
		server.insert("tickets", ApiServer.obj("bind_user_id", user.getString("user_id"), "ticket_name", name,
				"ticket_amount", "20", "ticket_threshold", "100", "expire_date", expires, "status", status));
	}

	/** The only coupon row the current tab shows, once the tab's answer is in. */
	private static String only(ListView list, String state) {
		// Both the row count and the status text are awaited, because after a tab switch the
		// adapter can still hold the previous tab's row until the answer comes in.
		waitFor(() -> list.getAdapter().getCount() == 1
				&& text(list.getAdapter().getView(0, null, list), R.id.tvStatus).equals(state));
		View v = list.getAdapter().getView(0, null, list);
		return text(v, R.id.tvPrice) + "|" + text(v, R.id.tvName) + "|" + text(v, R.id.tvDesc) + "|" + text(v, R.id.tvTime);
	}

	@Test
	public void theOrderFormOpensTheUsersCouponsByState() throws Exception {
		JSONObject me = loginAs("13911000021");
		// Unused and in date is 未使用, status "1" is 已使用, and an unused ticket with a past date is
		// 已过期. The other user's ticket may appear in no tab, since each tab expects exactly one
		// row.
		ticket(me, "满减券", "0", "2099-12-31");
		ticket(me, "新人券", "1", "2099-12-31");
		ticket(me, "旧券", "0", "2001-01-01");
		ticket(register("13911000022"), "别人的券", "0", "2099-12-31");
		Activity order = Robolectric.buildActivity(RentNowActivity.class, new Intent().putExtra("type", "1")
				.putExtra("productName", "帐篷").putExtra("userName", "张三").putExtra("yaJin", "100")
				.putExtra("zuJin", "10").putExtra("timename", "天").putExtra("id", "1").putExtra("dianfu", "0"))
				.setup().get();
		// With these extras the rent form shows its coupon row, whose tap starts the coupon
		// screen.
		assertEquals(View.VISIBLE, order.findViewById(R.id.layoutQuan).getVisibility());
		order.findViewById(R.id.layoutQuan).performClick();
		Activity a = Robolectric.buildActivity(RentQuanActivity.class, shadowOf(order).getNextStartedActivity()).setup().get();
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.pullToRefresh)).getRefreshableView();
		assertEquals("¥20|满减券|满100元可用|有效期至2099-12-31", only(list, "未使用"));
		a.findViewById(R.id.layoutChgTwo).performClick();
		assertEquals("¥20|新人券|满100元可用|有效期至2099-12-31", only(list, "已使用"));
		a.findViewById(R.id.layoutChgThree).performClick();
		assertEquals("¥20|旧券|满100元可用|有效期至2001-01-01", only(list, "已过期"));
	}

	@Test
	public void anExpiredLoginShowsNoCouponsInsteadOfCrashing() throws Exception {
		ticket(loginAs("13911000023"), "满减券", "0", "2099-12-31");
		// After the token is overwritten, the screen must survive the coupon request: the test
		// waits for the loading dialog to close and expects zero rows.
		loginInfo().edit().putString("token", "expired").commit();
		Activity a = Robolectric.buildActivity(RentQuanActivity.class).setup().get();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(a.isFinishing());
		assertEquals(0, ((PullToRefreshListView) a.findViewById(R.id.pullToRefresh)).getRefreshableView().getAdapter().getCount());
	}
}
