/*
 * Walks the region picker from a new-address form. It checks that picking a city without areas
 * ends the pick, closes the earlier levels and replaces a city picked before. level builds the
 * picker activity an intent names and waits for its list. tap clicks every row with the given
 * name. pick taps, waits until the level either starts the next one or finishes, and returns the
 * started intent or null.
 */
package com.garnorex.yz.manger;

import static com.garnorex.yz.manger.MyBegActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import apiserver.ApiServer;

import com.garnorex.yz.AppTest;
import com.garnorex.yz.R;
import com.garnorex.yz.http.Constants;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The region picker's lists (province, city, area), as the address form opens them. */
@RunWith(RobolectricTestRunner.class)
public class AreaChoseAdapterTest extends AppTest {

	/** The picker level the intent opens, once its list is loaded. */
	private static Activity level(Intent next) throws Exception {
		// The class comes from the intent, so one helper builds the province, city or area level.
		Activity level = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
				.asSubclass(Activity.class), next).setup().get();
		ListView list = level.findViewById(R.id.list_province);
		waitFor(() -> list.getAdapter().getCount() > 0);
		return level;
	}

	private static void tap(Activity level, String name) {
		ListView list = level.findViewById(R.id.list_province);
		for (int r = 0; r < list.getAdapter().getCount(); r++) {
			View row = list.getAdapter().getView(r, null, list);
			if (text(row, R.id.text).equals(name)) {
				row.findViewById(R.id.layout_provice).performClick();
			}
		}
	}

	/** Taps the region; returns the next level's intent, null when the pick ended the picker. */
	private static Intent pick(Activity level, String name) {
		tap(level, name);
		waitFor(() -> level.isFinishing() || shadowOf(level).peekNextStartedActivity() != null);
		return shadowOf(level).getNextStartedActivity();
	}

	@Test
	public void aCityWithoutAreasEndsThePickAndReplacesTheCityPickedBefore() throws Exception {
		// A city row under parent 3 with no child rows. It is removed in finally, so the shared
		// regions table is as before for other tests.
		JSONObject dongguan = ApiServer.obj("id", "303", "parent_id", "3", "region_name", "东莞市");
		server.table("regions").add(dongguan);
		try {
			loginAs("13924000031");
			Activity book = AddressManagerActivityTest.book().get();
			AddressManagerActivityTest.rows(book, 0);
			ActivityController<AddNewAddressActivity> form = AddressManagerActivityTest.newAddress(book);
			form.get().findViewById(R.id.layoutChose).performClick();
			Activity provinces = level(shadowOf(form.get()).getNextStartedActivity());
			Activity cities = level(pick(provinces, "广东省"));
			// Picking 广州市 opens its areas. That level is finished to return to the cities, with
			// 广州市 already picked.
			level(pick(cities, "广州市")).finish();
			// Tapping 深圳市 while the region request fails leaves the cities level open for the next
			// pick.
			failing("user/getRegion", () -> {
				tap(cities, "深圳市");
				waitForFailure();
			});
			// 东莞市 has no areas, so no level starts and the pick finishes.
			assertNull(pick(cities, "东莞市"));
			assertTrue(provinces.isFinishing());
			// The stored area id is the city's own, 303.
			assertEquals("303", Constants.areaId);
			form.pause().resume();
			// The form shows only the province and the new city; 广州市 is gone.
			assertEquals("广东省 东莞市", text(form.get().getWindow().getDecorView(), R.id.tvAddressShow));
			form.pause().stop().destroy();
		} finally {
			server.table("regions").remove(dongguan);
		}
	}
}
