/*
 * Checks that a recycled row of the owner's order list resets itself for an order whose state the
 * list does not show. A row is first drawn for a state "0" order and then rebound to a state "7"
 * order. Only the chat action may stay visible, and tapping it must open a chat with the renter.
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
import android.content.Intent;
import android.view.View;

import com.garnorex.yz.AppTest;
import com.garnorex.yz.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rows of an item's orders, drawn into views the list recycles. */
@RunWith(RobolectricTestRunner.class)
public class RelativeRentAdapterTest extends AppTest {

	@Test
	public void aRowOfAStateTheListDoesNotKnowOffersOnlyChat() throws Exception {
		JSONObject renter = register("13924000022");
		JSONObject owner = loginAs("13924000021");
		JSONObject item = item(owner);
		JSONObject asked = order(renter, item, "0");
		JSONObject other = order(renter, item, "7");
		Activity a = Robolectric.buildActivity(RelatedtoRentActivity.class, new Intent().putExtra("id", item.getString("id")))
				.setup().get();
		int list = R.id.pullToRefreshRelative;
		// row draws the first order's row and waits for "待同意". bind then redraws that same view
		// for the state "7" order, so anything the first state made visible would still show in
		// the checks below.
		View row = bind(a, list, other, row(a, list, asked, "待同意"));
		assertEquals(View.GONE, row.findViewById(R.id.tvGoBackProduct).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.tvImDe).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.tvIm).getVisibility());
		assertEquals("联系TA", text(row, R.id.tvIm));
		// The rebound row belongs to the renter's order, so the chat it opens must be with the
		// renter.
		row.findViewById(R.id.tvIm).performClick();
		assertChatWith(a, renter);
	}
}
