/*
 * Shows the conversation with userId through an ArrayAdapter that builds one TextView per message.
 * New messages reach the list by two paths: the send button adds the outgoing one after handing it
 * to the chat manager, and a listener adds incoming ones on the UI thread. Loading the screen and
 * each arrival mark the conversation read.
 */
package com.garnorex.yz.im;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnorex.yz.BaseActivity;
import com.garnorex.yz.R;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import java.util.List;

/**
 * 聊天界面: the conversation with the user in the extra "userId" (a mobile), titled with the extra
 * "name", oldest message first; sent messages on the right, received ones on the left.
 */
public class ChatActivity extends BaseActivity {
	private RelativeLayout layout_back;
	private TextView tvTitle;
	private ListView listMessage;
	private EditText etMessage;
	private Button btnSend;

	private String userId;
	private EMConversation conversation;
	private ArrayAdapter<EMMessage> adapter;

	private EMMessageListener messageListener = new EMMessageListener() {

		@Override
		public void onMessageReceived(final List<EMMessage> messages) {
			// The adapter and list view may only be changed on the UI thread, so the work is
			// posted there.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					for (EMMessage message : messages) {
						// Only messages sent by userId belong to this screen; others in the batch
						// are not shown here.
						if (userId.equals(message.getFrom())) {
							show(message);
						}
					}
					// Marked read while the screen is open, so MessageFragment shows no unread
					// count for them afterwards.
					conversation.markAllMessagesAsRead();
				}
			});
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.em_activity_chat);
		// Called after setContentView, so initView finds the layout's views.
		init();
	}

	@Override
	protected void initView() {
		super.initView();
		layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		listMessage = (ListView) findViewById(R.id.message_list);
		etMessage = (EditText) findViewById(R.id.et_sendmessage);
		btnSend = (Button) findViewById(R.id.btn_send);
	}

	@Override
	protected void initListener() {
		super.initListener();
		layout_back.setOnClickListener(this);
		btnSend.setOnClickListener(this);
		// Registered here and removed in onDestroy, so the listener lives exactly as long as the
		// activity.
		EMClient.getInstance().chatManager().addMessageListener(messageListener);
	}

	@Override
	protected void initData() {
		super.initData();
		userId = getIntent().getStringExtra("userId");
		tvTitle.setText(getIntent().getStringExtra("name"));
		// The last argument asks for the conversation to be created when none exists, so a first
		// chat still has one.
		conversation = EMClient.getInstance().chatManager().getConversation(userId,
				EMConversation.EMConversationType.Chat, true);
		// Resource 0 is never inflated because getView is overridden to build plain TextViews.
		adapter = new ArrayAdapter<EMMessage>(mContext, 0, conversation.getAllMessages()) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView row = convertView == null ? new TextView(mContext) : (TextView) convertView;
				EMMessage message = getItem(position);
				row.setText(((EMTextMessageBody) message.getBody()).getMessage());
				// Messages from userId are the other side's and go left; anything else is treated
				// as sent and goes right.
				row.setGravity(userId.equals(message.getFrom()) ? Gravity.LEFT : Gravity.RIGHT);
				return row;
			}
		};
		listMessage.setAdapter(adapter);
		// Scrolls to the newest message.
		listMessage.setSelection(adapter.getCount() - 1);
		conversation.markAllMessagesAsRead();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.layout_back:
			finish();
			break;
		case R.id.btn_send:
			String content = etMessage.getText().toString().trim();
			if (content.length() > 0) {
				EMMessage message = EMMessage.createTxtSendMessage(content, userId);
				EMClient.getInstance().chatManager().sendMessage(message);
				// Own messages are shown here because the listener only shows those whose sender
				// is userId.
				show(message);
				etMessage.setText("");
			}
			break;
		default:
			break;
		}
	}

	private void show(EMMessage message) {
		adapter.add(message);
		listMessage.setSelection(adapter.getCount() - 1);
	}

	@Override
	protected void onDestroy() {
		EMClient.getInstance().chatManager().removeMessageListener(messageListener);
		super.onDestroy();
	}
}
