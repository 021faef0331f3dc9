/*
 * Shows each MoreRentInfo as a full-width picture row in a list view, and tapping a row opens
 * AllRentInfoDescActivity for that item. Rows are recycled through a ViewHolder kept in the view's
 * tag. Each bind resets the image size, the image source and the click listener. setList swaps the
 * backing list and triggers a redraw.
 */
package com.garnorex.yz.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garnorex.yz.R;
import com.garnorex.yz.http.Constants;
import com.garnorex.yz.manger.AllRentInfoDescActivity;
import com.garnorex.yz.manger.LookAllActivity;
import com.garnorex.yz.moudle.MoreRentInfo;
import com.garnorex.yz.tools.CommonUtil;

import java.util.List;

public class MoreRentInfoAdapter extends BaseAdapter {

	private Context mContext;
	private List<MoreRentInfo> list;

	public MoreRentInfoAdapter(Context context, List<MoreRentInfo> list) {
		this.mContext = context;
		this.list = list;
	}

	public void setList(List<MoreRentInfo> list) {
		this.list = list;
		this.notifyDataSetChanged();
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_pic_view, null);
			holder.imgPic = (ImageView) convertView.findViewById(R.id.imgPic);
			holder.layoutContainer = (LinearLayout) convertView.findViewById(R.id.layoutContainer);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final MoreRentInfo info = list.get(position);

		// The context must be a LookAllActivity, or the cast below throws. The height is two
		// fifths of the screen width in integer math, so a screen 1080 px wide gives an image 432
		// px tall.
		DisplayMetrics dm = new DisplayMetrics();
		((LookAllActivity)mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dm.widthPixels, dm.widthPixels * 2 / 5);
		holder.imgPic.setLayoutParams(params);

		// A value containing "http" is used as a full URL; anything else is treated as a path and
		// prefixed with Constants.headImgUrlHost.
		if (info.default_image != null && info.default_image.contains("http")) {
			CommonUtil.displayImage(info.default_image, holder.imgPic);
		} else {
			CommonUtil.displayImage(Constants.headImgUrlHost + info.default_image, holder.imgPic);
		}

		// The listener is set on every bind, so a recycled row opens its current item. The item id
		// is sent with a blank userid and a fixed title.
		holder.layoutContainer.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.putExtra("id", info.id);
				intent.putExtra("userid", "");
				intent.putExtra("title", "全部商品");
				intent.setClass(mContext, AllRentInfoDescActivity.class);
				mContext.startActivity(intent);
			}
		});

		return convertView;
	}

	private class ViewHolder {
		private ImageView imgPic;
		private LinearLayout layoutContainer;
	}

}
