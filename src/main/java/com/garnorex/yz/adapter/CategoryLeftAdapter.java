/*
 * Lists category names, with the row layout, the broadcast type and the colour of the chosen name
 * held in fields. The public constructor gives the left-page values, and the package constructor
 * lets CategoryRightAdapter give its own. A tap only broadcasts; the highlight follows each item's
 * flag, so it moves only after the flags change and setList or notifyDataSetChanged runs.
 */
package com.garnorex.yz.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnorex.yz.R;
import com.garnorex.yz.moudle.CategoryInfo;

import java.util.List;

/**
 * The category names of the "信用借" page; the row whose flag is "1" is the chosen one. A tap sends
 * the "msgNotice" broadcast with msg = position and type "1", which CategoryFragment turns into a
 * change of the right side.
 */
public class CategoryLeftAdapter extends BaseAdapter {

	private Context mContext;
	private List<CategoryInfo> list;
	private int layout;
	private String type;
	/**
	 * A colour resource id, resolved through the resources each time a chosen row is bound.
	 */
	private int selectColor;

	public CategoryLeftAdapter(Context context, List<CategoryInfo> list) {
		// Left-page values: left_adapter_view rows, broadcast type "1" and tabcolor for the chosen
		// name.
		this(context, list, R.layout.left_adapter_view, "1", R.color.tabcolor);
	}

	/**
	 * For CategoryRightAdapter, the same list for the "生活服务" page.
	 */
	CategoryLeftAdapter(Context context, List<CategoryInfo> list, int layout, String type, int selectColor) {
		this.mContext = context;
		this.list = list;
		this.layout = layout;
		this.type = type;
		this.selectColor = selectColor;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(layout, null);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			holder.layoutClick = (LinearLayout) convertView.findViewById(R.id.layoutClick);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		CategoryInfo info = list.get(position);
		holder.tvName.setText(info.category_name);
		// Every row is set one way or the other, so a recycled row never keeps the colours of the
		// row it showed before.
		if ("1".equals(info.flag)) {
			holder.layoutClick.setBackgroundColor(mContext.getResources().getColor(R.color.white));
			holder.tvName.setTextColor(mContext.getResources().getColor(selectColor));
		} else {
			holder.layoutClick.setBackgroundColor(mContext.getResources().getColor(R.color.gray_light));
			holder.tvName.setTextColor(mContext.getResources().getColor(R.color.text_dark));
		}

		holder.layoutClick.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent("msgNotice");
				// This is the position in the current list, so the receiver must index the same
				// list for it to mean the same category.
				intent.putExtra("msg", position);
				intent.putExtra("type", type);
				mContext.sendBroadcast(intent);
			}
		});

		return convertView;
	}

	private class ViewHolder {
		private TextView tvName;
		private LinearLayout layoutClick;
	}

}
