/*
 * Binds the user's own posted MySendInfo items to list rows, each showing the title, the
 * description, the first product image, the rent and the like count. Each row wires four actions.
 * The about-rent label opens RelatedtoRentActivity with the item id. The edit area opens
 * RentOutActivity with the whole list and this row's position. A tap on the row opens
 * ProductDescActivity. A long press shows a SubmitDialog for the item. Rows are recycled through a
 * ViewHolder kept in the view's tag, and setList replaces the data and redraws.
 */
package com.garnorex.yz.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnorex.yz.R;
import com.garnorex.yz.dialog.SubmitDialog;
import com.garnorex.yz.manger.MySendActivity;
import com.garnorex.yz.manger.ProductDescActivity;
import com.garnorex.yz.manger.RelatedtoRentActivity;
import com.garnorex.yz.manger.RentOutActivity;
import com.garnorex.yz.moudle.MySendInfo;
import com.garnorex.yz.tools.CommonUtil;

import java.io.Serializable;
import java.util.List;

public class MySendAdapter extends BaseAdapter{
	
	private Context mContext;
	private List<MySendInfo> list;

	public MySendAdapter(Context mContext, List<MySendInfo> list) {
		
		this.mContext = mContext;
		this.list = list;
	}
	
	/**
	 * Replaces the list reference and redraws. The edit handler reads this field when it is
	 * clicked, so it sends whichever list is current at that moment.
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {

			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.act_my_send_adapter_view, null);
			holder.layoutEdit = (LinearLayout) convertView
					.findViewById(R.id.layoutEdit);
			holder.tvAboutBeg = (TextView) convertView
					.findViewById(R.id.tvAboutBeg);
			holder.layoutAll = (LinearLayout) convertView
					.findViewById(R.id.layoutAll);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			holder.tvDesc = (TextView) convertView.findViewById(R.id.tvDesc);
			holder.imgProduct = (ImageView) convertView
					.findViewById(R.id.imgProduct);
			holder.tvRent = (TextView) convertView.findViewById(R.id.tvRent);
			holder.tvLikeNum = (TextView) convertView
					.findViewById(R.id.tvLikeNum);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final MySendInfo info = list.get(position);
		holder.tvTitle.setText(info.product_name);
		holder.tvDesc.setText(info.product_desc);
		// Only the first comma-separated URL is shown, and it is passed to the loader as is, with
		// no host prefix.
		CommonUtil.displayImage(info.product_urls.split(",")[0],
				holder.imgProduct);
		// For example, rental "50" with timing_unit_name "day" displays as "¥50/day".
		holder.tvRent.setText("¥" + info.rental + "/" + info.timing_unit_name);
		holder.tvLikeNum.setText(info.likednum);

		holder.tvAboutBeg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				intent.putExtra("id", info.id);
				intent.setClass(mContext, RelatedtoRentActivity.class);
				mContext.startActivity(intent);

			}
		});

		holder.layoutEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				// The full list is sent together with the row's position turned into a string, so
				// position 3 is sent as "3". type is fixed at "1".
				intent.putExtra("list", (Serializable) list);
				intent.putExtra("pos", position + "");
				intent.putExtra("type", "1");
				intent.setClass(mContext, RentOutActivity.class);
				mContext.startActivity(intent);
			}
		});

		holder.layoutAll.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {

				// The dialog gets the item id plus the fixed arguments "0" and "". mContext must
				// be a MySendActivity, because the screen metrics are read through its window
				// manager. The window is the screen width less 60dp: if dp2px gives 180 px for
				// 60dp, a 1080 px wide screen yields a 900 px dialog.
				SubmitDialog submitDialog = new SubmitDialog(mContext,
						info.id, "0", "");
				Window window = submitDialog.getWindow();
				DisplayMetrics dm = new DisplayMetrics();
				((MySendActivity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
				window.setLayout(
						dm.widthPixels - CommonUtil.dp2px(mContext, 60.0F),
						ViewGroup.LayoutParams.WRAP_CONTENT);
				window.setGravity(Gravity.CENTER);
				submitDialog.showDialog();
				// Returning true consumes the long press, so the row's click listener does not
				// also fire and open the product page.
				return true;
			}
		});

		holder.layoutAll.setOnClickListener(new View.OnClickListener() {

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
		private LinearLayout layoutEdit;
		private TextView tvAboutBeg;

		private LinearLayout layoutAll;
		private TextView tvTitle;
		private TextView tvDesc;
		private ImageView imgProduct;
		private TextView tvRent;
		private TextView tvLikeNum;
	}

}
