package com.garnorex.yz.tools;

import android.annotation.SuppressLint;
import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 轮播图片
 */
@SuppressLint("NewApi")
public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
	private static final float MIN_SCALE = 1.0f;
	private static final float MAX_SCALE = 1.2f;

	/**
	 * Zooms the centred page to 1.2 and shrinks it linearly toward 1.0 as it moves one page away,
	 * e.g. position 0.5 gives 1.1.
	 */
	public void transformPage(View view, float position) {
		if (position < -1) { // [-Infinity,-1)
			// This page is way off-screen to the left.
			view.setScaleX(MIN_SCALE);
			view.setScaleY(MIN_SCALE);

		} else if (position <= 1) { // [-1,1]-1是完全显示左边页，1是完全显示右邊頁

			float scaleFactor = MAX_SCALE
					+ (MIN_SCALE - MAX_SCALE) * Math.abs(position);

			view.setScaleX(scaleFactor);
			if (position > 0) {
				// Shifts the page a few pixels toward the centre, opposite to the side it is
				// moving toward.
				view.setTranslationX(-scaleFactor * 2);
			} else if (position < 0) {
				view.setTranslationX(scaleFactor * 2);
			}
			view.setScaleY(scaleFactor);

		} else { // (1,+Infinity]
			// This page is way off-screen to the right.
			view.setScaleX(MIN_SCALE);
			view.setScaleY(MIN_SCALE);

		}
	}
}
