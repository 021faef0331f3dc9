/*
 * Checks the chat button on an item's detail page. A renter opens a chat with the item's owner,
 * and the sent and received texts show in the chat screen and in the IM conversation. The
 * conversation then appears on the message tab under the owner's nickname. An owner who taps the
 * button on their own item gets a toast and no chat. chatFromItemPage builds the item page for a
 * given owner and clicks the button, leaving whatever it started on the page's shadow for the test
 * to read.
 */
package com.garnorex.yz.im;

import static com.garnorex.yz.home.MessageFragmentTest.imLogin;
import static com.garnorex.yz.home.MessageFragmentTest.messageTab;
import static com.garnorex.yz.home.MessageFragmentTest.receive;
import static com.garnorex.yz.home.MessageFragmentTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import apiserver.ApiServer;

import com.garnorex.yz.AppTest;
import com.garnorex.yz.R;
import com.garnorex.yz.manger.ProductDescActivity;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMTextMessageBody;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest extends AppTest {

	/** Opens the page of an item of the owner (as the home list does) and taps its chat button. */
	private static Activity chatFromItemPage(JSONObject owner) throws Exception {
		// The product row belongs to the owner passed in, so the same helper serves both the
		// renter's chat and the chat with oneself.
		JSONObject item = server.insert("products", ApiServer.obj("user_id", owner.getString("user_id"),
				"product_name", "帐篷", "product_urls", "", "pledge", "100", "rental", "20", "timing_unit_name", "天",
				"latitude", "30.0", "longitude", "120.0"));
		// The current location is set to the item's own coordinates before the page is built.
		loginInfo().edit().putString("currentlatitude", "30.0").putString("currentlongiude", "120.0").commit();
		Activity page = Robolectric.buildActivity(ProductDescActivity.class,
				new Intent().putExtra("type", "1").putExtra("id", item.getString("id"))).setup().get();
		// The click waits until the page shows the loaded product name, so it acts on the loaded
		// item and not on an empty page.
		waitFor(() -> ((TextView) page.findViewById(R.id.tvName)).getText().toString().equals("帐篷"));
		page.findViewById(R.id.layoutImMsg).performClick();
		return page;
	}

	@Test
	public void chatsWithAnItemsOwnerAndTheConversationShowsOnTheMessageTab() throws Exception {
		JSONObject owner = register("13912000021");
		// The nickname and avatar are set on the server's own user row, so the chat title and the
		// message tab have a name to show.
		server.find("users", "mobile", "13912000021").put("nickname", "老王").put("headimgurl", "/uploads/wang.png");
		imLogin("13912000022");
		// The intent the item page started is the one that opens the chat screen.
		Intent open = shadowOf(chatFromItemPage(owner)).getNextStartedActivity();
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
		assertEquals("老王", ((TextView) chat.findViewById(R.id.tv_title)).getText().toString());
		type(chat.getWindow().getDecorView(), R.id.et_sendmessage, "帐篷周末能租吗");
		chat.findViewById(R.id.btn_send).performClick();
		receive("13912000021", "可以");
		waitFor(() -> true);

		ListView messages = chat.findViewById(R.id.message_list);
		// The list has two rows: the text sent from the screen comes first and the owner's reply
		// second.
		assertEquals(2, messages.getAdapter().getCount());
		assertEquals("帐篷周末能租吗", ((TextView) messages.getAdapter().getView(0, null, messages)).getText().toString());
		assertEquals("可以", ((TextView) messages.getAdapter().getView(1, null, messages)).getText().toString());
		// The conversation is keyed by the owner's mobile number, the same one used to register.
		EMConversation c = EMClient.getInstance().chatManager().getConversation("13912000021");
		assertEquals("帐篷周末能租吗", ((EMTextMessageBody) c.getAllMessages().get(0).getBody()).getMessage());
		// The reply arrives while the chat screen is open, and the unread count is expected to
		// stay at 0.
		assertEquals(0, c.getUnreadMsgCount());

		ListView tab = messageTab();
		// There is one conversation row, showing the owner's nickname and the latest message,
		// which is the reply.
		assertEquals(1, tab.getAdapter().getCount());
		assertEquals("老王", row(tab, 0, R.id.name));
		assertEquals("可以", row(tab, 0, R.id.message));
	}

	@Test
	public void refusesAChatWithOneself() throws Exception {
		// The owner passed in is the user logged in to IM, so the item is one's own.
		Activity page = chatFromItemPage(imLogin("13912000023"));
		assertEquals("不允许自己跟自己聊天", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(page).getNextStartedActivity());
	}
}
