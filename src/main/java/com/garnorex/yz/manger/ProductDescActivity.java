/*
 * Shows the detail page of one rental item: an image carousel, rent and deposit, the owner's
 * avatar and name, and a favourite heart. The server load also adds comments, distance, address,
 * credit check state and level badges. The intent extra "type" picks the mode. In mode "0" the
 * item is taken from a serialized list in the intent at index "pos". In mode "1" it is fetched
 * from the server by the "id" extra, and the response fills the item fields. The click handlers in
 * onClick read those fields. Most of those handlers send a user with no login token to
 * LoginActivity instead of acting.
 */
package com.garnorex.yz.manger;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.CoordinateConverter;
import com.amap.api.location.DPoint;
import com.garnorex.yz.BaseActivity;
import com.garnorex.yz.R;
import com.garnorex.yz.adapter.CommentAdapter;
import com.garnorex.yz.adapter.MyPagerAdapter;
import com.garnorex.yz.dialog.ShareDialog;
import com.garnorex.yz.http.Constants;
import com.garnorex.yz.http.HttpUtil;
import com.garnorex.yz.im.ChatActivity;
import com.garnorex.yz.moudle.CommentInfo;
import com.garnorex.yz.moudle.MySendInfo;
import com.garnorex.yz.tools.CommonUtil;
import com.garnorex.yz.tools.UserService;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.connect.share.QQShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductDescActivity extends BaseActivity {
	/**
	 * Set only in mode "0", from the intent's "list" extra; it is forwarded unchanged to
	 * RentNowActivity together with the same "pos" string.
	 */
	private List<MySendInfo> list;
	private MyPagerAdapter advert_adapter;
	private List<View> advert_list;
	private int numNavigation;
	/**
	 * The element of list picked by "pos"; only the mode "0" branches of onClick and initData read
	 * it.
	 */
	private MySendInfo productInfo;
	private RelativeLayout layout_back;
	private RelativeLayout layout_gg;
	private ViewPager advert_viewpager;
	/**
	 * Indicator dots, one per carousel page. getCircleImageLayout stores each dot in imageViews,
	 * and setViewPager stores the same object in imageCircleViews.
	 */
	private ImageView imageViews[], imageCircleViews[];
	private LinearLayout linerlayout_circle_one;
	private LinearLayout layoutAd;
	/**
	 * Image paths from the comma-separated product_urls field, in page order. The share dialog
	 * uses entry 0 as its picture.
	 */
	private ArrayList<String> campusscenery;
	private TextView tvName;
	private TextView tvDesc;
	private TextView tvZuJin;
	private TextView tvYaJin;
	private RoundImageView roundImg;
	private TextView tvNames;
	private RelativeLayout layoutPhone;
	private TextView tvScorePerson;

	private RelativeLayout layoutPersonInfo;
	private RelativeLayout layoutZan;
	private RelativeLayout layoutShare;
	private RelativeLayout layoutImMsg;
	private TextView tvRentNow;
	private UserService user;
	private ImageView imgZan;
	private List<CommentInfo> commentList;
	private CommentAdapter comAdapter;
	private ListView listPinLun;
	/**
	 * The platform_pledge value from the server, set only in mode "1" and forwarded to
	 * RentNowActivity as "dianfu".
	 */
	private String dianfuMoney;
	private String type;
	private TextView tvJYDesc;
	private TextView tvDistance;
	private TextView tvAdressDesc;
	private TextView tvDianFu;
	private TextView tvClickYZ;
	/**
	 * This field and those through headerUrl are filled only by the mode "1" server response; they
	 * are what onClick forwards in that mode.
	 */
	private String productName;
	private String userName;
	private String zuJin;
	private String yaJin;
	private String timename;
	private String id;
	/**
	 * phone and mobile both hold the owner's mobile. phone is dialled and used as the chat user
	 * id; mobile is compared with the logged-in user's mobile to block renting from or chatting
	 * with oneself.
	 */
	private String phone;
	private String category_id;
	private String userid;
	private String headerUrl;
	/**
	 * Login info preferences; besides login data they hold the "SaveIMListHeaderUrl" chat contact
	 * string that the chat button rewrites.
	 */
	private SharedPreferences shared;
	private SharedPreferences.Editor editor;
	private String mobile;
	private LinearLayout layoutLevel;
	/**
	 * Item coordinates as strings, set only from the mode "1" response and passed to
	 * LocationPositioningActivity; in mode "0" they stay null.
	 */
	private String lon,lat;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_product_desc_view);
		init();
		CommonUtil.addActivity(this);
	}

	@Override
	protected void initView() {
		super.initView();
		// onActivityResult forwards results to the QQ SDK only once this instance exists.
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",
				getApplicationContext());

		// Read here because initData branches on it.
		type = getIntent().getStringExtra("type");

		user = UserService.getInstance(mContext);
		shared = getSharedPreferences(Constants.loginInfo, MODE_PRIVATE);
		 editor = shared.edit(); 
		layout_back = (RelativeLayout) this.findViewById(R.id.layout_back);
		layout_gg = (RelativeLayout) this.findViewById(R.id.layout_gg);
		advert_viewpager = (ViewPager) this.findViewById(R.id.advert_viewpager);
		linerlayout_circle_one = (LinearLayout) this
				.findViewById(R.id.linerlayout_circle_one);
		campusscenery = new ArrayList<>();
		advert_list = new ArrayList<View>();
		tvName = (TextView) this.findViewById(R.id.tvName);
		tvDesc = (TextView) this.findViewById(R.id.tvDesc);
		tvZuJin = (TextView) this.findViewById(R.id.tvZuJin);
		tvYaJin = (TextView) this.findViewById(R.id.tvYaJin);
		roundImg = (RoundImageView) this.findViewById(R.id.roundImg);
		tvNames = (TextView) this.findViewById(R.id.tvNames);
		imgZan = (ImageView) this.findViewById(R.id.imgZan);
		layoutZan = (RelativeLayout) this.findViewById(R.id.layoutZan);
		tvRentNow = (TextView) this.findViewById(R.id.tvRentNow);
		layoutImMsg = (RelativeLayout) this.findViewById(R.id.layoutImMsg);
		layoutPersonInfo = (RelativeLayout) this
				.findViewById(R.id.layoutPersonInfo);
		tvJYDesc = (TextView) this.findViewById(R.id.tvJYDesc);
		tvDistance = (TextView) this.findViewById(R.id.tvDistance);
		tvClickYZ = (TextView) this.findViewById(R.id.tvClickYZ);
		tvDianFu = (TextView) this.findViewById(R.id.tvDianFu);
		layoutShare = (RelativeLayout) this.findViewById(R.id.layoutShare);
		tvAdressDesc = (TextView) this.findViewById(R.id.tvAdressDesc);
		listPinLun = (ListView) this.findViewById(R.id.listPinLun);
		tvScorePerson = (TextView) this.findViewById(R.id.tvScorePerson);
		commentList = new ArrayList<CommentInfo>();
		// The adapter is bound to the same commentList object that getProductDescInfo clears and
		// refills, so updates go through this one list.
		comAdapter = new CommentAdapter(mContext, commentList);
		listPinLun.setAdapter(comAdapter);
		layoutAd = (LinearLayout) this.findViewById(R.id.layoutAd);
		layoutPhone = (RelativeLayout) this.findViewById(R.id.layoutPhone);
		layoutLevel = (LinearLayout) this.findViewById(R.id.layoutLevel);
		// The one listener that shareQQFriends passes to the share call and that onActivityResult
		// passes to the result callback.
		tencentListener=new BaseTencentListener();
	}

	@Override
	protected void initListener() {
		super.initListener();
		// Each view gets this activity as its listener, so every tap lands in the onClick switch
		// below.
		layout_back.setOnClickListener(this);
		layoutZan.setOnClickListener(this);
		tvRentNow.setOnClickListener(this);
		layoutImMsg.setOnClickListener(this);
		layoutPersonInfo.setOnClickListener(this);
		tvJYDesc.setOnClickListener(this);
		layoutShare.setOnClickListener(this);
		layoutAd.setOnClickListener(this);
		tvClickYZ.setOnClickListener(this);
		layoutPhone.setOnClickListener(this);
		layoutLevel.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		super.initData();
		// Mode "0": everything is at hand from the intent, so the views are filled without a
		// network call.
		if (type.equals("0")) {
			list = (List<MySendInfo>) this.getIntent().getSerializableExtra(
					"list");
			// "pos" arrives as a string and is parsed; for example "2" selects the third item in
			// the list.
			productInfo = list.get(Integer.parseInt(getIntent()
					.getStringExtra("pos")));
			DisplayMetrics displaymetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			// The banner is as wide as the screen and as tall as half the width plus 50 dp; on a
			// 1080-pixel-wide screen that is 540 pixels plus the pixel size of 50 dp.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					displaymetrics.widthPixels,
					displaymetrics.widthPixels / 2 + CommonUtil.dp2px(mContext, 50));
			layout_gg.setLayoutParams(params);
			// For example "a.jpg,b.jpg" becomes two carousel pages.
			String[] str = productInfo.product_urls.split(",");
			for (int i = 0; i < str.length; i++) {
				campusscenery.add(str[i]);
			}
			setViewPager(campusscenery);
			tvName.setText(productInfo.product_name);
			tvDesc.setText(productInfo.product_desc);
			tvZuJin.setText("¥" + productInfo.rental + "/"
					+ productInfo.timing_unit_name);
			tvYaJin.setText(productInfo.pledge + "押金");
			tvNames.setText(productInfo.nickname);
			phone = productInfo.mobile;
			mobile = productInfo.mobile;
			// Avatar paths that contain "http" are used as they are; any other path gets
			// Constants.headImgUrlHost prepended.
			if (productInfo.headimgurl.contains("http")) {
				CommonUtil.displayImage(productInfo.headimgurl, roundImg);
			} else {
				CommonUtil.displayImage(
						Constants.headImgUrlHost + productInfo.headimgurl, roundImg);
			}
			// "0" shows the plain heart and "1" the red one; any other value leaves the layout's
			// default image.
			if (productInfo.liked.equals("0")) {
				imgZan.setImageResource(R.drawable.shoucang);
			} else if (productInfo.liked.equals("1")) {
				imgZan.setImageResource(R.drawable.shoucang_red);
			}
		} else if (type.equals("1")) {
			// Mode "1": every view is filled later, in the response callback.
			getProductDescInfo();
		}
	}

	@Override
	public void onClick(View v) {
		// The base class handles the tap first; this switch then handles the ids it knows.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.layout_back:
			finish();
			break;
		case R.id.layoutPersonInfo:
			// An empty token means no login, so the login screen opens instead of the owner's
			// other listings.
			if (CommonUtil.isEmpty(user.getToken())) {
				Intent intent_login = new Intent(mContext, LoginActivity.class);
				startActivity(intent_login);
			} else {
				Intent intent = new Intent();
				// The owner id comes from the list item in mode "0" and from the server response
				// in mode "1".
				if (type.equals("0")) {
					intent.putExtra("id", "");
					intent.putExtra("userid", productInfo.user_id);
				} else if (type.equals("1")) {
					intent.putExtra("id", "");
					intent.putExtra("userid", userid);
				}
				intent.putExtra("title", tvNames.getText().toString());
				intent.setClass(mContext, AllRentInfoDescActivity.class);
				mContext.startActivity(intent);
			}
			break;
		case R.id.tvClickYZ:
			if (CommonUtil.isEmpty(user.getToken())) {
				Intent intent_login = new Intent(mContext, LoginActivity.class);
				startActivity(intent_login);
			} else {
				Intent intent = new Intent(mContext, SesameActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.layoutPhone:
			// ACTION_DIAL only opens the dialer with the number filled in; the user still has to
			// place the call.
			Intent ph = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
			ph.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(ph);
			break;
		case R.id.layoutLevel:
			startActivity(new Intent(mContext, JFLevelIntroActivity.class));
			break;
		case R.id.layoutAd:
			if (CommonUtil.isEmpty(user.getToken())) {
				Intent intent = new Intent(mContext, LoginActivity.class);
				startActivity(intent);
			} else {
				// The address text is used as the sign that a location is known. Only the mode "1"
				// response sets it, so in mode "0" this branch shows the toast.
				if(!CommonUtil.isEmpty(tvAdressDesc.getText().toString())){
					Intent in = new Intent();
					in.putExtra("lat", lat);
					in.putExtra("lon", lon);
					in.setClass(mContext, LocationPositioningActivity.class);
					startActivity(in);
				}else{
					CommonUtil.toast("无法获得物品地址位置", mContext);
				}
			}
			break;
		case R.id.tvRentNow:
			if (CommonUtil.isEmpty(user.getToken())) {
				Intent intent = new Intent(mContext, LoginActivity.class);
				startActivity(intent);
			} else {
				// Compares the logged-in account's mobile with the owner's, so a user cannot rent
				// their own item.
				if(user.getMobile().equals(mobile)){
					CommonUtil.toast("不允许自己租借自己的商品", mContext);
				}else{
					// Mode "0" passes the whole list plus "pos" so RentNowActivity can select the
					// item again. Mode "1" passes the single fields taken from the server
					// response.
					if (type.equals("0")) {
						Intent intent = new Intent();
						intent.putExtra("pos", getIntent().getStringExtra("pos"));
						intent.putExtra("list", (Serializable) list);
						intent.putExtra("type", "0");
						intent.setClass(mContext, RentNowActivity.class);
						startActivity(intent);
					} else if (type.equals("1")) {
						Intent intent = new Intent();
						intent.putExtra("productName", productName);
						intent.putExtra("userName", userName);
						intent.putExtra("yaJin", yaJin);
						intent.putExtra("zuJin", zuJin);
						intent.putExtra("timename", timename);
						intent.putExtra("id", id);
						intent.putExtra("type", "1");
						intent.putExtra("dianfu",dianfuMoney);
						intent.setClass(mContext, RentNowActivity.class);
						startActivity(intent);
					}
				}
			}
			break;
		case R.id.tvJYDesc:
			startActivity(new Intent(mContext, ProdectDescsActivity.class));
			break;
		case R.id.layoutShare: // 分享
			if (CommonUtil.isEmpty(user.getToken())) {
				Intent intent = new Intent(mContext, LoginActivity.class);
				startActivity(intent);
			} else {
				// The share dialog gets the item name and the first carousel image path.
				ShareDialog shareDialog = new ShareDialog(mContext, "0", productName, campusscenery.get(0));
				Window window = shareDialog.getWindow();
				// Full width, pinned to the bottom of the screen, with a slide-from-bottom
				// animation.
				window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
						WindowManager.LayoutParams.WRAP_CONTENT);
				window.setGravity(Gravity.BOTTOM);
				window.setWindowAnimations(R.style.dialog_animation_from_bottom);
				shareDialog.showDialog();
			}
			break;
		case R.id.layoutZan:
			if (CommonUtil.isEmpty(user.getToken())) {
				Intent intent = new Intent(mContext, LoginActivity.class);
				startActivity(intent);
			} else {
				if (type.equals("0")) {
					// The product id comes from the list item in mode "0" and from the intent's
					// "id" extra in mode "1".
					clickZan(productInfo.id);
				} else if (type.equals("1")) {
					clickZan(getIntent().getStringExtra("id"));
				}
			}
			break;
		case R.id.layoutImMsg:
			if (CommonUtil.isEmpty(user.getToken())) {
				Intent intent = new Intent(mContext, LoginActivity.class);
				startActivity(intent);
			} else {
				if(user.getMobile().equals(mobile)){
					CommonUtil.toast("不允许自己跟自己聊天", mContext);
				}else{
				// The stored string is a chain of "mobile,nickname,headurl;" entries. The owner's
				// entry is appended unless their head URL is empty or equals the user's own, or
				// the exact entry is already present.
				String str = shared.getString("SaveIMListHeaderUrl", "");
				Intent intent = new Intent();
				if (type.equals("0")) {
					intent.putExtra("userId", productInfo.mobile);
					intent.putExtra("name", productInfo.nickname);
					if (CommonUtil.isEmpty(productInfo.headimgurl)
							|| productInfo.headimgurl.equals(user.getHeadUrl())) {
					} else {
						String str1 = productInfo.mobile + ","
								+ productInfo.nickname + ","
								+ productInfo.headimgurl + ";";
						if (!str.contains(str1)) {
							str += str1;
						}
					}
					// Only neighbouring entries are compared. When two share a mobile, the earlier
					// one is removed. For example "1,A,a.png;1,A,b.png;" splits into two entries
					// with mobile "1", "1,A,a.png;" is deleted, and "1,A,b.png;" remains.
					String[] datas = str.split(";");
					for (int i = 1; i < datas.length; i++) {
						if (datas[i].split(",")[0].equals(datas[i - 1]
								.split(",")[0])) {
							String ll = datas[i - 1] + ";";
							str = str.replace(ll, "");
						}
					}
					// commit writes synchronously, so the updated string is saved before the chat
					// screen starts.
					editor.putString("SaveIMListHeaderUrl", str);
					editor.commit();
				} else if (type.equals("1")) {
					intent.putExtra("userId", phone);
					intent.putExtra("name", userName);
					if (CommonUtil.isEmpty(headerUrl)
							|| headerUrl.equals(user.getHeadUrl())) {
					} else {
						String str1 = phone + "," + userName + ","
								+ headerUrl + ";";
						if (!str.contains(str1)) {
							str += str1;
						}
					}
					// Same neighbour de-duplication as the mode "0" branch, applied to the entry
					// built from the server fields.
					String[] datas = str.split(";");
					for (int i = 1; i < datas.length; i++) {
						if (datas[i].split(",")[0].equals(datas[i - 1]
								.split(",")[0])) {
							String ll = datas[i - 1] + ";";
							str = str.replace(ll, "");
						}
					}
					editor.putString("SaveIMListHeaderUrl", str);
					editor.commit();
				}
				
				// Both modes end here, after the preference string has been saved.
				intent.setClass(mContext, ChatActivity.class);
				startActivity(intent);
				}
			}
			break;
		default:
			break;
		}
	}

	// 请求获取物品详情信息
	private void getProductDescInfo() {
		// The token travels as a form parameter, while the item id from the intent is appended to
		// the URL path.
		RequestParams params = new RequestParams();
		params.put("token", user.getToken());
		showProgress();
		// Cleared before the request so the response's comments replace, not extend, the shown
		// list.
		commentList.clear();
		HttpUtil.post(Constants.getProductInfo + "/"
				+ this.getIntent().getStringExtra("id"), params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						cancelProgress();
						if (arg2 != null) {
							String str = new String(arg2);
							try {
								JSONObject jsonObj = new JSONObject(str);
								// Any code other than "100" is parsed as item data. Code "100" is
								// handled in the else branch as a login from elsewhere.
								if (!jsonObj.optString("code").equals("100")) {
									JSONObject jsObj = jsonObj.getJSONObject(
											"parameter").getJSONObject(
											"productinfo");

									// Same banner sizing as mode "0": screen width by half the
									// width plus 50 dp. The cast assumes mContext is this
									// activity.
									DisplayMetrics displaymetrics = new DisplayMetrics();
									((ProductDescActivity) mContext)
											.getWindowManager()
											.getDefaultDisplay()
											.getMetrics(displaymetrics);
									RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
											displaymetrics.widthPixels,
											displaymetrics.widthPixels / 2 + CommonUtil.dp2px(mContext, 50));
									layout_gg.setLayoutParams(params);
									productName = jsObj
											.optString("product_name");
									userName = jsObj.optString("nickname");
									zuJin = jsObj.optString("rental");
									yaJin = jsObj.optString("pledge");
									timename = jsObj
											.optString("timing_unit_name");
									id = jsObj.optString("id");
									phone = jsObj.optString("mobile");
									category_id = jsObj.optString("category_id");
									userid = jsObj.optString("user_id");
									headerUrl = jsObj.optString("headimgurl");
									mobile=jsObj.optString("mobile");
									lon=jsObj.optString("longitude");
									lat=jsObj.optString("latitude");
									
									tvScorePerson.setText(jsObj
											.optString("commentnums") + "人评分");
									tvAdressDesc.setText(jsObj
											.optString("detail_address"));
									// Removes every space from the address text after setting it.
									tvAdressDesc.setText(tvAdressDesc.getText()
											.toString().replaceAll(" ", ""));
									// The image paths are appended to campusscenery and the
									// carousel is rebuilt from the whole list.
									String[] strs = jsObj
											.optString("product_urls").split(
													",");
									for (int i = 0; i < strs.length; i++) {
										campusscenery.add(strs[i]);
									}
									setViewPager(campusscenery);
									tvName.setText(jsObj
											.optString("product_name"));
									tvDesc.setText(jsObj
											.optString("product_desc"));
									tvZuJin.setText("¥"
											+ jsObj.optString("rental") + "/"
											+ jsObj.optString("timing_unit_name"));
									tvYaJin.setText(jsObj
											.optString("pledge") + "押金");
									tvNames.setText(jsObj
											.optString("nickname"));
									if (jsObj.optString("headimgurl").contains(
											"http")) {
										CommonUtil.displayImage(
												jsObj.optString("headimgurl"),
												roundImg);
									} else {
										CommonUtil.displayImage(
												Constants.headImgUrlHost
														+ jsObj.optString("headimgurl"),
												roundImg);
									}
									// "0" shows the plain heart and "1" the red one, as in mode
									// "0".
									if (jsObj.optString("liked").equals("0")) {
										imgZan.setImageResource(R.drawable.shoucang);
									} else if (jsObj.optString("liked").equals(
											"1")) {
										imgZan.setImageResource(R.drawable.shoucang_red);
									}
									tvDianFu.setText("平台最高垫付"
											+ jsObj.optString("platform_pledge")
											+ "元");
									dianfuMoney = jsObj.optString("platform_pledge");
									CoordinateConverter converter = new CoordinateConverter(mContext);
									
									try {
										// Straight-line distance in metres between the user's
										// stored position and the item, divided by 1000. For
										// example 2350 m becomes 2.35, which is passed to
										// CommonUtil.formatNumHaveTwoPosition and shown with "km".
										DPoint dp=new DPoint(Double.parseDouble(user.getCurrentLatitude()), Double.parseDouble(user.getCurrentLongiude()));
										float s = CoordinateConverter.calculateLineDistance(
														new DPoint(Double.parseDouble(jsObj.optString("latitude")),Double.parseDouble(jsObj.optString("longitude"))), dp);
										double ss=(Double.parseDouble(s+""))/1000;
										tvDistance.setText("距离我："+CommonUtil.formatNumHaveTwoPosition(ss+"")+"km");
									} catch (NumberFormatException e) {
										// 自己或物品的位置还未知(空)：不显示距离
									}
									
									
									// A non-empty zm_errmsg, or a zm_score of 0 or less, leaves
									// the verify label tappable. A positive score marks it
									// verified and turns its clicks off.
									JSONObject jsObj1 = jsonObj.optJSONObject(
											"parameter").optJSONObject(
											"userzm");
									System.out.println("获取到的芝麻信用分数是"+jsObj1.toString());
									if(!CommonUtil.isEmpty(jsObj1.optString("zm_errmsg"))){
										tvClickYZ.setText("点击验证");
										tvClickYZ.setClickable(true);
									}else{
										if(Integer.parseInt(jsObj1.optString("zm_score"))>0){
											tvClickYZ.setText("已验证");
											tvClickYZ.setClickable(false);
										}else{
											tvClickYZ.setText("点击验证");
											tvClickYZ.setClickable(true);
										}
									}
									
									

									// commentlist is optional; if it is missing the list stays
									// empty, because it was cleared before the request.
									JSONArray js = jsonObj.optJSONObject(
											"parameter").optJSONArray(
											"commentlist");
									if (js != null) {
										for (int i = 0; i < js.length(); i++) {
											CommentInfo info = new CommentInfo();
											info.parseData(js.optJSONObject(i));
											commentList.add(info);
										}
										comAdapter.setList(commentList);
									}
									 // score_grade picks the count and image of the level badges.
									 // 1–5 gives that many level1 icons, 6–10 gives num−5 level2
									 // icons, and 11–15 gives num−10 level3 icons; for example 8
									 // gives three level2 icons. Above 15, len stays 0 and the row
									 // is visible but empty.
									 if (Integer.parseInt(jsObj.optString("score_grade")) > 0) {
										 layoutLevel.setVisibility(View.VISIBLE);
								    	 // Old badges are removed so that a later load does not
								    	 // add to them.
								    	 layoutLevel.removeAllViews();
								    	 int num = Integer.parseInt(jsObj.optString("score_grade"));
								    	 int len=0;
								    	 if (num <= 5 ) {
												len=num;
										} else if(num > 5 && num <= 10){
											len=num-5;
										}else if(num > 10 && num <= 15){
											len=num-10;
										}
								    	 for (int i = 0; i < len; i++) {
								    	 ImageView imageView = new ImageView(
											mContext);
									LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
											CommonUtil.dp2px(mContext, 20), CommonUtil.dp2px(mContext, 20));
								    // These margins are raw pixels, while the icon size is
								    // converted from 20 dp.
								    layoutParams.setMargins(10, 2, 10,0);
									imageView.setLayoutParams(layoutParams);
									if (Integer.parseInt(jsObj.optString("score_grade")) <= 5) {
										imageView.setBackgroundResource(R.drawable.level1);
									} else if(Integer.parseInt(jsObj.optString("score_grade")) > 5 && Integer.parseInt(jsObj.optString("score_grade")) <= 10){
										imageView.setBackgroundResource(R.drawable.level2);
									}else if(Integer.parseInt(jsObj.optString("score_grade")) > 10 && Integer.parseInt(jsObj.optString("score_grade")) <= 15){
										imageView.setBackgroundResource(R.drawable.level3);
									}
									layoutLevel.addView(imageView);
									    	 }
								    	
								    	} else {
								    		// A grade of 0 or below hides the badge row
								    		// completely.
								    		layoutLevel.setVisibility(View.GONE);
								    	}
								} else {
									// The stored session is cleared before the login screen opens.
									CommonUtil.toast("账号在别处登录,请重新登录", mContext);
									user.exitClearCache(false);
									Intent intent = new Intent(mContext,
											LoginActivity.class);
									startActivity(intent);
								}
							} catch (JSONException e) {
								// On a JSON error the views keep whatever was already set; the
								// progress indicator was closed at the top of onSuccess.
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1,
							byte[] arg2, Throwable arg3) {
						// Closes the progress indicator shown before the request and shows a
						// network-failure toast.
						cancelProgress();
						CommonUtil.toast("网络请求失败", mContext);
					}
				});
	}

	// 点击爱心赞
	private void clickZan(String id) {
		// Sends the token and product id to the favourite endpoint. The client keeps no favourite
		// state: the heart simply shows the "status" the server returns.
		RequestParams params = new RequestParams();
		params.put("token", user.getToken());
		params.put("productid", id);
		showProgress();
		HttpUtil.post(Constants.favorite, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						cancelProgress();
						if (arg2 != null) {
							String str = new String(arg2);
							try {
								JSONObject jsonObj = new JSONObject(str);
								// "0" means not favourited now (plain heart) and "1" means
								// favourited (red heart); any other status leaves the icon
								// unchanged.
								if (jsonObj.optJSONObject("parameter")
										.optString("status").equals("0")) {
									imgZan.setImageResource(R.drawable.shoucang);
								} else if (jsonObj.optJSONObject("parameter")
										.optString("status").equals("1")) {
									imgZan.setImageResource(R.drawable.shoucang_red);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1,
							byte[] arg2, Throwable arg3) {
						// Same failure handling as the detail request: the progress indicator
						// closes and a toast appears.
						cancelProgress();
						CommonUtil.toast("网络请求失败", mContext);
					}
				});
	}

	private void setViewPager(ArrayList<String> list) {
		// A fresh page list is built for each call, one CENTER_CROP image per path, with a default
		// placeholder until the remote image loads.
		advert_list = new ArrayList<View>();
		numNavigation = list.size();// 有几页
		final String[] urls = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			ImageView image = new ImageView(mContext);
			image.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			image.setImageResource(R.drawable.img_default);
			image.setScaleType(ScaleType.CENTER_CROP);
			// Relative paths get the same host prefix as avatars, so each page loads a full URL.
			urls[i] = list.get(i).contains("http") ? list.get(i) : Constants.headImgUrlHost + list.get(i);
			CommonUtil.displayImage(urls[i], image);
			advert_list.add(image);
			// Copied into a final local so each page's click listener keeps its own index. The
			// shared urls array plus that index lets BigPicLookActivity open at the tapped image.
			final int position = i;
			image.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {// 查看大图
					Intent intent = new Intent(mContext, BigPicLookActivity.class);
					intent.putExtra(Constants.IMAGEGALLERYURLS, urls);
					intent.putExtra(Constants.IMAGEPOSITION, position);
					startActivity(intent);
				}});
		}

		// imageViews must be allocated before the loop below, because getCircleImageLayout writes
		// into it by index.
		imageCircleViews = new ImageView[list.size()];
		imageViews = new ImageView[list.size()];
		linerlayout_circle_one.removeAllViews();
		// A single image gets no indicator dots.
		linerlayout_circle_one.setVisibility(list.size() == 1 ? View.GONE
				: View.VISIBLE);
		for (int i = 0; i < list.size(); i++) {
			imageCircleViews[i] = getCircleImageLayout(i);
			linerlayout_circle_one.addView(imageCircleViews[i]);
		}
		advert_adapter = new MyPagerAdapter(advert_list);
		advert_viewpager.setAdapter(advert_adapter);
		advert_viewpager.setCurrentItem(0);
		// On each page change, the dot for the new page is marked selected and every other dot
		// unselected.
		advert_viewpager.addOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				for (int i = 0; i < numNavigation; i++) {
					imageCircleViews[arg0]
							.setBackgroundResource(R.drawable.circle_selected);
					if (arg0 != i) {
						imageCircleViews[i]
								.setBackgroundResource(R.drawable.circle_unselected);
					}
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	/**
	 * Builds one indicator dot and stores it in imageViews[i]. Dot 0 starts selected, matching
	 * setCurrentItem(0). The array must already hold at least i+1 slots.
	 */
	public ImageView getCircleImageLayout(int i) {
		ImageView imageView = new ImageView(this);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Horizontal spacing between dots, in raw pixels.
		layoutParams.setMargins(10, 0, 10, 0);
		imageView.setLayoutParams(layoutParams);
		imageViews[i] = imageView;
		if (i == 0) {
			imageViews[i].setBackgroundResource(R.drawable.circle_selected);
		} else {
			imageViews[i].setBackgroundResource(R.drawable.circle_unselected);
		}
		return imageViews[i];
	}

	// 分享
	 private TextObject getTextObj() {
	        // A Weibo text object carrying the fixed share text, a title and the download link.
	        TextObject textObject = new TextObject();
	        textObject.text = getSharedText();
	        textObject.title = "有租商品";
	        textObject.actionUrl = "http://admin.rental.example/index.php/download";
	        return textObject;
	    }
	 
	  private ImageObject getImageObj() {
	        ImageObject imageObject = new ImageObject();
	        // The Weibo image object's picture is the app icon, decoded from resources.
	        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
	                R.drawable.app_icon);
	        imageObject.setImageObject(bitmap);
	        return imageObject;
	    }
	  
	  private String getSharedText() {
	        return "来自有租商品的分享";
	    }
	  
	 private WebpageObject getWebpageObj() {
	        WebpageObject mediaObject = new WebpageObject();
	        // Each call gets a fresh GUID as the webpage object's identifier.
	        mediaObject.identify = Utility.generateGUID();
	        mediaObject.title = "有租分享";
	        mediaObject.description = "有租分享";
	        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
	                R.drawable.app_icon);
	        mediaObject.setThumbImage(bitmap);
	        mediaObject.actionUrl = "http://admin.rental.example/index.php/download";
	        mediaObject.defaultText = "来自有租商品详情的分享信息";
	        return mediaObject;
	    }
	
	 private Tencent mTencent;
	 private BaseTencentListener tencentListener;
	 /**
	  * Builds a default-type QQ share bundle with the given title, link and image. The flag hides
	  * the QZone item in the share panel, and tencentListener receives the result.
	  */
	 public void shareQQFriends(String title,String url,String img) {
			Bundle params = new Bundle();
			params.putInt("req_type", QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
			params.putString("title", title);
			params.putString("summary", "来自有租商品详情的分享");
			params.putString("targetUrl", url);
			params.putString("imageUrl",img);
			params.putString("appName", "");
			params.putInt("cflag", QQShare.SHARE_TO_QQ_FLAG_QZONE_ITEM_HIDE);
			mTencent.shareToQQ(this, params, tencentListener);
	  }
		
	/**
	 * The base class handles the result first. The result is then passed to the QQ SDK so that
	 * tencentListener gets its callback after a share.
	 */
	@Override  
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
				super.onActivityResult(requestCode, resultCode, data);  
				if (mTencent != null) {
					Tencent.onActivityResultData(requestCode,resultCode,data,tencentListener);
				}  
			}  

	
	/**
	 * Only a completed share gives feedback, a success toast; cancel and error are ignored.
	 */
	private class BaseTencentListener implements IUiListener {

		@Override
		public void onCancel() {

		}

		@Override
		public void onComplete(Object arg0) {
			CommonUtil.toast("分享成功", mContext);
		}

		@Override
		public void onError(UiError arg0) {

		}
	}
	
	
}
