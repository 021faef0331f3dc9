/*
 * Tests the My tab's invitation dialog. Each share target must end with a "分享成功" toast. QQ friends
 * reports it directly from the home screen. Weibo and WeChat start their own screens, which report
 * the share and then finish. Weibo saves its token in loginInfo when none is stored and keeps a
 * stored one unchanged.
 */
package com.garnorex.yz.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.garnorex.yz.AppTest;
import com.garnorex.yz.HomeMainActivity;
import com.garnorex.yz.R;
import com.garnorex.yz.manger.WeiboShareActivity;
import com.garnorex.yz.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyFragmentTest extends AppTest {

	/** Opens the My tab's invitation dialog and picks the share target. */
	private static void invite(Activity home, int target) {
		// Toasts are cleared so that waitForToast can only match the toast of this share.
		ShadowToast.reset();
		home.findViewById(R.id.layoutMyYaoqing).performClick();
		// The latest dialog is the one just opened by layoutMyYaoqing, and the tap goes to the
		// chosen target inside it.
		ShadowDialog.getLatestDialog().findViewById(target).performClick();
		waitFor(() -> true);
	}

	/** Runs the started activity (the Weibo or WeChat screen) until it reports the share and closes. */
	private static Intent runShare(Activity home, Class<? extends Activity> screen) {
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		Activity a = Robolectric.buildActivity(screen, next).setup().get();
		// The toast comes first, and only then is the screen expected to be finishing.
		waitForToast("分享成功");
		assertTrue(a.isFinishing());
		return next;
	}

	private static Activity myTab() {
		loginAs("13970000031");
		Activity home = Robolectric.buildActivity(HomeMainActivity.class).setup().get();
		home.findViewById(R.id.layoutMine).performClick();
		return home;
	}

	@Test
	public void invitesFriendsThroughQqWeiboAndWeChat() {
		Activity home = myTab();
		invite(home, R.id.layoutQQFriends);
		waitForToast("分享成功");

		invite(home, R.id.layoutWb);
		runShare(home, WeiboShareActivity.class);
		// With no token stored beforehand, the Weibo flow saves one beginning "weibo-".
		assertTrue(loginInfo().getString("weiboToken", "").startsWith("weibo-"));

		invite(home, R.id.layoutWXFriend);
		Intent chat = runShare(home, WXEntryActivity.class);
		// The "type" extra tells the WeChat targets apart: "1" after layoutWXFriend and "2" after
		// layoutWXQ. The invitation title arrives as "name".
		assertEquals("1", chat.getStringExtra("type"));
		assertEquals("来自有租的邀请", chat.getStringExtra("name"));
		invite(home, R.id.layoutWXQ);
		assertEquals("2", runShare(home, WXEntryActivity.class).getStringExtra("type"));
	}

	@Test
	public void weiboSharesWithTheStoredTokenWithoutAuthorisingAgain() {
		Activity home = myTab();
		// The token is stored after the tab opens but before the invite, and it must come back
		// from the share unchanged.
		loginInfo().edit().putString("weiboToken", "stored-token").commit();
		invite(home, R.id.layoutWb);
		runShare(home, WeiboShareActivity.class);
		assertEquals("stored-token", loginInfo().getString("weiboToken", ""));
	}
}
