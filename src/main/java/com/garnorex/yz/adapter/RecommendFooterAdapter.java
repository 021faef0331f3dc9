/*
 * Binds recommended MySendInfo items to rows showing the first product image, the poster's avatar
 * and nickname, the product name, the description, the price, the area and a badge image. The
 * badge's visibility depends on zm_errmsg and zm_score. Tapping a row opens ProductDescActivity
 * with type "1" and the item id. Rows are recycled through a ViewHolder stored in the view's tag,
 * and setList replaces the list and triggers a redraw.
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
import com.garnorex.yz.manger.ProductDescActivity;
import com.garnorex.yz.manger.RoundImageView;
import com.garnorex.yz.moudle.MySendInfo;
import com.garnorex.yz.tools.CommonUtil;

import java.util.List;

public class RecommendFooterAdapter extends BaseAdapter {

	private Context mContext;
	private List<MySendInfo> list;

	public RecommendFooterAdapter(Context mContext, List<MySendInfo> list) {
		this.mContext = mContext;
		this.list = list;
	}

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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		// A fresh row is inflated once and its nine child views are cached in the holder. Recycled
		// rows skip these findViewById lookups.
		if (convertView == null) {

			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.act_recommend_footer_adapter_view, null);
			holder = new ViewHolder();
			holder.imgProduct = (ImageView) convertView
					.findViewById(R.id.imgProduct);
			holder.roundImg = (RoundImageView) convertView
					.findViewById(R.id.roundImg);
			holder.tvNickName = (TextView) convertView
					.findViewById(R.id.tvNickName);
			holder.tvProductName = (TextView) convertView
					.findViewById(R.id.tvProductName);
			holder.tvDesc = (TextView) convertView.findViewById(R.id.tvDesc);
			holder.tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);
			holder.layoutContain = (LinearLayout) convertView
					.findViewById(R.id.layoutContain);
			holder.tvAddress = (TextView) convertView
					.findViewById(R.id.tvAddress);
			holder.imgSesame = (ImageView) convertView
					.findViewById(R.id.imgSesame);
			convertView.setTag(holder);

		} else {

			holder = (ViewHolder) convertView.getTag();
		}

		final MySendInfo info = list.get(position);
		// The first comma-separated product URL and the avatar are handed to the loader without
		// any host prefix.
		CommonUtil.displayImage(info.product_urls.split(",")[0],
				holder.imgProduct);
		CommonUtil.displayImage(info.headimgurl, holder.roundImg);
		holder.tvNickName.setText(info.nickname);
		holder.tvProductName.setText(info.product_name);
		holder.tvDesc.setText(info.product_desc);
		// The price reads as "¥" plus rental, a slash and the unit, for example "¥50/day".
		holder.tvPrice.setText("¥" + info.rental + "/" + info.timing_unit_name);
		holder.tvAddress.setText(info.area);

		// The badge is shown only when there is no error and the score is positive
		if (!CommonUtil.isEmpty(info.zm_errmsg)) {
			// Every branch sets visibility explicitly, because a recycled row would otherwise keep
			// the badge state of the item it showed before.
			holder.imgSesame.setVisibility(View.GONE);
		} else {
			// For example, an empty zm_errmsg with zm_score "120" shows the badge, while a score
			// of "0" hides it. zm_score must parse as an integer whenever the error message is
			// empty.
			if (Integer.parseInt(info.zm_score) > 0) {
				holder.imgSesame.setVisibility(View.VISIBLE);
			} else {
				holder.imgSesame.setVisibility(View.GONE);
			}
		}

		// The listener is set again on every bind, so a recycled row opens the item now at this
		// position, captured through the final info.
		holder.layoutContain.setOnClickListener(new View.OnClickListener() {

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
		private ImageView imgProduct;
		private RoundImageView roundImg;
		private TextView tvNickName;
		private TextView tvProductName;
		private TextView tvDesc;
		private TextView tvPrice;
		private LinearLayout layoutContain;
		private TextView tvAddress;
		private ImageView imgSesame;
	}
}
