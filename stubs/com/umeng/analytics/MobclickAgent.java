// Stand-in for the Umeng analytics SDK: nothing is reported, so this does nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
	public static void onKillProcess(Context context) {
	}
}
