/*
 * Checks paying an agreed rental from the renter's order list through the Alipay screen, and the
 * checks the payOrder endpoint makes on order status and on who asks. PayTask.answerPaidForTest
 * sets, through a static call, whether the payment reports paid. The first test moves through a
 * failed request, an unpaid answer and a paid one, all on the same screen.
 */
package com.garnorex.yz.manger;

import static com.garnorex.yz.manger.MyBegActivityTest.item;
import static com.garnorex.yz.manger.MyBegActivityTest.order;
import static com.garnorex.yz.manger.MyBegActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.alipay.sdk.app.PayTask;
import com.garnorex.yz.AppTest;
import com.garnorex.yz.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ALiPayActivityTest extends AppTest {

	@After
	public void unpaidAgain() {
		// Puts the answer back to unpaid after each test, so a test that set it to paid does not
		// carry that into the next.
		PayTask.answerPaidForTest(false);
	}

	@Test
	public void paysAnAgreedRentalWithAlipay() throws Exception {
		JSONObject owner = register("13910000201");
		JSONObject renter = loginAs("13910000202");
		JSONObject order = order(renter, item(owner), "1");
		Activity my = Robolectric.buildActivity(MyBegActivity.class).setup().get();
		// An order at status 1 sits under 待付款, and its row's action reads 去付款.
		View row = MyBegActivityTest.row(my, R.id.pullToRefreshMyBeg, order, "待付款");
		assertEquals("去付款", text(row, R.id.tvIm));
		row.findViewById(R.id.tvIm).performClick();
		Activity a = Robolectric.buildActivity(ALiPayActivity.class, shadowOf(my).getNextStartedActivity()).setup().get();
		assertEquals("合计金额：¥120.00", text(a.getWindow().getDecorView(), R.id.tvTotal));

		failing("order/payOrder", () -> {
			a.findViewById(R.id.tvAliPay).performClick();
			waitForFailure();
		});
		assertFalse(a.isFinishing());
		// The request now succeeds but the payment answers unpaid, so a failure toast shows and
		// the screen stays open.
		a.findViewById(R.id.tvAliPay).performClick();
		waitForToast("支付失败");
		assertFalse(a.isFinishing());
		PayTask.answerPaidForTest(true);
		a.findViewById(R.id.tvAliPay).performClick();
		waitForToast("支付成功");
		assertTrue(a.isFinishing());
		// The order object is the server's own row, so the paid status 2 shows in it directly.
		assertEquals("2", order.getString("order_status"));
	}

	@Test
	public void givesThePaymentOnlyForTheRentersAgreedOrder() throws Exception {
		JSONObject owner = register("13910000203");
		JSONObject renter = register("13910000204");
		JSONObject order = order(renter, item(owner), "0");
		String pay = "order/payOrder/" + order.getString("id");
		// An order still at status 0 is refused. Putting 1 into the server's row makes it payable
		// for the next request.
		assertEquals("订单状态已改变", post(pay, "token", renter.getString("token")).getString("msg"));
		order.put("order_status", "1");
		// The owner's token does not find the renter's order, so the owner cannot pay it.
		assertEquals("订单不存在", post(pay, "token", owner.getString("token")).getString("msg"));
		assertTrue(post(pay, "token", renter.getString("token")).getString("parameter").startsWith(
				"out_trade_no=\"" + order.getString("order_number") + "\"&subject=\"帐篷\"&total_fee=\"120.00\"&notify_url="));
	}
}
