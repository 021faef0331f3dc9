/*
 * Robolectric tests of RelatedtoRentActivity, the owner's screen of orders on one item, built on
 * MyBegActivityTest's helpers. ordersOf opens the screen the way a user would, from the item's row
 * in MySendActivity, and keeps the intent. The tests then build a new activity from that intent at
 * each stage instead of resuming one. Owner steps go through row buttons and dialogs, and renter
 * steps are posted with act. Results are checked on the order row, on user balances read from the
 * users table, and on the accountDetail and comments tables.
 */
package com.garnorex.yz.manger;

import static com.garnorex.yz.manger.MyBegActivityTest.act;
import static com.garnorex.yz.manger.MyBegActivityTest.assertChatWith;
import static com.garnorex.yz.manger.MyBegActivityTest.click;
import static com.garnorex.yz.manger.MyBegActivityTest.fails;
import static com.garnorex.yz.manger.MyBegActivityTest.item;
import static com.garnorex.yz.manger.MyBegActivityTest.order;
import static com.garnorex.yz.manger.MyBegActivityTest.row;
import static com.garnorex.yz.manger.MyBegActivityTest.send;
import static com.garnorex.yz.manger.MyBegActivityTest.text;
import static com.garnorex.yz.manger.MyBegActivityTest.touchStars;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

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
public class RelatedtoRentActivityTest extends AppTest {

	/**
	 * This is the list's view id on the owner's orders screen.
	 */
	private static final int LIST = R.id.pullToRefreshRelative;

	/** The orders screen of the item, opened from the item's row in "my items". */
	private static Intent ordersOf(JSONObject item) {
		// The item is taken to be the first row in the owner's "my items", so each test has the
		// owner own only one item.
		Activity mine = Robolectric.buildActivity(MySendActivity.class).setup().get();
		ListView list = ((PullToRefreshListView) mine.findViewById(R.id.pullToRefreshMySend)).getRefreshableView();
		waitFor(() -> list.getAdapter().getCount() > 0);
		list.getAdapter().getView(0, null, list).findViewById(R.id.tvAboutBeg).performClick();
		Intent open = shadowOf(mine).getNextStartedActivity();
		// The extra carries the item id, which the orders screen uses to load its orders.
		assertEquals(item.optString("id"), open.getStringExtra("id"));
		return open;
	}

	private static Activity open(Intent orders) {
		// Each call builds a new activity, so its list loads the orders fresh from the server.
		return Robolectric.buildActivity(RelatedtoRentActivity.class, orders).setup().get();
	}

	private static double balance(JSONObject user) {
		// The balance is read from the users table, and a missing balance counts as 0.
		return server.find("users", "id", user.optString("user_id")).optDouble("balance", 0);
	}

