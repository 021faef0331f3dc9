/*
 * Tests the login screen as a logged-out user reaches it from the home tab's search row: password
 * login, its input checks and server errors, the links to register and to reset a password, WeChat
 * login gated by the agreement tick box, and the agreement page. Every test starts through
 * openFromSearch, which also asserts that the search row leads to LoginActivity. Success is judged
 * by the toast, the screen finishing, and the token, id and profile fields saved in loginInfo().
 */
package com.garnorex.yz.manger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.garnorex.yz.AppTest;
import com.garnorex.yz.HomeMainActivity;
import com.garnorex.yz.R;
import com.garnorex.yz.http.Constants;
import com.garnorex.yz.wxapi.WXEntryActivity;
import com.hyphenate.chat.EMClient;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AppTest {

	/** The login screen as the home tab's search row opens it for a logged-out user. */
	static Activity openFromSearch() {
		Activity home = Robolectric.buildActivity(HomeMainActivity.class).setup().get();
		home.findViewById(R.id.layoutSearch).performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		// Fails here, before any login step, if the search row stops routing a logged-out user to
		// LoginActivity.
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(LoginActivity.class, next).setup().get();
	}

	/**
	 * Fills the phone and password fields and taps login without waiting, so callers read or wait
	 * for the toast themselves; the password goes into the field with id etCode.
	 */
	private static void logIn(Activity a, String phone, String password) {
		type(a.getWindow().getDecorView(), R.id.etPhoneNum, phone);
		type(a.getWindow().getDecorView(), R.id.etCode, password);
		a.findViewById(R.id.tvLogin).performClick();
	}

	@Test
	public void logsInWithThePasswordAndStoresTheProfile() {
		// register creates the account that the login with password "pw" below uses.
		register("13970000001");
		Activity a = openFromSearch();
		logIn(a, "13970000001", "pw");
		waitForToast("登录成功");
		assertTrue(a.isFinishing());
		JSONObject user = server.find("users", "mobile", "13970000001");
		// The saved token and user id must match the server's record for this phone.
		assertEquals(user.optString("token"), loginInfo().getString("token", ""));
		assertEquals(user.optString("id"), loginInfo().getString("user_id", ""));
		assertEquals("0", loginInfo().getString("score", ""));
		// The chat client is logged in too, under the phone number as its user name.
		assertEquals("13970000001", EMClient.getInstance().getCurrentUser());
	}

	@Test
	public void refusesAnEmptyOrMalformedPhoneAndAWrongPassword() {
		register("13970000002");
		Activity a = openFromSearch();
		// An empty phone is refused before any request, so the toast is read at once without
		// waiting.
		logIn(a, "", "pw");
		assertEquals("登录账号不能为空", ShadowToast.getTextOfLatestToast());
		// Ten digits, one short of the number used, gets the malformed-number toast.
		logIn(a, "1397000000", "pw");
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		// A wrong password does reach the server, hence waitForToast; the screen stays open and no
		// token is saved.
		logIn(a, "13970000002", "wrong");
		waitForToast("账号或密码错误");
		assertFalse(a.isFinishing());
		assertEquals("", loginInfo().getString("token", ""));
		// When the password-login request itself fails, the screen also stays open.
		failing("user/pwdLogin", () -> {
			logIn(a, "13970000002", "pw");
			waitForFailure();
		});
		assertFalse(a.isFinishing());
	}

	@Test
	public void registerAndForgotPasswordOpenRegisterWithTheirType() {
		Activity a = openFromSearch();
		// Both links open RegisterActivity; the type extra tells them apart, "0" to register and
		// "1" for a forgotten password.
		a.findViewById(R.id.tvRegisterNow).performClick();
		Intent register = shadowOf(a).getNextStartedActivity();
		assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());
		assertEquals("0", register.getStringExtra("type"));
		a.findViewById(R.id.tvForgetCode).performClick();
		assertEquals("1", shadowOf(a).getNextStartedActivity().getStringExtra("type"));
	}

	@Test
	public void logsInWithWeChatOnlyWithTheAgreementTicked() {
		Activity a = openFromSearch();
		// This first tap unticks the box, so it starts ticked; the WeChat tap is then refused with
		// a toast and starts nothing.
		a.findViewById(R.id.imgSelect).performClick();
		a.findViewById(R.id.imgWX).performClick();
		assertEquals("请阅读并接受乐享使用条约与规范", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());

		a.findViewById(R.id.imgSelect).performClick();
		a.findViewById(R.id.imgWX).performClick();
		// With the box ticked again, WeChat login goes through WXEntryActivity with type "-1".
		Intent wx = shadowOf(a).getNextStartedActivity();
		assertEquals(WXEntryActivity.class.getName(), wx.getComponent().getClassName());
		assertEquals("-1", wx.getStringExtra("type"));
		Activity entry = Robolectric.buildActivity(WXEntryActivity.class, wx).setup().get();
		waitForToast("登录成功");
		assertTrue(entry.isFinishing());
		// Both the entry screen and the login screen finish once the login succeeds.
		assertTrue(a.isFinishing());
		// The saved token must be that of the server user stored under this openid, with the
		// nickname saved as well.
		JSONObject user = server.find("users", "openid", "wx-openid");
		assertEquals(user.optString("token"), loginInfo().getString("token", ""));
		assertEquals("微信用户", loginInfo().getString("nickname", ""));
	}

	@Test
	public void theAgreementLinkShowsTheAgreementPage() {
		Activity a = openFromSearch();
		a.findViewById(R.id.tvXieYi).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(YouZuHtmlCommonActivity1.class.getName(), next.getComponent().getClassName());
		Activity page = Robolectric.buildActivity(YouZuHtmlCommonActivity1.class, next).setup().get();
		WebView web = page.findViewById(R.id.msgWeb);
		// The page loads Constants.notice, and fetching that URL through SettingActivityTest.get
		// confirms it carries the agreement text.
		assertEquals(Constants.notice, shadowOf(web).getLastLoadedUrl());
		assertTrue(SettingActivityTest.get(Constants.notice).contains("有租协议"));
	}
}
