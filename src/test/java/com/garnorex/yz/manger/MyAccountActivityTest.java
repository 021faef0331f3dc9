/*
 * Tests the wallet: the balance and the withdrawal minimum on MyAccountActivity, and the statement
 * on OrderMoneyDescActivity, listed newest first and paged ten rows at a time by pulling. Helpers
 * seed the server, open the wallet through the home tab's My tab, open the statement and read rows
 * as one string; pull fakes the finger drag the pull-to-refresh frame reacts to. The paging test
 * also shows that a failed page load can be retried and that pulling down keeps only the first
 * page.
 */
package com.garnorex.yz.manger;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import apiserver.ApiServer;

import com.garnorex.yz.AppTest;
import com.garnorex.yz.HomeMainActivity;
import com.garnorex.yz.R;
import com.garnorex.yz.pulltorefresh.PullToRefreshListView;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MyAccountActivityTest extends AppTest {

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Gives the user the balance and money entries as the orders leave them (income_type, amount, order number, ...). */
	static void wallet(JSONObject user, double balance, String... entries) throws Exception {
		// The balance is set on the server's user record directly, found by the user_id from the
		// login answer.
		server.find("users", "id", user.getString("user_id")).put("balance", balance);
		// entries is read in triples, income_type, amount, order_number; with six entries i takes
		// 0 and 3 and inserts two rows, and a length that is not a multiple of three throws
		// ArrayIndexOutOfBoundsException on the partial triple.
		for (int i = 0; i < entries.length; i += 3) {
			server.insert("accountDetail", ApiServer.obj("user_id", user.getString("user_id"), "income_type", entries[i],
					"amount", entries[i + 1], "order_number", entries[i + 2], "bill_date", "2026-03-01 10:00:00"));
		}
	}

	/** Opens the wallet from the My tab and waits for the balance. */
	static ActivityController<MyAccountActivity> open() {
		Activity home = Robolectric.buildActivity(HomeMainActivity.class).setup().get();
		// Selects the My tab, then taps its wallet row, which starts MyAccountActivity.
		home.findViewById(R.id.layoutMine).performClick();
		home.findViewById(R.id.layoutMyAccount).performClick();
		ActivityController<MyAccountActivity> c = Robolectric.buildActivity(MyAccountActivity.class,
				shadowOf(home).getNextStartedActivity()).setup();
		// An empty balance text means the account answer has not been shown yet.
		waitFor(() -> text(c.get().getWindow().getDecorView(), R.id.tvBalance).length() > 0);
		return c;
	}

	/** Opens the statement from the wallet and waits for its rows. */
	static ListView statement(Activity wallet, int rows) {
		// Tapping the detail row starts OrderMoneyDescActivity, built from that intent; rows is
		// the count to wait for, at most ten on a first page as the paging test shows.
		wallet.findViewById(R.id.layoutDetail).performClick();
		Activity a = Robolectric.buildActivity(OrderMoneyDescActivity.class, shadowOf(wallet).getNextStartedActivity())
				.setup().get();
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.list_income)).getRefreshableView();
		waitFor(() -> list.getAdapter().getCount() == rows);
		return list;
	}

	/** A statement row as "title|order line|amount". */
	static String row(ListView list, int i) {
		View v = list.getAdapter().getView(i, null, list);
		// A row with no order number gives an empty middle part, for example "支出||-19.50".
		return text(v, R.id.tvTitle) + "|" + text(v, R.id.tvNum) + "|" + text(v, R.id.deal_price);
	}

	/** Drags the list's frame down at its top or up at its end, far enough to refresh, and lets go. */
	static void pull(ListView list, boolean down) {
		// Scrolls to the first or last row so the list sits at the end being pulled, and idles so
		// the selection takes effect before the touches.
		list.setSelection(down ? 0 : list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		View frame = (View) list.getParent();
		long t = SystemClock.uptimeMillis();
		// y runs 50, 150, 250 for a pull down and the reverse for a pull up, a 200-pixel drag,
		// with ACTION_UP repeated at the final point.
		int[] ys = down ? new int[] { 50, 150, 250, 250 } : new int[] { 250, 150, 50, 50 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < 4; i++) {
			// All four events share the time t and x 10.
			frame.dispatchTouchEvent(MotionEvent.obtain(t, t, actions[i], 10, ys[i], 0));
		}
		// One second of looper time lets the delayed work queued by the release run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void showsTheBalanceTheMinimumAndTheStatementNewestFirst() throws Exception {
		// Entry one is type "1", 100.00 with order R2026001; entry two is type "2", 19.50 with no
		// order; balance 80.5 shows as ¥80.50.
		wallet(loginAs("13911000001"), 80.5, "1", "100.00", "R2026001", "2", "19.50", "");
		Activity a = open().get();
		View v = a.getWindow().getDecorView();
		assertEquals("¥80.50", text(v, R.id.tvBalance));
		assertEquals("最低提现金额10元", text(v, R.id.tvDesc));
		ListView list = statement(a, 2);
		// The later insert is listed first; type "2" gets a minus sign and no order line, type "1"
		// a plus sign and the order number line.
		assertEquals("支出||-19.50", row(list, 0));
		assertEquals("收入|订单号：R2026001|+100.00", row(list, 1));
	}

	@Test
	public void pullingUpAddsTheNextTenAndPullingDownReloadsTheFirst() throws Exception {
		// Twelve type "1" entries, amount i.00 and order Ri, so R11 is newest and the first page
		// of ten ends at R2.
		String[] entries = new String[36];
		for (int i = 0; i < 12; i++) {
			entries[3 * i] = "1";
			entries[3 * i + 1] = i + ".00";
			entries[3 * i + 2] = "R" + i;
		}
		wallet(loginAs("13911000002"), 66, entries);
		ListView list = statement(open().get(), 10);
		assertEquals("收入|订单号：R11|+11.00", row(list, 0));
		// Taken as the load-more footer; the failed pull is over once its height is back to 0.
		View footer = ((ViewGroup) list.getParent()).getChildAt(2);
		failing("user/getMyAccountDetail", () -> {
			pull(list, false);
			waitFor(() -> footer.getLayoutParams().height == 0);
		});
		// The retry still loads the second page, R1 and R0, bringing the count to 12.
		pull(list, false);
		waitFor(() -> list.getAdapter().getCount() == 12);
		assertEquals("收入|订单号：R0|+0.00", row(list, 11));
		// Pulling down reloads the first ten only, so row 9 is R2 again.
		pull(list, true);
		waitFor(() -> list.getAdapter().getCount() == 10);
		assertEquals("收入|订单号：R2|+2.00", row(list, 9));
	}
}
