/*
 * Binds a list of MyRentInfo orders into rows that show the product, rent, duration, address,
 * owner and shipping details. It uses order_status, and for statuses 5 and 6 also comment_flag, to
 * choose which of three action buttons appear and what they say. The click handlers branch on the
 * same codes. Depending on the code, a tap starts payment, return-goods, product-detail or chat
 * screens, calls a method on the hosting MyBegActivity, or opens a CommentDialog or a delete
 * SubmitDialog sized to the screen width less 60dp. The chat path also keeps a list of chat
 * contacts in SharedPreferences, held between calls in saveIMListHeaderUrl.
 */
package com.garnorex.yz.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnorex.yz.R;
import com.garnorex.yz.dialog.CommentDialog;
import com.garnorex.yz.dialog.SubmitDialog;
import com.garnorex.yz.http.Constants;
import com.garnorex.yz.im.ChatActivity;
import com.garnorex.yz.manger.ALiPayActivity;
import com.garnorex.yz.manger.MyBegActivity;
import com.garnorex.yz.manger.ProductDescActivity;
import com.garnorex.yz.manger.ReturnGoodsActivity;
import com.garnorex.yz.manger.RoundImageView;
import com.garnorex.yz.moudle.MyRentInfo;
import com.garnorex.yz.tools.CommonUtil;
import com.garnorex.yz.tools.UserService;

import java.io.Serializable;
import java.util.List;

public class MyBegAdapter extends BaseAdapter {
	private Context mContext;
	private List<MyRentInfo> list;
	private UserService user;
	/**
	 * The preferences and editor are opened once in the constructor and reused by IM each time it
	 * saves the contact string.
	 */
	private SharedPreferences shared;
	private Editor editor;
	/**
	 * The contact string is a run of entries of the form mobile,nickname,headimgurl; each ending
	 * in a semicolon. IM appends to it and removes entries from it, then writes it back.
	 */
	private String saveIMListHeaderUrl="";
	/**
	 * The context is cast to MyBegActivity by several click handlers, so this adapter only works
	 * when it is created from that activity. The saved chat-header string is read once here and
	 * kept in saveIMListHeaderUrl.
	 */
	public MyBegAdapter(Context mContext, List<MyRentInfo> list) {
		super();
		this.mContext = mContext;
		this.list = list;
		user=UserService.getInstance(mContext);
		shared=mContext.getSharedPreferences(Constants.loginInfo, Context.MODE_PRIVATE);
		editor=shared.edit();
		saveIMListHeaderUrl=shared.getString("SaveIMListHeaderUrl", "");
	}

