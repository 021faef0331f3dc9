/*
 * Binds each OrderInfo to a mydealinfo_item row through a cached ViewHolder. A single flag,
 * income_type, sets the title, the sign and the colour of the amount together. setList replaces
 * the statement and redraws.
 */
package com.garnorex.yz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garnorex.yz.R;
import com.garnorex.yz.moudle.OrderInfo;

import java.util.List;

/**
 * The wallet statement: one money entry a row. income_type "1" is money in, shown with "+" in the
 * app colour; anything else is money out, shown with "-".
 */
public class OrderMoneyDescAdapter extends BaseAdapter {

	private Context mContext;
	private List<OrderInfo> list;

	public OrderMoneyDescAdapter(Context context, List<OrderInfo> list) {
		this.mContext = context;
		this.list = list;
	}

	public void setList(List<OrderInfo> list) {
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
		// The position is the id; entries have no stable id here.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.mydealinfo_item, null);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			holder.tvNum = (TextView) convertView.findViewById(R.id.tvNum);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
			holder.deal_price = (TextView) convertView.findViewById(R.id.deal_price);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		OrderInfo info = list.get(position);
		// Only the exact string "1" counts as income; null, "2" or anything else is shown as 支出.
		boolean income = "1".equals(info.income_type);
		holder.tvTitle.setText(income ? "收入" : "支出");
		// Entries without an order (a withdrawal) leave the order line empty.
		holder.tvNum.setText(info.order_number.length() == 0 ? "" : "订单号：" + info.order_number);
		// bill_date is shown as given, without formatting.
		holder.tvTime.setText(info.bill_date);
		// For example, amount "50.00" shows "+50.00" as income and "-50.00" otherwise.
		holder.deal_price.setText((income ? "+" : "-") + info.amount);
		// The colour is set on both branches so a recycled row does not keep the other kind's
		// colour.
		holder.deal_price.setTextColor(mContext.getResources().getColor(income ? R.color.tabcolor : R.color.text_dark));

		return convertView;
	}

	private class ViewHolder {
		private TextView tvTitle, tvNum, tvTime, deal_price;
	}

}
