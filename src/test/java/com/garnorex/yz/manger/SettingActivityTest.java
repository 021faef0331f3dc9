/*
 * Tests the settings screen reached from the My tab. It covers the rows that open other screens,
 * including two HTML pages, and the image cache that is cleared only after a confirm dialog. It
 * also covers logout, which leaves the home screen logged out, and the credit row, which depends
 * on a score stored by the app. get fetches a page as the WebView would, and click returns the
 * intent a tap started, or null.
 */
package com.garnorex.yz.manger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.garnorex.yz.AppTest;
import com.garnorex.yz.HomeMainActivity;
import com.garnorex.yz.R;
import com.garnorex.yz.http.Constants;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest extends AppTest {

	/** GETs a page of the replacement as a WebView does; it must come as HTML. */
	static String get(String url) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			// The page must come with a text/html content type. The "\A" delimiter makes the
			// scanner read the whole body as one token.
			assertTrue(c.getContentType().startsWith("text/html"));
			return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
		} catch (Exception e) {
			// Any error is rethrown unchecked, so callers need no throws clause.
			throw new IllegalStateException(e);
		}
	}

	/** Opens the screen the My tab's settings row opens. */
	static Activity open() {
		Activity home = Robolectric.buildActivity(HomeMainActivity.class).setup().get();
		// The My tab is opened first, so that the settings row can be tapped.
		home.findViewById(R.id.layoutMine).performClick();
		home.findViewById(R.id.layoutMySetting).performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(SettingActivity.class, next).setup().get();
	}

	private static Intent click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Returns null when the tap started nothing, which the last test relies on.
		return shadowOf(a).getNextStartedActivity();
	}

	/** Confirms the latest SubmitDialog. */
	private static void confirm() {
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.submit).performClick();
	}

	@Test
	public void opensTheProfileAddressesGuideAndAgreement() {
		loginAs("13970000011");
		Activity a = open();
		assertEquals(PersonInfoActivity.class.getName(), click(a, R.id.layoutmYiNFO).getComponent().getClassName());
		Intent addresses = click(a, R.id.layoutAddressManager);
		assertEquals(AddressManagerActivity.class.getName(), addresses.getComponent().getClassName());
		assertEquals("0", addresses.getStringExtra("type"));
		// Each entry holds the row's id name, resolved at run time through getIdentifier, then the
		// expected title and the url the WebView must load. The page fetched from that url must
		// contain the title.
		String[][] pages = { { "layoutGongLve", "有租攻略", Constants.rules }, { "layoutXieYi", "有租协议", Constants.notice } };
		for (String[] p : pages) {
			Intent next = click(a, a.getResources().getIdentifier(p[0], "id", a.getPackageName()));
			Activity page = Robolectric.buildActivity(YouZuHtmlCommonActivity.class, next).setup().get();
			assertEquals(p[1], ((TextView) page.findViewById(R.id.tvTitle)).getText().toString());
			WebView web = page.findViewById(R.id.msgWeb);
			assertEquals(p[2], shadowOf(web).getLastLoadedUrl());
			assertTrue(get(p[2]).contains(p[1]));
		}
	}

	@Test
	public void clearsTheImageCachesOnlyWhenConfirmed() throws Exception {
		JSONObject me = loginAs("13970000012");
		ProductDescActivityTest.stayAt("30.0", "120.0");
		// Showing an item's big picture fills the image loader's disk cache before the screen
		// opens.
		ProductDescActivityTest.bigPicture(ProductDescActivityTest.item(me, "鱼竿"));
		File disk = ImageLoader.getInstance().getDiskCache().getDirectory();
		assertTrue(disk.list().length > 0);
		Activity a = open();
		TextView cache = a.findViewById(R.id.tvCache);
		a.findViewById(R.id.layoutClear).performClick();
		// Cancelling must leave the cache label empty and the cached files in place. Confirming
		// empties the directory and shows "占用0MB".
		ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
		assertEquals("", cache.getText().toString());
		assertTrue(disk.list().length > 0);
		a.findViewById(R.id.layoutClear).performClick();
		confirm();
		assertEquals("占用0MB", cache.getText().toString());
		assertEquals(0, disk.list().length);
	}

	@Test
	public void logsOutAfterAskingAndShowsTheHomeLoggedOut() {
		loginAs("13970000013");
		Activity a = open();
		a.findViewById(R.id.tvLogout).performClick();
		confirm();
		assertEquals("退出登陆成功", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		// Logging out clears the stored token, starts the home screen and finishes settings. The
		// new home screen then sends a search tap to login.
		assertEquals("", loginInfo().getString("token", ""));
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(HomeMainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(a.isFinishing());
		Activity home = Robolectric.buildActivity(HomeMainActivity.class, next).setup().get();
		home.findViewById(R.id.layoutSearch).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theCreditRowOpensTheAuthorisationPageOnlyWithoutAScore() throws Exception {
		loginAs("13970000014");
		Activity a = open();
		// Without a score the label stays hidden, and the row opens SesameActivity, which must
		// load the test server's zhimaAuth url.
		assertEquals(View.GONE, a.findViewById(R.id.tvReZheng).getVisibility());
		Intent next = click(a, R.id.layoutZhiMa);
		assertEquals(SesameActivity.class.getName(), next.getComponent().getClassName());
		WebView web = Robolectric.buildActivity(SesameActivity.class, next).setup().get().findViewById(R.id.webview);
		String url = server.root() + "/index.php/api/user/zhimaAuth";
		waitFor(() -> url.equals(shadowOf(web).getLastLoadedUrl()));
		assertTrue(get(url).contains("芝麻信用授权"));

		// A zm_score is put on the user row, and the home screen is opened so the app fetches and
		// stores the score "650". The label then shows and the row starts nothing.
		server.find("users", "mobile", "13970000014").put("zm_score", "650");
		Robolectric.buildActivity(HomeMainActivity.class).setup();
		waitFor(() -> "650".equals(loginInfo().getString("score", "")));
		Activity scored = open();
		assertEquals(View.VISIBLE, scored.findViewById(R.id.tvReZheng).getVisibility());
		assertNull(click(scored, R.id.layoutZhiMa));
	}
}
