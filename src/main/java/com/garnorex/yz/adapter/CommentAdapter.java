/*
 * Binds each CommentInfo to an item_comment_view row, caching the round avatar and three text
 * views in a ViewHolder so recycled rows skip findViewById. Rows have no click handling, and
 * setList replaces the list and redraws.
 */
package com.garnorex.yz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garnorex.yz.R;
import com.garnorex.yz.http.Constants;
import com.garnorex.yz.manger.RoundImageView;
import com.garnorex.yz.moudle.CommentInfo;
import com.garnorex.yz.tools.CommonUtil;

import java.util.List;

/**
 * The comments on an item: the writer's picture and name, the time and the text.
 */
public class CommentAdapter extends BaseAdapter {

	private Context mContext;
	private List<CommentInfo> list;

	public CommentAdapter(Context context, List<CommentInfo> list) {
		this.mContext = context;
		this.list = list;
	}

	/**
	 * Replaces rather than appends, so pass every comment that should show.
	 */
	public void setList(List<CommentInfo> list) {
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
		// The position doubles as the id; comments have no stable id here.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_comment_view, null);
			holder.roundImg = (RoundImageView) convertView.findViewById(R.id.roundImg);
			holder.tvNickName = (TextView) convertView.findViewById(R.id.tvNickName);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Every field is set on each bind, so a recycled row shows nothing of its previous
		// comment.
		CommentInfo info = list.get(position);
		// A headimgurl containing "http" is used as is. Any other value is a path on
		// Constants.headImgUrlHost, so "h/1.png" loads host + "h/1.png".
		CommonUtil.displayImage(info.headimgurl.contains("http") ? info.headimgurl
				: Constants.headImgUrlHost + info.headimgurl, holder.roundImg);
		holder.tvNickName.setText(info.nickname);
		// create_date is shown as stored, with no date formatting.
		holder.tvTime.setText(info.create_date);
		holder.tvContent.setText(info.comment);

		return convertView;
	}

	private class ViewHolder {
		private RoundImageView roundImg;
		private TextView tvNickName, tvTime, tvContent;
	}

}
