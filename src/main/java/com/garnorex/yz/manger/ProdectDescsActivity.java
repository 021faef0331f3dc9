/*
 * Shows fixed transaction notes from its layout, with back as the only action. It skips init and
 * wires the back button directly in onCreate, since there is nothing to load.
 */
package com.garnorex.yz.manger;

import android.os.Bundle;
import android.view.View;

import com.garnorex.yz.BaseActivity;
import com.garnorex.yz.R;

/**
 * 交易说明: 布局中的固定文字
 */
public class ProdectDescsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_jiaoyi_product_desc_view);
		findViewById(R.id.layout_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.layout_back) {
			finish();
		}
	}
}