	@Test
	public void lendsFromRequestToReturnAndComment() throws Exception {
		JSONObject renter = register("13910000402");
		JSONObject owner = loginAs("13910000401");
		JSONObject item = item(owner);
		JSONObject order = order(renter, item, "0");
		Intent orders = ordersOf(item);
		Activity a = open(orders);
		View row = row(a, LIST, order, "待同意");
		// While the order waits for approval, the second button refuses it.
		assertEquals("拒绝借出", text(row, R.id.tvIm));
		row.findViewById(R.id.tvGoBackProduct).performClick();
		row = row(a, LIST, order, "待付款");
		row.findViewById(R.id.tvGoBackProduct).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// The owner sets a rental of 50; actual_amount becomes 150.00, which is the rental of 50
		// plus the deposit of 100.
		type(d.getWindow().getDecorView(), R.id.et_code, "50");
		d.findViewById(R.id.submit).performClick();
		waitFor(() -> row(a, LIST, order) != null && text(row(a, LIST, order), R.id.tvRentMoney).equals("租金：50.00元"));
		assertEquals("150.00", order.getString("actual_amount"));

		order.put("order_status", "2"); // Alipay's notice of the payment
		Activity b = open(orders);
		row(b, LIST, order, "待发货").findViewById(R.id.tvGoBackProduct).performClick();
		send(b, "ZT8");
		// The second company on the wheel is stored as 中通快递, and sending moves the order to status
		// 3.
		assertEquals("中通快递 ZT8 3", order.getString("m_logistic_company") + " " + order.getString("m_express_number")
				+ " " + order.getString("order_status"));
		// The renter receives and returns the item through the API, so the owner sees it waiting
		// for confirmation.
		act(renter, false, order, "action", "receiveOrder");
		act(renter, false, order, "action", "returnBack", "logistic_company", "顺丰速运", "express_number", "SF2");

		// The balances are taken just before the owner confirms the return, so the checks below
		// measure only what confirming pays.
		double owned = balance(owner), rented = balance(renter);
		Activity e = open(orders);
		row = row(e, LIST, order, "待确认归还");
		assertEquals("快递单号：SF2", text(row, R.id.tvKuaiDanHao));
		row.findViewById(R.id.tvGoBackProduct).performClick();
		row = row(e, LIST, order, "已完成");
		// Confirming pays the owner the rental of 50 and gives the renter back the deposit of 100.
		assertEquals(owned + 50, balance(owner), 0.001);
		assertEquals(rented + 100, balance(renter), 0.001);
		// One accountDetail row of income_type 1 and amount 50.00 records the rental.
		assertEquals("1 50.00", server.find("accountDetail", "order_id", order.getString("id")).getString("income_type")
				+ " " + server.find("accountDetail", "order_id", order.getString("id")).getString("amount"));

		row.findViewById(R.id.tvGoBackProduct).performClick();
		d = ShadowDialog.getLatestDialog();
		type(d.getWindow().getDecorView(), R.id.etComment, "爱护物品");
		// The owner's comment form asks for the one rating that srvTwo gives.
		click(d, R.id.tvEnter, "请为予物准时打分");
		touchStars(d, R.id.srvTwo);
		click(d, R.id.tvEnter, "评价成功");
		// The owner's comment targets the renter.
		assertEquals(renter.getString("user_id"), server.find("comments", "comment", "爱护物品").getString("target_id"));
		// Once commented, the button turns to 删除, and the second button opens chat.
		waitFor(() -> row(e, LIST, order) != null && text(row(e, LIST, order), R.id.tvGoBackProduct).equals("删除"));
		row(e, LIST, order).findViewById(R.id.tvIm).performClick();
		assertChatWith(e, renter);
		row(e, LIST, order).findViewById(R.id.tvGoBackProduct).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
		waitFor(() -> row(e, LIST, order) == null);
	}

	@Test
	public void refusesARequestLendsInPersonAndConfirmsACancellation() throws Exception {
		JSONObject renter = register("13910000404");
		JSONObject owner = loginAs("13910000403");
		JSONObject item = item(owner);
		JSONObject asked = order(renter, item, "0");
		JSONObject paid = order(renter, item, "2");
		JSONObject cancelled = order(renter, item, "2");
		// The renter asks through the API to cancel a paid order, so the owner sees 申请取消.
		act(renter, false, cancelled, "action", "applyCancel");
		JSONObject returned = order(renter, item, "5");
		double rented = balance(renter);
		Activity a = open(ordersOf(item));
		View refusing = row(a, LIST, asked, "待同意");
		// Refusing a request moves it to 已取消, where the only action left is deleting.
		refusing.findViewById(R.id.tvIm).performClick();
		assertEquals("删除", text(row(a, LIST, asked, "已取消"), R.id.tvGoBackProduct));
		View row = row(a, LIST, paid, "待发货");
		assertEquals("当面借出", text(row, R.id.tvIm));
		// Lending in person moves a paid order straight to 待收货, with no courier.
		row.findViewById(R.id.tvIm).performClick();
		row(a, LIST, paid, "待收货");
		row = row(a, LIST, cancelled, "申请取消");
		assertEquals("确认取消", text(row, R.id.tvGoBackProduct));
		row.findViewById(R.id.tvGoBackProduct).performClick();
		row(a, LIST, cancelled, "已取消");
		// Confirming the cancel refunds the renter 120: two days at 10 is 20, plus the deposit of
		// 100.
		assertEquals(rented + 120, balance(renter), 0.001);

		// a row the list recycles for a sent-back order shows chat, not the refusal it showed before
		assertEquals("联系TA", text(MyBegActivityTest.bind(a, LIST, returned, refusing), R.id.tvIm));
	}

