// Stand-in for the Sina Weibo SDK: installing the app key; the stand-in needs nothing from it.
package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

public class WbSdk {
	public static void install(Context context, AuthInfo authInfo) {
	}
}
