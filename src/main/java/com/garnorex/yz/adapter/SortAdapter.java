package com.garnorex.yz.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.garnorex.yz.R;
import com.garnorex.yz.tools.CityBean;

import java.util.List;

/**
 * The cities sorted by their pinyin letter; the first city of each letter shows the letter above
 * it. The sections are the letters as char codes, which PinnedHeaderListView shows in its pinned
 * header. The caller handles row taps through onItemClick.
 */
public class SortAdapter extends BaseAdapter implements SectionIndexer, AbsListView.OnScrollListener {

	private Activity mContext;
	private List<CityBean> list;

	public SortAdapter(Activity context, List<CityBean> list) {
		this.mContext = context;
		this.list = list;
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.dialog_city_item, null);
			holder.catalog = (TextView) convertView.findViewById(R.id.catalog);
			holder.tvCityName = (TextView) convertView.findViewById(R.id.tvCityName);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		CityBean city = list.get(position);
		// A row shows its letter only when it is the first row of its section. The list must be
		// sorted by letter for each letter to show once.
		if (position == getPositionForSection(getSectionForPosition(position))) {
			holder.catalog.setVisibility(View.VISIBLE);
			holder.catalog.setText(city.getSortLetter());
		} else {
			holder.catalog.setVisibility(View.GONE);
		}
		holder.tvCityName.setText(city.getCityname());

		return convertView;
	}

	@Override
	public int getSectionForPosition(int position) {
		// The section is the first letter's char code, e.g. "B" gives 66. getSortLetter must not
		// be empty.
		return list.get(position).getSortLetter().charAt(0);
	}

	/**
	 * The position of the first city whose sort letter starts with the given letter, or -1 when
	 * there is none.
	 */
	@Override
	public int getPositionForSection(int section) {
		// A scan from the top, so the first matching row wins. It is run for every bound row.
		for (int i = 0; i < list.size(); i++) {
			if (getSectionForPosition(i) == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public Object[] getSections() {
		// There is no section array; sections are read only as char codes through the two methods
		// above.
		return null;
	}

	// The list redraws its pinned header itself while it scrolls; nothing more to do here.
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	private class ViewHolder {
		private TextView catalog, tvCityName;
	}

}
