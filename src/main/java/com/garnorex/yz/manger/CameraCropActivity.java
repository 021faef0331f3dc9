/*
 * Shows a picture file cut to its centred square and, on confirm, saves that square as a new JPEG
 * and hands its path back. BaseActivity's init drives initView, initListener and initData.
 * initData decodes the file at a reduced size, crops it and keeps the result in crop, which
 * onClick later saves. Back leaves without a result, a failed decode ends the screen at once, and
 * a failed save keeps it open with a toast.
 */
package com.garnorex.yz.manger;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnorex.yz.BaseActivity;
import com.garnorex.yz.R;
import com.garnorex.yz.tools.CommonUtil;

import java.io.IOException;

/**
 * 裁剪图片: extra url 为图片文件, 取中间的正方形显示; 确定后写入文件, 以结果码 99999 返回
 * 文件路径 imgUrl
 */
public class CameraCropActivity extends BaseActivity {

	private RelativeLayout layout_back;
	private ImageView cropimage;
	private TextView tvEnter;
	private Bitmap crop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_camera_crop_view);
		init();
	}

	@Override
	protected void initView() {
		super.initView();
		layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		cropimage = (ImageView) findViewById(R.id.cropimage);
		tvEnter = (TextView) findViewById(R.id.tvEnter);
	}

	@Override
	protected void initListener() {
		super.initListener();
		layout_back.setOnClickListener(this);
		tvEnter.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		super.initData();
		String path = getIntent().getStringExtra("url");
		// 边长缩到 1024 像素以内再裁, 避免大图占满内存
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first decode reads only the size into outWidth and outHeight; no pixels are loaded.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = 1;
		// Doubles the sample size while the shorter side divided by it is still above 1024. For a
		// 3000 x 4000 file: 3000/1 = 3000, then 3000/2 = 1500, then 3000/4 = 750, which stops the
		// loop, so the picture loads at sample size 4, about 750 x 1000.
		while (Math.min(options.outWidth, options.outHeight) / options.inSampleSize > 1024) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			CommonUtil.toast("图片读取失败", mContext);
			finish();
			return;
		}
		int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
		// Offsets by half the extra length of the longer side, so a 750 x 1000 bitmap is cut from
		// (0, 125) as a 750 x 750 square.
		crop = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2,
				(bitmap.getHeight() - side) / 2, side, side);
		cropimage.setImageBitmap(crop);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.layout_back:
			finish();
			break;
		case R.id.tvEnter:
			try {
				// The current time in milliseconds gives each saved file its own name.
				String imgUrl = CommonUtil.saveFile(crop, "crop" + System.currentTimeMillis() + ".jpg")
						.getAbsolutePath();
				Intent intent = new Intent();
				intent.putExtra("imgUrl", imgUrl);
				setResult(99999, intent);
				finish();
			} catch (IOException e) {
				CommonUtil.toast("图片保存失败", mContext);
			}
			break;
		}
	}
}
