// Stand-in for the Sina Weibo SDK: sharing. No Weibo app here; shareMessage() answers as the Weibo
// client does when the user completes the share: it hands a result intent (extra
// "_weibo_resp_errcode" 0) back to the sharing activity's onNewIntent, on the main thread, and
// doResultIntent() reads it (0 success, anything else failure).
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

import java.lang.reflect.Method;

public class WbShareHandler {
	private static final String ERRCODE = "_weibo_resp_errcode";
	private final Activity activity;

	public WbShareHandler(Activity activity) {
		this.activity = activity;
	}

	public boolean registerApp() {
		return true;
	}

	public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					Method onNewIntent = Activity.class.getDeclaredMethod("onNewIntent", Intent.class);
					onNewIntent.setAccessible(true);
					onNewIntent.invoke(activity, new Intent().putExtra(ERRCODE, 0));
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
	}

	public void doResultIntent(Intent intent, WbShareCallback callback) {
		int code = intent.getIntExtra(ERRCODE, -1);
		// Code 1 is also reported as a failure here, while the SDK reports it through
		// onWbShareCancel.
		if (code == 0) {
			callback.onWbShareSuccess();
		} else {
			callback.onWbShareFail();
		}
	}
}
