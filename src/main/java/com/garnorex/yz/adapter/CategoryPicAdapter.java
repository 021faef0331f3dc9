/*
 * Fills tiles of act_category_pic_adapter_view from the sub-category fields of CategoryInfo
 * (subName, subImg, subId), reusing each tile's ViewHolder. setList replaces the list and redraws.
 * A tap starts AllRentInfoDescActivity with the sub-category's id, an empty userid and the name as
 * title.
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
import com.garnorex.yz.manger.AllRentInfoDescActivity;
import com.garnorex.yz.moudle.CategoryInfo;
import com.garnorex.yz.tools.CommonUtil;

import java.util.List;

/**
 * The sub-categories of the chosen category, picture and name; a tap opens the sub-category's
 * items.
 */
public class CategoryPicAdapter extends BaseAdapter {

	private Context mContext;
	private List<CategoryInfo> list;

	public CategoryPicAdapter(Context context, List<CategoryInfo> list) {
		this.mContext = context;
		this.list = list;
	}

	/**
	 * Replaces the whole list, and the grid redraws at once.
	 */
	public void setList(List<CategoryInfo> list) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.act_category_pic_adapter_view, null);
			holder.imgPic = (ImageView) convertView.findViewById(R.id.imgPic);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			holder.layoutContainer = (LinearLayout) convertView.findViewById(R.id.layoutContainer);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Declared final so the listener captures the sub-category shown in this tile now.
		final CategoryInfo info = list.get(position);
		holder.tvName.setText(info.subName);
		// A subImg without "http" is a server path and gets Constants.headImgUrlHost in front; a
		// full address is loaded as it is.
		CommonUtil.displayImage(info.subImg.contains("http") ? info.subImg : Constants.headImgUrlHost + info.subImg,
				holder.imgPic);

		// Set again on each bind so a recycled tile opens its current sub-category.
		holder.layoutContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("id", info.subId);
				// userid is always sent as an empty string from here; the sub-category is
				// identified only by id.
				intent.putExtra("userid", "");
				// title carries the same subName the tile shows.
				intent.putExtra("title", info.subName);
				intent.setClass(mContext, AllRentInfoDescActivity.class);
				mContext.startActivity(intent);
			}
		});

		return convertView;
	}

	private class ViewHolder {
		private ImageView imgPic;
		private TextView tvName;
		private LinearLayout layoutContainer;
	}

}
