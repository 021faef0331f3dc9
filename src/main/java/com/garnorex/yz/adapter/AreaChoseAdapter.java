package com.garnorex.yz.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnorex.yz.R;
import com.garnorex.yz.http.Constants;
import com.garnorex.yz.http.HttpUtil;
import com.garnorex.yz.manger.AreaChoseActivity;
import com.garnorex.yz.manger.CityActivity;
import com.garnorex.yz.moudle.AreaInfo;
import com.garnorex.yz.tools.CommonUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地区选择
 * 
 */
public class AreaChoseAdapter extends BaseAdapter {

	/**
	 * Lists regions for one level of a province, city, area picker; type "0", "1" or "2" tells
	 * which level this list is.
	 */
	private Context mContext;
	private String type;

	private List<AreaInfo> list;
	// The names chosen before this list opened, e.g. " A" for the city list of province A.
	private String area = Constants.AREA;

	public AreaChoseAdapter(Context mContext, List<AreaInfo> list, String type) {
		this.mContext = mContext;
		this.list = list;
		this.type = type;
	}

	public void setList(List<AreaInfo> list) {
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_province, null);
			holder = new ViewHolder();
			holder.text = (TextView) convertView.findViewById(R.id.text);
			holder.layout_provice = (RelativeLayout) convertView
					.findViewById(R.id.layout_provice);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final AreaInfo info = list.get(position);
		holder.text.setText(info.region_name);

		holder.layout_provice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Choosing a province starts a new selection, so the accumulated area text is
				// cleared first; a city or area choice goes back to the names chosen before this
				// list, so a second pick after going back replaces the first.
				if (type.equals("0")) {

					Constants.AREA = "";
				} else {
					Constants.AREA = area;
				}
				isIntent(info.id, type, info.region_name);
			}
		});

		return convertView;
	}

	private class ViewHolder {
		private TextView text;
		private RelativeLayout layout_provice;
	}

	/**
	 * Asks the server for children of the chosen region, then either moves down a level or ends
	 * the picker.
	 */
	private void isIntent(final String id, final String type,
			final String name) {
		RequestParams params = new RequestParams();
		HttpUtil.post(Constants.getAreaAddress + "/" + id, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

						if (responseBody != null) {
							String str = new String(responseBody);
							try {
								JSONObject object = new JSONObject(str);
								JSONArray array = object.optJSONArray("data");
								if (array != null) {
									// An empty child list or the last level ends selection: the
									// name is appended and only the picker's own screens are
									// closed; the form and the order under them stay. A
									// province with no children thus finishes right away.
									if (array.length() == 0 || type.equals("2")) {

										// AREA builds up as space-separated names, e.g. "" then "
										// A" then " A B" then " A B C", so it keeps a leading
										// space.
										Constants.AREA = Constants.AREA + " "
												+ name;

										// The region that ends the selection is the area, at any level.
										Constants.areaId = id;
										CommonUtil.removeActivity(CityActivity.class, AreaChoseActivity.class);
										return;
									}
									Intent intent = new Intent();
									intent.putExtra("id", id);
									// Each level stores its id and opens the next picker with that
									// id as "id".
									if (type.equals("0")) {
										Constants.AREA = Constants.AREA + " "
												+ name;

										Constants.proId = id;
										intent.setClass(mContext,
												CityActivity.class);
										mContext.startActivity(intent);
									} else if (type.equals("1")) {
										Constants.AREA = Constants.AREA + " "
												+ name;

										Constants.cityId = id;
										intent.setClass(mContext,
												AreaChoseActivity.class);
										mContext.startActivity(intent);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					// A failed request leaves the user on the same list and says so.
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						CommonUtil.toast("网络请求失败", mContext);
					}
				});
	}

}
