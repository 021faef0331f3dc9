/*
 * Fills right_beg_work_footer_adapter_view rows from the product fields of CategoryInfo, with a
 * ViewHolder per row so recycled rows skip findViewById. RightBegLifeAdapter uses it unchanged for
 * the other page. setList swaps the whole list and redraws. A tap starts ProductDescActivity with
 * type "1" and the item's proId, as AllRentPicAdapter does with its own id field.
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
import com.garnorex.yz.moudle.CategoryInfo;
import com.garnorex.yz.tools.CommonUtil;

import java.util.List;

/**
 * The items of the chosen "信用借" category (CategoryInfo in its product fields); a tap opens the
 * item's page.
 */
public class RightBegWorkAdapter extends BaseAdapter {

	private Context mContext;
	private List<CategoryInfo> list;

	public RightBegWorkAdapter(Context context, List<CategoryInfo> list) {
		this.mContext = context;
		this.list = list;
	}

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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.right_beg_work_footer_adapter_view, null);
			holder.imgProduct = (ImageView) convertView.findViewById(R.id.imgProduct);
			holder.tvProductName = (TextView) convertView.findViewById(R.id.tvProductName);
			holder.tvProductType = (TextView) convertView.findViewById(R.id.tvProductType);
			holder.tvProductPrice = (TextView) convertView.findViewById(R.id.tvProductPrice);
			holder.tvAddres = (TextView) convertView.findViewById(R.id.tvAddres);
			holder.layoutContainer = (LinearLayout) convertView.findViewById(R.id.layoutContainer);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Declared final so the listener below captures the item this row shows now.
		final CategoryInfo info = list.get(position);
		// product_urls is a comma-separated list; the first picture is the thumbnail.
		String url = info.product_urls.split(",")[0];
		// A thumbnail path without "http" is put after Constants.headImgUrlHost, so
		// "p/1.jpg,p/2.jpg" loads host + "p/1.jpg".
		CommonUtil.displayImage(url.contains("http") ? url : Constants.headImgUrlHost + url, holder.imgProduct);
		holder.tvProductName.setText(info.product_name);
		holder.tvProductType.setText(info.product_desc);
		// rental "30" with unit "天" shows "¥30/天".
		holder.tvProductPrice.setText("¥" + info.rental + "/" + info.timing_unit_name);
		// City and district are joined with no separator, so "杭州市" and "西湖区" give "杭州市西湖区".
		holder.tvAddres.setText(info.city_name + info.district_name);

		// Set again on every bind so a recycled row opens the item it now shows.
		holder.layoutContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("type", "1");
				// proId is the product's id in CategoryInfo, separate from the subId used for
				// sub-categories.
				intent.putExtra("id", info.proId);
				intent.setClass(mContext, ProductDescActivity.class);
				mContext.startActivity(intent);
			}
		});

		return convertView;
	}

	private class ViewHolder {
		private ImageView imgProduct;
		private TextView tvProductName, tvProductType, tvProductPrice, tvAddres;
		private LinearLayout layoutContainer;
	}

}
