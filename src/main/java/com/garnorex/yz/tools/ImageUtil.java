package com.garnorex.yz.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Loads large pictures from the web into image views.
 */
public class ImageUtil {
	// Full-screen pictures are decoded at 2 bytes a pixel and kept on disk rather than in memory.
	private static final DisplayImageOptions OPTIONS = new DisplayImageOptions.Builder()
			.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(false).cacheOnDisk(true).build();

	public static void displayImage(String url, ImageView imageView, Context context) {
		// The shared loader is set up on first use, so this works even if no image has been loaded
		// before.
		CommonUtil.imageLoader(context).displayImage(url, imageView, OPTIONS);
	}
}
