/*
 * Tests MySendActivity, the list of the logged-in user's own items: paging by pulling up, opening
 * an item's orders and its edit form, deleting by long press, and what failed loads and deletes
 * leave behind. openOverElevenItems seeds eleven items so the first page holds ten and one page
 * remains; drag and longPress send the touch sequences the pull-to-refresh frame and the rows
 * react to. The last test wraps the list endpoint to record which page a pull asks for, then
 * restores it.
 */
package com.garnorex.yz.manger;

import static com.garnorex.yz.manger.MyBegActivityTest.fails;
import static com.garnorex.yz.manger.ProductDescActivityTest.item;
import static com.garnorex.yz.manger.ProductDescActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import apiserver.ApiServer;

import com.garnorex.yz.AppTest;
import com.garnorex.yz.R;
import com.garnorex.yz.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MySendActivityTest extends AppTest {

	private static String title(ListView list, int row) {
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.tvTitle)).getText().toString();
	}

	/** A finger's drag on the view from y to y + dy, then let go. */
	private static void drag(View v, float y, float dy) {
		// Events are 10 ms apart and the up comes at t + 120; the finger ends at y + dy, for
		// example half the frame's height above a start 10 px over its bottom.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 10, y + dy * i / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 10, y + dy, 0));
	}

	/** A press held past the long-press timeout, then let go. */
	private static void longPress(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// Idles twice the long-press timeout so the pending long-press callback runs while the
		// finger is still down.
		ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() * 2, TimeUnit.MILLISECONDS);
		v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
		// Runs whatever the up event queued.
		ShadowLooper.idleMainLooper();
	}

	/** My items screen over eleven items of the number's user, once it shows the first ten. */
	private static ActivityController<MySendActivity> openOverElevenItems(String mobile) throws Exception {
		JSONObject me = loginAs(mobile);
		// Eleven items, 物品1 to 物品11; the newest, 物品11, is listed first.
		for (int i = 1; i <= 11; i++) {
			item(me, "物品" + i);
		}
		ActivityController<MySendActivity> c = Robolectric.buildActivity(MySendActivity.class).setup();
		ListView list = ((PullToRefreshListView) c.get().findViewById(R.id.pullToRefreshMySend)).getRefreshableView();
		// Also waits for child views, since the tests press on-screen rows and not only adapter
		// views.
		waitFor(() -> list.getAdapter().getCount() == 10 && list.getChildCount() > 0);
		return c;
	}

	@Test
	public void listsPagesEditsAndDeletesMyItems() throws Exception {
		ActivityController<MySendActivity> c = openOverElevenItems("13980000031");
		PullToRefreshListView pull = c.get().findViewById(R.id.pullToRefreshMySend);
		ListView list = pull.getRefreshableView();
		assertEquals("物品11", title(list, 0));
		list.setSelection(9);
		ShadowLooper.idleMainLooper();
		// From 10 px above the frame's bottom up by half its height: a pull up at the list's end,
		// loading page two.
		drag(pull, pull.getHeight() - 10, -pull.getHeight() / 2);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		waitFor(() -> list.getAdapter().getCount() == 11);
		// Page two holds the one remaining, oldest item.
		assertEquals("物品1", title(list, 10));

		View row = list.getAdapter().getView(0, null, list);
		// The orders button opens RelatedtoRentActivity with the item's id.
		row.findViewById(R.id.tvAboutBeg).performClick();
		Intent orders = shadowOf(c.get()).getNextStartedActivity();
		assertEquals(RelatedtoRentActivity.class.getName(), orders.getComponent().getClassName());
		JSONObject newest = server.find("products", "product_name", "物品11");
		assertEquals(newest.getString("id"), orders.getStringExtra("id"));

		row.findViewById(R.id.layoutEdit).performClick();
		ActivityController<RentOutActivity> e = Robolectric.buildActivity(RentOutActivity.class, shadowOf(c.get()).getNextStartedActivity()).setup();
		RentOutActivity edit = e.get();
		// Waits until the picture strip has two children before the form is changed.
		waitFor(() -> ((LinearLayout) edit.findViewById(R.id.layoutChoseImg)).getChildCount() == 2);
		assertEquals("物品编辑", text(edit, R.id.tvTitle));
		// The form is filled from the item as ProductDescActivityTest.item made it.
		assertEquals("相机|¥30/天|200|杭州市", String.join("|", text(edit, R.id.tvChos), text(edit, R.id.etZuJin),
				text(edit, R.id.tvYaJin), text(edit, R.id.tvAddress)));
		String oldPictures = newest.getString("product_urls");
		type(edit.getWindow().getDecorView(), R.id.tvProductName, "物品十一");
		edit.findViewById(R.id.tvUpdate).performClick();
		waitFor(edit::isFinishing);
		e.destroy();
		assertEquals("物品十一", newest.getString("product_name"));
		// Saving keeps two pictures but stores references other than the old ones.
		assertEquals(2, newest.getString("product_urls").split(",").length);
		assertTrue(!newest.getString("product_urls").equals(oldPictures));
		// Resuming reloads the first page only, ten rows, headed by the renamed item.
		c.pause().resume();
		waitFor(() -> list.getAdapter().getCount() == 10 && title(list, 0).equals("物品十一"));

		// Scrolls to the top and lets layout settle, so child 0 is the renamed row pressed below.
		list.setSelection(0);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals("物品十一", ((TextView) list.getChildAt(0).findViewById(R.id.tvTitle)).getText().toString());
		longPress(list.getChildAt(0).findViewById(R.id.layoutAll));
		// A long press must not open the item.
		assertNull(shadowOf(c.get()).getNextStartedActivity());
		ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
		// After the delete the reload is headed by the next newest item, and the ten remaining
		// items fill the page.
		waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()) && title(list, 0).equals("物品10"));
		assertEquals(10, list.getAdapter().getCount());
		assertNull(server.find("products", "id", newest.getString("id")));
	}

	@Test
	public void saysSoWhenTheListOrADeleteFails() throws Exception {
		ActivityController<MySendActivity> c = openOverElevenItems("13980000032");
		PullToRefreshListView pull = c.get().findViewById(R.id.pullToRefreshMySend);
		ListView list = pull.getRefreshableView();
		// Long-click and confirm while the delete request fails; the item stays on the server.
		fails("product/productManage/delete", () -> {
			list.getAdapter().getView(0, null, list).findViewById(R.id.layoutAll).performLongClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
		});
		assertTrue(server.find("products", "product_name", "物品11") != null);

		list.setSelection(9);
		ShadowLooper.idleMainLooper();
		// Fails the second-page load from a pull up.
		fails("product/myProductList", () -> {
			drag(pull, pull.getHeight() - 10, -pull.getHeight() / 2);
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		});
		// the next pull asks for the page that failed, not the one after it
		drag(pull, pull.getHeight() - 10, -pull.getHeight() / 2);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		waitFor(() -> list.getAdapter().getCount() == 11);
		fails("product/myProductList", () -> c.pause().resume());
		// the failed reload keeps the list, and the next pull asks for the page after it
		assertEquals(11, list.getAdapter().getCount());
		List<String> pages = new ArrayList<>();
		// A one-element array lets the wrapper reach, from inside its own lambda, the endpoint
		// server.on returns, which it passes each request to.
		ApiServer.Endpoint[] real = new ApiServer.Endpoint[1];
		real[0] = server.on("product/myProductList", r -> {
			// Records each request's page parameter before handing the request on.
			pages.add(r.get("page"));
			return real[0].handle(r);
		});
		// Scrolls to row 10, the last of eleven, so the pull starts at the end.
		list.setSelection(10);
		ShadowLooper.idleMainLooper();
		drag(pull, pull.getHeight() - 10, -pull.getHeight() / 2);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		waitFor(() -> pages.size() == 1);
		// Puts the recorded endpoint back for the rest of the run.
		server.on("product/myProductList", real[0]);
		// A single request for page 2: after the failed reload of page 1, the pull asks for the
		// page after it although eleven rows were already shown.
		assertEquals("[2]", pages.toString());
	}
}
