/*
 * Drives the notification assistant screen under Robolectric. Messages from the "admin" account
 * are received into the chat client, the screen is built, and its list rows are read. Rows are
 * then tapped or long-pressed, and the test reads back the started activity, the toast, the
 * confirmation dialog and the messages that remain. Only admin messages are listed; a message from
 * any other sender is left out of the count.
 */
package com.garnorex.yz.manger;

import static com.garnorex.yz.home.MessageFragmentTest.imLogin;
import static com.garnorex.yz.home.MessageFragmentTest.receive;
import static com.garnorex.yz.home.MessageFragmentTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.TextView;

import com.garnorex.yz.AppTest;
import com.garnorex.yz.R;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NotificationAssistantActivityTest extends AppTest {

	/**
	 * Builds and sets up the activity, waits once through waitFor, then returns the list so its
	 * rows can be read and clicked.
	 */
	private static ListView open() {
		NotificationAssistantActivity a = Robolectric.buildActivity(NotificationAssistantActivity.class).setup().get();
		waitFor(() -> true);
		return a.findViewById(R.id.listNotic);
	}

	private static String nextStarted() {
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Joins the class name with the "id" extra. A missing extra concatenates as the text
		// "null", so an intent without an id reads like "...MyBegActivity null". When no activity
		// was started, the result is null.
		return i == null ? null : i.getComponent().getClassName() + " " + i.getStringExtra("id");
	}

	@Test
	public void listsAdminNoticesAndOpensWhatEachTellsOf() {
		imLogin("13912000011");
		EMMessage product = receive("admin", "有人想租你的相机", "type", "product", "id", "42");
		receive("admin", "订单已发货", "type", "order", "id", "7");
		receive("admin", "欢迎使用", "type", "system", "id", "");
		receive("13912000012", "你好");
		ListView list = open();
		// Four messages arrive, but only the three from admin are listed, in the order they
		// arrived.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(product.getMsgTime()), row(list, 0, R.id.tvTime));
		assertEquals("有人想租你的相机", row(list, 0, R.id.tvContent));
		assertEquals("订单已发货", row(list, 1, R.id.tvContent));

		list.getChildAt(0).performClick();
		assertEquals(RelatedtoRentActivity.class.getName() + " 42", nextStarted());
		list.getChildAt(1).performClick();
		assertEquals(MyBegActivity.class.getName() + " null", nextStarted());
		// The third notice has type "system" and an empty id, so tapping it shows a toast and
		// starts nothing.
		list.getChildAt(2).performClick();
		assertEquals("该消息无法查看详情", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted());
	}

	/** A press held past the long-press timeout, as a finger does it. */
	private static void longPress(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// Idling the main looper for twice the long-press timeout lets the pending long-press
		// callback fire before the finger lifts.
		ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() * 2, TimeUnit.MILLISECONDS);
		// The up event keeps the down time t, so the view treats the down and the up as one
		// gesture.
		v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void confirmDelete() {
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("确定删除", ((TextView) d.findViewById(R.id.back)).getText().toString());
		d.findViewById(R.id.submit).performClick();
		waitFor(() -> true);
	}

	@Test
	public void aLongPressDeletesOneNoticeAndTheLastTakesTheConversation() {
		imLogin("13912000013");
		receive("admin", "第一条", "type", "product", "id", "1");
		EMMessage second = receive("admin", "第二条", "type", "", "id", "");
		ListView list = open();
		longPress(list.getChildAt(0));
		// A long press must open the delete dialog rather than the notice's target screen.
		assertNull(nextStarted());
		confirmDelete();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("第二条", row(list, 0, R.id.tvContent));
		// The deleted text must also be gone from the IMInfo string stored in login info, not just
		// from the list.
		assertFalse(loginInfo().getString("IMInfo", "").contains("第一条"));
		assertEquals(Collections.singletonList(second),
				EMClient.getInstance().chatManager().getConversation("admin").getAllMessages());

		list.getChildAt(0).performLongClick();
		confirmDelete();
		assertEquals(0, list.getAdapter().getCount());
		// Deleting the only remaining notice removes the whole admin conversation, so the chat
		// manager returns null for it.
		assertNull(EMClient.getInstance().chatManager().getConversation("admin"));
	}
}
