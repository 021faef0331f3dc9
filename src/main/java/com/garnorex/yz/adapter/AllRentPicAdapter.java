/*
 * Fills grid cells of item_all_grid_pic_view from a list of MySendInfo, keeping each cell's views
 * in a ViewHolder tag so findViewById runs only when a cell is first inflated. setList swaps the
 * whole list and redraws; tapping a cell starts ProductDescActivity with the item's id and type
 * "1".
 */
package com.garnorex.yz.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnorex.yz.R;
import com.garnorex.yz.http.Constants;
import com.garnorex.yz.manger.ProductDescActivity;
import com.garnorex.yz.moudle.MySendInfo;
import com.garnorex.yz.tools.CommonUtil;

import java.util.List;

/**
 * The items of one category or one owner as a grid of pictures with name, description, rent and
 * area; a tap opens the item's page.
 */
public class AllRentPicAdapter extends BaseAdapter {

	private Context mContext;
	private List<MySendInfo> list;

	public AllRentPicAdapter(Context context, List<MySendInfo> list) {
		this.mContext = context;
		this.list = list;
	}

	/**
	 * Replaces rather than appends, so callers pass the full list each time.
	 */
	public void setList(List<MySendInfo> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is only the position, so it changes whenever setList reorders or replaces the
		// items.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_all_grid_pic_view, null);
			holder.imgBigPic = (ImageView) convertView.findViewById(R.id.imgBigPic);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			holder.tvDesc = (TextView) convertView.findViewById(R.id.tvDesc);
			holder.tvRent = (TextView) convertView.findViewById(R.id.tvRent);
			holder.tvAddres = (TextView) convertView.findViewById(R.id.tvAddres);
			holder.layoutContainer = (LinearLayout) convertView.findViewById(R.id.layoutContainer);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Declared final so the click listener below can capture the item this cell shows now.
		final MySendInfo info = list.get(position);
		// product_urls is a comma-separated list; the first picture is the thumbnail.
		String url = info.product_urls.split(",")[0];
		// A path without "http" is taken as relative to Constants.headImgUrlHost, so "a.jpg,b.jpg"
		// loads host + "a.jpg". A full "http..." address is used unchanged.
		CommonUtil.displayImage(url.contains("http") ? url : Constants.headImgUrlHost + url, holder.imgBigPic);
		holder.tvName.setText(info.product_name);
		holder.tvDesc.setText(info.product_desc);
		// For example, rental "30" and timing_unit_name "天" give "¥30/天".
		holder.tvRent.setText("¥" + info.rental + "/" + info.timing_unit_name);
		holder.tvAddres.setText(info.area);

		// Set again on every bind so a recycled cell opens the item it now shows, not the one it
		// was first inflated for.
		holder.layoutContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("type", "1");
				intent.putExtra("id", info.id);
				intent.setClass(mContext, ProductDescActivity.class);
				mContext.startActivity(intent);
			}
		});

		return convertView;
	}

	private class ViewHolder {
		private ImageView imgBigPic;
		private TextView tvName, tvDesc, tvRent, tvAddres;
		private LinearLayout layoutContainer;
	}

}
