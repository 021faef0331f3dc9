package com.garnorex.yz;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import apiserver.ApiServer;

import com.garnorex.yz.http.Constants;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.robolectric.RuntimeEnvironment;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** What the screen tests share: one API replacement for the whole run, and waiting for answers. */
public abstract class AppTest {

	/**
	 * Started once when the class loads, so every test shares its data, registered users included.
	 */
	protected static final ApiServer server = startServer();

	private static ApiServer startServer() {
		try {
			return ApiServer.start();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Closes the test's screens (not their dialogs, which the app keeps to dismiss later). The SMS
	 * countdown threads go on updating their screens after a test ends; laid out between two tests, a
	 * still attached screen fails the next test's set-up.
	 */
	@After
	public void closeScreens() {
		// Walks a copy, because removing a view changes the window list.
		for (View window : new ArrayList<>(WindowManagerGlobal.getInstance().getWindowViews())) {
			// Only activity windows; dialogs and toasts have other window types.
			if (((WindowManager.LayoutParams) window.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION) {
				WindowManagerGlobal.getInstance().removeView(window, true);
			}
		}
	}

	/** Idles the main looper while loopj and Volley answers arrive, until the condition holds. */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Runs posted main-thread work each round, delivering callbacks that response threads
			// post.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			// Checked after the condition, so a condition met on the last round still passes
			// within ten seconds.
			assertTrue("timed out waiting", System.currentTimeMillis() < end);
			try {
				// Gives the network threads time between rounds.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Waits for a toast with the text and returns it. */
	protected static String waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		return text;
	}

	/**
	 * Runs the steps while the API path answers with a server error (HTTP 500), then serves it again;
	 * toasts shown before are forgotten first.
	 */
	protected static void failing(String path, Runnable steps) {
		// Reset first so an earlier failure toast cannot satisfy waitForFailure.
		ShadowToast.reset();
		answering(path, r -> {
			throw new IllegalStateException("server error");
		}, steps);
	}

	/** Runs the steps while the endpoint answers the API path, then serves it again. */
	protected static void answering(String path, ApiServer.Endpoint endpoint, Runnable steps) {
		// on returns the endpoint it replaces, which finally restores even when a step fails.
		ApiServer.Endpoint real = server.on(path, endpoint);
		try {
			steps.run();
		} finally {
			server.on(path, real);
		}
	}

	/** Waits for the screen to tell of a failed request; its progress dialog is closed by then. */
	protected static void waitForFailure() {
		waitForToast("网络请求失败");
		Dialog last = ShadowDialog.getLatestDialog();
		// No dialog, or one that is not a ProgressDialog, passes.
		assertFalse("the progress dialog stays", last instanceof ProgressDialog && last.isShowing());
	}

	/** Posts form fields (name, value, ...) to an API path of the replacement and returns its answer. */
	protected static JSONObject post(String path, String... fields) {
		try {
			StringBuilder body = new StringBuilder();
			for (int i = 0; i < fields.length; i += 2) {
				// Fields come in name, value pairs. Only values are URL-encoded, and an odd count
				// fails.
				body.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
			}
			HttpURLConnection c = (HttpURLConnection) new URL(server.root() + "/index.php/api/" + path).openConnection();
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.toString().getBytes("UTF-8"));
			}
			// getInputStream throws on an error status, failing the call.
			try (InputStream in = c.getInputStream()) {
				// The \A delimiter reads the whole body as one token.
				return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Registers the number with the replacement if needed and logs it in; returns the profile. */
	protected static JSONObject register(String mobile) {
		// An already registered number is only logged in, so numbers can be reused.
		if (server.find("users", "mobile", mobile) == null) {
			post("user/sendAuthCode", "mobile", mobile);
			// Uses the code the replacement stored for sendAuthCode. Every user gets the password
			// "pw".
			post("user/register", "mobile", mobile, "password", "pw", "code",
					server.find("authCodes", "mobile", mobile).optString("code"));
		}
		return post("user/pwdLogin", "mobile", mobile, "password", "pw").optJSONObject("parameter");
	}

	/** The preferences where LoginActivity stores the signed-in user. */
	protected static SharedPreferences loginInfo() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(Constants.loginInfo, Context.MODE_PRIVATE);
	}

	/** Registers and logs the number in, storing the profile where LoginActivity stores it. */
	protected static JSONObject loginAs(String mobile) {
		JSONObject js = register(mobile);
		SharedPreferences.Editor editor = loginInfo().edit();
		for (String key : new String[] { "nickname", "headimgurl", "user_id", "token", "mobile", "signature", "sex", "birthday" }) {
			editor.putString(key, js.optString(key));
		}
		// zm_score goes under "score", as the app's logins store it.
		editor.putString("score", js.optString("zm_score")).commit();
		return js;
	}

	protected static void type(View root, int id, String text) {
		((TextView) root.findViewById(id)).setText(text);
	}
}
