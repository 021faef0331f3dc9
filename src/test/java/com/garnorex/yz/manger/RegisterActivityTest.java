/*
 * Drives the register screen in the two modes its "type" extra selects: "0" registers a new number
 * and "1" resets the password. Each flow types the phone number and the password twice, asks for
 * an SMS code, reads back the code the server issued, enters it and submits. The tests then check
 * the toast, whether the screen finished, and either the user row or a later password login.
 * Mismatched passwords, a wrong code, and failed code, register or reset requests must each leave
 * no user created or the screen still open.
 */
package com.garnorex.yz.manger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.garnorex.yz.AppTest;
import com.garnorex.yz.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest extends AppTest {

	private Activity open(String type) {
		ActivityController<RegisterActivity> c = Robolectric.buildActivity(RegisterActivity.class,
				new Intent().putExtra("type", type));
		return c.setup().get();
	}

	/** Fills the form, asks for an SMS code and returns the code the server made for the number. */
	private String fill(Activity a, String phone, String password, String again) {
		type(a.getWindow().getDecorView(), R.id.etPhoneNum, phone);
		type(a.getWindow().getDecorView(), R.id.etCode, password);
		type(a.getWindow().getDecorView(), R.id.etCodeTwice, again);
		a.findViewById(R.id.layoutClearYZCode).performClick();
		// The code is read only once the server has stored one for this number.
		waitFor(() -> server.find("authCodes", "mobile", phone) != null);
		return server.find("authCodes", "mobile", phone).optString("code");
	}

	@Test
	public void registersWithTheSmsCode() {
		Activity a = open("0");
		String code = fill(a, "13800000001", "secret1", "secret1");
		type(a.getWindow().getDecorView(), R.id.etYZCode, code);
		a.findViewById(R.id.tvLogin).performClick();
		waitForToast("注册成功");
		assertTrue(a.isFinishing());
		assertEquals("secret1", server.find("users", "mobile", "13800000001").optString("password"));
	}

	@Test
	public void refusesAWrongCodeWithTheServersMessage() {
		Activity a = open("0");
		String code = fill(a, "13800000002", "secret1", "secret1");
		// Picks a six-digit code that is sure to differ from the one issued.
		type(a.getWindow().getDecorView(), R.id.etYZCode, code.equals("000000") ? "111111" : "000000");
		a.findViewById(R.id.tvLogin).performClick();
		waitForToast("验证码错误");
		assertNull(server.find("users", "mobile", "13800000002"));
	}

	@Test
	public void refusesTwoDifferentPasswords() {
		Activity a = open("0");
		type(a.getWindow().getDecorView(), R.id.etPhoneNum, "13800000003");
		type(a.getWindow().getDecorView(), R.id.etCode, "secret1");
		type(a.getWindow().getDecorView(), R.id.etCodeTwice, "secret2");
		type(a.getWindow().getDecorView(), R.id.etYZCode, "123456");
		// The mismatch is caught on the screen before any request is sent, so the toast can be
		// checked at once.
		a.findViewById(R.id.tvLogin).performClick();
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void resetsThePasswordThatLoginThenAccepts() throws Exception {
		Activity a = open("0");
		type(a.getWindow().getDecorView(), R.id.etYZCode, fill(a, "13800000004", "old1", "old1"));
		a.findViewById(R.id.tvLogin).performClick();
		waitForToast("注册成功");

		Activity reset = open("1");
		type(reset.getWindow().getDecorView(), R.id.etYZCode, fill(reset, "13800000004", "new2", "new2"));
		reset.findViewById(R.id.tvLogin).performClick();
		waitForToast("密码修改成功");
		// After the reset, the old password is refused with code "1" and the new one is accepted
		// with code "0".
		assertEquals("1", post("user/pwdLogin", "mobile", "13800000004", "password", "old1").optString("code"));
		JSONObject ok = post("user/pwdLogin", "mobile", "13800000004", "password", "new2");
		assertEquals("0", ok.optString("code"));
		assertNotNull(ok.optJSONObject("parameter").optString("token"));
	}

	@Test
	public void aFailedCodeRegisterOrResetRequestClosesTheProgressAndSaysSo() {
		Activity a = open("0");
		failing("user/sendAuthCode", () -> {
			type(a.getWindow().getDecorView(), R.id.etPhoneNum, "13800000005");
			a.findViewById(R.id.layoutClearYZCode).performClick();
			waitForFailure();
		});
		// After the failed request, a second code request succeeds on the same screen.
		type(a.getWindow().getDecorView(), R.id.etYZCode, fill(a, "13800000005", "secret1", "secret1"));
		failing("user/register", () -> {
			a.findViewById(R.id.tvLogin).performClick();
			waitForFailure();
		});
		assertFalse(a.isFinishing());
		assertNull(server.find("users", "mobile", "13800000005"));
		Activity reset = open("1");
		// Every field is filled, so the reset reaches the failing updatePwd call rather than
		// stopping at a form check.
		for (int id : new int[] { R.id.etCode, R.id.etCodeTwice, R.id.etYZCode }) {
			type(reset.getWindow().getDecorView(), id, "123456");
		}
		type(reset.getWindow().getDecorView(), R.id.etPhoneNum, "13800000005");
		failing("user/updatePwd", () -> {
			reset.findViewById(R.id.tvLogin).performClick();
			waitForFailure();
		});
		assertFalse(reset.isFinishing());
	}
}
