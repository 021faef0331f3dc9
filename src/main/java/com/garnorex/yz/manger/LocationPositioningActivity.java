/*
 * Shows the latitude and longitude passed in as string extras and, from the More button, opens a
 * bottom sheet built with that point for navigation. initData parses both extras into one LatLng,
 * and onClick hands that same object to MoreDialog, so the dialog gets the point that is
 * displayed.
 */
package com.garnorex.yz.manger;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.garnorex.yz.BaseActivity;
import com.garnorex.yz.R;
import com.garnorex.yz.dialog.MoreDialog;

/**
 * 物品位置: extras lat、lon; 导航经 MoreDialog 调起高德地图
 */
public class LocationPositioningActivity extends BaseActivity {

	private RelativeLayout layout_back, layoutMore;
	private TextView tv_location;
	private LatLng latLng;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_loca_position_view);
		init();
	}

	@Override
	protected void initView() {
		super.initView();
		layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		layoutMore = (RelativeLayout) findViewById(R.id.layoutMore);
		tv_location = (TextView) findViewById(R.id.tv_location);
	}

	@Override
	protected void initListener() {
		super.initListener();
		layout_back.setOnClickListener(this);
		layoutMore.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		super.initData();
		// Both extras must be decimal strings. Double.parseDouble throws on null or on text that
		// is not a number, so callers must pass lat and lon.
		latLng = new LatLng(Double.parseDouble(getIntent().getStringExtra("lat")),
				Double.parseDouble(getIntent().getStringExtra("lon")));
		tv_location.setText("纬度 " + latLng.latitude + "，经度 " + latLng.longitude);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.layout_back:
			finish();
			break;
		case R.id.layoutMore:
			MoreDialog dialog = new MoreDialog(mContext, latLng);
			Window window = dialog.getWindow();
			// Size and gravity are set on the dialog's window before it is shown, making it full
			// width, as tall as its content and pinned to the bottom.
			window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			window.setGravity(Gravity.BOTTOM);
			dialog.showDialog();
			break;
		}
	}
}
