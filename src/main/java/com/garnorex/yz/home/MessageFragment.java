/*
 * Keeps the shown conversations in one list that refresh() rebuilds and ConversationAdapter reads,
 * so a tap's position indexes the same list. refresh runs on every resume and whenever the tab
 * becomes visible again. Nicknames and avatars come from friend(), which scans the saved records
 * on each call: once per bound row and once per tap.
 */
package com.garnorex.yz.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garnorex.yz.R;
import com.garnorex.yz.http.Constants;
import com.garnorex.yz.im.ChatActivity;
import com.garnorex.yz.manger.NotificationAssistantActivity;
import com.garnorex.yz.tools.CommonUtil;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 消息: 通知助手一行, 其下是聊天会话(最新的在前), 点开进入 ChatActivity。"admin" 的会话是通知,
 * 由通知助手显示。对方的昵称和头像取自 SaveIMListHeaderUrl 中的 "手机,昵称,头像;" 记录。
 */
public class MessageFragment extends Fragment {

	/**
	 * Shared by refresh, the adapter and the item click; only refresh changes it.
	 */
	private List<EMConversation> conversations = new ArrayList<EMConversation>();
	private ConversationAdapter adapter;
	/**
	 * Shows month, day, hour and minute, with no year.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.act_message_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getView().findViewById(R.id.layoutHeader).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), NotificationAssistantActivity.class));
			}
		});
		ListView msgList = (ListView) getView().findViewById(R.id.msgList);
		adapter = new ConversationAdapter();
		msgList.setAdapter(adapter);
		msgList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes conversations as last sorted by refresh, which is the order the
				// list shows.
				String userId = conversations.get(position).conversationId();
				Intent intent = new Intent(getActivity(), ChatActivity.class);
				intent.putExtra("userId", userId);
				// The nickname from the saved record, or the id itself when there is none.
				intent.putExtra("name", friend(userId)[1]);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		refresh();
	}

	// 标签页切换只隐藏和显示, 显示时重新读取会话
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			refresh();
		}
	}

	public void refresh() {
		// Returns early until onActivityCreated has created the adapter, since the list would have
		// nothing to redraw.
		if (adapter == null) {
			return;
		}
		conversations.clear();
		for (EMConversation c : EMClient.getInstance().chatManager().getAllConversations().values()) {
			// Conversations with id "admin" belong to the notification row. Ones without a last
			// message are left out because both the sort and the row read getLastMessage.
			if (!c.conversationId().equals("admin") && c.getLastMessage() != null) {
				conversations.add(c);
			}
		}
		Collections.sort(conversations, new Comparator<EMConversation>() {
			@Override
			public int compare(EMConversation a, EMConversation b) {
				// Comparing b before a sorts newest first; Long.compare avoids the overflow that a
				// subtraction cast to int could give.
				return Long.compare(b.getLastMessage().getMsgTime(), a.getLastMessage().getMsgTime());
			}
		});
		adapter.notifyDataSetChanged();
	}

	// {手机, 昵称, 头像}; 没有记录时昵称为手机号, 头像为空
	private String[] friend(String userId) {
		String saved = getActivity().getSharedPreferences(Constants.loginInfo, Context.MODE_PRIVATE)
				.getString(Constants.SaveIMListHeaderUrl, "");
		String[] found = { userId, userId, "" };
		for (String entry : saved.split(";")) {
			String[] f = entry.split(",");
			// A later matching entry overrides an earlier one. split drops trailing empty strings,
			// so "u1,nick," has only two fields and is skipped, while "u1,nick,a.png" gives
			// nickname "nick" and avatar "a.png".
			if (f.length >= 3 && f[0].equals(userId)) {
				found = f;
			}
		}
		return found;
	}

	private class ConversationAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return conversations.size();
		}

		@Override
		public Object getItem(int position) {
			return conversations.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Inflated against parent with attach set to false so the row's layout params
				// apply; the views are looked up again on each bind.
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.row_chat_history, parent, false);
			}
			EMConversation c = conversations.get(position);
			EMMessage last = c.getLastMessage();
			String[] f = friend(c.conversationId());
			ImageView avatar = (ImageView) convertView.findViewById(R.id.avatar);
			// An empty avatar field shows the built-in default; otherwise a path without "http" is
			// put after Constants.headImgUrlHost.
			if (CommonUtil.isEmpty(f[2])) {
				avatar.setImageResource(R.drawable.img_default);
			} else {
				CommonUtil.displayImage(f[2].contains("http") ? f[2] : Constants.headImgUrlHost + f[2], avatar);
			}
			((TextView) convertView.findViewById(R.id.name)).setText(f[1]);
			((TextView) convertView.findViewById(R.id.message)).setText(((EMTextMessageBody) last.getBody()).getMessage());
			((TextView) convertView.findViewById(R.id.time)).setText(sdf.format(new Date(last.getMsgTime())));
			TextView unread = (TextView) convertView.findViewById(R.id.unread_msg_number);
			unread.setText(String.valueOf(c.getUnreadMsgCount()));
			// The count is set even when it is zero; INVISIBLE then hides the badge while keeping
			// its space in the row.
			unread.setVisibility(c.getUnreadMsgCount() > 0 ? View.VISIBLE : View.INVISIBLE);
			return convertView;
		}
	}
}
