/*
 * Shows location choices held in a map keyed by row positions as strings. Each row shows a city
 * and its description. A tap passes the position to MapLocationActivity.backDataInfo.
 */
package com.garnorex.yz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnorex.yz.R;
import com.garnorex.yz.manger.MapLocationActivity;

import java.util.HashMap;

/**
 * 筛选地址适配器
 * 
 * 
 */
public class FilterLocationAdapter extends BaseAdapter {

	private Context mContext;
	private HashMap<String, HashMap<String, String>> map;

	public FilterLocationAdapter(Context mContext,
			HashMap<String, HashMap<String, String>> map) {
		this.mContext = mContext;
		this.map = map;
	}

	public void setMap(HashMap<String, HashMap<String, String>> map) {
		this.map = map;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return map.size();
	}

	@Override
	public Object getItem(int position) {
		// The key is the decimal position, so the map needs keys "0" through size-1; for example,
		// position 2 looks up "2".
		return map.get("" + position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.act_location_pop_view, null);
			holder = new ViewHolder();
			holder.layoutContainer = (RelativeLayout) convertView
					.findViewById(R.id.layoutContainer);
			holder.tvCity = (TextView) convertView.findViewById(R.id.tvCity);
			holder.tvCityDesc = (TextView) convertView
					.findViewById(R.id.tvCityDesc);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		HashMap<String, String> info = map.get("" + position);
		holder.tvCity.setText(info.get("city"));
		holder.tvCityDesc.setText(info.get("desc"));
		holder.layoutContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((MapLocationActivity) mContext).backDataInfo(position);
			}
		});
		return convertView;
	}

	private class ViewHolder {
		private RelativeLayout layoutContainer;
		private TextView tvCity, tvCityDesc;
	}

}
