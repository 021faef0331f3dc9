/*
 * Lists saved addresses, with each row showing the contact, phone, address text and whether it is
 * the default, plus actions to make it default, delete it or edit it. The type passed in picks the
 * mode: with "1", tapping a row copies its address into static fields on Constants and closes the
 * screen. Setting the default and picking a row both call into AddressManagerActivity, so the
 * context must be one. Rows are recycled through a ViewHolder, and every bind rewrites the text
 * and the listeners.
 */
package com.garnorex.yz.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnorex.yz.R;
import com.garnorex.yz.dialog.SubmitDialog;
import com.garnorex.yz.http.Constants;
import com.garnorex.yz.manger.AddNewAddressActivity;
import com.garnorex.yz.manger.AddressManagerActivity;
import com.garnorex.yz.moudle.AddressInfo;

import java.util.List;

public class MyAddressAdapter extends BaseAdapter {

	private Context mContext;
	private List<AddressInfo> list;
	/**
	 * Mode flag; only "1" lets a row tap pick the address. It must be non-null, since the row
	 * click calls equals on it.
	 */
	private String type;

	public MyAddressAdapter(Context context, List<AddressInfo> list, String type) {
		this.mContext = context;
		this.list = list;
		this.type = type;
	}

	public void setList(List<AddressInfo> list) {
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

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.act_address_adapter_view, null);
			holder = new ViewHolder();
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			holder.tvNum = (TextView) convertView.findViewById(R.id.tvNum);
			holder.tvAddress = (TextView) convertView.findViewById(R.id.tvAddress);
			holder.layoutDefaultAddress = (LinearLayout) convertView.findViewById(R.id.layoutDefaultAddress);
			holder.layoutDelete = (LinearLayout) convertView.findViewById(R.id.layoutDelete);
			holder.layoutEdit = (LinearLayout) convertView.findViewById(R.id.layoutEdit);
			holder.imgStatus = (ImageView) convertView.findViewById(R.id.imgStatus);
			holder.tvDefault = (TextView) convertView.findViewById(R.id.tvDefault);
			holder.layoutTotal = (LinearLayout) convertView.findViewById(R.id.layoutTotal);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final AddressInfo info = list.get(position);
		holder.tvName.setText(info.contact_name);
		holder.tvNum.setText(info.contact_number);
		holder.tvAddress.setText(info.area + info.detail_address);
		// Strips every space from the joined area and detail text, so "A B" followed by "C" shows
		// as "ABC".
		holder.tvAddress.setText(holder.tvAddress.getText().toString().replaceAll(" ", ""));

		// "0" marks a non-default address, shown in dark text with a plain oval. "1" marks the
		// default, shown bracketed in the tab colour with a yellow oval.
		if (info.is_default.equals("0")) {
			holder.tvDefault.setText("默认地址");
			holder.tvDefault.setTextColor(mContext.getResources().getColor(R.color.text_dark));
			holder.imgStatus.setImageResource(R.drawable.oval);
		} else if (info.is_default.equals("1")) {
			holder.tvDefault.setText("[默认地址]");
			holder.tvDefault.setTextColor(mContext.getResources().getColor(R.color.tabcolor));
			holder.imgStatus.setImageResource(R.drawable.oval_yellow);
		}

		holder.layoutDefaultAddress.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Only a non-default address can be made default; tapping the current default does
				// nothing.
				if (info.is_default.equals("0")) {
					((AddressManagerActivity)mContext).setDefaultAddress(info.id);
				}
			}
		});

		holder.layoutDelete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Deletion goes through a SubmitDialog, which is given the address id and a fixed
				// type code.
				new SubmitDialog(mContext, "", "8", info.id).showDialog();
			}
		});

		holder.layoutEdit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent();
				// Sends every stored field of the address along with type "1". detaiDistrict joins
				// the province, city and district names with single spaces.
				intent.putExtra("type", "1");
				intent.putExtra("id", info.id);
				intent.putExtra("name", info.contact_name);
				intent.putExtra("num", info.contact_number);
				intent.putExtra("lat", info.latitude);
				intent.putExtra("lon", info.longitude);
				intent.putExtra("detail", info.detail_address);
				intent.putExtra("area", info.area);
				intent.putExtra("proId", info.province_id);
				intent.putExtra("cityId", info.city_id);
				intent.putExtra("areaId", info.district_id);
				intent.putExtra("isDefault", info.is_default);
				intent.putExtra("detaiDistrict", info.province_name + " " + info.city_name + " " + info.district_name);
				intent.setClass(mContext, AddNewAddressActivity.class);
				mContext.startActivity(intent);
			}
		});

		holder.layoutTotal.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (type.equals("1")) {
					// These static fields carry the picked address out of this screen. They are
					// written before finish, so the values are in place once the screen closes.
					Constants.AREA = info.area;
					Constants.AddressDetail = info.detail_address;
					Constants.AddressId = info.id;
					Constants.UserPhone = info.contact_number;
					((AddressManagerActivity)mContext).finish();
				}
			}
		});

		return convertView;
	}

	private class ViewHolder {
		private TextView tvName, tvNum, tvAddress, tvDefault;
		private ImageView imgStatus;
		private LinearLayout layoutDefaultAddress, layoutDelete, layoutEdit, layoutTotal;
	}

}
