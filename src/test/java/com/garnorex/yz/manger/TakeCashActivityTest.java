package com.garnorex.yz.manger;

import static com.garnorex.yz.manger.MyAccountActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.garnorex.yz.AppTest;
import com.garnorex.yz.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TakeCashActivityTest extends AppTest {

	private static Activity takeCash(Activity wallet) {
		wallet.findViewById(R.id.tvTakeCash).performClick();
		return Robolectric.buildActivity(TakeCashActivity.class, shadowOf(wallet).getNextStartedActivity()).setup().get();
	}

	/** Taps the view as a finger does: only a clickable view takes it. */
	private static void tap(View v) {
		// performClick would fire even on a view that is not clickable; a DOWN then UP touch only
		// clicks a clickable view.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
		// The click runs as a message posted on the main looper, so idle it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void withdrawsWithTheSmsCodeAndTheStatementShowsIt() throws Exception {
		JSONObject me = loginAs("13911000011");
		MyAccountActivityTest.wallet(me, 100);
		ActivityController<MyAccountActivity> wallet = MyAccountActivityTest.open();
		Activity a = takeCash(wallet.get());
		View v = a.getWindow().getDecorView();
		assertEquals("¥100.00(最低提现金额10元)", text(v, R.id.tvBalance));
		type(v, R.id.etAliAccount, "pay@example.com");
		type(v, R.id.etAccountName, "张三");
		type(v, R.id.etPhoneNum, "13911000011");
		View send = a.findViewById(R.id.layoutPhoneCode);
		tap(send);
		// The code is stored and the countdown has made the button non-clickable.
		waitFor(() -> server.find("authCodes", "mobile", "13911000011") != null && !send.isClickable());
		Dialog asked = ShadowDialog.getLatestDialog();
		tap(send);
		// The same latest dialog means the second tap sent no request.
		assertSame("the countdown lets no second request go", asked, ShadowDialog.getLatestDialog());
		type(v, R.id.etCode, server.find("authCodes", "mobile", "13911000011").optString("code"));
		type(v, R.id.etMoney, "30");
		a.findViewById(R.id.layoutTakeCash).performClick();
		waitForToast("提现成功");
		assertTrue(a.isFinishing());
		// 100 − 30 = 70 left on the server.
		assertEquals(70, server.find("users", "id", me.getString("user_id")).getDouble("balance"), 0.001);
		// Pausing and resuming the wallet makes it reload the balance.
		wallet.pause().resume();
		waitFor(() -> text(wallet.get().getWindow().getDecorView(), R.id.tvBalance).equals("¥70.00"));
		assertEquals("支出||-30.00", MyAccountActivityTest.row(MyAccountActivityTest.statement(wallet.get(), 1), 0));
	}

	@Test
	public void refusesEachEmptyFieldAndAnAmountAboveTheBalanceOrBelowTheMinimum() throws Exception {
		MyAccountActivityTest.wallet(loginAs("13911000012"), 50);
		Activity a = takeCash(MyAccountActivityTest.open().get());
		View v = a.getWindow().getDecorView();
		// Parallel arrays: each click shows refusal i, then field i is filled. Refusals has one
		// more entry than values, so the last click, with 9.99, gives the minimum refusal.
		int[] fields = { R.id.etAliAccount, R.id.etAccountName, R.id.etPhoneNum, R.id.etCode, R.id.etMoney, R.id.etMoney, R.id.etMoney };
		// "." still counts as no amount; 50.01 exceeds the balance of 50; 9.99 is below the
		// minimum of 10.
		String[] values = { "pay@example.com", "张三", "13911000012", "123456", ".", "50.01", "9.99" };
		String[] refusals = { "请输入您的支付宝账号", "请输入您的账户姓名", "请输入您的手机号码", "请输入您的验证码",
				"请输入您的提现金额", "请输入您的提现金额", "您的提现金额不能大于您的零钱余额", "您的提现金额不能低于10元" };
		for (int i = 0; i < refusals.length; i++) {
			a.findViewById(R.id.layoutTakeCash).performClick();
			assertEquals(refusals[i], ShadowToast.getTextOfLatestToast());
			if (i < values.length) {
				type(v, fields[i], values[i]);
			}
		}
	}

	@Test
	public void aFailedCodeOrWithdrawalRequestClosesTheProgressAndSaysSo() throws Exception {
		JSONObject me = loginAs("13911000013");
		MyAccountActivityTest.wallet(me, 50);
		Activity a = takeCash(MyAccountActivityTest.open().get());
		View v = a.getWindow().getDecorView();
		type(v, R.id.etPhoneNum, "13911000013");
		failing("user/sendAuthCode", () -> {
			a.findViewById(R.id.layoutPhoneCode).performClick();
			waitForFailure();
		});
		type(v, R.id.etAliAccount, "pay@example.com");
		type(v, R.id.etAccountName, "张三");
		type(v, R.id.etCode, "123456");
		type(v, R.id.etMoney, "20");
		failing("user/withdraw", () -> {
			a.findViewById(R.id.layoutTakeCash).performClick();
			waitForFailure();
		});
		assertFalse(a.isFinishing());
		// A failed withdrawal leaves the balance at 50.
		assertEquals(50, server.find("users", "id", me.getString("user_id")).getDouble("balance"), 0.001);
	}
}
