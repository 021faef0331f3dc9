/*
 * Shows the user's profile tab: each time it resumes it fills in the name, signature, avatar and
 * score from the UserService singleton, and it sends taps on the menu rows to other activities or
 * to a share dialog at the bottom of the screen. Setup runs in onActivityCreated, so views are
 * found through the host activity's hierarchy. A broadcast receiver, registered on the first
 * resume, listens for "shareNotice" intents and either shares to QQ through the Tencent instance
 * or opens the Weibo share screen. onActivityResult passes results on to the Tencent SDK so the
 * share listener gets its callback, and onDestroy unregisters the receiver.
 */
package com.garnorex.yz.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnorex.yz.R;
import com.garnorex.yz.dialog.ShareDialog;
import com.garnorex.yz.http.Constants;
import com.garnorex.yz.manger.MyAccountActivity;
import com.garnorex.yz.manger.MyBegActivity;
import com.garnorex.yz.manger.MyBegBorrowActivity;
import com.garnorex.yz.manger.MyFavoritesActivity;
import com.garnorex.yz.manger.MySendActivity;
import com.garnorex.yz.manger.PersonInfoActivity;
import com.garnorex.yz.manger.SettingActivity;
import com.garnorex.yz.manger.UserFadBackActivity;
import com.garnorex.yz.manger.WeiboShareActivity;
import com.garnorex.yz.tools.CommonUtil;
import com.garnorex.yz.tools.UserService;
import com.tencent.connect.share.QQShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

public class MyFragment extends Fragment implements View.OnClickListener {
	/**
	 * Menu rows; initListener sets this fragment as the click handler of each row, and onClick
	 * tells them apart by view id.
	 */
	private LinearLayout layoutMySend, layoutMyZujie, layoutMyBeg,
			layoutMyCollection, layoutMyYaoqing, layoutMyAccount,
			layoutMySetting, layoutAboutUs, layoutFad;
	/**
	 * zhiscore shows the user's score followed by the "分" suffix.
	 */
	private TextView tvName, tvDesc, zhiscore;
	private ImageView headerImage;// 头像
	private RelativeLayout layoutPersonInfo;
	/**
	 * Set in initView and read again on every onResume.
	 */
	private UserService user;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only returns the inflated layout; the child views are looked up later through
		// getActivity() in initView.
		return inflater.inflate(R.layout.act_my_fragment, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Order matters: initListener calls methods on fields that only initView fills, and
		// initData creates mTencent and tencentListener, which shareQQFriends and onActivityResult
		// need.
		initView();
		initListener();
		initData();
	}

	private void initView() {
		// Must be assigned before onResume, which dereferences user without a check.
		user = UserService.getInstance(getActivity());
		layoutMySend = (LinearLayout) getActivity()
				.findViewById(R.id.layoutMySend);
		layoutMyZujie = (LinearLayout) getActivity().findViewById(
				R.id.layoutMyZujie);
		layoutMyBeg = (LinearLayout) getActivity().findViewById(
				R.id.layoutMyBeg);
		layoutMyCollection = (LinearLayout) getActivity().findViewById(
				R.id.layoutMyCollection);
		layoutMyYaoqing = (LinearLayout) getActivity().findViewById(
				R.id.layoutMyYaoqing);
		layoutMyAccount = (LinearLayout) getActivity().findViewById(
				R.id.layoutMyAccount);
		layoutMySetting = (LinearLayout) getActivity().findViewById(
				R.id.layoutMySetting);
		layoutAboutUs = (LinearLayout) getActivity().findViewById(
				R.id.layoutAboutUs);
		layoutFad = (LinearLayout) getActivity().findViewById(
				R.id.layoutFad);

		tvName = (TextView) getActivity().findViewById(R.id.tvName);
		tvDesc = (TextView) getActivity().findViewById(R.id.tvDesc);

		headerImage = (ImageView) getActivity().findViewById(R.id.headerImage);
		layoutPersonInfo = (RelativeLayout) getActivity().findViewById(
				R.id.layoutPersonInfo);

		zhiscore = (TextView) getActivity().findViewById(R.id.zhiscore);
	}

	private void initListener() {
		layoutMySend.setOnClickListener(this);
		layoutMyZujie.setOnClickListener(this);
		layoutMyBeg.setOnClickListener(this);
		layoutMyCollection.setOnClickListener(this);
		layoutMyYaoqing.setOnClickListener(this);
		layoutMyAccount.setOnClickListener(this);
		layoutMySetting.setOnClickListener(this);
		layoutAboutUs.setOnClickListener(this);
		layoutFad.setOnClickListener(this);
		layoutPersonInfo.setOnClickListener(this);
	}

