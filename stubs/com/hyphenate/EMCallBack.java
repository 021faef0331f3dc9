// Stand-in for the Hyphenate (Easemob) IM SDK: the answer to login/logout.
package com.hyphenate;

public interface EMCallBack {
	void onSuccess();

	void onError(int code, String error);

	void onProgress(int progress, String status);
}
