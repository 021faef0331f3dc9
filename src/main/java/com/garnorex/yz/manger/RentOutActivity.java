/*
 * Lets the user list an item for rent, or edit one already listed, and uploads the form with its
 * photos as one multipart request. The initView, initListener and initData hooks bind the widgets
 * and click handlers, fetch the list of timing units into mapInfo, and, for an edit, fill the form
 * from the chosen MySendInfo. Category, area and address details live in static Constants fields
 * that other screens read and write; onDestroy clears them. Photos are kept as path or URL strings
 * in picList and drawn by setPicList and deleteImg. On submit each photo is scaled into a file in
 * fileList and sent.
 */
package com.garnorex.yz.manger;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.garnorex.yz.BaseActivity;
import com.garnorex.yz.R;
import com.garnorex.yz.dialog.CameraHeaderPicDialog;
import com.garnorex.yz.dialog.RentChoseTypeDialog;
import com.garnorex.yz.http.Constants;
import com.garnorex.yz.http.HttpUtil;
import com.garnorex.yz.im.FileUtils;
import com.garnorex.yz.moudle.MySendInfo;
import com.garnorex.yz.tools.CommonUtil;
import com.garnorex.yz.tools.MultiPartStack;
import com.garnorex.yz.tools.MultipartRequest_1;
import com.garnorex.yz.tools.UserService;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 
 * 出租
 */
@SuppressLint({ "UseSparseArrays", "HandlerLeak" })
public class RentOutActivity extends BaseActivity {

	// Clickable rows; each is routed through onClick by its view id.
	private RelativeLayout layout_back, layoutChoseType, layoutDeal,
			layoutKuaiDi, layoutChoseAddress, layoutZJ;
	private LinearLayout layoutChoseImg, layoutAdd;
	private TextView tvWork, tvLife, tvChos, tvAddress, tvUpdate, tvTitle,
			tvDetail, etZuJin;
	private ImageView imgDeal, imgKuaiDi;
	// isSelect is the face-to-face toggle and isSelect1 the delivery toggle; each is mirrored into
	// isFaceToFace or isKuaiDi as "1" or "0", the strings the server receives.
	private boolean isSelect, isSelect1;
	private EditText tvProductName, etProductDesc, tvYaJin;

	// type "-1" means no kind chosen yet, "0" means tvWork and "1" means tvLife; the category
	// picker refuses to open while it is "-1". area, longitude, latitude and detail_address come
	// from the map screen or from the edited item.
	private String type = "-1", isFaceToFace = "0", isKuaiDi = "0", area,
			longitude, latitude, detail_address, zuJin;

