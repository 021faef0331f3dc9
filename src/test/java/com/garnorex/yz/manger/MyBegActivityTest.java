/*
 * Robolectric tests of MyBegActivity, the renter's list of borrowed orders, plus static helpers
 * that RelatedtoRentActivityTest also uses. The helpers put rows into the server's tables, send
 * order actions through its API, and find an order's row by binding it through the list's own
 * adapter. Each test seeds orders in a chosen status and then opens the screen. It then moves each
 * order on, either by clicking row buttons or by posting actions as the other side. After each
 * step it polls until the row's text changes. Status reads go straight to the order's JSONObject,
 * because the server's table holds that same object and its actions change it in place.
 */
package com.garnorex.yz.manger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import apiserver.ApiServer;

import com.garnorex.yz.AppTest;
import com.garnorex.yz.R;
import com.garnorex.yz.im.ChatActivity;
import com.garnorex.yz.moudle.MyRentInfo;
import com.garnorex.yz.moudle.RelatiRentInfo;
import com.garnorex.yz.pulltorefresh.PullToRefreshListView;
import com.garnorex.yz.wheel.NewWheelView;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My rentals; its helpers serve the other order tests too. */
@RunWith(RobolectricTestRunner.class)
public class MyBegActivityTest extends AppTest {

	/** An item of the owner: 10 a day, deposit 100. */
	static JSONObject item(JSONObject owner) throws Exception {
		// The row is inserted directly, with no API call or login, so the owner only needs a
		// user_id.
		return server.insert("products", ApiServer.obj("user_id", owner.getString("user_id"), "product_name", "帐篷",
				"product_desc", "四人帐篷", "pledge", "100", "rental", "10", "timing_unit", "1", "timing_unit_name", "天",
				"product_urls", "", "detail_address", "望京街1号", "latitude", "39.99", "longitude", "116.47"));
	}

	/**
	 * Each call inserts a new default address, so every order() call gets an address of its own.
	 */
	static JSONObject address(JSONObject user) throws Exception {
		return server.insert("addresses", ApiServer.obj("user_id", user.getString("user_id"), "contact_name", "李四",
				"contact_number", "13910009999", "area", "北京 朝阳区", "detail_address", "酒仙桥路2号", "is_default", "1"));
	}

	/** The renter's order for two days of the item, made through the replacement, put into the state. */
	static JSONObject order(JSONObject renter, JSONObject item, String status) throws Exception {
		// The order goes through the createOrder endpoint with a duration of 2, so the API sets
		// its fields and the token makes this user the renter.
		post("order/createOrder", "token", renter.getString("token"), "product_id", item.getString("id"),
				"address_id", address(renter).getString("id"), "duration", "2");
		// The new order is taken to be the table's last row, so nothing else may be inserted into
		// orders between the post and this read.
		List<JSONObject> orders = server.table("orders");
		// The status is set on the live table row, which skips the real transitions, and the test
		// keeps that row to read later changes from.
		return orders.get(orders.size() - 1).put("order_status", status);
	}

	/** An action of the renter ("user") or owner on the order, through the replacement. */
	static JSONObject act(JSONObject user, boolean owner, JSONObject order, String... fields) throws Exception {
		// The token pair is put first and the caller's field/value pairs follow it, e.g.
		// ("action","express") becomes ["token", t, "action", "express"].
		String[] all = new String[fields.length + 2];
		all[0] = "token";
		all[1] = user.getString("token");
		System.arraycopy(fields, 0, all, 2, fields.length);
		// The owner and renter sides use different paths, each followed by the order id; a test
		// shows that the wrong side for a user gets "订单不存在".
		return post((owner ? "order/myProductOrderProcess/" : "order/myOrderProcess/") + order.getString("id"), all);
	}

	/**
	 * A null recycled view makes the adapter create a new view, so callers fetch the row again
	 * after the state changes.
	 */
	static View row(Activity a, int listId, JSONObject order) {
		return bind(a, listId, order, null);
	}

