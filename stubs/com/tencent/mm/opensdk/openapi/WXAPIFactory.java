// Stand-in for the WeChat open SDK: no WeChat app here. WeChat answers a request by starting the
// app's wxapi.WXEntryActivity with its answer; the stand-in hands the answer, on the main thread,
// to onNewIntent of the activity given to createWXAPI (which must be that WXEntryActivity), as
// the user completing the action: errCode 0, for SendAuth.Req a SendAuth.Resp whose code is
// "wxcode-<uuid>", for SendMessageToWX.Req a SendMessageToWX.Resp. handleIntent() turns that
// intent into the BaseResp for onResp (and returns false for an intent without an answer).
package com.tencent.mm.opensdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import java.lang.reflect.Method;
import java.util.UUID;

public class WXAPIFactory {
	private static final String TYPE = "_wxapi_command_type";
	private static final String TRANSACTION = "_wxapi_baseresp_transaction";
	private static final String CODE = "_wxapi_sendauth_resp_token";
	private static final String STATE = "_wxapi_sendauth_resp_state";

	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				final Intent answer = new Intent().putExtra(TYPE, req.getType())
						.putExtra(TRANSACTION, req.transaction);
				if (req instanceof SendAuth.Req) {
					answer.putExtra(CODE, "wxcode-" + UUID.randomUUID())
							.putExtra(STATE, ((SendAuth.Req) req).state);
				}
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						try {
							Method onNewIntent = Activity.class.getDeclaredMethod("onNewIntent", Intent.class);
							onNewIntent.setAccessible(true);
							onNewIntent.invoke(context, answer);
						} catch (Exception e) {
							throw new RuntimeException(e);
						}
					}
				});
				// Always true, with no check of the request; the real SDK's sendReq returns false
				// when the request's checkArgs fails.
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra(TYPE)) {
					return false;
				}
				BaseResp resp;
				if (intent.getIntExtra(TYPE, 0) == ConstantsAPI.COMMAND_SENDAUTH) {
					SendAuth.Resp auth = new SendAuth.Resp();
					auth.code = intent.getStringExtra(CODE);
					auth.state = intent.getStringExtra(STATE);
					resp = auth;
				} else {
					resp = new SendMessageToWX.Resp();
				}
				resp.errCode = BaseResp.ErrCode.ERR_OK;
				resp.transaction = intent.getStringExtra(TRANSACTION);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
