/*
 * Checks publishing a borrow request from the new-demand screen, opened from the center screen. It
 * covers the photo, category, duration and place pickers, the fields the server stores, and the
 * order of the messages for empty fields. It also covers failed or refused demand requests. The
 * static helpers drive each picker the way a user would and are reused by other tests. demandOf
 * reads the server's demands table to find what was stored.
 */
package com.garnorex.yz.manger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;

import com.garnorex.yz.AppTest;
import com.garnorex.yz.R;
import com.garnorex.yz.home.CenterClickActivity;
import com.garnorex.yz.http.Constants;
import com.garnorex.yz.wheel.NewWheelView;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BegBorrowProductActivityTest extends AppTest {

	/** Takes a photo with the camera (the test writes it where the camera would) and crops it. */
	static void addPicture(Activity a) throws Exception {
		// Storage is set as mounted before the camera option is picked.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		a.findViewById(R.id.layoutAdd).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.camera_tv).performClick();
		// The camera intent carries the file URI the photo must be written to.
		Intent camera = shadowOf(a).getNextStartedActivity();
		Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (OutputStream out = new FileOutputStream(photo.getPath())) {
			// A 40 by 30 PNG is written to that path before the camera result is handed back.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The result carries no data, since the photo is already in the file.
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		// Accepting the photo starts the crop screen, whose result goes back to the form below.
		Intent crop = shadowOf(a).getNextStartedActivity();
		Activity c = Robolectric.buildActivity(CameraCropActivity.class, crop).setup().get();
		c.findViewById(R.id.tvEnter).performClick();
		shadowOf(a).receiveResult(crop, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
	}

	/** Picks the category through the category screen: the first group's first entry. */
	static void pickCategory(Activity a) {
		a.findViewById(R.id.layoutChoseType).performClick();
		Activity c = Robolectric.buildActivity(ChoseTypeActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		ListView right = c.findViewById(R.id.rightList);
		waitFor(() -> right.getAdapter().getCount() > 0);
		// Taps the first entry of the first group in the right-hand list.
		right.getAdapter().getView(0, null, right).findViewById(R.id.layoutClick).performClick();
	}

	/** Picks a place through the place screen, searching for the city. */
	static void pickPlace(Activity a, String city) {
		a.findViewById(R.id.layoutChoseAddress).performClick();
		Intent open = shadowOf(a).getNextStartedActivity();
		Activity m = Robolectric.buildActivity(MapLocationActivity.class, open).setup().get();
		type(m.getWindow().getDecorView(), R.id.etSearchAddress, city);
		ListView places = m.findViewById(R.id.searchList);
		// Waits for search results, then picks the first place.
		waitFor(() -> places.getAdapter().getCount() > 0);
		places.getAdapter().getView(0, null, places).findViewById(R.id.layoutContainer).performClick();
		shadowOf(a).receiveResult(open, shadowOf(m).getResultCode(), shadowOf(m).getResultIntent());
	}

	/** Picks the duration from the units demand/demandManage gives: wheels at day and unit index. */
	static void pickTime(Activity a, int day, int unit) {
		a.findViewById(R.id.layoutChoseTime).performClick();
		// The dialog has its wheels only once the units are loaded, so the helper waits for the
		// month wheel before turning the wheels.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.monthWheel) != null);
		// The unit goes on monthWheel and the day on yearWheel. For example, pickTime(a, 2, 2)
		// shows 3月: day index 2 gives 3, and unit index 2 is 月 in the units the test server gives.
		Dialog d = ShadowDialog.getLatestDialog();
		((NewWheelView) d.findViewById(R.id.monthWheel)).setCurrentItem(unit);
		((NewWheelView) d.findViewById(R.id.yearWheel)).setCurrentItem(day);
		d.findViewById(R.id.layoutEnter).performClick();
	}

	/** The newest demand of the user with that id, or null. */
	static JSONObject demandOf(String userId) {
		JSONObject found = null;
		for (JSONObject d : server.table("demands")) {
			// Keeps the last matching row, so the newest demand wins. Returns null when the user
			// has none.
			found = d.optString("user_id").equals(userId) ? d : found;
		}
		return found;
	}

	static BegBorrowProductActivity openNewDemand() {
		// the pick of a screen of an earlier test that was never destroyed stays in Constants
		Constants.CategoryId = "";
		// The demand screen is reached through the center screen's borrow button.
		Activity center = Robolectric.buildActivity(CenterClickActivity.class).setup().get();
		center.findViewById(R.id.layoutBegBorrow).performClick();
		return Robolectric.buildActivity(BegBorrowProductActivity.class, shadowOf(center).getNextStartedActivity()).setup().get();
	}

	@Test
	public void postsADemandThatShowsInMyDemands() throws Exception {
		String me = loginAs("13990000001").optString("user_id");
		BegBorrowProductActivity a = openNewDemand();
		addPicture(a);
		type(a.getWindow().getDecorView(), R.id.tvProductName, "帐篷");
		type(a.getWindow().getDecorView(), R.id.etProductDesc, "周末露营用");
		a.findViewById(R.id.tvWork).performClick();
		pickCategory(a);
		pickTime(a, 2, 2);
		// Day index 2 shows as 3, and unit index 2 as 月.
		assertEquals("3月", ((TextView) a.findViewById(R.id.tvSetTime)).getText().toString());
		pickPlace(a, "杭州");
		a.findViewById(R.id.tvSendBrrow).performClick();
		// Publishing stores the demand and finishes the screen.
		waitFor(() -> demandOf(me) != null && a.isFinishing());

		JSONObject d = demandOf(me);
		assertEquals("帐篷", d.optString("product_name"));
		assertEquals("3", d.optString("duration"));
		assertEquals("月", d.optString("timing_unit_name"));
		assertEquals("杭州市", d.optString("area"));
		assertEquals("手机|1", d.optString("category_name") + "|" + d.optString("category_type"));
		// The photo was uploaded and its stored path lies under /uploads/.
		assertTrue(d.optString("product_urls").startsWith("/uploads/"));
		Intent next = shadowOf(a).getNextStartedActivity();
		// After publishing, the screen opens the user's demand list, where the new demand is the
		// one row.
		assertEquals(MyBegBorrowActivity.class.getName(), next.getComponent().getClassName());
		Activity mine = Robolectric.buildActivity(MyBegBorrowActivity.class, next).setup().get();
		ListView list = MyBegBorrowActivityTest.list(mine);
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("帐篷", MyBegBorrowActivityTest.name(list, 0));
	}

	@Test
	public void refusesEachMissingFieldWithItsMessage() throws Exception {
		String me = loginAs("13990000002").optString("user_id");
		BegBorrowProductActivity a = openNewDemand();
		a.findViewById(R.id.tvSendBrrow).performClick();
		// The checks run in this order: name, description, category, address, picture. Each click
		// stops at the first empty field.
		assertEquals("请输入物品名称", ShadowToast.getTextOfLatestToast());
		type(a.getWindow().getDecorView(), R.id.tvProductName, "梯子");
		a.findViewById(R.id.tvSendBrrow).performClick();
		assertEquals("请输入物品描述", ShadowToast.getTextOfLatestToast());
		type(a.getWindow().getDecorView(), R.id.etProductDesc, "三米");
		a.findViewById(R.id.tvSendBrrow).performClick();
		assertEquals("请选择分类", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.tvLife).performClick();
		pickCategory(a);
		a.findViewById(R.id.tvSendBrrow).performClick();
		assertEquals("请选择收货地址", ShadowToast.getTextOfLatestToast());
		pickPlace(a, "杭州");
		a.findViewById(R.id.tvSendBrrow).performClick();
		// No duration was picked, yet the picture is still the next thing asked for.
		assertEquals("请至少添加一张图片", ShadowToast.getTextOfLatestToast());
		// No dialog is left showing after the refused publish.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(demandOf(me));
	}

	@Test
	public void saysSoWhenTheUnitsOrThePublishFailAndBearsALostLogin() throws Exception {
		String me = loginAs("13990000003").optString("user_id");
		BegBorrowProductActivity a = openNewDemand();
		addPicture(a);
		type(a.getWindow().getDecorView(), R.id.tvProductName, "梯子");
		type(a.getWindow().getDecorView(), R.id.etProductDesc, "三米");
		a.findViewById(R.id.tvLife).performClick();
		pickCategory(a);
		pickPlace(a, "杭州");
		// Both the duration units and the publish go through demand/demandManage. Neither failure
		// finishes the screen or stores a demand.
		MyBegActivityTest.fails("demand/demandManage", () -> a.findViewById(R.id.layoutChoseTime).performClick());
		MyBegActivityTest.fails("demand/demandManage", () -> a.findViewById(R.id.tvSendBrrow).performClick());
		assertFalse(a.isFinishing());
		assertNull(demandOf(me));

		register("13990000003"); // a login elsewhere: the screen's token is refused
		a.findViewById(R.id.layoutChoseTime).performClick();
		// With the token refused, the units request's dialog closes.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}
}
