/*
 * Binds each TicketInfo to an act_ticket_adapter_view row through a cached ViewHolder. The status
 * text and the price colour come from the adapter's type, not from the coupon. One adapter
 * therefore shows one tab's list, and setList changes list and type together.
 */
package com.garnorex.yz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garnorex.yz.R;
import com.garnorex.yz.moudle.TicketInfo;

import java.util.List;

/**
 * The user's coupons of one state: type "0" unused, "1" used, "2" expired (RentQuanActivity's
 * three tabs). Used and expired ones are greyed.
 */
public class TicketAdapter extends BaseAdapter {

	private Context mContext;
	private List<TicketInfo> list;
	private String type;

	public TicketAdapter(Context context, List<TicketInfo> list, String type) {
		this.mContext = context;
		this.list = list;
		this.type = type;
	}

	/**
	 * List and type change at once, then every row is redrawn with the new type.
	 */
	public void setList(List<TicketInfo> list, String type) {
		this.list = list;
		this.type = type;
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.act_ticket_adapter_view, null);
			holder.tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			holder.tvDesc = (TextView) convertView.findViewById(R.id.tvDesc);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
			holder.tvStatus = (TextView) convertView.findViewById(R.id.tvStatus);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		TicketInfo info = list.get(position);
		holder.tvPrice.setText("¥" + info.ticket_amount);
		holder.tvName.setText(info.ticket_name);
		// For example, ticket_threshold "100" shows "满100元可用".
		holder.tvDesc.setText("满" + info.ticket_threshold + "元可用");
		// expire_date is shown as given after 有效期至.
		holder.tvTime.setText("有效期至" + info.expire_date);
		// "1" and "2" get their own labels; every other type, including null, falls to 未使用.
		if ("1".equals(type)) {
			holder.tvStatus.setText("已使用");
		} else if ("2".equals(type)) {
			holder.tvStatus.setText("已过期");
		} else {
			holder.tvStatus.setText("未使用");
		}
		// Only type "0" keeps the app colour. "1", "2" and any other value grey the price, so an
		// unknown type reads 未使用 yet shows grey.
		holder.tvPrice.setTextColor(mContext.getResources().getColor(
				"0".equals(type) ? R.color.tabcolor : R.color.text_weak));

		return convertView;
	}

	private class ViewHolder {
		private TextView tvPrice, tvName, tvDesc, tvTime, tvStatus;
	}

}
