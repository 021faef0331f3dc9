// Stand-in for the WeChat open SDK: a request to WeChat.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
	public String transaction;

	/** One of the ConstantsAPI.COMMAND_ values. */
	public abstract int getType();
}
