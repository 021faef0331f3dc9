/*
 * Feeds score bands to a list view, one row per JFScoreInfo, showing its min-max score range and a
 * strip of icons for its grade. Rows are recycled through a ViewHolder kept in the view's tag, so
 * each bind overwrites the text and rebuilds the icon strip from scratch. setList replaces the
 * backing list and triggers a redraw.
 */
package com.garnorex.yz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnorex.yz.R;
import com.garnorex.yz.moudle.JFScoreInfo;
import com.garnorex.yz.tools.CommonUtil;

import java.util.List;

public class LevelJFAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Must be non-null, since getCount and getItem read it directly.
	 */
	private List<JFScoreInfo> list;

	public LevelJFAdapter(Context context, List<JFScoreInfo> list) {
		this.mContext = context;
		this.list = list;
	}

	public void setList(List<JFScoreInfo> list) {
		this.list = list;
		this.notifyDataSetChanged();
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Inflates a new row only when no recycled view is given; otherwise it reuses the holder
	 * stored in that view's tag.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.act_jf_level_adapter_view, null);
			holder.layoutImgScoreLevel = (LinearLayout) convertView.findViewById(R.id.layoutImgScoreLevel);
			holder.tvScore = (TextView) convertView.findViewById(R.id.tvScore);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final JFScoreInfo info = list.get(position);

		holder.tvScore.setText(info.min_score + "-" + info.max_score + "分");
		// A recycled row still holds the previous item's icons, so they are removed before new
		// ones are added.
		holder.layoutImgScoreLevel.removeAllViews();

		// Every five grades form a tier with its own icon; the count within the tier is shown
		int value = Integer.parseInt(info.grade);
		// parseInt throws on a non-numeric grade. For example, grade 7 falls in the second tier,
		// giving len 2 and two level2 icons. A grade of 0 or below gives no icons, and so does any
		// grade above 15.
		int len = 0;
		if (value <= 5) {
			len = value;
		} else if (value > 5 && value <= 10) {
			len = value - 5;
		} else if (value > 10 && value <= 15) {
			len = value - 10;
		}
		for (int i = 0; i < len; i++) {
			ImageView imageView = new ImageView(mContext);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(CommonUtil.dp2px(mContext, 20), CommonUtil.dp2px(mContext, 20));
			if (i == 0) {
				// The first icon gets a wider left margin. The margins are plain pixel values,
				// while the icon size is passed through dp2px.
				layoutParams.setMargins(30, 0, 10, 0);
			} else {
				layoutParams.setMargins(10, 0, 10, 0);
			}
			imageView.setLayoutParams(layoutParams);
			if (value <= 5) {
				imageView.setBackgroundResource(R.drawable.level1);
			} else if (value > 5 && value <= 10) {
				imageView.setBackgroundResource(R.drawable.level2);
			} else if (value > 10 && value <= 15) {
				imageView.setBackgroundResource(R.drawable.level3);
			}
			holder.layoutImgScoreLevel.addView(imageView);
		}

		return convertView;
	}

	private class ViewHolder {
		private LinearLayout layoutImgScoreLevel;
		private TextView tvScore;
	}

}
