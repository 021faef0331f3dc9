/*
 * Runs the app once for a look rather than an assertion. It fixes the location through the
 * "amap.fix" system property, seeds the test API server with demo products, and launches
 * HomeMainActivity. It then gives background loads time to finish before it walks the visible view
 * tree and draws the window into a PNG. The NATIVE graphics mode is what makes drawing the decor
 * view produce real pixels.
 */
package com.garnorex.yz;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import apiserver.ApiServer;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): runs the API replacement, launches the launcher activity, prints what the
 * screen shows and writes target/start.png. Not part of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

	@Test
	public void start() throws Exception {
		// A value passed on the command line takes precedence. Otherwise this comma-separated fix
		// is set before the activity is built, since the screen reads it on setup.
		System.setProperty("amap.fix", System.getProperty("amap.fix", "39.904989,116.405285,北京市,北京市,东城区"));
		// a few demo items, pictured with their category's image, for the home tab to show
		String[][] demo = { { "1", "13", "佳能相机", "45" }, { "2", "21", "四人帐篷", "20" }, { "5", "51", "空气净化器", "30" }, { "7", "73", "大号行李箱", "10" } };
		// Each row is: categories id whose category_img becomes the item's picture, the item's
		// category_id, its name, and its rental per 天. For example, { "1", "13", "佳能相机", "45" }
		// reuses category 1's image for an item in category 13.
		for (String[] d : demo) {
			server.insert("products", ApiServer.obj("user_id", "0", "category_id", d[1], "product_name", d[2], "product_desc", "九成新，可当面交易",
					"product_urls", server.find("categories", "id", d[0]).optString("category_img"), "rental", d[3], "timing_unit_name", "天",
					"area", "北京市东城区", "latitude", "39.91", "longitude", "116.40", "nickname", "小租"));
		}
		Activity a = Robolectric.buildActivity(HomeMainActivity.class).setup().get();
		// Each of the 100 rounds calls waitFor with a condition that is already true and then
		// sleeps 30 ms. The loop therefore spans at least 3 seconds of real time for asynchronous
		// loads to land.
		for (int i = 0; i < 100; i++) {
			waitFor(() -> true);
			Thread.sleep(30);
		}
		View root = a.getWindow().getDecorView();
		print(root, "");
		// The bitmap takes the decor view's laid-out size, so it covers the whole window as
		// measured during setup.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/start.png");
	}

	private static void print(View v, String indent) {
		// An invisible or gone view is skipped together with its whole subtree.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Only ids whose top byte is 0x7f (the app's own resource package, e.g. 0x7f0a0012 >>> 24
		// == 0x7f) are resolved to entry names. Unset and framework ids print without a name.
		String id = v.getId() > 0 && (v.getId() >>> 24) == 0x7f ? v.getResources().getResourceEntryName(v.getId()) : "";
		String text = v instanceof TextView ? ((TextView) v).getText().toString() : "";
		// A view with neither an id nor text prints no line, but its children are still visited,
		// one indent level deeper.
		if (!id.isEmpty() || !text.isEmpty()) {
			System.out.println(indent + v.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id) + (text.isEmpty() ? "" : " \"" + text + "\""));
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i), indent + "  ");
			}
		}
	}
}
