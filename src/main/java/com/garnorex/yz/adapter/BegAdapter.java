/*
 * Lists borrow requests, reusing row views through a ViewHolder kept in each view's tag. Each row
 * shows the poster, the request text and the first product image. Tapping the lend button opens
 * LendYouActivity with the product name and id, or opens the login screen when no token is stored.
 * setList swaps in new data and redraws.
 */
package com.garnorex.yz.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnorex.yz.R;
import com.garnorex.yz.manger.LendYouActivity;
import com.garnorex.yz.manger.LoginActivity;
import com.garnorex.yz.manger.RoundImageView;
import com.garnorex.yz.moudle.BegBrrowInfo;
import com.garnorex.yz.tools.CommonUtil;
import com.garnorex.yz.tools.UserService;

import java.util.List;

/**
 * 所求的物品信息
 * 
 */
public class BegAdapter extends BaseAdapter {

	private Context mContext;
	private List<BegBrrowInfo> list;
	/**
	 * Used only when the button is tapped, to check whether a token exists.
	 */
	private UserService user;

	public BegAdapter(Context mContext, List<BegBrrowInfo> list) {
		this.mContext = mContext;
		this.list = list;

		user = UserService.getInstance(mContext);
	}

	public void setList(List<BegBrrowInfo> list) {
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
		// Views are looked up once per new row; reused rows take their holder from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.act_beg_adapter_view, null);
			holder.roundImg = (RoundImageView) convertView
					.findViewById(R.id.roundImg);
			holder.tvBeg = (TextView) convertView.findViewById(R.id.tvBeg);
			holder.tvNickName = (TextView) convertView
					.findViewById(R.id.tvNickName);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
			holder.tvProductName = (TextView) convertView
					.findViewById(R.id.tvProductName);
			holder.tvProductDesc = (TextView) convertView
					.findViewById(R.id.tvProductDesc);
			holder.tvRentTime = (TextView) convertView
					.findViewById(R.id.tvRentTime);
			holder.tvAddress = (TextView) convertView
					.findViewById(R.id.tvAddress);
			holder.tvProductNum = (TextView) convertView
					.findViewById(R.id.tvProductNum);
			holder.imgProduct = (ImageView) convertView
					.findViewById(R.id.imgProduct);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final BegBrrowInfo info = list.get(position);
		holder.tvNickName.setText(info.nickname);
		CommonUtil.displayImage(info.headimgurl, holder.roundImg);
		holder.tvTime.setText(info.create_date);
		holder.tvProductName.setText(info.product_name);
		holder.tvProductDesc.setText(info.product_desc);
		// Duration and unit name are joined with no separator, so duration 3 with unit "day" reads
		// as the prefix followed by "3day".
		holder.tvRentTime.setText("想借" + info.duration + info.timing_unit_name);
		holder.tvProductNum.setText(info.product_num + "人可借");
		holder.tvAddress.setText(info.area);

		// With no URLs a default image is shown; otherwise only the first comma-separated entry is
		// used, so "a.jpg,b.jpg" shows a.jpg.
		if (CommonUtil.isEmpty(info.product_urls)) {
			holder.imgProduct.setImageResource(R.drawable.img_default);
		} else {

			CommonUtil.displayImage(info.product_urls.split(",")[0],
					holder.imgProduct);
		}

		// The listener is set again on every call because reused rows must point at this
		// position's item.
		holder.tvBeg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The token is checked at tap time, so a login made after the list was built takes
				// effect.
				if (CommonUtil.isEmpty(user.getToken())) {
					mContext.startActivity(new Intent(mContext,
							LoginActivity.class));
				} else {
					Intent intent = new Intent();
					intent.putExtra("keyword", info.product_name);
					intent.putExtra("id", info.id);
					intent.setClass(mContext, LendYouActivity.class);
					mContext.startActivity(intent);
				}
			}
		});

		return convertView;
	}

	private class ViewHolder {
		private RoundImageView roundImg;
		private TextView tvBeg, tvNickName, tvTime, tvProductName,
				tvProductDesc, tvRentTime, tvAddress, tvProductNum;
		private ImageView imgProduct;
	}

}
