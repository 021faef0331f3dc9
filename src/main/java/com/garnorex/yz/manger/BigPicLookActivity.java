/*
 * Shows a full-screen, swipeable pager of zoomable images. initView reads the start index, the
 * array of image paths or URLs and a "type" string from the intent, then attaches
 * TouchImageAdapter and jumps to the start page. For each page the adapter builds a TouchImageView
 * and picks how to load it from type: "0" decodes local files, "1" decodes local files unless the
 * path contains "http", and anything else loads through ImageUtil. Each page change stores the
 * index and posts a message carrying the one-based page number to the handler.
 */
package com.garnorex.yz.manger;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.garnorex.yz.BaseActivity;
import com.garnorex.yz.R;
import com.garnorex.yz.http.Constants;
import com.garnorex.yz.tools.CommonUtil;
import com.garnorex.yz.tools.ExtendedViewPager;
import com.garnorex.yz.tools.ImageUtil;
import com.garnorex.yz.tools.TouchImageView;

import java.util.HashMap;
import java.util.Map;

public class BigPicLookActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Filled from the intent in initView; getCount reads its length, so the extra must be present
	 * before the pager asks for pages.
	 */
	private String[] galleryImageUrls = null;
	/**
	 * Replaced by the intent's "type" extra; values other than "0" and "1" send every page through
	 * ImageUtil.displayImage.
	 */
	private String type="0";
	private Map<String, String> picpathType = new HashMap<String, String>();
	private ExtendedViewPager viewPager_pic;
	private TouchImageAdapter imageAdapter;
	private int currentPosition = 0;
	private int galleryPosition = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bigpic_look_view);
		init();

	}

	@Override
	protected void initView() {
		galleryPosition = getIntent().getIntExtra(Constants.IMAGEPOSITION, 0);
		galleryImageUrls = getIntent().getStringArrayExtra(Constants.IMAGEGALLERYURLS);
		type=getIntent().getStringExtra("type");
		viewPager_pic = (ExtendedViewPager) findViewById(R.id.viewPager_pic);
		imageAdapter = new TouchImageAdapter();
		viewPager_pic.setAdapter(imageAdapter);
		// The listener is added only after this jump, so the initial page does not fire
		// onPageSelected and currentPosition stays 0 until the first swipe.
		viewPager_pic.setCurrentItem(galleryPosition);
		viewPager_pic.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				currentPosition = arg0;
				Message msg = new Message();
				msg.what = 1;
				// One-based page number: swiping to index 2 sends 3.
				msg.arg1 = arg0 + 1;
				handler.sendMessage(msg);

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	@Override
	public void onClick(View arg0) {

	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

		
			default:
				break;
			}
		}

	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}

	/**
	 * Creates one new TouchImageView per page and adds it to the pager; destroyItem removes it
	 * again when the pager drops that page.
	 */
	private class TouchImageAdapter extends PagerAdapter {
		@Override
		public int getCount() {

			// One page per entry in the intent's array.
			return galleryImageUrls.length;

		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			TouchImageView img = new TouchImageView(container.getContext());
			String filePath=galleryImageUrls[position];
	
			if(!CommonUtil.isEmpty(type)&&type.equals("0")){//本地图片
				
				//为了节省内存，需要对图片进行压缩操作
				   BitmapFactory.Options options = new BitmapFactory.Options();
		            options.inJustDecodeBounds = false;
		            options.inPreferredConfig = Bitmap.Config.RGB_565;
		            // inSampleSize 2 halves width and height, and RGB_565 uses 2 bytes per pixel
		            // instead of 4. A 4000x3000 photo becomes 2000x1500, about 6 MB instead of 48
		            // MB.
		            options.inSampleSize = 2;
		            // decodeFile returns null when the file cannot be read or decoded, and the
		            // page then shows no image.
		            Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
		            img.setImageBitmap(bitmap);

			}else if(!CommonUtil.isEmpty(type)&&type.equals("1")){//某些网络图片、本地图片混合
				System.out.println("获取到的图片地址是"+filePath);
				// A plain substring test, so any path containing "http", https URLs included, goes
				// to the network loader.
				if(filePath.contains("http")){
					ImageUtil.displayImage(filePath, img, mContext);
				}else{
					//为了节省内存，需要对图片进行压缩操作
					   BitmapFactory.Options options = new BitmapFactory.Options();
				        options.inJustDecodeBounds = false;
				        options.inPreferredConfig = Bitmap.Config.RGB_565;
				        options.inSampleSize = 2;
				        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
				        img.setImageBitmap(bitmap);
				}
			}else{
				ImageUtil.displayImage(filePath, img, mContext);

			}
			// The view has to be attached here. The same view is returned as the page key, which
			// isViewFromObject compares by identity.
			container.addView(img,ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT);
			return img;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
