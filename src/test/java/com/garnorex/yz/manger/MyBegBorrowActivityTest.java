/*
 * Tests MyBegBorrowActivity, the list of the logged-in user's demands: editing one through
 * BegBorrowProductActivity, deleting by long press, paging ten at a time by pulling up, and how
 * the list and a delete behave when their requests fail. demand posts through the API and returns
 * the server's own record, so later assertions on it see the server's changes. touch drives both
 * the pull-to-refresh frame and the long press with a down, ten moves and an up, idling the main
 * looper in between. Other tests reuse demand, list and name.
 */
package com.garnorex.yz.manger;

import static com.garnorex.yz.manger.MyBegActivityTest.fails;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garnorex.yz.AppTest;
import com.garnorex.yz.R;
import com.garnorex.yz.pulltorefresh.PullToRefreshListView;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyBegBorrowActivityTest extends AppTest {

	/** Posts a demand of the user (2 days of a tent, in Hangzhou) through the replacement, with one picture. */
	static JSONObject demand(JSONObject user, String name) throws Exception {
		// Category 21 and a duration of 2 with unit 1 are what the edit test reads back as the
		// tent category and two days.
		post("demand/demandManage/add", "token", user.optString("token"), "product_name", name, "product_desc", "露营用",
				"category_id", "21", "duration", "2", "timing_unit", "1", "area", "杭州市", "detail_address", "杭州",
				"longitude", "120.15", "latitude", "30.28");
		// The add request's answer is not used; the new record is fetched from the server by user
		// id.
		JSONObject d = BegBorrowProductActivityTest.demandOf(user.optString("user_id"));
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 40x30 bitmap encoded as PNG is kept by the server, and the returned reference becomes
		// product_urls, giving the demand one picture.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		// put returns d itself, so callers get the updated record.
		return d.put("product_urls", server.keep("tent.png", png.toByteArray()));
	}

	static ListView list(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.pullToRefreshMyBegBorrow)).getRefreshableView();
	}

	static String name(ListView list, int pos) {
		return ((TextView) list.getAdapter().getView(pos, null, list).findViewById(R.id.tvName)).getText().toString();
	}

	/** A touch from down to up at the view's y positions, held for the time given; then a second passes. */
	static void touch(View v, float downY, float upY, long holdMillis) {
		// Every event shares the down time t, and the moves reuse t as their event time.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, downY, 0));
		for (int i = 1; i <= 10; i++) {
			// Ten moves split the span evenly: from 400 to 0 they run 360, 320, ... 0; from 10 to
			// 10 they stay put, a pure hold.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, downY + (upY - downY) * i / 10, 0));
		}
		// Idling during the hold lets time-based handlers fire, such as a long press over 1500 ms,
		// before the finger lifts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMillis));
		// The up event carries the current clock, so its duration covers the hold.
		v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, upY, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void editsADemandFromTheList() throws Exception {
		JSONObject d = demand(loginAs("13990000011"), "折叠椅");
		String picture = d.optString("product_urls");
		ActivityController<MyBegBorrowActivity> c = Robolectric.buildActivity(MyBegBorrowActivity.class).setup();
		ListView list = list(c.get());
		waitFor(() -> list.getAdapter().getCount() == 1);
		// The first row's edit button starts BegBorrowProductActivity, built next from the started
		// intent.
		list.getAdapter().getView(0, null, list).findViewById(R.id.layoutEdit).performClick();

		Activity e = Robolectric.buildActivity(BegBorrowProductActivity.class, shadowOf(c.get()).getNextStartedActivity()).setup().get();
		assertEquals("折叠椅", ((TextView) e.findViewById(R.id.tvProductName)).getText().toString());
		assertEquals("2天", ((TextView) e.findViewById(R.id.tvSetTime)).getText().toString());
		assertEquals("帐篷", ((TextView) e.findViewById(R.id.tvChos)).getText().toString());
		LinearLayout pictures = e.findViewById(R.id.layoutChoseImg);
		// The single picture from demand must load into the strip before the form is changed.
		waitFor(() -> pictures.getChildCount() == 1);
		type(e.getWindow().getDecorView(), R.id.tvProductName, "两把折叠椅");
		// The assertions below expect this pick to leave a duration of 5.
		BegBorrowProductActivityTest.pickTime(e, 4, 0);
		e.findViewById(R.id.tvSendBrrow).performClick();
		waitFor(e::isFinishing);
		assertEquals("两把折叠椅", d.optString("product_name"));
		assertEquals("5", d.optString("duration"));
		assertEquals("21", d.optString("category_id"));
		// Saving stores a picture reference other than the one demand set.
		assertNotEquals(picture, d.optString("product_urls"));

		// Pausing and resuming reloads the list, which then shows the new name.
		c.pause().resume();
		waitFor(() -> list.getAdapter().getCount() == 1 && name(list, 0).equals("两把折叠椅"));
	}

	@Test
	public void aLongPressAsksAndDeletesWithoutOpeningTheDemand() throws Exception {
		JSONObject d = demand(loginAs("13990000012"), "电钻");
		Activity a = Robolectric.buildActivity(MyBegBorrowActivity.class).setup().get();
		ListView list = list(a);
		waitFor(() -> list.getChildCount() == 1);
		// Holds 1.5 s without moving on the on-screen row: a long press, which must open the
		// delete dialog and not the demand page.
		touch(list.getChildAt(0).findViewById(R.id.layoutContainer), 10, 10, 1500);
		assertNull(shadowOf(a).getNextStartedActivity());
		ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
		// the list empties when the reload starts, the empty view shows when its answer comes
		waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast())
				&& a.findViewById(R.id.layoutEmpty).getVisibility() == View.VISIBLE);
		assertEquals(0, list.getAdapter().getCount());
		// The demand is gone from the server too.
		assertNull(server.find("demands", "id", d.optString("id")));
	}

	@Test
	public void pullingUpLoadsTheNextPage() throws Exception {
		JSONObject me = loginAs("13990000013");
		// Twelve demands; the newest, 物品11, heads the list and the first page holds ten.
		for (int i = 0; i < 12; i++) {
			demand(me, "物品" + i);
		}
		Activity a = Robolectric.buildActivity(MyBegBorrowActivity.class).setup().get();
		ListView list = list(a);
		waitFor(() -> list.getAdapter().getCount() == 10);
		assertEquals("物品11", name(list, 0));
		// Scrolls to the last loaded row so the pull up starts at the list's end.
		list.setSelection(9);
		shadowOf(Looper.getMainLooper()).idle();
		// Drags from y 400 to 0 over the frame, held 100 ms: a pull up that loads page two.
		touch(a.findViewById(R.id.pullToRefreshMyBegBorrow), 400, 0, 100);
		waitFor(() -> list.getAdapter().getCount() == 12);
		assertEquals("物品0", name(list, 11));
	}

	@Test
	public void saysSoWhenTheListOrADeleteFails() throws Exception {
		JSONObject me = loginAs("13990000014");
		for (int i = 0; i < 11; i++) {
			demand(me, "物品" + i);
		}
		ActivityController<MyBegBorrowActivity> c = Robolectric.buildActivity(MyBegBorrowActivity.class).setup();
		ListView list = list(c.get());
		View pull = c.get().findViewById(R.id.pullToRefreshMyBegBorrow);
		waitFor(() -> list.getAdapter().getCount() == 10);
		// Long-click and confirm while the delete request fails.
		fails("demand/demandManage", () -> {
			list.getAdapter().getView(0, null, list).findViewById(R.id.layoutContainer).performLongClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
		});
		// Eleven of this user's demands remain, so the failed delete removed nothing.
		assertEquals(11, server.table("demands").stream().filter(d -> d.optString("user_id").equals(me.optString("user_id"))).count());

		list.setSelection(9);
		shadowOf(Looper.getMainLooper()).idle();
		// Fails the second-page load from a pull up.
		fails("demand/myDemandList", () -> touch(pull, 400, 0, 100));
		// the next pull asks for the page that failed, not the one after it
		touch(pull, 400, 0, 100);
		waitFor(() -> list.getAdapter().getCount() == 11);
		// A failing reload on resume is reported through fails as well.
		fails("demand/myDemandList", () -> c.pause().resume());
	}
}
