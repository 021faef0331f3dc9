/*
 * Fills ChoseTypeActivity's lists in two modes set by type. In mode "0" rows show category names,
 * the background reflects isSelect, and a tap hands the position and flag back to the activity. In
 * mode "1" rows show subcategory names, and a tap stores the choice in static Constants fields and
 * closes the activity.
 */
package com.garnorex.yz.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnorex.yz.R;
import com.garnorex.yz.http.Constants;
import com.garnorex.yz.manger.ChoseTypeActivity;
import com.garnorex.yz.moudle.ChoseTypeInfo;

import java.util.List;

/**
 * 选择分类
 * 
 */
public class ChoseTypeAdapter extends BaseAdapter {

	private Context mContext;
	private String type;

	private List<ChoseTypeInfo> list;

	public ChoseTypeAdapter(Context mContext, List<ChoseTypeInfo> list,
			String type) {
		this.mContext = mContext;
		this.list = list;
		this.type = type;
	}

	/**
	 * The list and the mode are replaced together, so rows always read the fields that match the
	 * mode.
	 */
	public void setList(List<ChoseTypeInfo> list, String type) {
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
	@SuppressLint("ResourceAsColor")
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.act_chose_type_adapter_view, null);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			holder.layoutClick = (LinearLayout) convertView
					.findViewById(R.id.layoutClick);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final ChoseTypeInfo info = list.get(position);
		if (type.equals("0")) {
			holder.tvName.setText(info.category_name);
			// A flag of "0" gives a white background and "1" gives gray.
			if (info.isSelect.equals("0")) {

				holder.layoutClick.setBackgroundColor(mContext.getResources()
						.getColor(R.color.white));
			} else if (info.isSelect.equals("1")) {
				holder.layoutClick.setBackgroundColor(mContext.getResources()
						.getColor(R.color.text_gray));
			}
		} else if (type.equals("1")) {
			holder.tvName.setText(info.subcategory_name);
		}

		holder.layoutClick.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The context must be a ChoseTypeActivity, or these casts throw.
				if (type.equals("0")) {

					((ChoseTypeActivity) mContext).getTypeManager(position,
							info.isSelect);
				} else {

					// The choice is handed back through static fields rather than a result intent.
					Constants.CHOSETYPE = info.subcategory_name;
					Constants.CategoryId = info.subId;
					((ChoseTypeActivity) mContext).finish();
				}
			}
		});

		return convertView;
	}

	private class ViewHolder {
		private TextView tvName;
		private LinearLayout layoutClick;
	}

}
