// Stand-in for the Tencent QQ open SDK: the answer to a QQ action.
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
