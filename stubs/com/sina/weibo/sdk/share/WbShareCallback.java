// Stand-in for the Sina Weibo SDK: the answer to a share.
package com.sina.weibo.sdk.share;

public interface WbShareCallback {
	void onWbShareSuccess();

	void onWbShareFail();

	void onWbShareCancel();
}
