/*
 * Checks that MyBegActivity's rental rows, when a row view is reused for another order, show the
 * buttons of the order now bound rather than those left from the previous one. An unpaid order's
 * view is bound to an order with state "-1" and then to one with state "7", using the helpers of
 * MyBegActivityTest.
 */
package com.garnorex.yz.manger;

import static com.garnorex.yz.manger.MyBegActivityTest.assertChatWith;
import static com.garnorex.yz.manger.MyBegActivityTest.bind;
import static com.garnorex.yz.manger.MyBegActivityTest.item;
import static com.garnorex.yz.manger.MyBegActivityTest.order;
import static com.garnorex.yz.manger.MyBegActivityTest.row;
import static com.garnorex.yz.manger.MyBegActivityTest.text;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.garnorex.yz.AppTest;
import com.garnorex.yz.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rows of my rentals, drawn into views the list recycles. */
@RunWith(RobolectricTestRunner.class)
public class MyBegAdapterTest extends AppTest {

	@Test
	public void aRecycledRowShowsTheButtonsOfItsOwnOrder() throws Exception {
		JSONObject owner = register("13924000011");
		JSONObject renter = loginAs("13924000012");
		JSONObject item = item(owner);
		JSONObject unpaid = order(renter, item, "1");
		JSONObject late = order(renter, item, "-1");
		JSONObject other = order(renter, item, "7");
		Activity a = Robolectric.buildActivity(MyBegActivity.class).setup().get();
		int list = R.id.pullToRefreshMyBeg;
		// row finds the unpaid order's view and checks its state text; bind then redraws that same
		// view for the order with state "-1".
		View row = bind(a, list, late, row(a, list, unpaid, "待付款"));
		assertEquals("删除 联系TA", text(row, R.id.tvGoBackProduct) + " " + text(row, R.id.tvIm));
		// The chat button opens a chat with the item's owner, not the renter.
		row.findViewById(R.id.tvIm).performClick();
		assertChatWith(a, owner);

		// a state the list doesn't know: chat only
		row = bind(a, list, other, row(a, list, unpaid));
		// State "7" hides the other button entirely, not just its text, while the chat button
		// shows.
		assertEquals(View.GONE, row.findViewById(R.id.tvGoBackProduct).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.tvIm).getVisibility());
		assertEquals("联系TA", text(row, R.id.tvIm));
	}
}
