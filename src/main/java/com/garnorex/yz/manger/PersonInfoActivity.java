/*
 * Edits the user's profile: head image, nickname, sex, signature and birthday. initData fills the
 * views from UserService, and clicks update sexStatus, tvBirth and the head-image state. Picking
 * or shooting a photo goes through a crop step, whose result puts one local path in picList and
 * imgHeadPic. Save checks every field, compresses the local images, and posts them with the text
 * fields as one multipart Volley request. A successful reply is written to the loginInfo
 * preferences and the screen closes.
 */
package com.garnorex.yz.manger;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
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
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.garnorex.yz.BaseActivity;
import com.garnorex.yz.R;
import com.garnorex.yz.dialog.CameraHeaderPicDialog;
import com.garnorex.yz.dialog.DateSelectDialog;
import com.garnorex.yz.http.Constants;
import com.garnorex.yz.im.FileUtils;
import com.garnorex.yz.tools.CommonUtil;
import com.garnorex.yz.tools.MultiPartStack;
import com.garnorex.yz.tools.MultipartRequest_1;
import com.garnorex.yz.tools.UserService;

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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人资料
 */
public class PersonInfoActivity extends BaseActivity {
	private RelativeLayout layoutSave, layout_back, layoutImgHeader, layoutBirth;// 保存按钮，返回，上传头像，选择生日
	private EditText etNickName;// 昵称
	private LinearLayout layoutFemal, layoutMal;// 选择性别
	private ImageView imgSelectFemal, imgSelectmal;// 选中的性别
	private UserService user;// 用户类
	/**
	 * "1" selects male and "2" female, as set by the click handlers; it is null until loaded or
	 * chosen.
	 */
	private String sexStatus;// 性别标识
	/**
	 * Holds the head-image source, either the saved remote URL from initData or one local path set
	 * after cropping. Save requires at least one entry and checks only the first for "http".
	 */
	private List<String> picList;// 用来获取图片头像路径（本地图片或网络图片）
	private RoundImageView roundImg;// 圆形头像
	/**
	 * Refilled on each save with compressed copies of the picList entries.
	 */
	private List<File> fileList;// 头像集合（图片集合）
	private TextView tvBirth;
	/**
	 * Path or URL of the current head image; the request-code-2 branch of onActivityResult reads
	 * it.
	 */
	private String imgHeadPic;// 头像URL
	private SharedPreferences shared;
	private Editor editor;
	private MultipartRequest_1 post;
	private ProgressDialog mProgressDialog;// 提交资料时的进度条
	private RequestQueue mQueue;// 网络请求队列
	private EditText etQianMing;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_personinfo_view);
		init();
	}

	@Override
	protected void initView() {
		super.initView();
		user = UserService.getInstance(mContext);
		etNickName = (EditText) findViewById(R.id.etNickName);
		layoutSave = (RelativeLayout) findViewById(R.id.layoutSave);
		layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		layoutFemal = (LinearLayout) findViewById(R.id.layoutFemal);
		layoutMal = (LinearLayout) findViewById(R.id.layoutMal);
		imgSelectFemal = (ImageView) findViewById(R.id.imgSelectFemal);
		imgSelectmal = (ImageView) findViewById(R.id.imgSelectmal);
		layoutImgHeader = (RelativeLayout) findViewById(R.id.layoutImgHeader);
		roundImg = (RoundImageView) findViewById(R.id.roundImg);
		layoutBirth = (RelativeLayout) findViewById(R.id.layoutBirth);
		tvBirth = (TextView) findViewById(R.id.tvBirth);
		// MultiPartStack backs this queue so the multipart upload in updatePersonInfo can be sent
		// through it.
		mQueue = Volley.newRequestQueue(getApplicationContext(), new MultiPartStack());
		fileList = new ArrayList<File>();
		picList = new ArrayList<String>();
		etQianMing = (EditText) findViewById(R.id.etQianMing);
		shared = getSharedPreferences(Constants.loginInfo, Context.MODE_PRIVATE);
		editor = shared.edit();
	}

	@Override
	protected void initListener() {
		super.initListener();
		layoutSave.setOnClickListener(this);
		layout_back.setOnClickListener(this);
		layoutFemal.setOnClickListener(this);
		layoutMal.setOnClickListener(this);
		layoutImgHeader.setOnClickListener(this);
		layoutBirth.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		super.initData();
		// 展示图片，昵称，性别，生日，签名
		if (!CommonUtil.isEmpty(user.getHeadUrl())) {
			CommonUtil.displayImage(user.getHeadUrl(), roundImg);
			// Adding the existing URL lets the image check on save pass without picking a new
			// image.
			picList.add(user.getHeadUrl());
		}
		if (!CommonUtil.isEmpty(user.getNickName())) {
			etNickName.setText(user.getNickName());
		}
		if (!CommonUtil.isEmpty(user.getSex())) {
			sexStatus = user.getSex();
			// Values other than "1" and "2" keep the default icons but still count as a chosen sex
			// for validation.
			if (sexStatus.equals("1")) {
				imgSelectFemal.setImageResource(R.drawable.select_gray);
				imgSelectmal.setImageResource(R.drawable.select_yellow);
			} else if (sexStatus.equals("2")) {
				imgSelectFemal.setImageResource(R.drawable.select_yellow);
				imgSelectmal.setImageResource(R.drawable.select_gray);
			}
		}
		if (!CommonUtil.isEmpty(user.getBirthday())) {
			tvBirth.setText(user.getBirthday());
		}
		if (!CommonUtil.isEmpty(user.getSignature())) {
			etQianMing.setText(user.getSignature());
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.layout_back:
			finish();
			break;
		case R.id.layoutSave:
			// 判断各项信息
			if (picList.size() == 0) {
				CommonUtil.toast("请上传您的头像", mContext);
				return;
			}
			if (CommonUtil.isEmpty(etNickName.getText().toString())) {
				CommonUtil.toast("请输入您的昵称", mContext);
				return;
			}
			if (CommonUtil.isEmpty(sexStatus)) {
				CommonUtil.toast("请选择您的性别", mContext);
				return;
			}
			if (CommonUtil.isEmpty(etQianMing.getText().toString())) {
				CommonUtil.toast("请选择您的签名", mContext);
				return;
			}
			if (CommonUtil.isEmpty(tvBirth.getText().toString())) {
				CommonUtil.toast("请选择您的生日", mContext);
				return;
			}
			// 当图片不是本地图片时，先走下载操作。。。
			if (picList.get(0).contains("http")) {
				String[] urls = new String[picList.size()];
				for (int i = 0; i < picList.size(); i++) {
					urls[i] = picList.get(i);
				}
				new DownLoadPic(mContext, urls, "1").execute();
				return;
			}
			// The dialog stays assigned, so updatePersonInfo sees it as non-null and does not open
			// a second one.
			mProgressDialog = ProgressDialog.show(mContext, null, "正在加载中，请稍候..");
			if (mProgressDialog.isShowing()) {
				fileList.clear();
				for (int i = 0; i < picList.size(); i++) {
					// 在SDCard中创建文件夹
					File myCaptureFile = new File(FileUtils.SDPATH);
					if (!myCaptureFile.exists()) {
						myCaptureFile.mkdirs();
					}
					// Example: one picked image is compressed to SDPATH + "file0.jpg"; a second
					// would become "file1.jpg".
					String path = FileUtils.SDPATH + "file" + i + ".jpg";
					// 处理图片，压缩图片
					File file = CommonUtil.scal(picList.get(i), path);
					fileList.add(file);
				}
			}
			updatePersonInfo(fileList);
			break;
		case R.id.layoutImgHeader:// 上传头像
			CameraHeaderPicDialog shareDialog = new CameraHeaderPicDialog(mContext, "0");
			Window w = shareDialog.getWindow();
			// Full width, anchored to the bottom of the screen.
			w.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			w.setGravity(Gravity.BOTTOM);
			w.setWindowAnimations(R.style.dialog_animation_from_bottom); // 设置Dialog的进出动画
			shareDialog.showDialog();
			break;
		case R.id.layoutFemal:// 女
			sexStatus = "2";
			imgSelectFemal.setImageResource(R.drawable.select_yellow);
			imgSelectmal.setImageResource(R.drawable.select_gray);
			break;
		case R.id.layoutMal:// 男
			sexStatus = "1";
			imgSelectFemal.setImageResource(R.drawable.select_gray);
			imgSelectmal.setImageResource(R.drawable.select_yellow);
			break;
		case R.id.layoutBirth:// 选择生日日期
			final DateSelectDialog dialog = new DateSelectDialog(mContext);
			Window window = dialog.getWindow();
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			// The dialog is the screen width minus 25 dp.
			window.setLayout(dm.widthPixels - CommonUtil.dp2px(mContext, 25), LayoutParams.WRAP_CONTENT);
			window.setGravity(Gravity.CENTER);
			// The dialog opens on the saved birthday, or on a fixed default date when none is
			// stored.
			String dateStr = CommonUtil.isEmpty(user.getBirthday()) ? "2014-02-03" : user.getBirthday();
			dialog.showDialog(dateStr, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismissDialog();
				}
			}, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Indexes 1 and 2 are each raised by one and zero-padded to two digits.
					// Example: {1990, 4, 8} gives "1990-05-09".
					int[] date = dialog.getSettingDay();
					String Md = "";
					String dd = "";
					if ((date[1] + 1 + "").length() == 1) {
						Md = "0" + (date[1] + 1);
					} else {
						Md = (date[1] + 1) + "";
					}
					if ((date[2] + 1 + "").length() == 1) {
						dd = "0" + (date[2] + 1);
					} else {
						dd = (date[2] + 1) + "";
					}
					tvBirth.setText(date[0] + "-" + Md + "-" + dd);
					dialog.dismissDialog();
				}
			});
			break;
		}
	}

	/** 编辑当前用户信息 */
	public void updatePersonInfo(List<File> fileList) {
		// Also covers direct calls where no save click created the dialog first.
		if (mProgressDialog == null) {
			mProgressDialog = ProgressDialog.show(mContext, null, "正在加载中，请稍候..");
		}
		// The text fields and sex are sent as form parameters, and every file in fileList goes in
		// the "headimgurl" part.
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", user.getToken());
		params.put("action", "edit");
		params.put("nickname", etNickName.getText().toString());
		params.put("sex", sexStatus);
		params.put("signature", etQianMing.getText().toString());
		params.put("birthday", tvBirth.getText().toString());
		post = new MultipartRequest_1(Constants.profile, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				CommonUtil.toast("网络请求失败", mContext);
			}
		}, new Listener<String>() {
			@Override
			public void onResponse(String response) {
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				try {
					JSONObject jsonObj = new JSONObject(response);
					// Only code "0" counts as success. The six fields of "parameter" are then
					// stored under the same keys in loginInfo, and the screen finishes; any other
					// code shows a toast and stays.
					if (jsonObj.optString("code").equals("0")) {
						editor.putString("nickname", jsonObj.optJSONObject("parameter").optString("nickname"));
						editor.putString("headimgurl", jsonObj.optJSONObject("parameter").optString("headimgurl"));
						editor.putString("signature", jsonObj.optJSONObject("parameter").optString("signature"));
						editor.putString("mobile", jsonObj.optJSONObject("parameter").optString("mobile"));
						editor.putString("sex", jsonObj.optJSONObject("parameter").optString("sex"));
						editor.putString("birthday", jsonObj.optJSONObject("parameter").optString("birthday"));
						editor.commit();
						CommonUtil.toast("设置成功", mContext);
						finish();
					} else {
						CommonUtil.toast("编辑失败", mContext);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, "headimgurl", fileList, params);
		// 500000 ms timeout, one retry, backoff multiplier 1.0, so large uploads are not cut off
		// early.
		post.setRetryPolicy(new DefaultRetryPolicy(500000, 1, 1.0f));
		mQueue.add(post);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is a gallery pick. The file path is read from the first row's MediaStore
		// DATA column and sent to the crop screen.
		if (resultCode == Activity.RESULT_OK && requestCode == 1) {
			Uri uri = data.getData();
			if (!TextUtils.isEmpty(uri.getAuthority())) {
				// 查询选择图片
				Cursor cursor = getContentResolver()
						.query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
				// 返回 没选择
				if (null == cursor) {
					return;
				}
				// 选择了图片的处理
				cursor.moveToFirst();
				String photoPathImage = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
				startIntentCropPic(photoPathImage);
			}
		} else if (requestCode == 2) {// 在应用内部保存成功后，读取图片展示在界面上
			if (data != null) {
				if (imgHeadPic.contains("http")) {
					CommonUtil.displayImage(imgHeadPic, roundImg);
				} else {
					FileInputStream fis;
					try {
						Options opt = new Options();
						// inSampleSize 4 decodes at a quarter of each side, e.g. 2000x1600 becomes
						// 500x400.
						opt.inSampleSize = 4;
						fis = new FileInputStream(imgHeadPic);
						Bitmap bit = BitmapFactory.decodeStream(fis, null, opt);
						roundImg.setImageBitmap(bit);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}
			}
		} else if (requestCode == 4 && resultCode != Activity.RESULT_CANCELED) {// 拍照
			String filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
					.getAbsolutePath() + "/nbinpic/hello.png";
			startIntentCropPic(filePath);
		} else if (resultCode == 99999) {
			Bundle bundle = data.getExtras();
			picList.clear();
			picList.add(bundle.getString("imgUrl"));
			imgHeadPic = bundle.getString("imgUrl");
			FileInputStream fis;
			try {
				Options opt = new Options();
				opt.inSampleSize = 4;
				fis = new FileInputStream(imgHeadPic);
				Bitmap bit = BitmapFactory.decodeStream(fis, null, opt);
				roundImg.setImageBitmap(bit);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Opens CameraCropActivity on the given path, with request code 99999.
	 */
	private void startIntentCropPic(String imgUrl) {
		Intent intent = new Intent();
		intent.putExtra("url", imgUrl);
		intent.setClass(mContext, CameraCropActivity.class);
		startActivityForResult(intent, 99999);
	}

	@SuppressLint("SimpleDateFormat")
	private void startPhotoZoom(Uri uri) {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		try {
			SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddhhmmss");
			String address = sDateFormat.format(new Date());
			if (!FileUtils.isFileExist("")) {
				FileUtils.createSDDir("");
			}
			picList.clear();
			picList.add(FileUtils.SDPATH + address + ".png");
			imgHeadPic = FileUtils.SDPATH + address + ".png";
			Uri imageUri = Uri.parse("file://" + FileUtils.SDPATH + address + ".png");
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			intent.putExtra("crop", "true");
			// aspectX aspectY 是宽高的比例
			intent.putExtra("scale", true);
			intent.putExtra("aspectX", dm.widthPixels);
			intent.putExtra("aspectY", dm.heightPixels);
			// outputX outputY 是裁剪图片宽高
			intent.putExtra("outputX", dm.widthPixels);
			intent.putExtra("outputY", dm.heightPixels);
			intent.putExtra("noFaceDetection", false);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
			intent.putExtra("return-data", false);
			startActivityForResult(intent, 2);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
