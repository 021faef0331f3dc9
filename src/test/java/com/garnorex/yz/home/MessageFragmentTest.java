/*
 * Tests the message tab's conversation list against the IM client as run in tests. Messages fed
 * through the chat manager become conversations. Display names come from the header list saved in
 * loginInfo, and a sender missing from it shows by id. A new message refreshes the list with its
 * conversation on top, and taps open the chat screen or the notification assistant. The helpers
 * are public for other test classes.
 */
package com.garnorex.yz.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garnorex.yz.AppTest;
import com.garnorex.yz.HomeMainActivity;
import com.garnorex.yz.R;
import com.garnorex.yz.http.Constants;
import com.garnorex.yz.im.ChatActivity;
import com.garnorex.yz.im.DemoHelper;
import com.garnorex.yz.manger.NotificationAssistantActivity;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MessageFragmentTest extends AppTest {

	/** Logs the number in as the login screen does, the IM helper included, with no conversations. */
	public static JSONObject imLogin(String mobile) {
		JSONObject me = loginAs(mobile);
		// The IM client is logged out before the helper is initialised, so the helper starts with
		// no conversations left by an earlier test.
		EMClient.getInstance().logout(false);
		DemoHelper.getInstance().init(RuntimeEnvironment.getApplication());
		return me;
	}

	/** A text from that user reaching the IM stand-in; attributes as name, value, ... */
	public static EMMessage receive(String from, String text, String... attributes) {
		EMMessage m = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
		m.setFrom(from);
		m.addBody(new EMTextMessageBody(text));
		// Attributes are read in name/value pairs. For example, ("type", "order", "id", "") sets
		// type=order and id="". An odd count throws ArrayIndexOutOfBoundsException on the last
		// name.
		for (int i = 0; i < attributes.length; i += 2) {
			m.setAttribute(attributes[i], attributes[i + 1]);
		}
		EMClient.getInstance().chatManager().receiveMessage(m);
		return m;
	}

	/** Launches the app, opens the message tab and returns its conversation list. */
	public static ListView messageTab() {
		HomeMainActivity a = Robolectric.buildActivity(HomeMainActivity.class).setup().get();
		a.findViewById(R.id.layoutMsg).performClick();
		// The always-true wait gives queued work its turn before the list is read.
		waitFor(() -> true);
		return a.findViewById(R.id.msgList);
	}

	/** The text of view id in row pos, as the list shows it. */
	public static String row(ListView list, int pos, int id) {
		// A null convertView makes the adapter build a fresh row for pos.
		View v = list.getAdapter().getView(pos, null, list);
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void showsConversationsAndRefreshesWhenAMessageArrives() {
		imLogin("13912000001");
		// Each header entry is "mobile,name,url;", so this maps 13912000002 to 小李.
		loginInfo().edit().putString(Constants.SaveIMListHeaderUrl, "13912000002,小李,/uploads/li.png;").commit();
		receive("13912000002", "还在吗");
		receive("admin", "您的物品有新订单", "type", "order", "id", "");
		ListView list = messageTab();
		// The admin order notice does not become a row, so only 小李's conversation is listed.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("小李", row(list, 0, R.id.name));
		assertEquals("还在吗", row(list, 0, R.id.message));
		assertEquals("1", row(list, 0, R.id.unread_msg_number));

		receive("13912000003", "可以租吗");
		// The newer conversation must appear at position 0, and its sender, absent from the header
		// list, shows as its number.
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("13912000003", row(list, 0, R.id.name));
		assertEquals("可以租吗", row(list, 0, R.id.message));
		assertEquals("1", row(list, 0, R.id.unread_msg_number));

		// Position 1 is now 小李's conversation, pushed down by the newer one. The chat screen gets
		// both the id and the saved name.
		list.performItemClick(null, 1, 1);
		Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("13912000002", chat.getStringExtra("userId"));
		assertEquals("小李", chat.getStringExtra("name"));
		((View) list.getParent()).findViewById(R.id.layoutHeader).performClick();
		assertEquals(NotificationAssistantActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}
}
