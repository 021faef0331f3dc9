// Stand-in for the Sina Weibo SDK: authorization. No Weibo app here; authorize() answers on the
// main thread as the SDK does when the user grants access: onSuccess with a fresh token valid
// for 30 days.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;

import java.util.UUID;

public class SsoHandler {
	public SsoHandler(Activity activity) {
	}

	public void authorize(final WbAuthListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onSuccess(new Oauth2AccessToken("weibo-" + UUID.randomUUID(),
						System.currentTimeMillis() + 30L * 24 * 3600 * 1000));
			}
		});
	}

	/** The stand-in answers directly, never through an activity result, so there is nothing here. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
