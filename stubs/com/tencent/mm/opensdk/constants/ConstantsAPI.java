// Stand-in for the WeChat open SDK: the kinds of request and answer.
package com.tencent.mm.opensdk.constants;

public interface ConstantsAPI {
	int COMMAND_SENDAUTH = 1;
	int COMMAND_SENDMESSAGE_TO_WX = 2;
}
