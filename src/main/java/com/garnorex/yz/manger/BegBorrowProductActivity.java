/*
 * Lets the user create a new borrow request or edit an existing one, then publishes it as a
 * multipart upload. The "type" intent extra decides the mode: "1" loads a serialized record into
 * the form, and anything else starts an empty form. Category, address and a flag are shared with
 * other screens through static fields on Constants; onResume reads the category label back, and
 * onDestroy resets these fields. Images are kept in picList as local paths or http URLs and drawn
 * as thumbnails. On publish each image is scaled to a numbered file and sent through a Volley
 * queue.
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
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
import com.garnorex.yz.dialog.ChoseTimeDialog;
import com.garnorex.yz.http.Constants;
import com.garnorex.yz.http.HttpUtil;
import com.garnorex.yz.im.FileUtils;
import com.garnorex.yz.moudle.MyBegBorrowInfo;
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
 * 我的求借/新建求借 下一页
 * */
@SuppressLint("InflateParams")
public class BegBorrowProductActivity extends BaseActivity {
	private TextView tvWork, tvLife, tvChos, tvDetail, tvAddress, tvSetTime,
			tvSendBrrow;
	private RelativeLayout layout_back, layoutChoseType, layoutChoseAddress,
			layoutChoseTime;
	private String intentType;
	private UserService user;
	private EditText tvProductName;
	private EditText etProductDesc;
	private LinearLayout layoutAdd, layoutChoseImg;
	/**
	 * Each entry is either a local file path or a string containing "http". The list order sets
	 * the thumbnail order and the upload file numbering.
	 */
	private List<String> picList;
	private Bitmap bit;
	/**
	 * "-1" means no type has been picked yet, "0" is work and "1" is life. Opening the category
	 * picker is refused while it is still "-1".
	 */
	private String type = "-1";
	private MyBegBorrowInfo borrowInfo;
	private List<MyBegBorrowInfo> myBegListinfo;
	private ProgressDialog mProgressDialog;
	private RequestQueue mQueue;
	/**
	 * Rebuilt from picList each time publish is pressed.
	 */
	private List<File> fileList;
	private MultipartRequest_1 post;
	/**
	 * Filled either from the edited record or from the map screen's result. An empty area blocks
	 * publishing.
	 */
	private String longitude, latitude, area, detail_address;
	private String productId;
	/**
	 * Set from the edited record or by setTime, and sent unchanged in the upload.
	 */
	private String duration, timing_unit;
	/**
	 * Maps the row index to that row's value, max and id strings from the server's timing-unit
	 * list.
	 */
	private HashMap<Integer, HashMap<String, String>> timeInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_beg_borrow_product_view);
		init();
		// Stays set in shared static state for as long as this screen lives; onDestroy resets it
		// to empty.
		Constants.isFrowAddress = "1";
	}

	@Override
	@SuppressLint("UseSparseArrays")
	protected void initView() {
		super.initView();
		user = UserService.getInstance(mContext);
		layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		tvWork = (TextView) findViewById(R.id.tvWork);
		tvLife = (TextView) findViewById(R.id.tvLife);
		tvChos = (TextView) findViewById(R.id.tvChos);
		tvDetail = (TextView) findViewById(R.id.tvDetail);
		tvAddress = (TextView) findViewById(R.id.tvAddress);
		layoutChoseType = (RelativeLayout) findViewById(R.id.layoutChoseType);
		layoutChoseAddress = (RelativeLayout) findViewById(R.id.layoutChoseAddress);
		layoutChoseTime = (RelativeLayout) findViewById(R.id.layoutChoseTime);
		tvSetTime = (TextView) findViewById(R.id.tvSetTime);
		tvSendBrrow = (TextView) findViewById(R.id.tvSendBrrow);
		timeInfo = new HashMap<Integer, HashMap<String, String>>();
		tvProductName = (EditText) findViewById(R.id.tvProductName);
		etProductDesc = (EditText) findViewById(R.id.etProductDesc);
		layoutAdd = (LinearLayout) findViewById(R.id.layoutAdd);
		layoutChoseImg = (LinearLayout) findViewById(R.id.layoutChoseImg);
		picList = new ArrayList<String>();
		// The queue is built on MultiPartStack, and submitDemand adds its multipart upload to this
		// queue.
		mQueue = Volley.newRequestQueue(getApplicationContext(),
				new MultiPartStack());
		fileList = new ArrayList<File>();
	}

	@Override
	protected void initListener() {
		super.initListener();
		layout_back.setOnClickListener(this);
		tvWork.setOnClickListener(this);
		tvLife.setOnClickListener(this);
		layoutChoseType.setOnClickListener(this);
		layoutChoseAddress.setOnClickListener(this);
		layoutChoseTime.setOnClickListener(this);
		tvSendBrrow.setOnClickListener(this);
		layoutAdd.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		super.initData();
		// The extra must be present, because a null value would throw at equals below.
		intentType = getIntent().getStringExtra("type");

		if (intentType.equals("1")) {// 编辑我的求借信息
			mySendInf();
		} else {// 新建
			// In add mode the activity registers itself here, and a successful add later calls
			// CommonUtil.removeActivity.
			CommonUtil.addActivity(this);
		}
	}

	@SuppressLint("NewApi")
	private void mySendInf() {
		myBegListinfo = (List<MyBegBorrowInfo>) getIntent().getSerializableExtra("list");
		// The "pos" extra is a string parsed to an int and must be a valid index into the "list"
		// extra.
		borrowInfo = myBegListinfo.get(Integer.parseInt(getIntent().getStringExtra("pos")));
		tvProductName.setText(borrowInfo.product_name);
		etProductDesc.setText(borrowInfo.product_desc);
		// Writing the category into shared state lets the publish check and the submitted params
		// see it without the picker being reopened.
		Constants.CategoryId = borrowInfo.category_id;
		// The record's category_type "1" maps to type "0" (work) and "2" maps to "1" (life). Any
		// other value leaves type at "-1".
		if (borrowInfo.category_type.equals("1")) {
			tvWork.setBackground(getResources().getDrawable(R.drawable.about_beg_back));
			tvLife.setBackground(getResources().getDrawable(R.drawable.phone_code_back));
			tvWork.setTextColor(getResources().getColor(R.color.tabcolor));
			tvLife.setTextColor(getResources().getColor(R.color.text_dark));
			type = "0";
		} else if (borrowInfo.category_type.equals("2")) {
			tvWork.setBackground(getResources().getDrawable(R.drawable.phone_code_back));
			tvLife.setBackground(getResources().getDrawable(R.drawable.about_beg_back));
			tvWork.setTextColor(getResources().getColor(R.color.text_dark));
			tvLife.setTextColor(getResources().getColor(R.color.tabcolor));
			type = "1";
		}
		Constants.CHOSETYPE = borrowInfo.category_name;
		tvChos.setText(Constants.CHOSETYPE);
		// The label is the duration number followed by the unit name, with nothing between them.
		tvSetTime.setText(borrowInfo.duration + borrowInfo.timing_unit_name);
		tvAddress.setText(borrowInfo.area);
		tvDetail.setText(borrowInfo.area + borrowInfo.detail_address);
		// Strips every space from the shown address text.
		tvDetail.setText(tvDetail.getText().toString().replaceAll(" ", ""));

		longitude = borrowInfo.longitude;
		latitude = borrowInfo.latitude;
		area = borrowInfo.area;
		// Appended to the edit URL when the request is submitted.
		productId = borrowInfo.id;
		duration = borrowInfo.duration;
		timing_unit = borrowInfo.timing_unit;
		detail_address = borrowInfo.detail_address;
		// 获取图片列表
		new DownLoadPic(mContext, borrowInfo.product_urls.split(","), "2").execute();
	}

	@SuppressLint({ "NewApi", "SimpleDateFormat" })
	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.layout_back:
			finish();
			break;
		case R.id.layoutAdd:
			CameraHeaderPicDialog shareDialog = new CameraHeaderPicDialog(mContext, "2");
			Window w = shareDialog.getWindow();
			// Shown as a full-width sheet anchored to the bottom of the screen.
			w.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			w.setGravity(Gravity.BOTTOM);
			w.setWindowAnimations(R.style.dialog_animation_from_bottom);
			shareDialog.showDialog();
			break;
		case R.id.tvLife:
			type = "1";
			tvWork.setBackground(getResources().getDrawable(R.drawable.phone_code_back));
			tvLife.setBackground(getResources().getDrawable(R.drawable.about_beg_back));
			tvWork.setTextColor(getResources().getColor(R.color.text_dark));
			tvLife.setTextColor(getResources().getColor(R.color.tabcolor));
			break;
		case R.id.tvWork:
			type = "0";
			tvWork.setBackground(getResources().getDrawable(R.drawable.about_beg_back));
			tvLife.setBackground(getResources().getDrawable(R.drawable.phone_code_back));
			tvWork.setTextColor(getResources().getColor(R.color.tabcolor));
			tvLife.setTextColor(getResources().getColor(R.color.text_dark));
			break;
		case R.id.layoutChoseType: // 选择分类
			// The picker receives the current type, so a type must be chosen first.
			if (type.equals("-1")) {
				CommonUtil.toast("请选择类型", mContext);
			} else {
				Intent intent = new Intent();
				intent.putExtra("type", type);
				intent.setClass(mContext, ChoseTypeActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.layoutChoseTime://求借物品租借时间
			getTime();
			break;
		case R.id.layoutChoseAddress: // 选择地址
			Intent intent = new Intent();
			// The result is recognized in onActivityResult by resultCode 9999, not by this request
			// code.
			intent.putExtra("lat", latitude);
			intent.putExtra("lon", longitude);
			intent.putExtra("address", tvDetail.getText().toString());
			intent.setClass(mContext, MapLocationActivity.class);
			startActivityForResult(intent, 9999);
			break;
		case R.id.tvSendBrrow: // 发布
			// The checks run in order, and the first one that fails shows its toast and stops the
			// publish.
			if (CommonUtil.isEmpty(tvProductName.getText().toString())) {
				CommonUtil.toast("请输入物品名称", mContext);
				break;
			}
			if (CommonUtil.isEmpty(etProductDesc.getText().toString())) {
				CommonUtil.toast("请输入物品描述", mContext);
				break;
			}
			if (CommonUtil.isEmpty(Constants.CategoryId)) {
				CommonUtil.toast("请选择分类", mContext);
				break;
			}
			if (CommonUtil.isEmpty(area)) {
				CommonUtil.toast("请选择收货地址", mContext);
				break;
			}
			// Any dialog left from an earlier attempt is removed before a new one is shown.
			if (mProgressDialog != null) {
				mProgressDialog.cancel();
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
			mProgressDialog = ProgressDialog.show(mContext, null, "正在加载中，请稍候..");
			if (mProgressDialog.isShowing()) {
				fileList.clear();
				// Each picture is scaled by CommonUtil.scal into SDPATH as file0.jpg, file1.jpg
				// and so on. With three pictures this gives file0..file2, overwriting files from
				// earlier runs.
				for (int i = 0; i < picList.size(); i++) {
					File myCaptureFile = new File(FileUtils.SDPATH);
					if (!myCaptureFile.exists()) {
						myCaptureFile.mkdirs();
					}
					String path = FileUtils.SDPATH + "file" + i + ".jpg";
					File file = CommonUtil.scal(picList.get(i), path);
					fileList.add(file);
				}
			}
			// With no pictures the dialog is closed and nothing is sent.
			if (fileList.size() == 0) {
				mProgressDialog.dismiss();
				CommonUtil.toast("请至少添加一张图片", mContext);
				break;
			}
			submitDemand(fileList, area, longitude, latitude, detail_address);
			break;
		default:
			break;
		}
	}

	//上传
	private void submitDemand(List<File> fileList, String area,
			String longitude, String latitude, String detail_address) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", user.getToken());
		params.put("product_name", tvProductName.getText().toString());
		params.put("product_desc", etProductDesc.getText().toString());
		params.put("category_id", Constants.CategoryId);
		params.put("duration", duration);
		params.put("timing_unit", timing_unit);
		params.put("area", area);
		params.put("longitude", longitude);
		params.put("latitude", latitude);
		params.put("detail_address", detail_address);
		// "0" sends action add and "1" sends edit. Any other mode sends no action parameter.
		if (intentType.equals("0")) {
			params.put("action", "add");
		} else if (intentType.equals("1")) {
			params.put("action", "edit");
		}
		// Add mode posts to demandManageAdd. Every other mode posts to demandManageEdit + "/" +
		// productId, so productId 42 gives ".../42".
		post = new MultipartRequest_1(intentType.equals("0") ? Constants.demandManageAdd : Constants.demandManageEdit + "/" + productId, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								mProgressDialog.dismiss();
								CommonUtil.toast("网络请求失败", mContext);
							}
						}, new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								mProgressDialog.dismiss();
								if (response != null) {
									try {
										JSONObject jsonObj = new JSONObject(response);
										// Code "0" counts as success. In add mode it opens the
										// request list and calls removeActivity before finishing.
										// Code "1" shows the server's msg, and any other code only
										// closes the dialog.
										if (jsonObj.optString("code").equals("0")) {// 提交成功
											if (intentType.equals("0")) {
												startActivity(new Intent(mContext, MyBegBorrowActivity.class));
												CommonUtil.removeActivity();
											}
											finish();
										} else if (jsonObj.optString("code").equals("1")) {//失败
											CommonUtil.toast(jsonObj.optString("msg"),mContext);
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
						}, "product_urls[]", fileList, params);
		// Timeout is 50 * 10000 = 500000 ms (500 s), with one retry and a backoff multiplier of
		// 1.0.
		post.setRetryPolicy(new DefaultRetryPolicy(50 * 10000, 1, 1.0f));
		mQueue.add(post);
	}

	// 跳转裁剪图片
	private void startIntentCropPic(String imgUrl) {
		Intent intent = new Intent();
		intent.putExtra("url", imgUrl);
		intent.setClass(mContext, CameraCropActivity.class);
		startActivityForResult(intent, 99999);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The branches are tested in order. The address result is matched on resultCode alone,
		// before any requestCode is checked.
		if (resultCode == 9999) {// 地址选择
			Bundle bundle = data.getExtras();
			area = bundle.getString("area");
			longitude = bundle.getString("lon");
			latitude = bundle.getString("lat");
			detail_address = bundle.getString("detail_address");
			tvAddress.setText(area);
			tvDetail.setText(detail_address);
			tvDetail.setText(tvDetail.getText().toString().replaceAll(" ", ""));
		} else if (resultCode == RESULT_OK && requestCode == 1) {// 相册选择图片
			Uri uri = data.getData();
			// Looks up the file path behind the chosen content URI through the MediaStore DATA
			// column, then sends that path to the crop screen.
			if (!TextUtils.isEmpty(uri.getAuthority())) {
				// 查询选择图片
				Cursor cursor = getContentResolver().query(uri, new String[]{ MediaStore.Images.Media.DATA }, null, null, null);
				if (cursor != null) {
					cursor.moveToFirst();
					String photoPathImage = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
					startIntentCropPic(photoPathImage);
				}
			}
		} else if (requestCode == 2) {// 系统裁剪返回
			if (data != null) {
				setPicList(picList);
			}
		} else if (requestCode == 4 && resultCode != 0) {// 拍照成功后跳转裁剪
			// A camera photo is read back from this fixed path under the public Pictures
			// directory.
			String filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath()+"/nbinpic/hello.png";
			startIntentCropPic(filePath);
		} else if (resultCode == 99999) {
			Bundle bundle = data.getExtras();
			picList.add(bundle.getString("imgUrl"));
			setPicList(picList);
		}
	}

	@SuppressLint("SimpleDateFormat")
	private void startPhotoZoom(Uri uri) {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		try {
			SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddhhmmss");
			String address = sDateFormat.format(new Date());
			// Creates the SDPATH directory before a file is written there.
			if (!FileUtils.isFileExist("")) {
				FileUtils.createSDDir("");
			}
			picList.add(FileUtils.SDPATH + address + ".png");
			Uri imageUri = Uri.parse("file://" + FileUtils.SDPATH + address + ".png");

			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", dm.widthPixels);
			intent.putExtra("aspectY", dm.heightPixels);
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

	// 把选取的照片加入到图片显示区域中显示
	public void setPicList(List<String> list) {
		if (picList.size() == 0) {
			for (int i = 0; i < list.size(); i++) {
				picList.add(list.get(i));
			}
		}
		layoutChoseImg.removeAllViews();
		if (list.size() != 0) {
			for (int i = 0; i < list.size(); i++) {
				View view = LayoutInflater.from(mContext).inflate(R.layout.item_pic_add, null);
				final ImageView imageView1 = (ImageView) view.findViewById(R.id.imageView1);
				final ImageView imgDelete = (ImageView) view.findViewById(R.id.imgDelete);
				final RelativeLayout layoutPicBig = (RelativeLayout) view.findViewById(R.id.layoutPicBig);
				LayoutParams params = new LayoutParams(CommonUtil.dp2px(mContext, 70), CommonUtil.dp2px(mContext, 70));
				params.setMargins(CommonUtil.dp2px(mContext, 10), 0, CommonUtil.dp2px(mContext, 10), 0);
				layoutPicBig.setLayoutParams(params);

				// Any string containing "http" anywhere is loaded remotely. Everything else is
				// decoded as a local file.
				if (list.get(i).contains("http")) {
					CommonUtil.displayImage(list.get(i),imageView1);
				}else{
					try {
						BitmapFactory.Options opt = new BitmapFactory.Options();
						// A sample size of 4 decodes a quarter of the width and height, which is
						// one sixteenth of the pixels.
						opt.inSampleSize = 4; // 缩略图宽高是原来的1/4
						bit = BitmapFactory.decodeStream(new FileInputStream(list.get(i)), null, opt);
						imageView1.setImageBitmap(bit);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}
				// The index is captured when the row is built. Because every delete rebuilds all
				// rows, these indices stay aligned with picList.
				final int poss = i;
				imgDelete.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						deleteImg(poss);
					}
				});
				layoutChoseImg.addView(view);
			}
		}
	}

	//删除
	private void deleteImg(int pos) {
		layoutChoseImg.removeAllViews();
		if (picList.size() != 0) {
			picList.remove(pos);
			for (int i = 0; i < picList.size(); i++) {
				View view = LayoutInflater.from(mContext).inflate(R.layout.item_pic_add, null);
				final ImageView imageView1 = (ImageView) view.findViewById(R.id.imageView1);
				final ImageView imgDelete = (ImageView) view.findViewById(R.id.imgDelete);
				final RelativeLayout layoutPicBig = (RelativeLayout) view.findViewById(R.id.layoutPicBig);
				LayoutParams params = new LayoutParams(CommonUtil.dp2px(mContext, 70), CommonUtil.dp2px(mContext, 70));
				params.setMargins(CommonUtil.dp2px(mContext, 10), 0, CommonUtil.dp2px(mContext, 10), 0);
				layoutPicBig.setLayoutParams(params);

				if (picList.get(i).contains("http")) {
					CommonUtil.displayImage(picList.get(i),imageView1);
				}else{
					try {
						BitmapFactory.Options opt = new BitmapFactory.Options();
						opt.inSampleSize = 4; // 缩略图宽高是原来的1/4
						bit = BitmapFactory.decodeStream(new FileInputStream(picList.get(i)), null, opt);
						imageView1.setImageBitmap(bit);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}
				final int poss = i;
				imgDelete.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						deleteImg(poss);
					}
				});
				layoutChoseImg.addView(view);
			}
		}
	}

	// 请求数据，获取租借时间列表
	private void getTime() {
		RequestParams params = new RequestParams();
		params.put("token", user.getToken());
		showProgress();
		// Clears the map before the request so entries from an earlier fetch cannot remain.
		timeInfo.clear();
		HttpUtil.post(Constants.demandManage, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						cancelProgress();
						CommonUtil.toast("网络请求失败", mContext);
					}
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						cancelProgress();
						if (responseBody != null) {
							String str = new String(responseBody);
							try {
								JSONArray jsonArray = new JSONObject(str).getJSONObject("parameter").optJSONArray("timingUnitList");
								for (int i = 0; i < jsonArray.length(); i++) {
									HashMap<String, String> map = new HashMap<String, String>();
									map.put("value", jsonArray.optJSONObject(i).optString("flex_value"));
									map.put("max", jsonArray.optJSONObject(i).optString("maxvalue"));
									map.put("id", jsonArray.optJSONObject(i).optString("id"));
									timeInfo.put(i, map);
								}
								ChoseTimeDialog shareDialog = new ChoseTimeDialog(mContext, timeInfo);
								Window window = shareDialog.getWindow();
								window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
								window.setGravity(Gravity.BOTTOM);
								window.setWindowAnimations(R.style.dialog_animation_from_bottom);
								shareDialog.showDialog();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	// 时间选择 返回时间
	public void setTime(String str, String id, String dur) {
		tvSetTime.setText(str);
		timing_unit = id;
		duration = dur;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Shows a placeholder prompt while no category name is stored in shared state.
		tvChos.setText(Constants.CHOSETYPE.equals("") ? "请选择": Constants.CHOSETYPE);
	}

	@Override
	protected void onDestroy() {
		// Resets all six shared static fields to empty, so the next screen that reads them finds
		// no leftover category, address or flag.
		super.onDestroy();
		Constants.CHOSETYPE = "";
		Constants.AREA = "";
		Constants.AddressDetail = "";
		Constants.CategoryId = "";
		Constants.AddressId = "";
		Constants.isFrowAddress = "";
	}
}
