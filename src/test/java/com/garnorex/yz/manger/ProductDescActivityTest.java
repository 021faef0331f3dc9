/*
 * Checks the item detail page. Items, pictures, comments and users are placed on the server, the
 * user's last position is written into login info, and the page is opened either by item id or
 * from a handed-over list. The tests read the filled fields, the distance worked out from both
 * positions, the comment list and the level icons. They then follow taps to the dial, rent, map,
 * level, login, share and picture screens, building each started activity from its intent. A
 * failed load, a refused load and a failed favourite must each close the progress dialog.
 */
package com.garnorex.yz.manger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import apiserver.ApiServer;

import com.garnorex.yz.AppTest;
import com.garnorex.yz.R;
import com.garnorex.yz.http.Constants;
import com.garnorex.yz.moudle.MySendInfo;
import com.garnorex.yz.wxapi.WXEntryActivity;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProductDescActivityTest extends AppTest {

	/** A small real JPEG kept by the replacement as an upload; returns its served path. */
	static String picture() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		// Returns the path the server keeps the bytes under, without the root; callers prepend
		// server.root() where a full URL is needed.
		return server.keep("item.jpg", out.toByteArray());
	}

	/** An item of the user (a profile as register gives it), 30 a day, 200 deposit, in Hangzhou. */
	static JSONObject item(JSONObject owner, String name) throws Exception {
		// Each call stores two fresh pictures, so product_urls holds two comma-separated paths and
		// the page shows two pager dots. The item's own position is 30.0, 120.0.
		return server.insert("products", ApiServer.obj("user_id", owner.getString("user_id"), "product_name", name,
				"product_desc", "九成新", "category_id", "13", "category_name", "相机", "category_type", "1",
				"product_urls", picture() + "," + picture(), "is_face2face", "1", "is_delivery", "0", "pledge", "200",
				"rental", "30", "timing_unit", "1", "timing_unit_name", "天", "area", "杭州市", "city_name", "杭州市",
				"province_name", "", "district_name", "", "detail_address", "西湖 文三路", "latitude", "30.0",
				"longitude", "120.0", "nickname", owner.getString("nickname"), "headimgurl", "",
				"mobile", owner.getString("mobile"), "create_date", "2026-01-01 10:00:00"));
	}

	/** Stores the user's position as the home tab does after a location fix. */
	static void stayAt(String lat, String lon) {
		// Both key names, including the spelling currentlongiude, have to match the keys the page
		// reads.
		loginInfo().edit().putString("currentlatitude", lat).putString("currentlongiude", lon).commit();
	}

	/** Opens the item's page as the list rows do and waits for it to be filled. */
	static ProductDescActivity open(JSONObject item) {
		ProductDescActivity a = Robolectric.buildActivity(ProductDescActivity.class,
				new Intent().putExtra("type", "1").putExtra("id", item.optString("id"))).setup().get();
		// Waiting until the item's name shows means the page's load has answered.
		waitFor(() -> text(a, R.id.tvName).equals(item.optString("product_name")));
		return a;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String started(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		// An explicit intent gives its short class name, such as .manger.RentNowActivity. An
		// implicit one gives its action and data, such as the dial action with tel:13980000001.
		return i == null ? null : i.getComponent() == null ? i.getAction() + " " + i.getData()
				: i.getComponent().getShortClassName();
	}

	@Test
	public void showsSomeoneElsesItemWithOwnerCommentsPlaceAndLevels() throws Exception {
		JSONObject owner = register("13980000001");
		server.find("users", "mobile", "13980000001").put("zm_score", "600");
		JSONObject item = item(owner, "单反相机");
		String me = loginAs("13980000002").getString("user_id");
		server.insert("comments", ApiServer.obj("product_id", item.get("id"), "user_id", me, "target_id",
				owner.get("user_id"), "comment", "很好用", "create_date", "2026-02-01 09:00:00"));
		server.insert("comments", ApiServer.obj("product_id", item.get("id"), "user_id", owner.get("user_id"),
				"target_id", me, "comment", "按时归还", "create_date", "2026-02-01 10:00:00"));
		stayAt("31.0", "120.0");
		ProductDescActivity a = open(item);

		// one dot a picture
		assertEquals(2, ((LinearLayout) a.findViewById(R.id.linerlayout_circle_one)).getChildCount());
		assertEquals("九成新", text(a, R.id.tvDesc));
		assertEquals("¥30/天", text(a, R.id.tvZuJin));
		assertEquals("200押金", text(a, R.id.tvYaJin));
		assertEquals("13980000001", text(a, R.id.tvNames));
		// The user at 31.0, 120.0 is one degree of latitude north of the item at 30.0, 120.0,
		// which comes to about 111.20 km.
		assertEquals("距离我：111.20km", text(a, R.id.tvDistance));
		assertEquals("1人评分", text(a, R.id.tvScorePerson));
		ListView comments = a.findViewById(R.id.listPinLun);
		// Of the two comments, only the one aimed at the owner is listed; the owner's comment
		// about this user is not.
		assertEquals(1, comments.getAdapter().getCount());
		View c = comments.getAdapter().getView(0, null, comments);
		assertEquals("很好用", ((TextView) c.findViewById(R.id.tvContent)).getText().toString());
		assertEquals("13980000002", ((TextView) c.findViewById(R.id.tvNickName)).getText().toString());
		// score 600 is grade 7: two icons of the second tier
		assertEquals(2, ((LinearLayout) a.findViewById(R.id.layoutLevel)).getChildCount());

		a.findViewById(R.id.layoutLevel).performClick();
		Activity levels = Robolectric.buildActivity(JFLevelIntroActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		// The level introduction screen is expected to load 15 rows.
		waitFor(() -> ((ListView) levels.findViewById(R.id.listLevel)).getAdapter().getCount() == 15);
		a.findViewById(R.id.tvJYDesc).performClick();
		assertEquals(".manger.ProdectDescsActivity", started(a));
		a.findViewById(R.id.layoutPhone).performClick();
		assertEquals(Intent.ACTION_DIAL + " tel:13980000001", started(a));
		a.findViewById(R.id.tvRentNow).performClick();
		assertEquals(".manger.RentNowActivity", started(a));

		a.findViewById(R.id.layoutAd).performClick();
		Intent place = shadowOf(a).getNextStartedActivity();
		// The map receives the item's position, not the user's stored one.
		assertEquals("30.0,120.0", place.getStringExtra("lat") + "," + place.getStringExtra("lon"));
		Activity map = Robolectric.buildActivity(LocationPositioningActivity.class, place).setup().get();
		map.findViewById(R.id.layoutMore).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tvGaoDe).performClick();
		// Choosing that map app from the map screen's menu, when it is not installed, only shows a
		// toast.
		assertEquals("请先安装高德地图", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void ownItemRefusesRentingAndALoggedOutUserIsSentToLogin() throws Exception {
		JSONObject item = item(loginAs("13980000003"), "帐篷");
		stayAt("30.0", "120.0");
		ProductDescActivity own = open(item);
		// The user stands at the item's own position, so the distance is 0.00 km.
		assertEquals("距离我：0.00km", text(own, R.id.tvDistance));
		own.findViewById(R.id.tvRentNow).performClick();
		assertEquals("不允许自己租借自己的商品", ShadowToast.getTextOfLatestToast());
		// Renting one's own item is refused with a toast, and nothing is started.
		assertEquals(null, started(own));

		// Removing the token makes the next page see a logged-out user.
		loginInfo().edit().remove("token").commit();
		ProductDescActivity out = open(item);
		// Rent, favourite and share must each send a logged-out user to the login screen.
		for (int id : new int[] { R.id.tvRentNow, R.id.layoutZan, R.id.layoutShare }) {
			out.findViewById(id).performClick();
			assertEquals(".manger.LoginActivity", started(out));
		}
	}

	@Test
	public void sharesToWeChatChatAndTimelineQQAndWeibo() throws Exception {
		JSONObject item = item(register("13980000004"), "投影仪");
		loginAs("13980000005");
		stayAt("30.0", "120.0");
		ProductDescActivity a = open(item);
		for (int id : new int[] { R.id.layoutWXFriend, R.id.layoutWXQ }) {
			share(a, id);
			Intent wx = shadowOf(a).getNextStartedActivity();
			// The share type is "1" for the chat target and "2" for the timeline target. The name
			// comes from the item, and the cover is a full URL under the server's uploads.
			assertEquals(id == R.id.layoutWXFriend ? "1" : "2", wx.getStringExtra("type"));
			assertEquals("投影仪", wx.getStringExtra("name"));
			assertTrue(wx.getStringExtra("cover").startsWith(server.root() + "/uploads/"));
			Activity entry = Robolectric.buildActivity(WXEntryActivity.class, wx).setup().get();
			// Waits until the entry screen has finished, then checks the success toast.
			waitFor(entry::isFinishing);
			assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		}
		// This target starts no activity, so the test waits for the toast count to rise above its
		// value from before the share.
		int toasts = ShadowToast.shownToastCount();
		share(a, R.id.layoutQQFriends);
		waitFor(() -> ShadowToast.shownToastCount() > toasts);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

		share(a, R.id.layoutWb);
		Activity weibo = Robolectric.buildActivity(WeiboShareActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		waitFor(weibo::isFinishing);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
	}

	/** Opens the item's page, turns to its second picture and taps it; the big picture view once that picture shows. */
	static BigPicLookActivity bigPicture(JSONObject item) throws Exception {
		ProductDescActivity a = open(item);
		ViewPager pictures = a.findViewById(R.id.advert_viewpager);
		// The pager is moved to the second picture before the tap, and the tap must pass position
		// 1 on to the big picture view.
		pictures.setCurrentItem(1);
		pictures.getChildAt(1).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(1, next.getIntExtra(Constants.IMAGEPOSITION, -1));
		BigPicLookActivity big = Robolectric.buildActivity(BigPicLookActivity.class, next).setup().get();
		ViewPager pager = big.findViewById(R.id.viewPager_pic);
		waitFor(() -> pager.getWidth() > 0 && ((ImageView) pager.getChildAt(1)).getDrawable() != null);
		// A scroll of exactly one page width means page index 1 is the one showing.
		assertEquals("the second shows", pager.getWidth(), pager.getScrollX());
		return big;
	}

	@Test
	public void aTappedPictureOpensTheBigPictureViewAtIt() throws Exception {
		JSONObject item = item(register("13980000006"), "吉他");
		// The page is expected to show the three pictures set here, not the two that item stored.
		item.put("product_urls", picture() + "," + picture() + "," + picture());
		loginAs("13980000007");
		stayAt("30.0", "120.0");
		BigPicLookActivity big = bigPicture(item);
		String[] urls = big.getIntent().getStringArrayExtra(Constants.IMAGEGALLERYURLS);
		assertEquals(3, urls.length);
		// The gallery receives full URLs, each being the server root plus the stored path.
		assertEquals(server.root() + item.getString("product_urls").split(",")[1], urls[1]);
		ViewPager pager = big.findViewById(R.id.viewPager_pic);
		pager.setCurrentItem(2);
		// Moving to index 2 scrolls by two page widths.
		assertEquals(2 * pager.getWidth(), pager.getScrollX());
	}

	private static void share(Activity a, int target) {
		a.findViewById(R.id.layoutShare).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(target).performClick();
		// Picking a target must also close the share dialog.
		assertTrue(!d.isShowing());
	}

	@Test
	public void withoutAStoredPositionOrHandedOverInAListTheItemShowsAndDialsItsOwner() throws Exception {
		JSONObject item = item(register("13923000001"), "滑板");
		// no position stored yet: no distance
		ProductDescActivity a = open(item);
		// With no position stored, the distance field stays empty.
		assertEquals("", text(a, R.id.tvDistance));
		MySendInfo info = new MySendInfo();
		info.parseData(item);
		ArrayList<MySendInfo> list = new ArrayList<MySendInfo>();
		list.add(info);
		// Type "0" fills the page from the handed-over list at position "0" instead of loading by
		// id. The name is therefore set right after setup, with no wait.
		ProductDescActivity b = Robolectric.buildActivity(ProductDescActivity.class,
				new Intent().putExtra("type", "0").putExtra("pos", "0").putExtra("list", list)).setup().get();
		assertEquals("滑板", text(b, R.id.tvName));
		b.findViewById(R.id.layoutPhone).performClick();
		assertEquals(Intent.ACTION_DIAL + " tel:13923000001", started(b));
	}

	@Test
	public void aFailedOrRefusedLoadAndAFailedFavouriteCloseTheProgress() throws Exception {
		JSONObject item = item(register("13923000002"), "滑雪镜");
		loginAs("13923000003");
		stayAt("30.0", "120.0");
		Intent page = new Intent().putExtra("type", "1").putExtra("id", item.optString("id"));
		failing("product/getProductInfo", () -> {
			// A page opened while product/getProductInfo fails must still close its progress
			// dialog.
			Robolectric.buildActivity(ProductDescActivity.class, page).setup();
			waitForFailure();
		});
		// an item deleted since the list showed it
		Robolectric.buildActivity(ProductDescActivity.class, new Intent(page).putExtra("id", "0")).setup();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// Clears the toasts from the two loads above before the favourite check.
		ShadowToast.reset();
		ProductDescActivity a = open(item);
		failing("user/favorite", () -> {
			a.findViewById(R.id.layoutZan).performClick();
			waitForFailure();
		});
	}
}