	/**
	 * Only the reference is replaced. The click handlers read the list field when tapped, so after
	 * this call they use the new list.
	 */
	public void setList(List<MyRentInfo> list) {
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
		// Row ids are plain positions, so they do not identify an order across calls to setList.
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		// Views are inflated and looked up only for a new row. A recycled row reuses the holder
		// stored in its tag, so every field below must be reset for each position.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.act_my_beg_adapter_view, null);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
			holder.tvStatusDesc = (TextView) convertView.findViewById(R.id.tvStatusDesc);
			holder.imgProduct = (ImageView) convertView.findViewById(R.id.imgProduct);
			holder.textName = (TextView) convertView.findViewById(R.id.textName);
			holder.tvDesc = (TextView) convertView.findViewById(R.id.tvDesc);
			holder.tvZuJin = (TextView) convertView.findViewById(R.id.tvZuJin);
			holder.tvZuJinTime = (TextView) convertView.findViewById(R.id.tvZuJinTime);
			holder.tvAddress = (TextView) convertView.findViewById(R.id.tvAddress);
			holder.tvAddressDetail = (TextView) convertView.findViewById(R.id.tvAddressDetail);
			holder.roundImg = (RoundImageView) convertView.findViewById(R.id.roundImg);
			holder.tvUserName = (TextView) convertView.findViewById(R.id.tvUserName);
			holder.tvGoBackProduct = (TextView) convertView.findViewById(R.id.tvGoBackProduct);
			holder.tvIm = (TextView) convertView.findViewById(R.id.tvIm);
			holder.tvImDe = (TextView) convertView.findViewById(R.id.tvImDe);
			holder.tvKuaiDiCompany = (TextView) convertView.findViewById(R.id.tvKuaiDiCompany);
			holder.tvKuaiDanHao = (TextView) convertView.findViewById(R.id.tvKuaiDanHao);
			holder.layoutCon = (LinearLayout) convertView.findViewById(R.id.layoutCon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final MyRentInfo info = list.get(position);
		holder.tvTime.setText(info.create_date);
		holder.tvStatusDesc.setText(info.status_msg);
		// Only the first of the comma-separated image URLs is shown. For example, "a.jpg,b.jpg"
		// displays a.jpg.
		CommonUtil.displayImage(info.product_urls.split(",")[0], holder.imgProduct);
		holder.textName.setText(info.product_name);
		holder.tvDesc.setText(info.product_desc);
		
		holder.tvZuJin.setText("租金："+"¥"+info.actual_rental);
		// The duration and the unit name are joined with no separator, so a duration of 3 is shown
		// directly followed by the unit name.
		holder.tvZuJinTime.setText("租借时长："+info.duration+info.timing_unit_name);
		holder.tvAddressDetail.setText("物品地址："+info.detail_address);
		// The span runs from index 0 to 5, which covers exactly the five-character label put in
		// front of the address just above. Only that label takes the dark colour, so changing the
		// label's length means changing this end index too.
		SpannableStringBuilder style=new SpannableStringBuilder(holder.tvAddressDetail.getText().toString());  
		ForegroundColorSpan prefixSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.text_dark));
		style.setSpan(prefixSpan,0,5,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		holder.tvAddressDetail.setText(style);
		
		// The short address view is always hidden. The detail view is hidden only when
		// detail_address is empty, which also hides its label.
		holder.tvAddress.setVisibility(View.GONE);
		holder.tvAddressDetail.setVisibility(CommonUtil.isEmpty(info.detail_address)?View.GONE:View.VISIBLE);
		
		if (CommonUtil.isEmpty(info.m_headimgurl)) {
			holder.roundImg.setImageResource(R.drawable.ic_launcher);
		}else {
			CommonUtil.displayImage(info.m_headimgurl, holder.roundImg);
		}
		holder.tvUserName.setText(info.m_nickname);
		
		// Statuses 3 and 4 show the m_ logistics fields, and statuses 5 and 6 show the r_ fields.
		// Only the company field decides whether both lines are visible, so a tracking number
		// without a company stays hidden.
		if (info.order_status.equals("3")||info.order_status.equals("4")) {
			holder.tvKuaiDiCompany.setVisibility(CommonUtil.isEmpty(info.m_logistic_company)?View.GONE:View.VISIBLE);
			holder.tvKuaiDanHao.setVisibility(CommonUtil.isEmpty(info.m_logistic_company)?View.GONE:View.VISIBLE);
			holder.tvKuaiDiCompany.setText("快递公司："+info.m_logistic_company);
			holder.tvKuaiDanHao.setText("快递单号："+info.m_express_number);
		}else if(info.order_status.equals("5")||info.order_status.equals("6")){
			holder.tvKuaiDiCompany.setVisibility(CommonUtil.isEmpty(info.r_logistic_company)?View.GONE:View.VISIBLE);
			holder.tvKuaiDanHao.setVisibility(CommonUtil.isEmpty(info.r_logistic_company)?View.GONE:View.VISIBLE);
			holder.tvKuaiDiCompany.setText("快递公司："+info.r_logistic_company);
			holder.tvKuaiDanHao.setText("快递单号："+info.r_express_number);
		}else {
			holder.tvKuaiDiCompany.setVisibility(View.GONE);
			holder.tvKuaiDanHao.setVisibility(View.GONE);
		}
		
		// Every branch sets the visibility of all three buttons, because recycled rows keep
		// whatever state the previous row left. A status not listed here shows only the chat
		// button.
		if (info.order_status.equals("0")) {/** 已申请 */
			holder.tvGoBackProduct.setVisibility(View.VISIBLE);
			holder.tvIm.setVisibility(View.VISIBLE);
			holder.tvIm.setText("联系TA");
			holder.tvGoBackProduct.setText("取消借用");
			holder.tvImDe.setVisibility(View.GONE);
		}else if (info.order_status.equals("1")) {/** 待付款 */
			holder.tvGoBackProduct.setVisibility(View.VISIBLE);
			holder.tvIm.setVisibility(View.VISIBLE);
			holder.tvIm.setText("去付款");
			holder.tvGoBackProduct.setText("取消借用");
			holder.tvImDe.setVisibility(View.GONE);
		}else if (info.order_status.equals("2")) {/** 待收货 */
			holder.tvGoBackProduct.setVisibility(View.VISIBLE);
			holder.tvIm.setVisibility(View.VISIBLE);
			holder.tvIm.setText("联系TA");
			holder.tvGoBackProduct.setText("申请取消");
			holder.tvImDe.setVisibility(View.GONE);
		}else if (info.order_status.equals("3")) {/** 待归还 */
			holder.tvGoBackProduct.setVisibility(View.VISIBLE);
			holder.tvIm.setVisibility(View.VISIBLE);
			holder.tvIm.setText("联系TA");
			holder.tvGoBackProduct.setText("确认收货");
			holder.tvImDe.setVisibility(View.GONE);
		}else if (info.order_status.equals("4")) {/** 待寄回 */
			holder.tvGoBackProduct.setVisibility(View.VISIBLE);
			holder.tvIm.setVisibility(View.VISIBLE);
			holder.tvIm.setText("当面归还");
			holder.tvGoBackProduct.setText("归还物品");
			holder.tvImDe.setVisibility(View.VISIBLE);
			holder.tvImDe.setText("联系TA");
		}else if (info.order_status.equals("5")) {/** 确认收货 */
			holder.tvImDe.setVisibility(View.GONE);
			if (info.comment_flag.equals("0")) {/** 未评价 */
				holder.tvGoBackProduct.setVisibility(View.VISIBLE);
				holder.tvIm.setVisibility(View.VISIBLE);
				holder.tvIm.setText("联系TA");
				holder.tvGoBackProduct.setText("去评价");
			}else if (info.comment_flag.equals("1")) {/** 已评价 */
				holder.tvGoBackProduct.setVisibility(View.VISIBLE);
				holder.tvIm.setVisibility(View.GONE);
				holder.tvGoBackProduct.setText("联系TA");
			}
		}else if (info.order_status.equals("6")) {/** 归还确认 */
			holder.tvImDe.setVisibility(View.GONE);
			if (info.comment_flag.equals("0")) {/** 未评价 */
				holder.tvGoBackProduct.setVisibility(View.VISIBLE);
				holder.tvIm.setVisibility(View.VISIBLE);
				holder.tvIm.setText("删除");
				holder.tvGoBackProduct.setText("去评价");
			}else if (info.comment_flag.equals("1")) {/** 已评价 */
				holder.tvGoBackProduct.setVisibility(View.VISIBLE);
				holder.tvIm.setVisibility(View.GONE);
				holder.tvGoBackProduct.setText("删除");
			}
		}else if (info.order_status.equals("8")) {/** 已取消（别人拒绝） */
			holder.tvImDe.setVisibility(View.GONE);
			holder.tvGoBackProduct.setVisibility(View.VISIBLE);
			holder.tvIm.setVisibility(View.GONE);
			holder.tvGoBackProduct.setText("联系TA");
		}else if (info.order_status.equals("10")) {/** 已取消（自己取消） */
			holder.tvImDe.setVisibility(View.GONE);
			holder.tvGoBackProduct.setVisibility(View.VISIBLE);
			holder.tvIm.setVisibility(View.GONE);
			holder.tvGoBackProduct.setText("删除");
		}else if (info.order_status.equals("-1")) {/** 付款超时 */
			holder.tvImDe.setVisibility(View.GONE);
			holder.tvGoBackProduct.setVisibility(View.VISIBLE);
			holder.tvIm.setVisibility(View.VISIBLE);
			holder.tvIm.setText("联系TA");
			holder.tvGoBackProduct.setText("删除");
		}else {/** 其他状态 */
			holder.tvImDe.setVisibility(View.GONE);
			holder.tvGoBackProduct.setVisibility(View.GONE);
			holder.tvIm.setVisibility(View.VISIBLE);
			holder.tvIm.setText("联系TA");
		}
		
		// This button is only made visible for status 4, and there it always opens chat.
		holder.tvImDe.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				IM(info);
			}
		});
		
		// Status 1 opens payment and passes the whole list plus the position as a string. Status 4
		// hands the order id to the activity, status 6 opens the delete dialog, and every other
		// status opens chat.
		holder.tvIm.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(info.order_status.equals("1")){
					Intent intent=new Intent();
					intent.putExtra("LIST", (Serializable)list);
					intent.putExtra("POS",position+"");
					intent.setClass(mContext, ALiPayActivity.class);
					mContext.startActivity(intent);
				}else if (info.order_status.equals("4")) {
					((MyBegActivity)mContext).GuiHuanProductInfo(info.id);
				}else if(info.order_status.equals("6")){//删除
					deleteMsgInfo(info.id);
				}else {
					IM(info);
				}
			}
		});
		
		// These branches follow the labels set above. A status that matches none of them does
		// nothing when tapped.
		holder.tvGoBackProduct.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (info.order_status.equals("0") || info.order_status.equals("1")) {/** 已申请（取消订单） */
					((MyBegActivity)mContext).CancelRentInfo(info.id);
				}else if (info.order_status.equals("2")) {/** 待收货（申请取消） */
					((MyBegActivity)mContext).ApplyforCancellation(info.id);
				}else if (info.order_status.equals("3")) {/** 待归还（确认收货） */
					((MyBegActivity)mContext).enterReceiveProduct(info.id);
				}else if (info.order_status.equals("4")) {/** 待寄回（归还物品） */
					Intent intent=new Intent();
					intent.putExtra("id",info.id);
					intent.putExtra("type","0");
					intent.setClass(mContext,ReturnGoodsActivity.class);
					((MyBegActivity)mContext).startActivity(intent);
				}else if (info.order_status.equals("5")) {/**确认收货 */
					if (info.comment_flag.equals("0")) {
						// The dialog window is set to the screen width minus 60dp and centred
						// before showDialog is called. The order id, product name and status
						// message are passed in.
						CommentDialog dialog=new CommentDialog(mContext, info.id,info.product_name,info.status_msg);
						Window window = dialog.getWindow();
						DisplayMetrics dm = new DisplayMetrics();
						((MyBegActivity)mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
						window.setLayout(dm.widthPixels - (CommonUtil.dp2px(mContext, 60)), ViewGroup.LayoutParams.WRAP_CONTENT);
						window.setGravity(Gravity.CENTER);
						dialog.showDialog();
					}else if (info.comment_flag.equals("1")) {/** 已评价 */
						IM(info);
					}
				}else if (info.order_status.equals("6")) {/**归还确认 */
					if (info.comment_flag.equals("0")) {
						// This dialog setup is the same as the one for status 5.
						CommentDialog dialog=new CommentDialog(mContext, info.id,info.product_name,info.status_msg);
						Window window = dialog.getWindow();
						DisplayMetrics dm = new DisplayMetrics();
						((MyBegActivity)mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
						window.setLayout(dm.widthPixels - (CommonUtil.dp2px(mContext, 60)), ViewGroup.LayoutParams.WRAP_CONTENT);
						window.setGravity(Gravity.CENTER);
						dialog.showDialog();
					}else if (info.comment_flag.equals("1")) {/** 已评价 */
						deleteMsgInfo(info.id);
					}
				}else if (info.order_status.equals("8")) {/** 已取消（别人拒绝） */
					IM(info);
				}else if (info.order_status.equals("10")) {/** 已取消（自己取消） */
					deleteMsgInfo(info.id);
				}else if (info.order_status.equals("-1")) {/** 付款超时 */
					deleteMsgInfo(info.id);
				}
			}
		});
		
		// The content area opens the product page using product_id, not the order id that the
		// buttons use.
		holder.layoutCon.setOnClickListener(new OnClickListener() {//跳转到物品详情
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("type", "1");
				intent.putExtra("id", info.product_id);
				intent.setClass(mContext, ProductDescActivity.class);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}
	/**
	 * Holds the views found for one inflated row so that recycled rows skip findViewById.
	 */
	private class ViewHolder{
		private TextView tvTime,tvStatusDesc,textName,tvDesc,tvZuJin,tvZuJinTime,tvAddress,tvAddressDetail,tvUserName,
		tvGoBackProduct,tvIm,tvImDe,tvKuaiDiCompany,tvKuaiDanHao;
		
		private ImageView imgProduct;
		private RoundImageView roundImg;
		private LinearLayout layoutCon;
		
	}
	/**
	 * 删除
	 * @param id
	 */
	private void deleteMsgInfo(String id) {
		// Passes the prompt, the literal "7" and the order id to SubmitDialog. What happens on
		// confirmation is handled inside the dialog, and the dialog is sized like the comment
		// dialog.
		SubmitDialog dialog=new SubmitDialog(mContext, "是否删除", "7", id);
		Window window = dialog.getWindow();
		DisplayMetrics dm = new DisplayMetrics();
		((MyBegActivity)mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
		window.setLayout(dm.widthPixels - (CommonUtil.dp2px(mContext, 60)), ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER);
		dialog.showDialog();
	}
	
	/**
	 * Opens chat with the order's counterpart. If the counterpart's mobile equals the user's own,
	 * only a toast is shown.
	 */
	private void IM(MyRentInfo info){
		if (!user.getMobile().equals(info.mobile)) {
			// A contact entry is appended only when the avatar is non-empty, differs from the
			// user's own avatar, and the identical entry is not already present.
			if (!CommonUtil.isEmpty(info.m_headimgurl)&&!info.m_headimgurl.equals(user.getHeadUrl())) {
				String isFriendId=info.mobile+","+info.m_nickname+","+info.m_headimgurl+";";
				if (!saveIMListHeaderUrl.contains(isFriendId)) {
					saveIMListHeaderUrl=saveIMListHeaderUrl+isFriendId;
				}
			}
			// This walks neighbouring entries in a split taken once. When two adjacent entries
			// share a mobile, the earlier one is removed, so the newer nickname and avatar win.
			// For example, "111,a,x;111,b,y;" becomes "111,b,y;".
			String[] arrayFid=saveIMListHeaderUrl.split(";");
			for (int i = 1; i < arrayFid.length; i++) {
				if (arrayFid[i].split(",")[0].equals(arrayFid[i-1].split(",")[0])) {
					saveIMListHeaderUrl=saveIMListHeaderUrl.replace(arrayFid[i-1]+";", "");
				}
			}
		// The string is saved on every chat attempt, even when nothing changed. commit writes it
		// synchronously.
		editor.putString("SaveIMListHeaderUrl", saveIMListHeaderUrl);
		editor.commit();
			Intent intent=new Intent();
			// The chat screen gets the counterpart's mobile as the userId, along with the
			// nickname.
			intent.putExtra("userId", info.mobile);
			intent.putExtra("name", info.m_nickname);
			intent.setClass(mContext, ChatActivity.class);
			mContext.startActivity(intent);
		}else{
			CommonUtil.toast("不允许自己跟自己聊天", mContext);
		}
	}
}
