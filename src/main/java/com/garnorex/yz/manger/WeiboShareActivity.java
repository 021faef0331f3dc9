/*
 * Shares one fixed Weibo message, made of a text, the app icon and a download web page, and
 * authorizes with Weibo first when needed. initView installs the SDK, then shares at once if the
 * user service reports a Weibo token, or starts SSO authorization whose success callback saves the
 * token and sends the same message. Authorization results arrive through onActivityResult and
 * share results through onNewIntent; failure, cancel and each share outcome show a toast and
 * finish.
 */
package com.garnorex.yz.manger;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Window;

import com.garnorex.yz.BaseActivity;
import com.garnorex.yz.R;
import com.garnorex.yz.http.Constants;
import com.garnorex.yz.tools.CommonUtil;
import com.garnorex.yz.tools.UserService;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.sina.weibo.sdk.utils.Utility;

/**
 * Shares a text, an image and a web page to Weibo, first running Weibo authorization when the user
 * has no stored Weibo token; it finishes once the share ends or the authorization fails or is
 * cancelled.
 */
public class WeiboShareActivity extends BaseActivity {
	private SsoHandler mSsoHandler;
	/**
	 * Built only when sharing starts, in either branch of initView; onNewIntent reads the share
	 * result through it.
	 */
	private WbShareHandler shareHandler;
	private UserService user;
	private SharedPreferences shared;
	private SharedPreferences.Editor editor;
	private AuthInfo authInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android accepts window features only before content is set, so this precedes init().
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		init();
	}

	@Override
	protected void initView() {
		super.initView();
		shared = getSharedPreferences(Constants.loginInfo, MODE_PRIVATE);
		editor = shared.edit();
		user = UserService.getInstance(mContext);
		// Weibo app credentials, OAuth redirect URL and comma-separated permission scopes; the SDK
		// is installed with them before any handler is built.
		authInfo = new AuthInfo(mContext, "YOUR_WEIBO_APP_KEY","https://api.weibo.com/oauth2/default.html", "email,direct_messages_read,direct_messages_write,"
				+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
				+ "follow_app_official_microblog," + "invitation_write");
		WbSdk.install(this, authInfo);

		mSsoHandler = new SsoHandler(this);
		// A stored Weibo token skips authorization; otherwise the authorize callback builds and
		// sends the same three-part message.
		if (!CommonUtil.isEmpty(user.getWeiboToken())) {
			shareHandler = new WbShareHandler(this);
			shareHandler.registerApp();
			WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
			weiboMessage.textObject = getTextObj();
			weiboMessage.imageObject = getImageObj();
			weiboMessage.mediaObject = getWebpageObj();
			shareHandler.shareMessage(weiboMessage, false);
		} else {
			mSsoHandler.authorize(new WbAuthListener() {
				
				@Override
				public void onSuccess(Oauth2AccessToken oauth2AccessToken) {
					// Only a valid session is stored and shared; the token's string form goes
					// under "weiboToken", and commit writes it synchronously before sharing
					// starts.
					if (oauth2AccessToken.isSessionValid()) {
						// 保存 Token 到 SharedPreferences
						editor.putString("weiboToken", oauth2AccessToken.toString());
						editor.commit();
						shareHandler = new WbShareHandler(WeiboShareActivity.this);
						shareHandler.registerApp();
						WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
						weiboMessage.textObject = getTextObj();
						weiboMessage.imageObject = getImageObj();
						weiboMessage.mediaObject = getWebpageObj();
						shareHandler.shareMessage(weiboMessage, false);
					}
				}
				
				@Override
				public void onFailure(WbConnectErrorMessage wbConnectErrorMessage) {
					// Authorization failure shows the same cancel toast as a user cancel and
					// closes.
					CommonUtil.toast("分享取消", mContext);
					finish();
				}
				
				@Override
				public void cancel() {
					CommonUtil.toast("分享取消", mContext);
					finish();
				}
			});
		}
	}

	@Override
	protected void initListener() {
		super.initListener();
	}

	@Override
	protected void initData() {
		super.initData();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// The Weibo client returns the share outcome as a new intent; doResultIntent turns it into
		// one of three callbacks, each of which shows a toast and finishes.
		super.onNewIntent(intent);
		// 接收微博客户端分享的结果
		shareHandler.doResultIntent(intent, new WbShareCallback() {
			
			@Override
			public void onWbShareSuccess() {
				CommonUtil.toast("分享成功", mContext);
				finish();
			}
			
			@Override
			public void onWbShareFail() {
				CommonUtil.toast("分享失败", mContext);
				finish();
			}
			
			@Override
			public void onWbShareCancel() {
				CommonUtil.toast("分享取消", mContext);
				finish();
			}
		});
	}

	private TextObject getTextObj() {

		TextObject textObject = new TextObject();
		textObject.text = getSharedText();
		textObject.title = "有租";
		textObject.actionUrl = "http://admin.rental.example/index.php/download";
		return textObject;

	}

	private ImageObject getImageObj() {

		ImageObject imageObject = new ImageObject();
		// The app icon is decoded from resources on each call; getWebpageObj decodes it again for
		// its thumbnail.
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.app_icon);
		imageObject.setImageObject(bmp);
		return imageObject;
	}

	private String getSharedText() {
		return "来自有租的邀请";

	}

	/**
	 * 创建网页消息对象。
	 * 
	 * @return 网页消息对象。
	 */
	private WebpageObject getWebpageObj() {
		WebpageObject mediaObject = new WebpageObject();
		// A fresh GUID per call identifies this web page object.
		mediaObject.identify = Utility.generateGUID();
		mediaObject.title = "有租分享";
		mediaObject.description = "有租分享";

		// 设置缩略图
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.app_icon);

		mediaObject.setThumbImage(bmp);
		mediaObject.actionUrl = "http://admin.rental.example/index.php/download";
		mediaObject.defaultText = "来自有租的邀请";
		return mediaObject;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// SSO 授权回调
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
}
