/*
 * Tests the rent request screen end to end. rentNow reaches it from the item's page, and
 * pickAddress fills the address through the address book. Each test then types a number of days,
 * submits, and reads the created order straight from the test server's "orders" table. The amounts
 * show the rent as days times the daily price plus the deposit, and a renter with a zm_score is
 * charged no deposit.
 */
package com.garnorex.yz.manger;

import static com.garnorex.yz.manger.MyBegActivityTest.address;
import static com.garnorex.yz.manger.MyBegActivityTest.item;
import static com.garnorex.yz.manger.MyBegActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.garnorex.yz.AppTest;
import com.garnorex.yz.R;
import com.garnorex.yz.http.Constants;
import com.garnorex.yz.pulltorefresh.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RentNowActivityTest extends AppTest {

	/** Opens the item's page and taps "rent now"; the screen it opens. */
	private static ActivityController<RentNowActivity> rentNow(JSONObject item) throws Exception {
		// Stores a current position under these preference keys, spelled as they stand, before the
		// item page opens.
		loginInfo().edit().putString("currentlatitude", "39.9").putString("currentlongiude", "116.4").commit();
		Activity page = Robolectric.buildActivity(ProductDescActivity.class,
				new Intent().putExtra("type", "1").putExtra("id", item.getString("id"))).setup().get();
		// The rent button is only tapped after the item's name has arrived from the server, so the
		// page acts on a loaded item.
		waitFor(() -> text(page.getWindow().getDecorView(), R.id.tvName).equals("帐篷"));
		page.findViewById(R.id.tvRentNow).performClick();
		// The rent screen is built from the intent the item page started, so it gets exactly the
		// extras the page passes.
		return Robolectric.buildActivity(RentNowActivity.class, shadowOf(page).getNextStartedActivity()).setup();
	}

	/** Picks the first address of the address book the screen opens, and comes back. */
	private static void pickAddress(ActivityController<RentNowActivity> c) {
		c.get().findViewById(R.id.layoutAddress).performClick();
		Activity book = Robolectric.buildActivity(AddressManagerActivity.class, shadowOf(c.get()).getNextStartedActivity())
				.setup().get();
		ListView list = ((PullToRefreshListView) book.findViewById(R.id.pullToRefreshMyAddress)).getRefreshableView();
		// The address list fills asynchronously, so a row is tapped only after at least one has
		// arrived.
		waitFor(() -> list.getAdapter().getCount() > 0);
		list.getAdapter().getView(0, null, list).findViewById(R.id.layoutTotal).performClick();
		// Cycling the controller back to resumed brings the rent screen to the front again, as
		// after returning from the address book. The phone check in the first test shows that the
		// picked address is shown then.
		c.pause().stop().restart().start().resume();
	}

	/**
	 * Scans the whole table and keeps the last matching row in table order, so with several orders
	 * for one item the last one wins. Returns null when the item has no order.
	 */
	private static JSONObject lastOrder(JSONObject item) {
		JSONObject last = null;
		for (JSONObject o : server.table("orders")) {
			last = o.optString("product_id").equals(item.optString("id")) ? o : last;
		}
		return last;
	}

	/**
	 * Joins days, rent, deposit and total with spaces, so one assertion covers all four. A missing
	 * field becomes an empty string through optString.
	 */
	private static String amounts(JSONObject order) {
		return order.optString("duration") + " " + order.optString("actual_rental") + " " + order.optString("actual_pledge")
				+ " " + order.optString("actual_amount");
	}

	@Test
	public void rentsTheItemForTheDaysTypedAndOpensMyRentals() throws Exception {
		JSONObject item = item(register("13910000101"));
		JSONObject renter = loginAs("13910000102");
		address(renter);
		ActivityController<RentNowActivity> c = rentNow(item);
		View v = c.get().getWindow().getDecorView();
		assertEquals("¥100", text(v, R.id.tvYaJin));
		pickAddress(c);
		assertEquals("13910009999", text(v, R.id.tvPhone));
		type(v, R.id.tvTime, "3");
		c.get().findViewById(R.id.tvShenQ).performClick();
		waitForToast("申请成功，等待物主同意");
		assertEquals(MyBegActivity.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
		JSONObject order = lastOrder(item);
		// Three days give a rent of 30.00, which is 10.00 a day, and adding the 100.00 deposit
		// shown earlier gives 130.00. A new request is stored with order_status "0".
		assertEquals("3 30.00 100.00 130.00", amounts(order));
		assertEquals(renter.getString("user_id") + " 0", order.getString("user_id") + " " + order.getString("order_status"));
	}

	@Test
	public void theDepositIsAdvancedForARenterWithCredit() throws Exception {
		JSONObject item = item(register("13910000103"));
		register("13910000104");
		// A zm_score on the renter's user row makes the screen show a ¥0.00 deposit. The order
		// then stores 0.00, so 2 days give 20.00 rent and a 20.00 total.
		server.find("users", "mobile", "13910000104").put("zm_score", "650");
		address(loginAs("13910000104"));
		ActivityController<RentNowActivity> c = rentNow(item);
		View v = c.get().getWindow().getDecorView();
		assertEquals("¥0.00", text(v, R.id.tvYaJin));
		pickAddress(c);
		type(v, R.id.tvTime, "2");
		c.get().findViewById(R.id.tvShenQ).performClick();
		waitForToast("申请成功，等待物主同意");
		assertEquals("2 20.00 0.00 20.00", amounts(lastOrder(item)));
	}

	@Test
	public void refusesNoDaysNoAddressAndTheOwnersOwnItem() throws Exception {
		JSONObject owner = register("13910000105");
		JSONObject item = item(owner);
		address(loginAs("13910000106"));
		Constants.AddressId = ""; // no address picked yet (another test's screen may have kept one)
		ActivityController<RentNowActivity> c = rentNow(item);
		// The first submit has no days and the second has no picked address, and neither may
		// create an order.
		c.get().findViewById(R.id.tvShenQ).performClick();
		waitForToast("请输入您申请的时间");
		type(c.get().getWindow().getDecorView(), R.id.tvTime, "2");
		c.get().findViewById(R.id.tvShenQ).performClick();
		waitForToast("请选择您的联系电话收货地址");
		assertNull(lastOrder(item));
		// The rule against renting one's own item is checked through the API directly, because the
		// owner's request is refused by the server itself.
		assertEquals("不允许自己租借自己的商品", post("order/createOrder", "token", owner.getString("token"), "product_id",
				item.getString("id"), "address_id", address(owner).getString("id"), "duration", "2").getString("msg"));
	}
}