	/**
	 * Creates the Tencent instance from the application context and a single listener that both
	 * shareToQQ and onActivityResultData use.
	 */
	private void initData() {
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getActivity()
				.getApplicationContext());
		tencentListener = new BaseTencentListener();

	}

	@Override
	public void onResume() {
		super.onResume();
		// The values are read again on every resume, so changes made while another screen was on
		// top show up when the user comes back.
		tvName.setText(user.getNickName());
		tvDesc.setText(user.getSignature());
		// An empty head URL falls back to the bundled default image; otherwise the image is loaded
		// from the URL.
		if (CommonUtil.isEmpty(user.getHeadUrl())) {
			headerImage.setImageResource(R.drawable.img_default);
		} else {// 设置头像
			CommonUtil.displayImage(user.getHeadUrl(), headerImage);
		}

		// String concatenation, so a score of 80 is shown as "80分".
		zhiscore.setText(user.getScore() + "分");

		// 注册分享通知的广播
		if (receiver == null) {
			// The null check means the receiver is registered only once, even though onResume runs
			// many times. It stays registered while the fragment is paused, until onDestroy.
			receiver = new ReceiveBroadCast();
			IntentFilter filter = new IntentFilter();
			filter.addAction("shareNotice");
			getActivity().registerReceiver(receiver, filter);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layoutPersonInfo:// 个人资料
			getActivity().startActivity(
					new Intent(getActivity(), PersonInfoActivity.class));
			break;
		case R.id.layoutFad:// 反馈
			getActivity().startActivity(
					new Intent(getActivity(), UserFadBackActivity.class));
			break;
		case R.id.layoutMySend:// 我的发布
			getActivity().startActivity(
					new Intent(getActivity(), MySendActivity.class));
			break;
		case R.id.layoutMyZujie:// 我的被租借
			getActivity().startActivity(
					new Intent(getActivity(), MyBegActivity.class));
			break;
		case R.id.layoutMyBeg:// 我的租借
			getActivity().startActivity(
					new Intent(getActivity(), MyBegBorrowActivity.class));
			break;
		case R.id.layoutMyCollection:// 我的收藏
			getActivity().startActivity(
					new Intent(getActivity(), MyFavoritesActivity.class));
			break;
		case R.id.layoutMyYaoqing:// 邀请朋友
			// The invite dialog is given the host activity, the argument "1", an invite title, and
			// an image path under headImgUrlHost.
			ShareDialog shareDialog = new ShareDialog(getActivity(), "1", "来自有租的邀请",
					Constants.headImgUrlHost + "/assets/images/login.png");
			// Full width, gravity at the bottom and the slide-in animation are set on the window
			// before showDialog, so the dialog opens as a sheet at the bottom of the screen.
			Window dialogWindow = shareDialog.getWindow();
			dialogWindow.setLayout(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			dialogWindow.setGravity(Gravity.BOTTOM);
			dialogWindow.setWindowAnimations(R.style.dialog_animation_from_bottom);
			shareDialog.showDialog();
			break;
		case R.id.layoutMyAccount:// 我的钱包
			getActivity().startActivity(
					new Intent(getActivity(), MyAccountActivity.class));
			break;
		case R.id.layoutMySetting:// 设置
			getActivity().startActivity(
					new Intent(getActivity(), SettingActivity.class));
			break;
		}
	}

	/**
	 * Null until initData runs in onActivityCreated.
	 */
	private Tencent mTencent;
	private BaseTencentListener tencentListener;
	/**
	 * Null until the first onResume; once it is non-null, it is registered with the activity.
	 */
	private ReceiveBroadCast receiver;

	/**
	 * 分享给QQ好友
	 */
	private void shareQQFriends(String name, String url, String headerUrl) // 分享给QQ好友
	{
		// If no Tencent instance exists, a toast is shown and nothing is sent.
		if (CommonUtil.isEmpty(mTencent)) {
			CommonUtil.toast("腾讯初始化失败", getActivity());
			return;
		}
		Bundle params = new Bundle();
		// The default type shares a link card built from the title, summary, target URL and image
		// URL. The extra flag hides the QZone option in QQ's share panel.
		params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE,
				QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
		params.putString(QQShare.SHARE_TO_QQ_TITLE, name);
		params.putString(QQShare.SHARE_TO_QQ_SUMMARY, "来自有租好友的邀请");
		params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, url);
		params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, headerUrl);
		params.putString(QQShare.SHARE_TO_QQ_APP_NAME, "");
		params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, QQShare.SHARE_TO_QQ_FLAG_QZONE_ITEM_HIDE);
		// The result reaches tencentListener later, through the onActivityResult forwarding below.
		mTencent.shareToQQ(getActivity(), params, tencentListener);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Without this forwarding, the SDK cannot deliver onComplete/onError/onCancel to
		// tencentListener after returning from QQ.
		if (mTencent != null) {
			Tencent.onActivityResultData(requestCode, resultCode, data,
					tencentListener);
		}
	}

	/**
	 * Only a successful share gives feedback (a toast); an error or a cancel is ignored without
	 * any message.
	 */
	private class BaseTencentListener implements IUiListener {
		@Override
		public void onComplete(Object response) {
			CommonUtil.toast("分享成功", getActivity());
		}

		@Override
		public void onError(UiError e) {
		}

		@Override
		public void onCancel() {
		}
	}

	/**
	 * Reads the "type" extra of a "shareNotice" intent. "shareQQ" passes the url, name and
	 * headerUrl extras on to shareQQFriends. "shareWeibo" opens WeiboShareActivity without passing
	 * any extras. Any other type does nothing.
	 */
	public class ReceiveBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String url = intent.getStringExtra("url");
			String name = intent.getStringExtra("name");
			String headerUrl = intent.getStringExtra("headerUrl");
			if (intent.getStringExtra("type").equals("shareQQ")) {
				// The argument order is name, url, headerUrl, which map to the QQ title, target
				// URL and image URL.
				shareQQFriends(name, url,headerUrl);// 分享到QQ好友
			} else if (intent.getStringExtra("type").equals("shareWeibo")) {
				getActivity().startActivity(new Intent(getActivity(), WeiboShareActivity.class));
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters only when onResume has registered the receiver; a fragment destroyed before
		// its first resume skips this.
		if (!CommonUtil.isEmpty(receiver)) {
			getActivity().unregisterReceiver(receiver);
		}
	}
}
