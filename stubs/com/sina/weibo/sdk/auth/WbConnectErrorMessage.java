// Stand-in for the Sina Weibo SDK: a failed authorization. The stand-in never fails.
package com.sina.weibo.sdk.auth;

public class WbConnectErrorMessage {
}
