/*
 * Action screen with three choices. Cancel or back closes it with a downward exit animation, and
 * the other two open RentOutActivity or BegBorrowProductActivity with extra "type" set to "0".
 * Clicks on all three layouts route through onClick by view id.
 */
package com.garnorex.yz.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.garnorex.yz.BaseActivity;
import com.garnorex.yz.R;
import com.garnorex.yz.manger.BegBorrowProductActivity;
import com.garnorex.yz.manger.RentOutActivity;
import com.garnorex.yz.tools.CommonUtil;

public class CenterClickActivity extends BaseActivity {

	private LinearLayout layoutCancel;
	private LinearLayout layoutRentOut,layoutBegBorrow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_center_click_view);
		init();
		CommonUtil.addActivity(this);
	}

	@Override
	protected void initView() {
		super.initView();

		layoutCancel = (LinearLayout) findViewById(R.id.layoutCancel);
		layoutRentOut=(LinearLayout) findViewById(R.id.layoutRentOut);
		layoutBegBorrow=(LinearLayout) findViewById(R.id.layoutBegBorrow);

	}


	@Override
	protected void initListener() {
		super.initListener();

		layoutCancel.setOnClickListener(this);
		layoutRentOut.setOnClickListener(this);
		layoutBegBorrow.setOnClickListener(this);

	}

	@Override
	protected void initData() {
		super.initData();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
		case R.id.layoutCancel: // 取消
			finish();
			// Passing 0 gives the screen underneath no enter animation while this one leaves with
			// from_top_to_botom.
			overridePendingTransition(0, R.anim.from_top_to_botom);
			break;
		case R.id.layoutRentOut: //我要出租
			// This screen stays open beneath the started activity; both launch cases pass the same
			// "type" value.
			Intent intent=new Intent();
			intent.putExtra("type", "0");
			intent.setClass(mContext, RentOutActivity.class);
			startActivity(intent);
			break;
		case R.id.layoutBegBorrow: //我要求借
			Intent in=new Intent();
			in.putExtra("type", "0");
			in.setClass(mContext, BegBorrowProductActivity.class);
			startActivity(in);
			break;

		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(0, R.anim.from_top_to_botom);
	}
}