	/** The order's row as the screen's list binds it (into the recycled view), null when the list doesn't hold it. */
	static View bind(Activity a, int listId, JSONObject order, View recycled) {
		// The adapter is read from the inner ListView, because PullToRefreshListView wraps it.
		ListView list = ((PullToRefreshListView) a.findViewById(listId)).getRefreshableView();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object info = adapter.getItem(i);
			// The renter's screen holds MyRentInfo items and other screens are assumed to hold
			// RelatiRentInfo; any other item type throws ClassCastException.
			String id = info instanceof MyRentInfo ? ((MyRentInfo) info).id : ((RelatiRentInfo) info).id;
			if (id.equals(order.optString("id"))) {
				return adapter.getView(i, recycled, list);
			}
		}
		return null;
	}

	/** Waits until the order's row shows the state's text, and returns it. */
	static View row(Activity a, int listId, JSONObject order, String state) {
		// The row is looked up again on every poll, because a reload can replace the adapter's
		// items.
		waitFor(() -> row(a, listId, order) != null && text(row(a, listId, order), R.id.tvStatusDesc).equals(state));
		return row(a, listId, order);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Sends with ReturnGoodsActivity, opened by the screen: the second company and the number. */
	static void send(Activity from, String number) {
		// This uses the intent the screen started most recently, so the caller must have just
		// clicked the button that opens ReturnGoodsActivity.
		Activity a = Robolectric.buildActivity(ReturnGoodsActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
		// The click is repeated on every poll until the latest dialog holds the company wheel.
		waitFor(() -> {
			a.findViewById(R.id.tvCompany).performClick();
			return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dayWheel) != null;
		});
		Dialog d = ShadowDialog.getLatestDialog();
		((NewWheelView) d.findViewById(R.id.dayWheel)).setCurrentItem(1);
		d.findViewById(R.id.layoutEnter).performClick();
		type(a.getWindow().getDecorView(), R.id.etCompanyAccount, number);
		// The toast is reset so that only this submission's toast can satisfy the wait.
		ShadowToast.reset();
		a.findViewById(R.id.tvReturnBack).performClick();
		waitForToast("操作成功");
		// The return screen finishes itself once the send succeeds.
		assertTrue(a.isFinishing());
	}

	static void touchStars(Dialog d, int id) {
		// One ACTION_DOWN at x=1000 is enough: the comment test then expects each touched rating
		// to be 5.
		d.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1000, 5, 0));
	}

	static void click(Dialog d, int id, String toast) {
		// The reset stops an earlier toast with the same text from ending the wait too soon.
		ShadowToast.reset();
		d.findViewById(id).performClick();
		waitForToast(toast);
	}

	/** Runs the step while the API path fails, and waits for the screen to say so. */
	static void fails(String path, Runnable step) {
		// waitForFailure runs inside the failing block, so the failure message is awaited while
		// the path still fails.
		failing(path, () -> {
			step.run();
			waitForFailure();
		});
	}

	static void assertChatWith(Activity a, JSONObject user) {
		// The chat intent names the other user by their mobile number in the "userId" extra.
		Intent chat = shadowOf(a).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(user.optString("mobile"), chat.getStringExtra("userId"));
	}

	@Test
	public void receivesReturnsCommentsAndDeletesARental() throws Exception {
		JSONObject owner = register("13910000301");
		// The renter is the one logged in, so the screen lists the renter's orders; the owner is
		// only registered.
		JSONObject renter = loginAs("13910000302");
		JSONObject order = order(renter, item(owner), "2");
		// The owner ships through the API, so the row first appears as 待收货 with the courier shown.
		act(owner, true, order, "action", "express", "logistic_company", "顺丰速运", "express_number", "SF1");
		ActivityController<MyBegActivity> c = Robolectric.buildActivity(MyBegActivity.class).setup();
		Activity a = c.get();
		int list = R.id.pullToRefreshMyBeg;
		View row = row(a, list, order, "待收货");
		assertEquals("快递公司：顺丰速运", text(row, R.id.tvKuaiDiCompany));
		assertEquals("确认收货", text(row, R.id.tvGoBackProduct));
		row.findViewById(R.id.tvGoBackProduct).performClick();
		row = row(a, list, order, "租借中");
		assertEquals("归还物品", text(row, R.id.tvGoBackProduct));
		row.findViewById(R.id.tvGoBackProduct).performClick();
		send(a, "ZT7");
		// Pausing and resuming reloads the list, so the return made in ReturnGoodsActivity shows
		// up.
		c.pause().resume();
		row = row(a, list, order, "待确认归还");
		assertEquals("快递单号：ZT7", text(row, R.id.tvKuaiDanHao));

		row.findViewById(R.id.tvGoBackProduct).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// Each press of the confirm button checks the next missing field in order: the comment,
		// then the first two ratings, then the third.
		click(d, R.id.tvEnter, "请输入您的评价");
		type(d.getWindow().getDecorView(), R.id.etComment, "很好用");
		click(d, R.id.tvEnter, "请为物品描述打分");
		touchStars(d, R.id.srvOne);
		touchStars(d, R.id.srvTwo);
		click(d, R.id.tvEnter, "请为物主态度打分");
		touchStars(d, R.id.srvThree);
		click(d, R.id.tvEnter, "评价成功");
		JSONObject comment = server.find("comments", "order_id", order.getString("id"));
		// The comment and all three scores are joined into one string so they are checked in a
		// single assertion.
		assertEquals("很好用 5 5 5", comment.getString("comment") + " " + comment.getString("score1") + " "
				+ comment.getString("score2") + " " + comment.getString("score3"));
		// Once the comment is made, the row's button becomes 联系TA, which opens chat with the
		// owner.
		waitFor(() -> row(a, list, order) != null && text(row(a, list, order), R.id.tvGoBackProduct).equals("联系TA"));
		row(a, list, order).findViewById(R.id.tvGoBackProduct).performClick();
		assertChatWith(a, owner);

		act(owner, true, order, "action", "confirmBack");
		c.pause().resume();
		row = row(a, list, order, "已完成");
		row.findViewById(R.id.tvGoBackProduct).performClick();
		// Deleting needs the confirmation dialog; after it the row leaves the list and is_delete
		// becomes "1" on the order.
		ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
		waitFor(() -> row(a, list, order) == null);
		assertEquals("1", order.getString("is_delete"));
	}

	@Test
	public void cancelsBeforePaymentAndAsksToCancelAfter() throws Exception {
		JSONObject owner = register("13910000303");
		JSONObject renter = loginAs("13910000304");
		// One order waits for approval and one is paid, so the test covers both kinds of
		// cancelling.
		JSONObject applied = order(renter, item(owner), "0");
		JSONObject paid = order(renter, item(owner), "2");
		Activity a = Robolectric.buildActivity(MyBegActivity.class).setup().get();
		int list = R.id.pullToRefreshMyBeg;
		View row = row(a, list, applied, "待同意");
		assertEquals("取消借用", text(row, R.id.tvGoBackProduct));
		row.findViewById(R.id.tvGoBackProduct).performClick();
		assertEquals("删除", text(row(a, list, applied, "已取消"), R.id.tvGoBackProduct));

		row = row(a, list, paid, "待发货");
		assertEquals("申请取消", text(row, R.id.tvGoBackProduct));
		// After a paid order, the renter can only ask to cancel; once asked, the same button opens
		// chat with the owner.
		row.findViewById(R.id.tvGoBackProduct).performClick();
		row = row(a, list, paid, "申请取消");
		row.findViewById(R.id.tvGoBackProduct).performClick();
		assertChatWith(a, owner);
	}

	@Test
	public void refusesActionsTheStateOrTheSideDoesNotAllow() throws Exception {
		JSONObject owner = register("13910000305");
		JSONObject renter = register("13910000306");
		JSONObject order = order(renter, item(owner), "0");
		// Actions that the current status doesn't allow get "订单状态已改变".
		assertEquals("订单状态已改变", act(renter, false, order, "action", "receiveOrder").getString("msg"));
		assertEquals("订单状态已改变", act(owner, true, order, "action", "confirmBack").getString("msg"));
		// A path for the other side of the order gets "订单不存在".
		assertEquals("订单不存在", act(owner, false, order, "action", "cancelOrder").getString("msg"));
		assertEquals("订单不存在", act(renter, true, order, "action", "applyOrder", "value", "1").getString("msg"));
		// None of the refused actions changed the status.
		assertEquals("0", order.getString("order_status"));

		// Status "1" lets changePrice through, so the check on the rental value is reached.
		order.put("order_status", "1");
		assertEquals("请输入正确的租金", act(owner, true, order, "action", "changePrice", "rental", "abc").getString("msg"));
		String comment = "order/comment/" + order.getString("id");
		// At this status the renter may not comment yet.
		assertEquals("订单状态已改变", post(comment, "token", renter.getString("token"), "comment", "好",
				"score1", "5", "score2", "5", "score3", "5").getString("msg"));
		order.put("order_status", "6");
		// At status "6" the owner's first comment succeeds with code "0", and a second is refused,
		// which leaves exactly one comment.
		assertEquals("0", post(comment, "token", owner.getString("token"), "comment", "好", "score", "4").getString("code"));
		assertEquals("订单状态已改变", post(comment, "token", owner.getString("token"), "comment", "好", "score", "4").getString("msg"));
		assertEquals(1, server.table("comments").stream().filter(x -> x.optString("order_id").equals(order.optString("id"))).count());
	}

	@Test
	public void saysSoWhenTheListOrAnOrderActionFails() throws Exception {
		JSONObject owner = register("13910000307");
		JSONObject renter = loginAs("13910000308");
		JSONObject item = item(owner);
		// These nine orders are made first, so they are the oldest; with three more the renter has
		// 12, and the first page holds 10.
		JSONObject oldest = order(renter, item, "10");
		for (int i = 0; i < 8; i++) {
			order(renter, item, "10");
		}
		JSONObject applied = order(renter, item, "0");
		JSONObject sent = order(renter, item, "2");
		act(owner, true, sent, "action", "express", "logistic_company", "顺丰速运", "express_number", "SF3");
		JSONObject rented = order(renter, item, "4");
		ActivityController<MyBegActivity> c = Robolectric.buildActivity(MyBegActivity.class).setup();
		Activity a = c.get();
		int list = R.id.pullToRefreshMyBeg;
		// The views are fetched before the failures and then clicked while they are stale.
		View receive = row(a, list, sent, "待收货"), cancel = row(a, list, applied, "待同意");
		View giveBack = row(a, list, rented, "租借中");
		fails("order/myOrderProcess", () -> receive.findViewById(R.id.tvGoBackProduct).performClick());
		fails("order/myOrderProcess", () -> cancel.findViewById(R.id.tvGoBackProduct).performClick());
		fails("order/myOrderProcess", () -> giveBack.findViewById(R.id.tvIm).performClick());
		// The statuses are unchanged: "3" comes from the owner's earlier express action.
		assertEquals("3 0 4", sent.getString("order_status") + " " + applied.getString("order_status") + " "
				+ rented.getString("order_status"));

		// A failed reload is followed by one that works.
		fails("order/myOrderList", () -> c.pause().resume());
		c.pause().resume();
		ListView rows = ((PullToRefreshListView) a.findViewById(list)).getRefreshableView();
		// The first page holds 10 of the 12 orders, so the oldest is not yet listed.
		waitFor(() -> rows.getAdapter().getCount() == 10);
		// Selecting the last row and idling the looper puts the list at its end before the drag.
		rows.setSelection(9);
		shadowOf(Looper.getMainLooper()).idle();
		// This drag asks for the next page while the list path fails; the next drag must still
		// fetch the page that holds the oldest order.
		fails("order/myOrderList", () -> MyBegBorrowActivityTest.touch(a.findViewById(list), 400, 0, 100));
		// the next pull asks for the page that failed, not the one after it
		MyBegBorrowActivityTest.touch(a.findViewById(list), 400, 0, 100);
		waitFor(() -> row(a, list, oldest) != null);
	}
}
