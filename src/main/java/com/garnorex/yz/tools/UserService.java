/*
 * Reads the logged-in user's stored profile from a private SharedPreferences file named by
 * Constants.loginInfo. Each getter returns "" when its key is absent, and isLogin treats any
 * non-empty token as logged in. exitClearCache wipes that file, logs out of the Hyphenate chat
 * client and Umeng analytics, and deletes two local cache folders. The Context from the latest
 * getInstance call is kept in a static field, which exitClearCache later uses.
 */
package com.garnorex.yz.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.garnorex.yz.http.Constants;
import com.garnorex.yz.im.FileUtils;
import com.hyphenate.chat.EMClient;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class UserService {
	private static UserService instance;

	private SharedPreferences share;
	private SharedPreferences.Editor editor;
	private static Context mContext;

	private UserService(Context context) {
		// MODE_PRIVATE keeps the preferences file readable only by this app.
		share = context.getSharedPreferences(Constants.loginInfo, Context.MODE_PRIVATE);// 获取用户信息
		editor = share.edit();
	}

	public static UserService getInstance(Context context) {
		// Overwritten on every call, so exitClearCache uses whichever context was passed most
		// recently.
		mContext = context;
		if (instance == null)
			return new UserService(context);
		else
			return instance;
	}


	/**
	 * 退出登录时销毁用户缓存
	 */
	public void exitClearCache(boolean isUserExit) {
		editor.clear();
		// commit writes synchronously, so getToken returns "" and isLogin returns false as soon as
		// this returns.
		editor.commit();
		EMClient.getInstance().logout(true);//环信退出登录
		MobclickAgent.onKillProcess(mContext);//友盟退出登陆
		// Only a user-initiated exit shows the toast; other callers clear the cache silently.
		if (isUserExit)
			CommonUtil.toast("退出登陆成功", mContext);
		//清空缓存
		File myCaptureFile = new File(FileUtils.SDPATH);
		// The TEMP folder at the external storage root; both folders are deleted recursively.
		File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "TEMP");
		CommonUtil.RecursionDeleteFile(myCaptureFile);
		CommonUtil.RecursionDeleteFile(file);

	}

	/**
	 * 获得手机
	 */
	public String getMobile() {
		return share.getString("mobile", "");
	}
	/**
	 * 获得头像
	 */
	public String getHeadUrl() {
		return share.getString("headimgurl", "");
	}

	/**
	 * 获得nickName
	 */
	public String getNickName() {
		return share.getString("nickname", "");
	}

	/**
	 * 获取标记
	 */
	public String getToken() {
		return share.getString("token", "");
	}

	/**
	 * 获取性别不设置则为空字符串
	 */
	public String getSex() {
		return share.getString("sex", "");
	}

	/**
	 * 获取个性签名
	 */
	public String getSignature() {
		return share.getString("signature", "");
	}

	/**
	 * 获取生日不设置则为空字符串
	 */
	public String getBirthday() {
		return share.getString("birthday", "");
	}

	/**
	 * 获取用户id
	 */
	public String getUserId() {
		return share.getString("user_id", "");
	}

	/**
	 * 获取用户积分
	 */
	public String getScore() {
		return share.getString("score", "");
	}

	/**
	 * Coordinates are stored as strings, so callers must parse them and handle "".
	 */
	public String getLongiude() {
		return share.getString("longiude", "");
	}

	public String getLatitude() {
		return share.getString("latitude", "");
	}

	public String getCurrentLongiude() {
		return share.getString("currentlongiude", "");
	}

	public String getCurrentLatitude() {
		return share.getString("currentlatitude", "");
	}

	public String getCurrentCity() {
		return share.getString("city", "");
	}

	/**
	 * The noChange keys are stored separately from the "city" key that getCurrentCity reads.
	 */
	public String getCurrentNoChangeCity() {
		return share.getString("noChangeCity", "");
	}

	public String getCurrentNoChangeProvice() {
		return share.getString("noChangeProvice", "");
	}

	public String getCurrentNoChangeArea() {
		return share.getString("noChangeArea", "");
	}

	public String getWeiboToken() {
		return share.getString("weiboToken", "");
	}

	/**
	 * Reads the "threshold" key.
	 */
	public String getAliCountMoney() {
		return share.getString("threshold", "");
	}

	public String getGovIMInfo() {
		return share.getString("IMInfo", "");
	}

	public boolean isLogin(){
		return !getToken().equals("");
	}
}
