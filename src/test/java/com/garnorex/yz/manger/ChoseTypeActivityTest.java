/*
 * Checks that the category screen, opened with type 0, loads nothing into its left list in three
 * cases: its request fails, answers empty groups, or is refused for a lost login. The screen is
 * rebuilt for each answer.
 */
package com.garnorex.yz.manger;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import apiserver.ApiServer;

import com.garnorex.yz.AppTest;
import com.garnorex.yz.R;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ChoseTypeActivityTest extends AppTest {


	@Test
	public void aFailedEmptyOrRefusedCategoryListLeavesTheScreenEmptyWithoutItsProgress() throws Exception {
		Intent open = new Intent().putExtra("type", "0");
		failing("product/productManage", () -> {
			Robolectric.buildActivity(ChoseTypeActivity.class, open).setup();
			waitForFailure();
		});
		// Both category groups come back empty.
		ApiServer.Endpoint empty = r -> ApiServer.ok("parameter",
				ApiServer.obj("category", ApiServer.obj("cate1", new JSONArray(), "cate2", new JSONArray())));
		// A refusal with code 100 and the lost-login message.
		ApiServer.Endpoint lostLogin = r -> {
			throw new ApiServer.Refused("100", "登录已失效，请重新登录");
		};
		for (ApiServer.Endpoint answer : new ApiServer.Endpoint[] { empty, lostLogin }) {
			answering("product/productManage", answer, () -> {
				ChoseTypeActivity c = Robolectric.buildActivity(ChoseTypeActivity.class, open).setup().get();
				// The progress dialog closes before the list is checked.
				waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
				assertEquals(0, ((ListView) c.findViewById(R.id.leftList)).getAdapter().getCount());
			});
		}
	}
}
