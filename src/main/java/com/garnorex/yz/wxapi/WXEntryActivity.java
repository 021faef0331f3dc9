/*
 * Started both by the app and by WeChat: onCreate first offers its intent to the SDK, and only an
 * intent the SDK leaves is read as the app's request for a login or a share. A share loads the
 * cover through ImageLoader, then sends the page link with a thumbnail made from it. WeChat's
 * answers come in through onNewIntent and handleIntent to onResp, which turns a login code into a
 * server sign-in stored in the login preferences, or ends a share with a toast. Each path through
 * onResp and the sign-in finishes the activity.
 */
package com.garnorex.yz.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.garnorex.yz.http.Constants;
import com.garnorex.yz.http.HttpUtil;
import com.garnorex.yz.im.DemoHelper;
import com.garnorex.yz.tools.CommonUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;

/**
 * 微信登录与分享. The extra "type" says what to ask WeChat for: "-1" a login (from LoginActivity),
 * "1" a share to a chat and "2" a share to the timeline (from ShareDialog, with "cover",
 * "shareUrl" and "name"). WeChat's answer arrives through onNewIntent and ends in onResp.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	private static final String APP_ID = "YOUR_WX_APP_ID";

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The SDK is registered with the app id before any request or answer is handled.
		api = WXAPIFactory.createWXAPI(this, APP_ID);
		api.registerApp(APP_ID);
		// Started by WeChat with an answer, or by the app with a request to make.
		if (!api.handleIntent(getIntent(), this)) {
			String type = getIntent().getStringExtra("type");
			if ("-1".equals(type)) {
				SendAuth.Req req = new SendAuth.Req();
				req.scope = "snsapi_userinfo";
				api.sendReq(req);
			} else {
				// Any type but "-1" shares, and only "2" picks the timeline, so a missing type
				// shares to a chat.
				share("2".equals(type) ? SendMessageToWX.Req.WXSceneTimeline
						: SendMessageToWX.Req.WXSceneSession);
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return this intent rather than the one that
		// started the screen.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	/** Loads the cover for the thumbnail, then shares the page with or without it. */
	private void share(final int scene) {
		final String url = getIntent().getStringExtra("shareUrl");
		final String name = getIntent().getStringExtra("name");
		ImageLoader loader = ImageLoader.getInstance();
		// The image loader is set up with defaults only if nothing has initialised it before.
		if (!loader.isInited()) {
			loader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		}
		loader.loadImage(getIntent().getStringExtra("cover"), new SimpleImageLoadingListener() {

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				sendShare(scene, url, name, loadedImage);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				// A cover that fails to load still shares, just without a thumbnail.
				sendShare(scene, url, name, null);
			}
		});
	}

	private void sendShare(int scene, String url, String name, Bitmap cover) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = name;
		if (cover != null) {
			// WeChat takes a small thumbnail (under 32 KB).
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Scaled to exactly 100 by 100 pixels, without keeping the aspect ratio, and written
			// as JPEG at quality 80.
			Bitmap.createScaledBitmap(cover, 100, 100, true).compress(Bitmap.CompressFormat.JPEG, 80, out);
			msg.thumbData = out.toByteArray();
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.message = msg;
		req.scene = scene;
		api.sendReq(req);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// SendAuth.Resp answers the login; any other response is read as a share result.
		if (resp instanceof SendAuth.Resp) {
			if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
				wechatLogin(((SendAuth.Resp) resp).code);
			} else {
				// LoginActivity left its progress dialog showing.
				CommonUtil.cancelProgress();
				finish();
			}
		} else {
			// Any error code other than ERR_OK, a cancel included, gets the failure toast.
			CommonUtil.toast(resp.errCode == BaseResp.ErrCode.ERR_OK ? "分享成功" : "分享失败", this);
			finish();
		}
	}

	/** Signs in with WeChat's code and stores the profile as LoginActivity's password login does. */
	private void wechatLogin(String code) {
		RequestParams params = new RequestParams();
		params.put("code", code);
		// The code from WeChat goes to the server's wechatLogin endpoint; both callbacks dismiss
		// the progress dialog and finish.
		HttpUtil.post(Constants.wechatLogin, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				CommonUtil.cancelProgress();
				if (responseBody != null) {
					try {
						JSONObject jsonObj = new JSONObject(new String(responseBody));
						// Code "0" means signed in; anything else shows the server's msg.
						if (jsonObj.optString("code").equals("0")) {
							CommonUtil.toast("登录成功", WXEntryActivity.this);
							JSONObject js = jsonObj.optJSONObject("parameter");
							SharedPreferences.Editor editor = getSharedPreferences(Constants.loginInfo,
									Context.MODE_PRIVATE).edit();
							editor.putString("nickname", js.optString("nickname")); // 姓名
							editor.putString("headimgurl", js.optString("headimgurl")); // 头像
							editor.putString("user_id", js.optString("user_id"));
							editor.putString("token", js.optString("token"));
							editor.putString("mobile", js.optString("mobile"));
							editor.putString("signature", js.optString("signature"));
							editor.putString("sex", js.optString("sex"));
							editor.putString("birthday", js.optString("birthday"));
							// The score is read from zm_score but stored as score.
							editor.putString("score", js.optString("zm_score"));
							editor.commit();

							// DemoHelper is initialised only after the profile is committed.
							DemoHelper.getInstance().init(getApplicationContext());
							// Closes LoginActivity, which waits beneath this screen.
							CommonUtil.removeActivityMain();
						} else {
							CommonUtil.toast(jsonObj.optString("msg"), WXEntryActivity.this);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Reached alike after a success, a server refusal or a JSON error.
				finish();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				CommonUtil.cancelProgress();
				finish();
			}
		});
	}
}
