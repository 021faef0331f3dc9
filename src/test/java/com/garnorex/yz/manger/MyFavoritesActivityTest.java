/*
 * Tests favourites from both sides: tapping the heart on ProductDescActivity adds or removes a
 * favourite, and MyFavoritesActivity lists them newest first in a grid, opens the product page
 * from a cell, and drops a removed one on the next resume. The heart's state is read from the
 * drawable resource its image was created from. A failed reload on resume keeps the grid as it
 * was.
 */
package com.garnorex.yz.manger;

import static com.garnorex.yz.manger.ProductDescActivityTest.item;
import static com.garnorex.yz.manger.ProductDescActivityTest.stayAt;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnorex.yz.AppTest;
import com.garnorex.yz.R;
import com.garnorex.yz.pulltorefresh.PullToRefreshGridView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MyFavoritesActivityTest extends AppTest {

	/** Taps the heart and waits for it to show the answer's status. */
	private static void tapHeart(ProductDescActivity a, int heart) {
		// heart is the drawable expected afterwards: shoucang_red when adding, shoucang when
		// removing, as the calls below pass.
		a.findViewById(R.id.layoutZan).performClick();
		ImageView img = a.findViewById(R.id.imgZan);
		waitFor(() -> shadowOf(img.getDrawable()).getCreatedFromResId() == heart);
	}

	private static String name(GridView grid, int pos) {
		return ((TextView) grid.getAdapter().getView(pos, null, grid).findViewById(R.id.productName)).getText().toString();
	}

	@Test
	public void favouritesAreListedNewestFirstOpenAndLeaveTheListWhenRemoved() throws Exception {
		JSONObject owner = register("13980000011");
		JSONObject older = item(owner, "滑板"), item = item(owner, "婴儿车");
		String me = loginAs("13980000012").getString("user_id");
		// Fixes the location before any product page is opened.
		stayAt("30.0", "120.0");
		// older is favoured first, so the grid should list item before it.
		tapHeart(ProductDescActivityTest.open(older), R.drawable.shoucang_red);
		tapHeart(ProductDescActivityTest.open(item), R.drawable.shoucang_red);
		// The favourite is stored under the logged-in user's id.
		assertEquals(me, server.find("favorites", "product_id", item.getString("id")).optString("user_id"));

		ActivityController<MyFavoritesActivity> c = Robolectric.buildActivity(MyFavoritesActivity.class).setup();
		GridView grid = ((PullToRefreshGridView) c.get().findViewById(R.id.pullToRefreshMyFavorites)).getRefreshableView();
		waitFor(() -> grid.getAdapter().getCount() == 2);
		assertEquals("婴儿车 滑板", name(grid, 0) + " " + name(grid, 1));
		View row = grid.getAdapter().getView(0, null, grid);
		// The cell shows the daily rent of the item made by ProductDescActivityTest.item.
		assertEquals("租金：30/天", ((TextView) row.findViewById(R.id.tvRent)).getText().toString());
		row.findViewById(R.id.layoutContainer).performClick();
		Intent open = shadowOf(c.get()).getNextStartedActivity();
		assertEquals(item.getString("id"), open.getStringExtra("id"));

		// Opened again, the page shows the red heart because the item is a favourite; tapping it
		// then removes it.
		ProductDescActivity page = Robolectric.buildActivity(ProductDescActivity.class, open).setup().get();
		ImageView heart = page.findViewById(R.id.imgZan);
		waitFor(() -> shadowOf(heart.getDrawable()).getCreatedFromResId() == R.drawable.shoucang_red);
		tapHeart(page, R.drawable.shoucang);
		// Resuming reloads the grid, now without the removed item.
		c.pause().resume();
		waitFor(() -> grid.getAdapter().getCount() == 1);
		assertEquals("滑板", name(grid, 0));
		// A failing reload leaves the remaining row in place.
		MyBegActivityTest.fails("user/myFavorites", () -> c.pause().resume());
		assertEquals("滑板", name(grid, 0));
	}
}