	private Bitmap bit;
	private List<String> picList; // 图片列表
	// URLs of the edited item's photos, split from its comma-separated product_urls.
	private String[] productUrls;
	// Rebuilt on each submit from scaled copies of the picList entries, in the same order.
	private List<File> fileList;
	private JSONArray jsonArray;
	// Timing units keyed by their array position, each a map of id, flex_code, flex_value and
	// desc.
	private HashMap<Integer, HashMap<String, String>> mapInfo;
	private ProgressDialog mProgressDialog;
	private RequestQueue mQueue;
	private MultipartRequest_1 post;
	private UserService user;
	private MySendInfo sendInfo;
	private List<MySendInfo> mySendList;
	// IntentType "0" adds a new item and "1" edits one. TimeCode holds the id of the chosen timing
	// unit and is sent as timing_unit.
	private String IntentType, TimeCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_rent_out_view);
		init();
		CommonUtil.addActivity(this);
		// Set for the life of this screen and reset to "" in onDestroy.
		Constants.isFrowAddress = "1";
	}

	@Override
	protected void initView() {
		super.initView();
		// Supplies the token that both the timing-unit fetch and the upload send.
		user = UserService.getInstance(mContext);
		tvChos = (TextView) findViewById(R.id.tvChos);
		tvWork = (TextView) findViewById(R.id.tvWork);
		tvLife = (TextView) findViewById(R.id.tvLife);
		tvDetail = (TextView) findViewById(R.id.tvDetail);
		tvAddress = (TextView) findViewById(R.id.tvAddress);
		tvUpdate = (TextView) findViewById(R.id.tvUpdate);

		layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		layoutChoseType = (RelativeLayout) findViewById(R.id.layoutChoseType);
		layoutDeal = (RelativeLayout) findViewById(R.id.layoutDeal);
		imgDeal = (ImageView) findViewById(R.id.imgDeal);
		layoutKuaiDi = (RelativeLayout) findViewById(R.id.layoutKuaiDi);
		imgKuaiDi = (ImageView) findViewById(R.id.imgKuaiDi);
		layoutChoseAddress = (RelativeLayout) findViewById(R.id.layoutChoseAddress);
		layoutChoseImg = (LinearLayout) findViewById(R.id.layoutChoseImg);
		layoutAdd = (LinearLayout) findViewById(R.id.layoutAdd);
		layoutZJ = (RelativeLayout) findViewById(R.id.layoutZJ);

		tvProductName = (EditText) findViewById(R.id.tvProductName);
		etProductDesc = (EditText) findViewById(R.id.etProductDesc);
		// Display-only field filled by setZuJin or by the edited item, in the form ¥amount/unit.
		etZuJin = (TextView) findViewById(R.id.etZuJin);
		tvYaJin = (EditText) findViewById(R.id.tvYaJin);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
	}

	@Override
	protected void initListener() {
		super.initListener();
		tvWork.setOnClickListener(this);
		tvLife.setOnClickListener(this);
		layout_back.setOnClickListener(this);
		layoutDeal.setOnClickListener(this);
		layoutKuaiDi.setOnClickListener(this);
		layoutChoseType.setOnClickListener(this);
		layoutChoseAddress.setOnClickListener(this);
		layoutAdd.setOnClickListener(this);
		layoutZJ.setOnClickListener(this);
		tvUpdate.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		super.initData();
		picList = new ArrayList<String>();
		fileList = new ArrayList<File>();
		mapInfo = new HashMap<Integer, HashMap<String, String>>();
		// This Volley queue uses MultiPartStack and carries only the upload; the timing-unit fetch
		// goes through HttpUtil.
		mQueue = Volley.newRequestQueue(getApplicationContext(),
				new MultiPartStack());

		// The caller must pass this extra, because the equals calls below and in updatePersonInfo
		// run on it directly.
		IntentType = getIntent().getStringExtra("type");

		// Asynchronous: mapInfo stays empty until the response arrives, and until then the rental
		// row only shows a toast.
		getTypeManager();

		if (IntentType.equals("1")) {
			mySendInfo();
			tvTitle.setText("物品编辑");
			tvUpdate.setText("保存");
		}
	}

	@SuppressLint({ "NewApi", "SimpleDateFormat" })
	private void mySendInfo() {
		// Expects a serialized List<MySendInfo> under "list" and the index as a string under
		// "pos". For example, pos "2" picks the third item.
		mySendList = (List<MySendInfo>) getIntent().getSerializableExtra("list");
		sendInfo = mySendList.get(Integer.parseInt(getIntent().getStringExtra(
				"pos")));

		tvProductName.setText(sendInfo.product_name);
		etProductDesc.setText(sendInfo.product_desc);

		// 初始化照片
		productUrls = sendInfo.product_urls.split(",");
		// Splitting gives one entry per comma-separated URL; for example, "u1,u2" gives two. The
		// array goes to DownLoadPic together with "0".
		new DownLoadPic(mContext, productUrls, "0").execute();

		// 类型
		Constants.CategoryId = sendInfo.category_id;
		// The server's category_type "1" maps to the local type "0" (work highlighted) and "2"
		// maps to "1". Any other value leaves type at "-1".
		if (sendInfo.category_type.equals("1")) {
			tvWork.setBackground(getResources().getDrawable(
					R.drawable.about_beg_back));
			tvLife.setBackground(getResources().getDrawable(
					R.drawable.phone_code_back));
			tvWork.setTextColor(getResources().getColor(R.color.tabcolor));
			tvLife.setTextColor(getResources().getColor(R.color.text_dark));
			type = "0";
		} else if (sendInfo.category_type.equals("2")) {
			tvWork.setBackground(getResources().getDrawable(
					R.drawable.phone_code_back));
			tvLife.setBackground(getResources().getDrawable(
					R.drawable.about_beg_back));
			tvWork.setTextColor(getResources().getColor(R.color.text_dark));
			tvLife.setTextColor(getResources().getColor(R.color.tabcolor));
			type = "1";
		}

		// onResume also reads CHOSETYPE to redraw tvChos, so it must be set here and not only on
		// the view.
		Constants.CHOSETYPE = sendInfo.category_name;
		tvChos.setText(Constants.CHOSETYPE);

		// 地区
		Constants.AREA = sendInfo.province_name + " " + sendInfo.city_name
				+ " " + sendInfo.district_name;
		// Constants.AREA is built from the province, city and district names joined by spaces,
		// while tvAddress shows the stored area string.
		tvAddress.setText(sendInfo.area);

		Constants.AddressDetail = sendInfo.detail_address;
		tvDetail.setText(Constants.AddressDetail);

		// Kept only in Constants; updatePersonInfo does not send it.
		Constants.AddressId = sendInfo.address_id;

		// 交易方式
		isSelect = sendInfo.is_face2face.equals("1") ? true : false;
		// One boolean drives both the check icon and the flag string, so the two stay in step with
		// later toggles in onClick.
		imgDeal.setImageResource(isSelect ? R.drawable.select_yellow
				: R.drawable.select_gray);
		isFaceToFace = isSelect ? "1" : "0";

		isSelect1 = sendInfo.is_delivery.equals("1") ? true : false;
		imgKuaiDi.setImageResource(isSelect1 ? R.drawable.select_yellow
				: R.drawable.select_gray);
		isKuaiDi = isSelect1 ? "1" : "0";

		// 租借方式
		etZuJin.setText("\u00a5" + sendInfo.rental + "/" + sendInfo.timing_unit_name);
		tvYaJin.setText(sendInfo.pledge);
		// zuJin and TimeCode are taken from the item, so saving without reopening the rental
		// dialog still sends the old amount and unit.
		zuJin = sendInfo.rental;

		TimeCode = sendInfo.timing_unit;
		area = sendInfo.area;
		latitude = sendInfo.latitude;
		longitude = sendInfo.longitude;
		detail_address = sendInfo.detail_address;
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View view) {
		// The base class handles the click first, then the view id picks the action.
		super.onClick(view);
		switch (view.getId()) {
		case R.id.layout_back:
			finish();
			break;
		case R.id.layoutAdd:
			// A full-width photo-source dialog that slides up from the bottom of the screen.
			CameraHeaderPicDialog shareDialog = new CameraHeaderPicDialog(
					mContext, "1");
			Window w = shareDialog.getWindow();
			w.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			w.setGravity(Gravity.BOTTOM);
			w.setWindowAnimations(R.style.dialog_animation_from_bottom);
			shareDialog.showDialog();
			break;
		case R.id.tvLife:
			tvWork.setBackground(getResources().getDrawable(
					R.drawable.phone_code_back));
			tvLife.setBackground(getResources().getDrawable(
					R.drawable.about_beg_back));
			tvWork.setTextColor(getResources().getColor(R.color.text_dark));
			tvLife.setTextColor(getResources().getColor(R.color.tabcolor));
			type = "1";
			break;
		case R.id.tvWork:
			tvWork.setBackground(getResources().getDrawable(
					R.drawable.about_beg_back));
			tvLife.setBackground(getResources().getDrawable(
					R.drawable.phone_code_back));
			tvWork.setTextColor(getResources().getColor(R.color.tabcolor));
			tvLife.setTextColor(getResources().getColor(R.color.text_dark));
			type = "0";
			break;
		case R.id.layoutChoseType:
			// The category screen receives type, so a kind must be picked first.
			if (type.equals("-1")) {
				CommonUtil.toast("请选择类型", mContext);
				return;
			}
			Intent intent = new Intent();
			intent.putExtra("type", type);
			intent.setClass(mContext, ChoseTypeActivity.class);
			startActivity(intent);
			break;
		case R.id.layoutChoseAddress:
			// Passes the current position and address so the map can start there; all three are
			// null for a new item until one is picked.
			Intent intent1 = new Intent();
			intent1.putExtra("lat", latitude);
			intent1.putExtra("lon", longitude);
			intent1.putExtra("address", detail_address);
			intent1.setClass(mContext, MapLocationActivity.class);
			// The answer is read in onActivityResult.
			startActivityForResult(intent1, 9999);
			break;
		case R.id.layoutDeal:
			// Each click flips the toggle and redraws its icon.
			isSelect = !isSelect;
			imgDeal.setImageResource(isSelect ? R.drawable.select_yellow
					: R.drawable.select_gray);
			isFaceToFace = isSelect ? "1" : "0";
			break;
		case R.id.layoutKuaiDi:
			isSelect1 = !isSelect1;
			imgKuaiDi.setImageResource(isSelect1 ? R.drawable.select_yellow
					: R.drawable.select_gray);
			isKuaiDi = isSelect1 ? "1" : "0";
			break;
		case R.id.layoutZJ:
			// Empty while the timing-unit fetch is pending, or after it failed or returned no
			// list.
			if (mapInfo.size() == 0) {
				CommonUtil.toast("获取租金列表失败", mContext);
				return;
			}
			// mapInfo keys are the array positions 0..n-1 written in getTypeManager, so get(i)
			// finds an entry for every i below size(); dialog index i therefore lines up with
			// mapInfo position i in setZuJin.
			String[] types = new String[mapInfo.size()];
			for (int i = 0; i < types.length; i++) {
				types[i] = mapInfo.get(i).get("flex_value");
			}
			RentChoseTypeDialog submitDialog = new RentChoseTypeDialog(mContext,
					types);
			Window window = submitDialog.getWindow();
			DisplayMetrics displaymetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			// The dialog is as wide as the screen less CommonUtil.dp2px(mContext, 60), and
			// centred.
			window.setLayout(displaymetrics.widthPixels - CommonUtil.dp2px(mContext, 60),
					LayoutParams.WRAP_CONTENT);
			window.setGravity(Gravity.CENTER);
			submitDialog.showDialog();
			break;
		case R.id.tvUpdate:
			// Checks run in this order; the first failure shows a toast and returns, so no request
			// is sent.
			if (CommonUtil.isEmpty(tvProductName.getText().toString())) {
				CommonUtil.toast("请您输入物品名称", mContext);
				return;
			}
			if (CommonUtil.isEmpty(etProductDesc.getText().toString())) {
				CommonUtil.toast("请您输入物品描述", mContext);
				return;
			}
			if (picList.size() == 0) {
				CommonUtil.toast("请至少添加一张图片", mContext);
				return;
			}
			if (CommonUtil.isEmpty(Constants.CategoryId)) {
				CommonUtil.toast("请选择物品的分类", mContext);
				return;
			}
			// At least one of face-to-face and delivery must be on.
			if (isFaceToFace.equals("0") && isKuaiDi.equals("0")) {
				CommonUtil.toast("租借方式至少选择一个", mContext);
				return;
			}
			// The field is empty only until a rental is chosen in the dialog or loaded from the
			// edited item.
			if (CommonUtil.isEmpty(etZuJin.getText().toString())) {
				CommonUtil.toast("请输入您的租金", mContext);
				return;
			}
			if (CommonUtil.isEmpty(tvYaJin.getText().toString())) {
				CommonUtil.toast("请输入您的押金", mContext);
				return;
			}
			// area is null until the map screen returns one or an edited item supplies it.
			if (CommonUtil.isEmpty(area)) {
				CommonUtil.toast("请先选择物品地址", mContext);
				return;
			}

			// Shown before the photos are scaled; both Volley callbacks dismiss it.
			mProgressDialog = ProgressDialog.show(mContext, null,
					"正在加载中，请稍候..");
			if (mProgressDialog.isShowing()) {
				// Cleared so that a second submit does not send the previous files again.
				fileList.clear();
				for (int i = 0; i < picList.size(); i++) {
					// Creates the FileUtils.SDPATH folder before the first scaled file is written
					// into it.
					File myCaptureFile = new File(FileUtils.SDPATH);
					if (!myCaptureFile.exists()) {
						myCaptureFile.mkdirs();
					}
					// Names follow picList order (file0.jpg, file1.jpg, …) and are overwritten on
					// each submit.
					String path = FileUtils.SDPATH + "file" + i + ".jpg";

					File file = CommonUtil.scal(picList.get(i), path);
					fileList.add(file);
				}
			}
			// Sends the location fields as they are when submit is pressed.
			updatePersonInfo(fileList, area, longitude, latitude,
					detail_address);
			break;
		}
	}

	// Called back with the chosen rental amount and the index of the chosen timing unit; pos
	// indexes mapInfo, so it must lie in 0..mapInfo.size()-1. zuJin keeps the rental amount, and
	// TimeCode keeps that unit's "id", which is sent as timing_unit.
	public void setZuJin(String rental, int pos) {
		// For example, rental "50" with pos 1 whose flex_value is "day" shows "¥50/day".
		etZuJin.setText("\u00a5" + rental + "/" + mapInfo.get(pos).get("flex_value"));
		zuJin = rental;
		TimeCode = mapInfo.get(pos).get("id");
	}

	// Posts the token and fills mapInfo from parameter.timingUnitList in the response.
	private void getTypeManager() {
		RequestParams params = new RequestParams();
		params.put("token", user.getToken());
		// Cleared before the request so a refetch does not mix old and new entries.
		mapInfo.clear();
		HttpUtil.post(Constants.productManage, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// An empty body leaves mapInfo empty.
						if (responseBody == null) {
							return;
						}
						String responseString = new String(responseBody);
						JSONObject jsonObj;
						try {
							jsonObj = new JSONObject(responseString);
							// A response without a "parameter" object (an error answer) throws a
							// JSONException, handled below, and leaves mapInfo empty.
							jsonArray = jsonObj.getJSONObject("parameter")
									.optJSONArray("timingUnitList");
							// A response with no timingUnitList leaves mapInfo empty.
							if (jsonArray == null) {
								return;
							} else {
								for (int i = 0; i < jsonArray.length(); i++) {
									HashMap<String, String> map = new HashMap<String, String>();
									// optString gives "" for a missing key, so every map always
									// holds all four keys.
									map.put("id", jsonArray.optJSONObject(i)
											.optString("id"));
									map.put("flex_code", jsonArray
											.optJSONObject(i).optString("flex_code"));
									map.put("flex_value", jsonArray
											.optJSONObject(i).optString("flex_value"));
									map.put("desc", jsonArray.optJSONObject(i)
											.optString("desc"));
									// Entries are keyed by array index so onClick and setZuJin can
									// look them up by dialog position.
									mapInfo.put(i, map);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					// A failure is ignored, so mapInfo stays empty and the rental row shows its
					// toast.
					@Override
					public void onFailure(int arg0, Header[] arg1,
							byte[] arg2, Throwable arg3) {

					}
				});
	}

	private void updatePersonInfo(List<File> fileList, String area,
			String longitude, String latitude, String detail_address) {
		// Form fields and shared Constants values, sent as plain text parts beside the files.
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", user.getToken());
		params.put("product_name", tvProductName.getText().toString());
		params.put("product_desc", etProductDesc.getText().toString());
		params.put("category_id", Constants.CategoryId);
		params.put("is_face2face", isFaceToFace);
		params.put("is_delivery", isKuaiDi);
		// The "rental" field is taken from zuJin, set by setZuJin or loaded from the edited item,
		// not parsed back from the etZuJin text.
		params.put("rental", zuJin);
		params.put("pledge", tvYaJin.getText().toString());
		params.put("timing_unit", TimeCode);
		params.put("area", area);
		params.put("longitude", longitude);
		params.put("latitude", latitude);
		params.put("detail_address", detail_address);
		// Any IntentType other than "0" or "1" sends no action.
		if (IntentType.equals("0")) {
			params.put("action", "add");
		} else if (IntentType.equals("1")) {
			params.put("action", "edit");
		}
		// An add posts to productManage; an edit appends "/edit/" and the edited item's id.
		post = new MultipartRequest_1(
				IntentType.equals("0") ? Constants.productManage
						: Constants.productManage + "/edit/" + sendInfo.id,
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Clears the progress dialog on network failure as well.
						mProgressDialog.dismiss();
						CommonUtil.toast("网络请求失败", mContext);
					}
				}, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						mProgressDialog.dismiss();
						JSONObject jsonObj;
						try {
							jsonObj = new JSONObject(response);
							// The code "0" means success; the server's msg is shown as a toast.
							if (jsonObj.optString("code").equals("0")) {
								CommonUtil.toast(jsonObj.optString("msg"),
										mContext);
								if (IntentType.equals("0")) {
									// After an add, CommonUtil.removeActivity runs and
									// MySendActivity opens; an edit only closes this screen.
									CommonUtil.removeActivity();
									startActivity(new Intent(mContext,
											MySendActivity.class));
									finish();
								} else if (IntentType.equals("1")) {
									finish();
								}
							} else {
								// Any other code shows a failure toast that depends on whether
								// this was an add or an edit.
								CommonUtil.toast(
										IntentType.equals("0") ? "上传失败"
												: "编辑失败", mContext);
							}
						} catch (JSONException e) {
							// A reply that is not JSON shows nothing, but the dialog is already
							// dismissed.
							e.printStackTrace();
						}
					}
				}, "product_urls[]", fileList, params);
		// Timeout of 500000 ms, one retry, backoff multiplier 1.0.
		post.setRetryPolicy(new DefaultRetryPolicy(500000, 1, 1.0F));
		mQueue.add(post);
	}

	// 删除图片
	private void deleteImg(int pos) {
		// Removes the entry, then rebuilds every row, so each delete listener captures the new
		// index of its row.
		layoutChoseImg.removeAllViews();
		// An empty list rebuilds nothing and leaves the strip empty.
		if (picList.size() != 0) {
			picList.remove(pos);
			for (int i = 0; i < picList.size(); i++) {
				final int poss = i;
				View view = LayoutInflater.from(mContext).inflate(
						R.layout.item_pic_add, null);
				ImageView imageView1 = (ImageView) view
						.findViewById(R.id.imageView1);
				ImageView imgDelete = (ImageView) view
						.findViewById(R.id.imgDelete);
				RelativeLayout layoutPicBig = (RelativeLayout) view
						.findViewById(R.id.layoutPicBig);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						CommonUtil.dp2px(mContext, 70),
						CommonUtil.dp2px(mContext, 70));
				params.setMargins(CommonUtil.dp2px(mContext, 10), 0,
						CommonUtil.dp2px(mContext, 10), 0);
				layoutPicBig.setLayoutParams(params);
				// A string containing "http" is loaded as a remote image. Any other string is
				// decoded from the local file with inSampleSize 4, so a 4000×3000 photo decodes to
				// 1000×750.
				if (picList.get(i).contains("http")) {
					CommonUtil.displayImage(picList.get(i), imageView1);
				} else {
					try {
						BitmapFactory.Options opt = new BitmapFactory.Options();
						opt.inSampleSize = 4;
						bit = BitmapFactory.decodeStream(new FileInputStream(
								picList.get(i)), null, opt);
						imageView1.setImageBitmap(bit);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}

				imgDelete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						deleteImg(poss);
					}
				});
				layoutChoseImg.addView(view);
			}
		}
	}

	public void setPicList(List<String> list) {
		// Copies list in only when picList is empty; callers here pass picList itself, so this
		// call only redraws.
		if (picList.size() == 0) {
			for (int i = 0; i < list.size(); i++) {
				picList.add(list.get(i));
			}
		}
		// Draws one 70dp thumbnail per entry, each with a delete button bound to its index.
		layoutChoseImg.removeAllViews();
		if (list.size() != 0) {
			for (int i = 0; i < list.size(); i++) {
				final int poss = i;
				View view = LayoutInflater.from(mContext).inflate(
						R.layout.item_pic_add, null);
				ImageView imageView1 = (ImageView) view
						.findViewById(R.id.imageView1);
				ImageView imgDelete = (ImageView) view
						.findViewById(R.id.imgDelete);
				RelativeLayout layoutPicBig = (RelativeLayout) view
						.findViewById(R.id.layoutPicBig);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						CommonUtil.dp2px(mContext, 70),
						CommonUtil.dp2px(mContext, 70));
				params.setMargins(CommonUtil.dp2px(mContext, 10), 0,
						CommonUtil.dp2px(mContext, 10), 0);
				layoutPicBig.setLayoutParams(params);
				if (list.get(i).contains("http")) {
					CommonUtil.displayImage(list.get(i), imageView1);
				} else {
					try {
						BitmapFactory.Options opt = new BitmapFactory.Options();
						opt.inSampleSize = 4;
						bit = BitmapFactory.decodeStream(new FileInputStream(
								list.get(i)), null, opt);
						imageView1.setImageBitmap(bit);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}

				imgDelete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						deleteImg(poss);
					}
				});
				layoutChoseImg.addView(view);
			}
		}
	}

	// The crop screen's answer returns with result code 99999 and extra imgUrl.
	private void startIntentCropPic(String imgUrl) {
		Intent intent = new Intent();
		intent.putExtra("url", imgUrl);
		intent.setClass(mContext, CameraCropActivity.class);
		startActivityForResult(intent, 99999);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data); // 调用父类
		// Gallery pick (request 1): the file path is read from the MediaStore DATA column, then
		// sent to cropping.
		if (resultCode == RESULT_OK && requestCode == 1) {
			Uri uri = data.getData();
			if (!TextUtils.isEmpty(uri.getAuthority())) {
				// 查询选择图片
				Cursor cursor = getContentResolver().query(uri,
						new String[] { MediaStore.Images.Media.DATA }, null,
						null, null);
				if (null != cursor) {
					// 返回 —— 数据
					cursor.moveToFirst();
					String photoPathImage = cursor.getString(cursor
							.getColumnIndex(MediaStore.Images.Media.DATA));
					startIntentCropPic(photoPathImage);
				}
			}
		} else if (requestCode == 2) {
			// Request 2 comes from startPhotoZoom, whose target path is already in picList, so a
			// redraw is enough.
			if (data != null) {
				setPicList(picList);
			}
		} else if (requestCode == 4 && resultCode != RESULT_CANCELED) {
			// Camera capture (request 4) is read from a fixed file under the public Pictures
			// folder.
			String filePath = Environment.getExternalStoragePublicDirectory(
					Environment.DIRECTORY_PICTURES).getAbsolutePath()
					+ "/nbinpic/hello.png";
			startIntentCropPic(filePath);
		} else if (resultCode == 9999) {
			// The map screen's answer is recognised by result code 9999 and supplies area,
			// coordinates and the detail address.
			Bundle bundle = data.getExtras();
			area = bundle.getString("area");
			longitude = bundle.getString("lon");
			latitude = bundle.getString("lat");
			detail_address = bundle.getString("detail_address");
			tvAddress.setText(area);
			tvDetail.setText(detail_address);
		} else if (resultCode == 99999) {
			// The cropped image's path is appended and the whole strip is redrawn.
			Bundle bundle = data.getExtras();
			picList.add(bundle.getString("imgUrl"));
			setPicList(picList);
		}
	}

	@SuppressLint("SimpleDateFormat")
	private void startPhotoZoom(Uri uri) {
		// The output path is added to picList before the crop runs. It is named by the current
		// time in yyyyMMddhhmmss with a .png extension under FileUtils.SDPATH.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		try {
			SimpleDateFormat sDateFormat = new SimpleDateFormat(
					"yyyyMMddhhmmss");
			String address = sDateFormat.format(new Date());
			if (!FileUtils.isFileExist("")) {
				FileUtils.createSDDir("");
			}
			picList.add(FileUtils.SDPATH + address + ".png");
			Uri imageUri = Uri.parse("file://" + FileUtils.SDPATH
					+ address + ".png");
			final Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			intent.putExtra("crop", "true");
			// Aspect and output size follow the screen.
			intent.putExtra("aspectX", dm.widthPixels);
			intent.putExtra("aspectY", dm.heightPixels);
			intent.putExtra("outputX", dm.widthPixels);
			intent.putExtra("outputY", dm.heightPixels);
			// Output goes to imageUri and not into the result intent, because return-data is
			// false.
			intent.putExtra("noFaceDetection", false);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			intent.putExtra("outputFormat",
					Bitmap.CompressFormat.JPEG.toString());
			intent.putExtra("return-data", false);
			// Handled under request code 2 in onActivityResult.
			startActivityForResult(intent, 2);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so a category chosen in ChoseTypeActivity appears on return; an
		// empty value shows the placeholder.
		tvChos.setText(Constants.CHOSETYPE.equals("") ? "请选择"
				: Constants.CHOSETYPE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resets the shared statics so the next form opens with no category or address.
		Constants.CHOSETYPE = "";
		Constants.AREA = "";
		Constants.AddressDetail = "";
		Constants.CategoryId = "";
		Constants.AddressId = "";
		Constants.isFrowAddress = "";
	}
}
