/*
 * Lists the user's items for LendYouActivity. Each row shows the first product image, the name,
 * the rent per time unit and a select mark chosen by the item's type. Tapping the mark area passes
 * the row position to the activity's setType. setList swaps in new data and redraws.
 */
package com.garnorex.yz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnorex.yz.R;
import com.garnorex.yz.http.Constants;
import com.garnorex.yz.manger.LendYouActivity;
import com.garnorex.yz.moudle.MySendInfo;
import com.garnorex.yz.tools.CommonUtil;

import java.util.List;

/**
 * 个人中心信息列表
 * 
 */
public class LendYouAdapter extends BaseAdapter {

	private Context mContext;
	private List<MySendInfo> list;

	public LendYouAdapter(Context mContext, List<MySendInfo> list) {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.act_lend_you_adapter_view, null);
			holder.imgBigPic = (ImageView) convertView
					.findViewById(R.id.imgBigPic);
			holder.tvname = (TextView) convertView.findViewById(R.id.tvname);
			holder.tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);
			holder.layoutSelect = (RelativeLayout) convertView
					.findViewById(R.id.layoutSelect);
			holder.imgSelect = (ImageView) convertView
					.findViewById(R.id.imgSelect);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		MySendInfo info = list.get(position);
		// Only the first comma-separated URL is shown; one without "http" is treated as relative,
		// so "p/1.jpg,p/2.jpg" loads headImgUrlHost + "p/1.jpg".
		if(info.product_urls.split(",")[0].contains("http")){
			
			CommonUtil.displayImage(info.product_urls.split(",")[0], holder.imgBigPic);
		}else{
			
			CommonUtil.displayImage(Constants.headImgUrlHost + info.product_urls.split(",")[0], holder.imgBigPic);
		}
		holder.tvname.setText(info.product_name);
		// Rental 20 with unit name "day" reads as "¥20/day".
		holder.tvPrice.setText("\u00a5" + info.rental + "/" + info.timing_unit_name);
		// Type "0" shows the gray mark; any other value shows the yellow one.
		holder.imgSelect.setImageResource(info.type.equals("0") ? R.drawable.rectangle_gray
				: R.drawable.rectangle_yellow);

		// Reset on every call so that a reused row reports this position.
		holder.layoutSelect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				((LendYouActivity) mContext).setType(position);
			}
		});

		return convertView;
	}

	private class ViewHolder {
		private ImageView imgBigPic;
		private TextView tvname;
		private TextView tvPrice;
		private RelativeLayout layoutSelect;
		private ImageView imgSelect;

	}
}
