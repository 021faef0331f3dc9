/*
 * Binds MyBegBorrowInfo borrow requests into rows showing the name, date, description, the count
 * of owners who agreed, the address with spaces removed, and the first product image or a default.
 * Each row offers three actions. The edit area opens BegBorrowProductActivity with the whole list
 * and the position. A long press opens a SubmitDialog for the request id. A plain tap opens
 * AllRentInfoDescActivity with the id and a title. The long-press handler casts the context to
 * MyBegBorrowActivity, so that activity must host the adapter.
 */
package com.garnorex.yz.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnorex.yz.R;
import com.garnorex.yz.dialog.SubmitDialog;
import com.garnorex.yz.manger.AllRentInfoDescActivity;
import com.garnorex.yz.manger.BegBorrowProductActivity;
import com.garnorex.yz.manger.MyBegBorrowActivity;
import com.garnorex.yz.moudle.MyBegBorrowInfo;
import com.garnorex.yz.tools.CommonUtil;

import java.io.Serializable;
import java.util.List;

public class MyBegBorrowAdapter extends BaseAdapter {
	private Context mContext;
	private List<MyBegBorrowInfo> list;

	public MyBegBorrowAdapter(Context mContext, List<MyBegBorrowInfo> list) {
		super();
		this.mContext = mContext;
		this.list = list;
	}

	/**
	 * This replaces the list reference and redraws. The edit handler reads the field when tapped,
	 * so it passes the new list.
	 */
	public void setList(List<MyBegBorrowInfo> list) {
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
		// Ids are positions, so they are not stable when the list is replaced.
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		// New rows inflate and cache their views in a holder. Recycled rows reuse the holder from
		// their tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.act_beg_borrow_adapter_view, null);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
			holder.tvDesc = (TextView) convertView.findViewById(R.id.tvDesc);
			holder.tvRentTime = (TextView) convertView.findViewById(R.id.tvRentTime);
			holder.tvAddress = (TextView) convertView.findViewById(R.id.tvAddress);
			holder.imgProduct = (ImageView) convertView.findViewById(R.id.imgProduct);
			holder.layoutEdit = (LinearLayout) convertView.findViewById(R.id.layoutEdit);
			holder.layoutContainer = (LinearLayout) convertView.findViewById(R.id.layoutContainer);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final MyBegBorrowInfo info = list.get(position);
		holder.tvName.setText(info.product_name);
		holder.tvTime.setText(info.create_date);
		holder.tvDesc.setText(info.product_desc);
		// The number of agreeing owners is followed by fixed text.
		holder.tvRentTime.setText(info.product_num+"个户主同意借出");
		holder.tvAddress.setText(info.detail_address);
		// Every space is stripped from the displayed address. For example, "A B C" is shown as
		// "ABC".
		holder.tvAddress.setText(holder.tvAddress.getText().toString().replaceAll(" ", ""));
		// An empty first URL, for example from ",b.jpg", falls back to img_default instead of
		// loading the later URL.
		if (CommonUtil.isEmpty(info.product_urls.split(",")[0])) {
			holder.imgProduct.setImageResource(R.drawable.img_default);
		}else {
			CommonUtil.displayImage(info.product_urls.split(",")[0], holder.imgProduct);
		}
		
		holder.layoutEdit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				// The whole list is sent along with the position as a string and the literal type
				// "1".
				intent.putExtra("list", (Serializable)list);
				intent.putExtra("pos", position+"");
				intent.putExtra("type","1");
				intent.setClass(mContext, BegBorrowProductActivity.class);
				mContext.startActivity(intent);
			}
		});
		holder.layoutContainer.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// Passes the request id, the literal "3" and an empty string. The argument order
				// differs from the delete dialog in MyBegAdapter.
				SubmitDialog dialog=new SubmitDialog(mContext, info.id, "3", "");
				Window window = dialog.getWindow();
				DisplayMetrics dm = new DisplayMetrics();
				((MyBegBorrowActivity)mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
				window.setLayout(dm.widthPixels - (CommonUtil.dp2px(mContext, 60)), ViewGroup.LayoutParams.WRAP_CONTENT);
				window.setGravity(Gravity.CENTER);
				dialog.showDialog();
				// Returning true consumes the long press, so the click listener below does not
				// also fire.
				return true;
			}
		});
		holder.layoutContainer.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent in = new Intent();
				in.putExtra("id",info.id);
				// The userid extra carries fixed text rather than a user id.
				in.putExtra("userid","只是用于我的求借切换");
				in.putExtra("title", info.product_name+"求借");
				in.setClass(mContext,AllRentInfoDescActivity.class);
				mContext.startActivity(in);
			}
		});
		return convertView;
	}
	private class ViewHolder{
		private TextView tvName,tvTime,tvDesc,tvRentTime,tvAddress;
		private ImageView imgProduct;
		private LinearLayout layoutEdit,layoutContainer;
	}
}
