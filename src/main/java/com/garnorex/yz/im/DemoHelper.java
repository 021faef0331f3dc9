package com.garnorex.yz.im;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;

import com.garnorex.yz.http.Constants;
import com.garnorex.yz.tools.UserService;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import java.util.List;

/**
 * 环信: logs the stored user in and keeps the notices that "admin" sends. A notice is appended to
 * the "IMInfo" preference as "time逗type逗id逗content逗msgId~@;@~", the form that
 * NotificationAssistantActivity reads and deletes.
 */
public class DemoHelper {
	/**
	 * Created when the class loads, but appContext stays null until init runs; saveNotice is only
	 * reached through the listener that init adds.
	 */
	private static DemoHelper instance = new DemoHelper();

	private Context appContext;
	private boolean listening;

	public static DemoHelper getInstance() {
		return instance;
	}

	/**
	 * Logs in with the stored mobile (the name other users chat to) and user id, and starts
	 * listening for messages once.
	 */
	public void init(Context context) {
		appContext = context;
		UserService user = UserService.getInstance(context);
		EMClient.getInstance().login(user.getMobile(), user.getUserId(), new EMCallBack() {

			@Override
			public void onSuccess() {
			}

			@Override
			public void onError(int code, String error) {
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
		// The flag stops repeated init calls from adding a second listener, which would save every
		// admin notice twice. Login still runs on every call.
		if (!listening) {
			listening = true;
			EMClient.getInstance().chatManager().addMessageListener(new EMMessageListener() {

				@Override
				public void onMessageReceived(List<EMMessage> messages) {
					for (EMMessage message : messages) {
						// Only messages from "admin" become notices. The broadcast below goes out
						// for every batch, even one with no admin message.
						if ("admin".equals(message.getFrom())) {
							saveNotice(message);
						}
					}
					// 会话列表有变化: 消息页刷新
					LocalBroadcastManager.getInstance(appContext).sendBroadcast(new Intent("action_contact_changed"));
				}
			});
		}
	}

	private void saveNotice(EMMessage message) {
		SharedPreferences share = appContext.getSharedPreferences(Constants.loginInfo, Context.MODE_PRIVATE);
		String record = message.getMsgTime() + "逗" + message.getStringAttribute("type", "") + "逗"
				+ message.getStringAttribute("id", "") + "逗"
				+ ((EMTextMessageBody) message.getBody()).getMessage() + "逗" + message.getMsgId();
		// Appends to the stored string instead of replacing it, so earlier notices stay until
		// NotificationAssistantActivity removes them. Every record, the last one included, ends
		// with the separator.
		share.edit().putString("IMInfo", share.getString("IMInfo", "") + record + "~@;@~").commit();
	}

	public void logout(boolean unbindDeviceToken, EMCallBack callback) {
		EMClient.getInstance().logout(unbindDeviceToken, callback);
	}
}
