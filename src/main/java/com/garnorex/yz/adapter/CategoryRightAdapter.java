package com.garnorex.yz.adapter;

import android.content.Context;

import com.garnorex.yz.R;
import com.garnorex.yz.moudle.CategoryInfo;

import java.util.List;

/**
 * The category names of the "生活服务" page: CategoryLeftAdapter with its own row, the green mark,
 * and broadcast type "2".
 */
public class CategoryRightAdapter extends CategoryLeftAdapter {

	public CategoryRightAdapter(Context context, List<CategoryInfo> list) {
		// Type "2" lets the "msgNotice" receiver tell a "生活服务" tap from a "信用借" one.
		super(context, list, R.layout.right_adapter_view, "2", R.color.tabgreen);
	}

}
