/*
 * Binds a list of MySendInfo records to the rows of a favorites list. Each row shows the first
 * product image, the poster's avatar and nickname, the product name, the description and the rent,
 * and tapping the row opens ProductDescActivity for that record's id. Rows are recycled through a
 * ViewHolder stored as the view's tag. setList swaps in a new list, and getCount, getItem and
 * getView all read that same current list.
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
import com.garnorex.yz.manger.RoundImageView;

import java.util.List;

public class MyFavoritesAdapter extends BaseAdapter {

	private Context mContext;
	private List<MySendInfo> list;

	public MyFavoritesAdapter(Context mContext, List<MySendInfo> list) {
		this.mContext = mContext;
		this.list = list;
	}

	/**
	 * Replaces the list reference rather than copying items. notifyDataSetChanged then makes the
	 * list view call getCount and getView again against the new list. The list must be non-null,
	 * since getCount reads its size.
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
		// The id is just the position, so ids are not tied to items and change when setList
		// reorders the data.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		// A null convertView means there is no recycled row to reuse, so a row is inflated and its
		// children are cached in a ViewHolder. A recycled row gets its holder back from the tag
		// and skips the findViewById lookups.
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.act_favorites_adapter_view, null);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			holder.productName = (TextView) convertView
					.findViewById(R.id.productName);
			holder.productDesc = (TextView) convertView
					.findViewById(R.id.productDesc);
			holder.tvRent = (TextView) convertView.findViewById(R.id.tvRent);
			holder.roundImg = (RoundImageView) convertView
					.findViewById(R.id.roundImg);
			holder.imgBigPic = (ImageView) convertView
					.findViewById(R.id.imgBigPic);
			holder.layoutContainer = (LinearLayout)convertView.findViewById(R.id.layoutContainer);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Only the first entry of the comma-separated product_urls is shown. For example
		// "img/a.jpg,img/b.jpg" yields "img/a.jpg", which contains no "http", so
		// Constants.headImgUrlHost is put in front of it.
		final MySendInfo info = list.get(position);
		// Relative paths are resolved against the image server
		if(info.product_urls.split(",")[0].contains("http")){
			CommonUtil.displayImage(info.product_urls.split(",")[0], holder.imgBigPic);
		} else {
			CommonUtil.displayImage(Constants.headImgUrlHost + info.product_urls.split(",")[0], holder.imgBigPic);
		}
		// The avatar follows the same rule: a value containing "http" anywhere is used as is, and
		// anything else is prefixed with the same host.
		if(info.headimgurl.contains("http")){
			CommonUtil.displayImage(info.headimgurl, holder.roundImg);
		} else {
			CommonUtil.displayImage(Constants.headImgUrlHost + info.headimgurl, holder.roundImg);
		}
		holder.tvName.setText(info.nickname);
		holder.productName.setText(info.product_name);
		holder.productDesc.setText(info.product_desc);
		holder.tvRent.setText("租金："+info.rental+"/"+info.timing_unit_name);
		
		// The listener is set again on every bind, so a recycled row opens the record now at this
		// position through the captured final info rather than the one it showed before.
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

		private LinearLayout layoutContainer;
		private RoundImageView roundImg;
		private TextView tvName;
		private TextView productName;
		private TextView productDesc;
		private TextView tvRent;
		private ImageView imgBigPic;
	}
}
