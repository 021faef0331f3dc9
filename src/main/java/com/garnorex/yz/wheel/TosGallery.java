package com.garnorex.yz.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The gallery the Day/Hour/Minute/Month/WorkDay/Year adapters size their rows for, through its
 * LayoutParams.
 */
@SuppressWarnings("deprecation")
public class TosGallery extends Gallery {

	/**
	 * Only the inflation constructor, so it comes from layouts.
	 */
	public TosGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
