// Stand-in for the Tencent QQ open SDK (com.tencent.tauth): no QQ app here. shareToQQ answers on
// the main thread as the SDK does when the user completes the share: onComplete with {"ret":0}.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.Collections;

public class Tencent {
	private Tencent() {
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void shareToQQ(Activity activity, Bundle params, final IUiListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// params is ignored here; the real SDK shares from it.
				listener.onComplete(new JSONObject(Collections.singletonMap("ret", 0)));
			}
		});
	}

	/** The stand-in answers directly, never through an activity result, so there is nothing here. */
	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data,
			IUiListener listener) {
		return false;
	}
}
