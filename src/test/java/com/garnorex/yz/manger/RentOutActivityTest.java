/*
 * Tests the screen for publishing an item to rent out. Each helper drives one sub-screen the form
 * opens: the picture source dialog and crop screen, the category lists, the place search and the
 * rent dialog. It builds the started activity from its intent and hands its result back through
 * receiveResult. The tests check the stored product row and uploaded JPEGs, then My items and the
 * item page. They also check the validation messages in their order, a failed upload, and a lost
 * login answered to the screen's first request.
 */
package com.garnorex.yz.manger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;

import apiserver.ApiServer;

import com.garnorex.yz.AppTest;
import com.garnorex.yz.R;
import com.garnorex.yz.home.CenterClickActivity;
import com.garnorex.yz.http.Constants;
import com.garnorex.yz.wheel.NewWheelView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RentOutActivityTest extends AppTest {

	/** The phone's gallery: every picture it hands out is the file at path. */
	public static class Gallery extends ContentProvider {
		/**
		 * Shared static state, set anew before each gallery pick, so a later pick overwrites the
		 * earlier one.
		 */
		static String path;

		@Override
		public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { path });
			return c;
		}

		@Override
		public boolean onCreate() {
			// Returning true reports that the provider has loaded.
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private static void writePicture(String path) throws Exception {
		try (OutputStream out = new FileOutputStream(path)) {
			// A real 40x30 JPEG at quality 90 is written, so cropping and uploading work on an
			// actual image.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	/** Adds a picture from the gallery or the camera and crops it, as the screens hand it on. */
	static void addPicture(Activity a, boolean gallery) throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the SD card is in
		a.findViewById(R.id.layoutAdd).performClick();
		// The latest dialog is the picture source dialog that the add button just opened.
		ShadowDialog.getLatestDialog().findViewById(gallery ? R.id.photoalbum_tv : R.id.camera_tv).performClick();
		Intent pick = shadowOf(a).getNextStartedActivity();
		// For the gallery, the file and the provider under authority "media" must exist before the
		// result arrives, since the returned uri is the pick uri with "7" appended and the screen
		// queries it. For the camera, the picture is written to the EXTRA_OUTPUT file the screen
		// asked for, and the result carries no intent.
		if (gallery) {
			Gallery.path = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery.jpg").getPath();
			writePicture(Gallery.path);
			Robolectric.buildContentProvider(Gallery.class).create("media");
			shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(pick.getData(), "7")));
		} else {
			writePicture(((Uri) pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
			shadowOf(a).receiveResult(pick, Activity.RESULT_OK, null);
		}
		// Either source leads to the crop screen, whose result after tvEnter is passed back to the
		// form.
		Intent crop = shadowOf(a).getNextStartedActivity();
		Activity c = Robolectric.buildActivity(CameraCropActivity.class, crop).setup().get();
		c.findViewById(R.id.tvEnter).performClick();
		shadowOf(a).receiveResult(crop, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
	}

	/** Picks a sub-category: the left list's row, then the right list's row. */
	static void pickCategory(Activity a, int left, int right) {
		a.findViewById(R.id.layoutChoseType).performClick();
		Activity c = Robolectric.buildActivity(ChoseTypeActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		ListView lefts = c.findViewById(R.id.leftList), rights = c.findViewById(R.id.rightList);
		waitFor(() -> lefts.getAdapter().getCount() > 0);
		// Rows are tapped through views the adapter draws, so the click handlers set by the
		// adapter run.
		lefts.getAdapter().getView(left, null, lefts).findViewById(R.id.layoutClick).performClick();
		waitFor(() -> lefts.getAdapter().getCount() > 0);
		rights.getAdapter().getView(right, null, rights).findViewById(R.id.layoutClick).performClick();
		// Tapping a right-hand row must finish the category screen.
		assertTrue(c.isFinishing());
	}

	/** Picks the first place found for the city on the place screen. */
	static void pickPlace(Activity a, String city) {
		a.findViewById(R.id.layoutChoseAddress).performClick();
		Intent open = shadowOf(a).getNextStartedActivity();
		Activity m = Robolectric.buildActivity(MapLocationActivity.class, open).setup().get();
		// Typing the city starts the place search; the first result found is tapped and its result
		// is fed back to the form.
		type(m.getWindow().getDecorView(), R.id.etSearchAddress, city);
		ListView places = m.findViewById(R.id.searchList);
		waitFor(() -> places.getAdapter().getCount() > 0);
		places.getAdapter().getView(0, null, places).findViewById(R.id.layoutContainer).performClick();
		shadowOf(a).receiveResult(open, shadowOf(m).getResultCode(), shadowOf(m).getResultIntent());
	}

	/** The rent through the rent dialog: the amount and the unit's row on the wheel. */
	static void pickRent(Activity a, String amount, int unit) {
		a.findViewById(R.id.layoutZJ).performClick();
		// The unit row on the wheel is set before the amount, and tvEnter confirms. For example,
		// "50" with unit row 1 shows as "¥50/周".
		Dialog d = ShadowDialog.getLatestDialog();
		((NewWheelView) d.findViewById(R.id.dayWheel)).setCurrentItem(unit);
		((TextView) d.findViewById(R.id.etNum)).setText(amount);
		d.findViewById(R.id.tvEnter).performClick();
	}

	/** My items → publish → 我要出租: the publishing screen. */
	static ActivityController<RentOutActivity> openPublish() {
		// The screen is reached as a user reaches it, through My items and the centre screen, so
		// it gets the extras the app passes.
		Activity mine = Robolectric.buildActivity(MySendActivity.class).setup().get();
		mine.findViewById(R.id.imgSend).performClick();
		Activity center = Robolectric.buildActivity(CenterClickActivity.class, shadowOf(mine).getNextStartedActivity()).setup().get();
		center.findViewById(R.id.layoutRentOut).performClick();
		return Robolectric.buildActivity(RentOutActivity.class, shadowOf(center).getNextStartedActivity()).setup();
	}

	/**
	 * Like lastOrder, this keeps the last product of the user in table order, or returns null when
	 * the user has none.
	 */
	static JSONObject newestItemOf(String userId) {
		JSONObject found = null;
		for (JSONObject p : server.table("products")) {
			found = p.optString("user_id").equals(userId) ? p : found;
		}
		return found;
	}

	static byte[] fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	@Test
	public void publishesAnItemThatShowsInMyItemsAndOnItsPage() throws Exception {
		String me = loginAs("13980000021").getString("user_id");
		ActivityController<RentOutActivity> c = openPublish();
		RentOutActivity a = c.get();
		addPicture(a, true);
		addPicture(a, false);
		type(a.getWindow().getDecorView(), R.id.tvProductName, "山地自行车");
		type(a.getWindow().getDecorView(), R.id.etProductDesc, "27速");
		// A type must be chosen before the category screen opens; the second test shows that
		// tapping the category row without one only shows a toast.
		a.findViewById(R.id.tvWork).performClick();
		pickCategory(a, 1, 1);
		// Both dealing options are switched on, and they are stored below as is_face2face 1 and
		// is_delivery 1.
		a.findViewById(R.id.layoutDeal).performClick();
		a.findViewById(R.id.layoutKuaiDi).performClick();
		pickRent(a, "50", 1);
		assertEquals("¥50/周", ProductDescActivityTest.text(a, R.id.etZuJin));
		type(a.getWindow().getDecorView(), R.id.tvYaJin, "300");
		pickPlace(a, "杭州");
		a.findViewById(R.id.tvUpdate).performClick();
		waitFor(a::isFinishing);
		c.destroy();
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

		JSONObject row = newestItemOf(me);
		// Unit row 1 is stored as timing_unit 2 named 周. The place search for "杭州" is stored as
		// area 杭州市 with the detail 杭州.
		assertEquals("山地自行车|27速|22|自行车|1|1|1|50|2|周|300|杭州市|杭州", String.join("|", row.getString("product_name"),
				row.getString("product_desc"), row.getString("category_id"), row.getString("category_name"),
				row.getString("category_type"), row.getString("is_face2face"), row.getString("is_delivery"),
				row.getString("rental"), row.getString("timing_unit"), row.getString("timing_unit_name"),
				row.getString("pledge"), row.getString("area"), row.getString("detail_address")));
		// There is one stored url per addPicture call. Each file is fetched from the test server
		// and must begin with the JPEG start marker 0xFFD8.
		String[] pictures = row.getString("product_urls").split(",");
		assertEquals(2, pictures.length);
		for (String p : pictures) {
			byte[] jpeg = fetch(server.root() + p);
			assertEquals(0xFFD8, (jpeg[0] & 0xFF) << 8 | jpeg[1] & 0xFF);
		}

		// After publishing, the screen starts My items, whose list must show this one item with
		// the rent text shown on the form.
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(MySendActivity.class.getName(), next.getComponent().getClassName());
		Activity mine = Robolectric.buildActivity(MySendActivity.class, next).setup().get();
		ListView list = ((com.garnorex.yz.pulltorefresh.PullToRefreshListView) mine.findViewById(R.id.pullToRefreshMySend)).getRefreshableView();
		waitFor(() -> list.getAdapter().getCount() == 1);
		TextView rent = list.getAdapter().getView(0, null, list).findViewById(R.id.tvRent);
		assertEquals("¥50/周", rent.getText().toString());

		JSONObject home = post("product/productList", "userid", me, "page", "0");
		assertEquals("山地自行车", home.getJSONArray("data").getJSONObject(0).getString("product_name"));
		ProductDescActivityTest.stayAt("30.0", "120.0");
		ProductDescActivity page = ProductDescActivityTest.open(row);
		// The item page's indicator layout has two children, as many as the pictures uploaded.
		assertEquals(2, ((android.widget.LinearLayout) page.findViewById(R.id.linerlayout_circle_one)).getChildCount());
	}

	@Test
	public void refusesEachMissingFieldAndSaysSoWhenTheUploadFails() throws Exception {
		String me = loginAs("13980000022").getString("user_id");
		Constants.CategoryId = ""; // as after a fresh start: no category picked before
		ActivityController<RentOutActivity> c = openPublish();
		RentOutActivity a = c.get();
		// Each tap on tvUpdate must stop at the first field still empty, in this order. After each
		// message the loop fills exactly that field, so the next tap reaches the next check. The
		// last field, the place, is filled after the loop.
		String[] messages = { "请您输入物品名称", "请您输入物品描述", "请至少添加一张图片", "请选择物品的分类", "租借方式至少选择一个",
				"请输入您的租金", "请输入您的押金", "请先选择物品地址" };
		for (int i = 0; i < messages.length; i++) {
			a.findViewById(R.id.tvUpdate).performClick();
			assertEquals(messages[i], ShadowToast.getTextOfLatestToast());
			switch (i) {
			case 0:
				type(a.getWindow().getDecorView(), R.id.tvProductName, "梯子");
				break;
			case 1:
				type(a.getWindow().getDecorView(), R.id.etProductDesc, "三米");
				break;
			case 2:
				addPicture(a, false);
				break;
			case 3:
				// Tapping the category row before a type is picked only shows a toast; tvLife then
				// picks the type.
				a.findViewById(R.id.layoutChoseType).performClick();
				assertEquals("请选择类型", ShadowToast.getTextOfLatestToast());
				a.findViewById(R.id.tvLife).performClick();
				pickCategory(a, 0, 0);
				break;
			case 4:
				a.findViewById(R.id.layoutKuaiDi).performClick();
				break;
			case 5:
				pickRent(a, "10", 0);
				break;
			case 6:
				type(a.getWindow().getDecorView(), R.id.tvYaJin, "100");
				break;
			}
		}
		pickPlace(a, "杭州");
		// The upload fails while the click runs, so the screen must stay open and no product row
		// may be stored.
		MyBegActivityTest.fails("product/productManage", () -> a.findViewById(R.id.tvUpdate).performClick());
		assertFalse(a.isFinishing());
		assertEquals(null, newestItemOf(me));
		c.destroy();
	}

	@Test
	public void opensWhenTheRentUnitsAnswerALostLogin() throws Exception {
		loginAs("13980000023");
		boolean[] asked = { false };
		// Opening the screen calls productManage, which here answers with code "100". asked
		// records that the call came.
		answering("product/productManage", r -> {
			asked[0] = true;
			return ApiServer.obj("code", "100", "msg", "登录已失效，请重新登录");
		}, () -> {
			RentOutActivity a = openPublish().get();
			waitFor(() -> asked[0]);
			// A fixed one-second wait lets the answer be handled before the rent row is tapped,
			// since nothing visible marks it. The tap must then show a failure toast instead of
			// the rent dialog.
			long answered = System.currentTimeMillis() + 1000;
			waitFor(() -> System.currentTimeMillis() > answered);
			a.findViewById(R.id.layoutZJ).performClick();
			assertEquals("获取租金列表失败", ShadowToast.getTextOfLatestToast());
		});
	}
}
