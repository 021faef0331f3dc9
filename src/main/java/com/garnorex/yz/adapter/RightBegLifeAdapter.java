package com.garnorex.yz.adapter;

import android.content.Context;

import com.garnorex.yz.moudle.CategoryInfo;

import java.util.List;

/**
 * The items of the chosen "生活服务" category, shown and opened as on the "信用借" page.
 */
public class RightBegLifeAdapter extends RightBegWorkAdapter {

	/**
	 * Adds nothing: rows and taps are RightBegWorkAdapter's.
	 */
	public RightBegLifeAdapter(Context context, List<CategoryInfo> list) {
		super(context, list);
	}

}
