/*
 * Checks the address book, opened either from Settings or from an order. It covers adding an
 * address with a place from the map or a region from the three-level picker, editing, setting the
 * default, and deleting after a confirm dialog. It also covers returning a tapped address to an
 * order, and what each failed request leaves behind. The helpers seed server rows, open the book
 * and its form, and wait for the list to reach a row count. The JSONObject rows the tests hold are
 * the server's own, so changes made through the screens are read from them directly.
 */
package com.garnorex.yz.manger;

import static com.garnorex.yz.manger.MyAccountActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import apiserver.ApiServer;

import com.garnorex.yz.AppTest;
import com.garnorex.yz.R;
import com.garnorex.yz.http.Constants;
import com.garnorex.yz.pulltorefresh.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AddressManagerActivityTest extends AppTest {

	static JSONObject address(JSONObject user, String isDefault) throws Exception {
		// Stores a row for the user with a fixed contact, area and coordinates. is_default is the
		// string "1" or "0".
		return server.insert("addresses", ApiServer.obj("user_id", user.getString("user_id"), "contact_name", "李四",
				"contact_number", "13911000038", "area", "北京市 北京市 朝阳区", "detail_address", "酒仙桥路2号",
				"longitude", "116.4", "latitude", "39.9", "is_default", isDefault));
	}

	static String fields(JSONObject a) {
		// Flattens an address into one space-separated string so a whole row is compared in one
		// assertion. The order is name, number, area, detail, latitude, longitude, default flag,
		// and any absent field becomes an empty string.
		return a.optString("contact_name") + " " + a.optString("contact_number") + " " + a.optString("area") + " "
				+ a.optString("detail_address") + " " + a.optString("latitude") + " " + a.optString("longitude") + " "
				+ a.optString("is_default");
	}

	/** Opens the address book from Settings. */
	static ActivityController<AddressManagerActivity> book() {
		Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.layoutAddressManager).performClick();
		// Returns the controller rather than the activity, so tests can pause and resume the book
		// to reload its list.
		return Robolectric.buildActivity(AddressManagerActivity.class, shadowOf(settings).getNextStartedActivity()).setup();
	}

	/** The book's list once it shows the number of rows. */
	static ListView rows(Activity book, int n) {
		// The pull-to-refresh view wraps the ListView the rows live in.
		ListView list = ((PullToRefreshListView) book.findViewById(R.id.pullToRefreshMyAddress)).getRefreshableView();
		// Blocks until the adapter holds exactly n rows; with n of 0 it waits for an empty book.
		waitFor(() -> list.getAdapter().getCount() == n);
		return list;
	}

	static View row(ListView list, int i) {
		// Each call inflates a fresh row view, since no view is passed in for reuse.
		return list.getAdapter().getView(i, null, list);
	}

	/** Opens the form for a new address from the book. */
	static ActivityController<AddNewAddressActivity> newAddress(Activity book) {
		book.findViewById(R.id.tvAddNewAddress).performClick();
		return Robolectric.buildActivity(AddNewAddressActivity.class, shadowOf(book).getNextStartedActivity()).setup();
	}

	@Test
	public void addsAnAddressWithThePlaceFromTheMap() throws Exception {
		JSONObject me = loginAs("13911000031");
		ActivityController<AddressManagerActivity> book = book();
		rows(book.get(), 0);
		Activity form = newAddress(book.get()).get();
		View v = form.getWindow().getDecorView();
		type(v, R.id.etName, "王五");
		type(v, R.id.etNum, "13911000039");
		form.findViewById(R.id.layoutDetail).performClick();
		// The form starts the map for a result. Robolectric does not deliver that result by
		// itself, so the map's result code and intent are handed back by hand below.
		ShadowActivity.IntentForResult asked = shadowOf(form).getNextStartedActivityForResult();
		Activity map = Robolectric.buildActivity(MapLocationActivity.class, asked.intent).setup().get();
		type(map.getWindow().getDecorView(), R.id.etSearchAddress, "杭州");
		ListView places = map.findViewById(R.id.searchList);
		// Searching 杭州 yields exactly one place in the list.
		waitFor(() -> places.getAdapter().getCount() == 1);
		row(places, 0).findViewById(R.id.layoutContainer).performClick();
		shadowOf(form).receiveResult(asked.intent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
		// The detail field joins the place's city and name, 杭州市 and 杭州, with no space between.
		assertEquals("杭州市杭州", text(v, R.id.etDetail));
		form.findViewById(R.id.layoutSave).performClick();
		waitForToast("地址添加成功");
		assertTrue(form.isFinishing());
		JSONObject saved = server.find("addresses", "user_id", me.getString("user_id"));
		// The place splits into area 杭州市 and detail 杭州 with its latitude and longitude, and the
		// new address is not the default.
		assertEquals("王五 13911000039 杭州市 杭州 30.287459 120.153576 0", fields(saved));
		// Pausing and resuming the book reloads the list so it shows the new row.
		book.pause().resume();
		View shown = row(rows(book.get(), 1), 0);
		// A row that is not the default shows 默认地址 without brackets. The default row shows it in
		// brackets, as the later tests check.
		assertEquals("王五 13911000039 杭州市杭州 默认地址", text(shown, R.id.tvName) + " " + text(shown, R.id.tvNum) + " "
				+ text(shown, R.id.tvAddress) + " " + text(shown, R.id.tvDefault));
	}

	@Test
	public void theRegionPickerFromAnOrderFillsTheFormAndKeepsTheOrder() throws Exception {
		// The item belongs to another user, so the logged-in user can rent it.
		JSONObject item = ProductDescActivityTest.item(register("13911000036"), "帐篷");
		JSONObject me = loginAs("13911000032");
		ProductDescActivityTest.stayAt("30.0", "120.0");
		Activity page = ProductDescActivityTest.open(item);
		page.findViewById(R.id.tvRentNow).performClick();
		Activity order = Robolectric.buildActivity(RentNowActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
		order.findViewById(R.id.layoutAddress).performClick();
		// The book is opened from the order screen's intent, not from Settings.
		Activity book = Robolectric.buildActivity(AddressManagerActivity.class, shadowOf(order).getNextStartedActivity())
				.setup().get();
		rows(book, 0);
		ActivityController<AddNewAddressActivity> form = newAddress(book);
		form.get().findViewById(R.id.layoutChose).performClick();
		Intent next = shadowOf(form.get()).getNextStartedActivity();
		Activity[] levels = new Activity[3];
		String[] names = { "浙江省", "杭州市", "西湖区" };
		for (int i = 0; i < 3; i++) {
			// Each level's activity class is read from the intent the previous level started, so
			// the loop names no classes until the assertions after it.
			Activity level = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
					.asSubclass(Activity.class), next).setup().get();
			ListView list = level.findViewById(R.id.list_province);
			String name = names[i];
			waitFor(() -> list.getAdapter().getCount() > 0);
			for (int r = 0; r < list.getAdapter().getCount(); r++) {
				// Taps every row whose text matches the region name for this level.
				if (text(row(list, r), R.id.text).equals(name)) {
					row(list, r).findViewById(R.id.layout_provice).performClick();
				}
			}
			levels[i] = level;
			// After a pick, a level either starts the next level or finishes. On the last level no
			// intent follows.
			waitFor(() -> level.isFinishing() || shadowOf(level).peekNextStartedActivity() != null);
			next = shadowOf(level).getNextStartedActivity();
		}
		assertEquals(CityActivity.class, levels[1].getClass());
		assertEquals(AreaChoseActivity.class, levels[2].getClass());
		assertTrue(levels[0].isFinishing() && levels[1].isFinishing() && levels[2].isFinishing());
		// Picking the region closes only the picker levels, not the item page or the order.
		assertFalse("the order stays", page.isFinishing() || order.isFinishing());
		// The form shows the picked region only after a pause and resume.
		form.pause().resume();
		View v = form.get().getWindow().getDecorView();
		assertEquals("浙江省 杭州市 西湖区", text(v, R.id.tvAddressShow));
		type(v, R.id.etName, "王五");
		type(v, R.id.etNum, "13911000039");
		type(v, R.id.etDetail, "文三路1号");
		form.get().findViewById(R.id.layoutSave).performClick();
		waitForToast("地址添加成功");
		// The area is stored as the three names joined by spaces.
		assertEquals("浙江省 杭州市 西湖区", server.find("addresses", "user_id", me.getString("user_id")).optString("area"));
		form.pause().stop().destroy();
	}

	@Test
	public void editingKeepsWhatTheUserDidNotChangeTheDefaultFlagIncluded() throws Exception {
		JSONObject home = address(loginAs("13911000033"), "1");
		Activity book = book().get();
		View shown = row(rows(book, 1), 0);
		// The bracketed label marks the default row.
		assertEquals("[默认地址]", text(shown, R.id.tvDefault));
		shown.findViewById(R.id.layoutEdit).performClick();
		Activity form = Robolectric.buildActivity(AddNewAddressActivity.class, shadowOf(book).getNextStartedActivity())
				.setup().get();
		// Only the name changes; the other fields come from the stored row.
		type(form.getWindow().getDecorView(), R.id.etName, "赵六");
		failing("user/addressManage", () -> {
			form.findViewById(R.id.layoutSave).performClick();
			waitForFailure();
		});
		assertFalse(form.isFinishing());
		String[] sent = new String[1];
		ApiServer.Endpoint[] real = new ApiServer.Endpoint[1];
		// Wraps the address endpoint to record the detail_address the save sends, then hands the
		// request on to the endpoint that server.on returned. The one-element arrays let the
		// lambda both write the recorded value and call the endpoint it replaced.
		real[0] = server.on("user/addressManage", r -> {
			sent[0] = r.get("detail_address");
			return real[0].handle(r);
		});
		try {
			form.findViewById(R.id.layoutSave).performClick();
			waitForToast("地址编辑成功");
		} finally {
			// The real endpoint is put back even if the wait fails, so later tests get the normal
			// handler.
			server.on("user/addressManage", real[0]);
		}
		// All fields but the name stay as stored, the default flag 1 included.
		assertEquals("赵六 13911000038 北京市 北京市 朝阳区 酒仙桥路2号 39.9 116.4 1", fields(home));
		assertEquals("the detail address goes with the edit", "酒仙桥路2号", sent[0]);
	}

	@Test
	public void setsTheDefaultAndDeletesOnlyAfterAsking() throws Exception {
		JSONObject me = loginAs("13911000034");
		JSONObject first = address(me, "1");
		JSONObject second = address(me, "0");
		Activity book = book().get();
		ListView list = rows(book, 2);
		row(list, 1).findViewById(R.id.layoutDefaultAddress).performClick();
		// Setting the second row as the default moves the brackets to row 1, while the list keeps
		// two rows in the same order.
		waitFor(() -> list.getAdapter().getCount() == 2 && text(row(list, 1), R.id.tvDefault).equals("[默认地址]"));
		// The server swaps the flags, so the first address loses the default.
		assertEquals("0 1", first.optString("is_default") + " " + second.optString("is_default"));
		assertEquals("默认地址", text(row(list, 0), R.id.tvDefault));

		row(list, 0).findViewById(R.id.layoutDelete).performClick();
		Dialog asked = ShadowDialog.getLatestDialog();
		asked.findViewById(R.id.cancel).performClick();
		// Cancelling opens no new dialog, so the latest dialog is still the one that asked.
		assertSame("cancelling sends nothing", asked, ShadowDialog.getLatestDialog());
		row(list, 0).findViewById(R.id.layoutDelete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
		waitForToast("删除成功");
		assertNull(server.find("addresses", "id", first.getString("id")));
		// Only the second address remains for the user.
		assertEquals(second.getString("id"), server.find("addresses", "user_id", me.getString("user_id")).getString("id"));
		// The list reloads to the one remaining row, which is now the default.
		waitFor(() -> list.getAdapter().getCount() == 1 && text(row(list, 0), R.id.tvDefault).equals("[默认地址]"));
	}

	@Test
	public void openedForAnOrderATapReturnsTheAddress() throws Exception {
		JSONObject a = address(loginAs("13911000035"), "0");
		// Type 1 opens the book to pick an address for an order.
		Activity book = Robolectric.buildActivity(AddressManagerActivity.class, new Intent().putExtra("type", "1"))
				.setup().get();
		row(rows(book, 1), 0).findViewById(R.id.layoutTotal).performClick();
		assertTrue(book.isFinishing());
		// The tap writes the id, phone, area and detail into static Constants fields and finishes
		// the book.
		assertEquals(a.getString("id") + " 13911000038 北京市 北京市 朝阳区 酒仙桥路2号",
				Constants.AddressId + " " + Constants.UserPhone + " " + Constants.AREA + " " + Constants.AddressDetail);
		// The static fields are cleared so later tests start with no picked address.
		Constants.AddressId = Constants.UserPhone = Constants.AREA = Constants.AddressDetail = "";
	}

	@Test
	public void aFailedListDefaultOrDeleteRequestClosesTheProgressAndSaysSo() throws Exception {
		JSONObject me = loginAs("13911000037");
		JSONObject first = address(me, "1");
		JSONObject second = address(me, "0");
		ActivityController<AddressManagerActivity> book = book();
		ListView list = rows(book.get(), 2);
		failing("user/setDefaultAddress", () -> {
			row(list, 1).findViewById(R.id.layoutDefaultAddress).performClick();
			waitForFailure();
		});
		failing("user/addressManage", () -> {
			row(list, 0).findViewById(R.id.layoutDelete).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
			waitForFailure();
		});
		failing("user/addressList", () -> {
			// Pausing and resuming asks for the list again, this time under a failed list request.
			book.pause().resume();
			waitForFailure();
		});
		// After all three failures, the flags and the rows are as they were seeded.
		assertEquals("1 0", first.optString("is_default") + " " + second.optString("is_default"));
		assertEquals(first.getString("id"), server.find("addresses", "user_id", me.getString("user_id")).getString("id"));
	}
}
