/*
 * Exercises the profile screen reached from the home screen's My tab. Its fields are pre-filled
 * from the user row on the server, then edited by typing, a gender tap, a date wheel dialog and a
 * camera-then-crop photo flow, and saved. The tests then read the server's user row, the uploaded
 * picture's bytes, the stored login info and the refreshed My tab. Other tests check the order of
 * the missing-field checks, a re-upload of an already stored picture, and that a failed save keeps
 * the screen open and the record unchanged.
 */
package com.garnorex.yz.manger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.garnorex.yz.AppTest;
import com.garnorex.yz.HomeMainActivity;
import com.garnorex.yz.R;
import com.garnorex.yz.wheel.NewWheelView;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PersonInfoActivityTest extends AppTest {

	/**
	 * Set by open and kept so a test can pause and resume the home screen after saving, then read
	 * its refreshed My tab.
	 */
	private ActivityController<HomeMainActivity> home;

	/** The profile screen as the My tab's profile row opens it. */
	private Activity open() {
		home = Robolectric.buildActivity(HomeMainActivity.class).setup();
		home.get().findViewById(R.id.layoutMine).performClick();
		home.get().findViewById(R.id.layoutPersonInfo).performClick();
		Intent next = shadowOf(home.get()).getNextStartedActivity();
		// The profile screen is built from the exact intent the home screen started, so any extras
		// that intent carries are present.
		assertEquals(PersonInfoActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(PersonInfoActivity.class, next).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Takes a photo (written where the camera writes it) and crops it on CameraCropActivity. */
	private static void takePhoto(Activity a) throws Exception {
		// External storage is made to report mounted before the camera option is tried.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		a.findViewById(R.id.layoutImgHeader).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.camera_tv).performClick();
		IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
		// Request code 4 marks the camera request; its result is delivered back below under the
		// same intent.
		assertEquals(4, camera.requestCode);
		Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		// Writes a 300x200 red PNG to the path the camera intent named, as a camera app would save
		// it.
		try (FileOutputStream f = new FileOutputStream(out.getPath())) {
			photo.compress(Bitmap.CompressFormat.PNG, 100, f);
		}
		shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null);
		IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
		// The crop request is run on a real CameraCropActivity. Its result code and result intent
		// are then fed back to the profile screen as the crop result.
		Activity cropper = Robolectric.buildActivity(CameraCropActivity.class, crop.intent).setup().get();
		cropper.findViewById(R.id.tvEnter).performClick();
		ShadowActivity result = shadowOf(cropper);
		shadowOf(a).receiveResult(crop.intent, result.getResultCode(), result.getResultIntent());
	}

	/** The uploaded picture the server serves under the URL is a JPEG. */
	private static void assertServedJpeg(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			// 0xFF 0xD8 is the JPEG start-of-image marker, so the server holds a JPEG even though
			// takePhoto wrote a PNG.
			assertEquals(0xFF, in.read());
			assertEquals(0xD8, in.read());
		}
	}

	@Test
	public void savesTheChangedProfileWithTheCroppedPhoto() throws Exception {
		register("13970000021");
		server.find("users", "mobile", "13970000021").put("signature", "旧签名").put("birthday", "1990-05-06");
		loginAs("13970000021");
		Activity a = open();
		assertEquals("13970000021", text(a, R.id.etNickName));
		assertEquals("旧签名", text(a, R.id.etQianMing));
		assertEquals("1990-05-06", text(a, R.id.tvBirth));

		type(a.getWindow().getDecorView(), R.id.etNickName, "小租");
		type(a.getWindow().getDecorView(), R.id.etQianMing, "有借有还");
		a.findViewById(R.id.layoutFemal).performClick();
		a.findViewById(R.id.layoutBirth).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((NewWheelView) d.findViewById(R.id.yearWheel)).setCurrentItem(1992 - 1970);
		((NewWheelView) d.findViewById(R.id.monthWheel)).setCurrentItem(1);
		((NewWheelView) d.findViewById(R.id.dayWheel)).setCurrentItem(28);
		// The wheels are zero-based: year index 1992 - 1970 = 22, month index 1 is February and
		// day index 28 is the 29th. Since 1992 is a leap year, confirming gives 1992-02-29.
		d.findViewById(R.id.layoutEnter).performClick();
		assertEquals("1992-02-29", text(a, R.id.tvBirth));
		takePhoto(a);
		a.findViewById(R.id.layoutSave).performClick();
		waitForToast("设置成功");
		// A successful save shows its toast and then finishes the screen.
		assertTrue(a.isFinishing());

		JSONObject user = server.find("users", "mobile", "13970000021");
		assertEquals("小租", user.getString("nickname"));
		// Tapping the female option is stored as sex "2".
		assertEquals("2", user.getString("sex"));
		assertEquals("有借有还", user.getString("signature"));
		assertEquals("1992-02-29", user.getString("birthday"));
		assertTrue(user.getString("headimgurl").startsWith(server.root() + "/uploads/"));
		assertServedJpeg(user.getString("headimgurl"));
		// The new picture URL is also written into the local login info.
		assertEquals(user.getString("headimgurl"), loginInfo().getString("headimgurl", ""));
		// Pausing and resuming the home screen makes its My tab show the saved nickname and
		// signature.
		home.pause().resume();
		View mine = (View) home.get().findViewById(R.id.layoutPersonInfo).getParent();
		assertEquals("小租", ((TextView) mine.findViewById(R.id.tvName)).getText().toString());
		assertEquals("有借有还", ((TextView) mine.findViewById(R.id.tvDesc)).getText().toString());
	}

	@Test
	public void sendsTheStoredPictureAgainAfterDownloadingIt() throws Exception {
		register("13970000022");
		server.find("users", "mobile", "13970000022").put("signature", "s").put("birthday", "2000-01-01");
		loginAs("13970000022");
		Bitmap picture = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		String stored = server.root() + server.keep("stored.jpg", jpeg.toByteArray());
		loginInfo().edit().putString("headimgurl", stored).commit();
		Activity a = open();
		a.findViewById(R.id.layoutSave).performClick();
		waitForToast("设置成功");
		String now = server.find("users", "mobile", "13970000022").getString("headimgurl");
		// No photo was taken here, yet saving downloads the stored picture and uploads it again.
		// The record therefore gets a new URL, which still serves a JPEG.
		assertNotEquals(stored, now);
		assertServedJpeg(now);
	}

	@Test
	public void refusesAMissingFieldWithTheScreensMessage() throws Exception {
		loginAs("13970000023");
		Activity a = open();
		// Each save attempt stops at the first missing field, in this order: photo, nickname,
		// signature, birthday. Each fix below moves the check on by one step.
		a.findViewById(R.id.layoutSave).performClick();
		assertEquals("请上传您的头像", ShadowToast.getTextOfLatestToast());
		takePhoto(a);
		type(a.getWindow().getDecorView(), R.id.etNickName, "");
		a.findViewById(R.id.layoutSave).performClick();
		assertEquals("请输入您的昵称", ShadowToast.getTextOfLatestToast());
		type(a.getWindow().getDecorView(), R.id.etNickName, "n");
		a.findViewById(R.id.layoutSave).performClick();
		assertEquals("请选择您的签名", ShadowToast.getTextOfLatestToast());
		type(a.getWindow().getDecorView(), R.id.etQianMing, "s");
		a.findViewById(R.id.layoutSave).performClick();
		assertEquals("请选择您的生日", ShadowToast.getTextOfLatestToast());
		// None of the refused saves changed the server, so the stored nickname is unchanged.
		assertEquals("13970000023", server.find("users", "mobile", "13970000023").getString("nickname"));
	}

	@Test
	public void aFailedSaveClosesTheProgressAndSaysSo() throws Exception {
		register("13970000024");
		server.find("users", "mobile", "13970000024").put("signature", "s").put("birthday", "2000-01-01");
		loginAs("13970000024");
		Activity a = open();
		takePhoto(a);
		// The save goes through a failing user/profile call, so the screen must stay open and the
		// record must keep its old nickname.
		failing("user/profile", () -> {
			a.findViewById(R.id.layoutSave).performClick();
			waitForFailure();
		});
		assertFalse(a.isFinishing());
		assertEquals("13970000024", server.find("users", "mobile", "13970000024").getString("nickname"));
	}
}