	@Test
	public void saysSoWhenTheOrdersOrAnActionFail() throws Exception {
		JSONObject renter = register("13910000406");
		JSONObject owner = loginAs("13910000405");
		JSONObject item = item(owner);
		JSONObject priced = order(renter, item, "1");
		JSONObject done = order(renter, item, "6");
		JSONObject asked = order(renter, item, "0"), paid = order(renter, item, "2"), returned = order(renter, item, "5");
		JSONObject cancelling = order(renter, item, "8"), cancelled = order(renter, item, "10");
		// The intent is built directly with the item id, without going through MySendActivity.
		Intent orders = new Intent().putExtra("id", item.getString("id"));
		// The first opening fails to load; the next one is expected to list every order.
		fails("order/myProductOrder", () -> open(orders));
		Activity a = open(orders);
		View price = row(a, LIST, priced, "待付款"), comment = row(a, LIST, done, "已完成");
		View agree = row(a, LIST, asked, "待同意"), hand = row(a, LIST, paid, "待发货");
		View back = row(a, LIST, returned, "待确认归还"), cancel = row(a, LIST, cancelling, "申请取消");
		View delete = row(a, LIST, cancelled, "已取消");
		// Each owner action is tried while its path fails.
		fails("order/myProductOrderProcess", () -> {
			price.findViewById(R.id.tvGoBackProduct).performClick();
			Dialog d = ShadowDialog.getLatestDialog();
			type(d.getWindow().getDecorView(), R.id.et_code, "50");
			d.findViewById(R.id.submit).performClick();
		});
		fails("order/comment", () -> {
			comment.findViewById(R.id.tvGoBackProduct).performClick();
			Dialog d = ShadowDialog.getLatestDialog();
			type(d.getWindow().getDecorView(), R.id.etComment, "爱护物品");
			touchStars(d, R.id.srvTwo);
			d.findViewById(R.id.tvEnter).performClick();
		});
		// The comment failed, so nothing was stored.
		assertEquals(null, server.find("comments", "order_id", done.getString("id")));
		fails("order/myProductOrderProcess", () -> agree.findViewById(R.id.tvGoBackProduct).performClick());
		fails("order/myProductOrderProcess", () -> hand.findViewById(R.id.tvIm).performClick());
		fails("order/myProductOrderProcess", () -> back.findViewById(R.id.tvGoBackProduct).performClick());
		fails("order/myProductOrderProcess", () -> cancel.findViewById(R.id.tvGoBackProduct).performClick());
		fails("order/myProductOrderProcess", () -> {
			delete.findViewById(R.id.tvGoBackProduct).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
		});
		// No failed action changed an order: the statuses stay as seeded and is_delete_m stays
		// "0".
		assertEquals("0 2 5 8 0", asked.getString("order_status") + " " + paid.getString("order_status") + " "
				+ returned.getString("order_status") + " " + cancelling.getString("order_status") + " "
				+ cancelled.getString("is_delete_m"));

		View pull = a.findViewById(LIST);
		fails("order/myProductOrder", () -> MyBegBorrowActivityTest.touch(pull, 10, 400, 100));
		// the failed pull ends its refresh, so the list can be pulled again
		JSONObject later = order(renter, item, "0");
		MyBegBorrowActivityTest.touch(pull, 10, 400, 100);
		row(a, LIST, later, "待同意");
	}
}
