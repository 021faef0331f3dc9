/*
 * Shows one rental order per list row, filling the text fields from a RelatiRentInfo and choosing
 * which action buttons appear, with what label and what click effect, from order_status (and from
 * comment_flag for status 6). Clicks either call methods on the hosting RelatedtoRentActivity,
 * open dialogs sized to the screen width minus 60dp, start ReturnGoodsActivity, or open a chat
 * through IM. IM keeps a record of chat partners as "mobile,nickname,headimgurl;" entries. The
 * record is read from SharedPreferences once in the constructor, held in a field and written back
 * each time a chat starts. The context must be a RelatedtoRentActivity, because several handlers
 * and deleteMsgInfo cast it to that type.
 */
package com.garnorex.yz.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnorex.yz.R;
import com.garnorex.yz.dialog.CommentsDialog;
import com.garnorex.yz.dialog.RentChangeDialog;
import com.garnorex.yz.dialog.SubmitDialog;
import com.garnorex.yz.http.Constants;
import com.garnorex.yz.im.ChatActivity;
import com.garnorex.yz.manger.RelatedtoRentActivity;
import com.garnorex.yz.manger.ReturnGoodsActivity;
import com.garnorex.yz.manger.RoundImageView;
import com.garnorex.yz.moudle.RelatiRentInfo;
import com.garnorex.yz.tools.CommonUtil;
import com.garnorex.yz.tools.UserService;

import java.util.List;

public class RelativeRentAdapter extends BaseAdapter{
	/**
	 * Cast to RelatedtoRentActivity in several click handlers and in deleteMsgInfo, so any other
	 * Context type throws ClassCastException on those clicks.
	 */
	private Context mContext;
	/**
	 * Backing data; getCount calls size() on it directly, so it must not be null.
	 */
	private List<RelatiRentInfo> list;
	private UserService user;
	private SharedPreferences shared;
	private Editor editor;
	/**
	 * In-memory copy of the stored chat-partner record; IM edits this copy and writes the whole
	 * string back, so the stored value after a chat is whatever this adapter holds.
	 */
	private String saveIMListHeaderUrl="";
	/**
	 * Swaps the list reference and asks the ListView to redraw every row.
	 */
	public void setList(List<RelatiRentInfo> list) {
		this.list = list;
		notifyDataSetChanged();
	}
	

	public RelativeRentAdapter(Context mContext, List<RelatiRentInfo> list) {
		super();
		this.mContext = mContext;
		this.list = list;
		user = UserService.getInstance(mContext);
		shared = mContext.getSharedPreferences(Constants.loginInfo, Context.MODE_PRIVATE);
		editor = shared.edit();
		// Loaded once here; later changes to the stored value by other code are not re-read by
		// this adapter.
		saveIMListHeaderUrl = shared.getString("SaveIMListHeaderUrl", "");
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
		// The id is just the row position, so it changes when the list order changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		if(null==convertView){
			holder = new ViewHolder();
			// Inflating with a null parent means the layout params of the XML root are not applied
			// to the row.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.act_relative_rent_adapter_view, null);
			holder.tvTime = (TextView)convertView.findViewById(R.id.tvTime);
			holder.tvStatusDesc = (TextView)convertView.findViewById(R.id.tvStatusDesc);
			holder.roundImg = (RoundImageView)convertView.findViewById(R.id.roundImg);
			holder.tvName = (TextView)convertView.findViewById(R.id.tvName);
			holder.tvRentTime = (TextView)convertView.findViewById(R.id.tvRentTime);
			holder.tvAddress = (TextView)convertView.findViewById(R.id.tvAddress);
			holder.tvCancel = (TextView)convertView.findViewById(R.id.tvCancel);
			holder.tvGoBackProduct = (TextView)convertView.findViewById(R.id.tvGoBackProduct);
			holder.tvIm = (TextView)convertView.findViewById(R.id.tvIm);
			holder.tvRentMoney = (TextView)convertView.findViewById(R.id.tvRentMoney);
			holder.tvYaJin = (TextView)convertView.findViewById(R.id.tvYaJin);
			holder.tvImDe = (TextView)convertView.findViewById(R.id.tvImDe);
			holder.tvKuaiDiCompany = (TextView)convertView.findViewById(R.id.tvKuaiDiCompany);
			holder.tvKuaiDanHao = (TextView)convertView.findViewById(R.id.tvKuaiDanHao);
			holder.layoutPhone = (RelativeLayout)convertView.findViewById(R.id.layoutPhone);
			
			// The holder is stored as the tag so that recycled rows skip the findViewById lookups
			// on the else branch.
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		final RelatiRentInfo info = list.get(position);
		holder.tvTime.setText(info.create_date);
		holder.tvStatusDesc.setText(info.status_msg);
		CommonUtil.displayImage(info.headimgurl, holder.roundImg);
		holder.tvName.setText(info.nickname);
		// Duration and unit name are joined with no separator, e.g. duration "3" and unit "天" give
		// "租借时长：3天".
		holder.tvRentTime.setText("租借时长："+info.duration+info.timing_unit_name);
		holder.tvAddress.setText("地址："+info.area+" "+info.detail_address);
		// Strips every space from the whole text, including the separator added above, e.g. area
		// "A B" and address "C 1" give "地址：ABC1".
		holder.tvAddress.setText(holder.tvAddress.getText().toString().replaceAll(" ", ""));
		holder.tvRentMoney.setText("租金："+info.actual_rental+"元");
		holder.tvYaJin.setText("押金："+info.actual_pledge+"元");
		// Statuses 3 and 4 show the m_ logistics fields and 5 and 6 show the r_ fields; in both
		// cases the two views show or hide together, based only on the company field.
		if(info.order_status.equals("3")||info.order_status.equals("4")){
			holder.tvKuaiDiCompany.setVisibility(CommonUtil.isEmpty(info.m_logistic_company)?View.GONE:View.VISIBLE);
			holder.tvKuaiDanHao.setVisibility(CommonUtil.isEmpty(info.m_logistic_company)?View.GONE:View.VISIBLE);
			holder.tvKuaiDiCompany.setText("快递公司："+info.m_logistic_company);
			holder.tvKuaiDanHao.setText("快递单号："+info.m_express_number);
		}else if(info.order_status.equals("5")||info.order_status.equals("6")){
			holder.tvKuaiDiCompany.setVisibility(CommonUtil.isEmpty(info.r_logistic_company)?View.GONE:View.VISIBLE);
			holder.tvKuaiDanHao.setVisibility(CommonUtil.isEmpty(info.r_logistic_company)?View.GONE:View.VISIBLE);
			holder.tvKuaiDiCompany.setText("快递公司："+info.r_logistic_company);
			holder.tvKuaiDanHao.setText("快递单号："+info.r_express_number);
		}else{
			holder.tvKuaiDiCompany.setVisibility(View.GONE);
			holder.tvKuaiDanHao.setVisibility(View.GONE);
		}
		
		// Each branch sets visibility for all action views, because a recycled row keeps whatever
		// the previous order set; the chat labels are set back first for branches that keep them.
		// Status 7, 9 or any unlisted status shows only the chat button.
		holder.tvIm.setText("联系TA");
		holder.tvImDe.setText("联系TA");
		// For status 0, tvGoBackProduct agrees, tvIm refuses and tvImDe keeps the chat label.
		if(info.order_status.equals("0")){//待同意
			holder.tvGoBackProduct.setVisibility(View.VISIBLE);
			holder.tvIm.setVisibility(View.VISIBLE);
			holder.tvCancel.setVisibility(View.GONE);
			holder.tvImDe.setVisibility(View.VISIBLE);
			holder.tvGoBackProduct.setText("同意借出");
			holder.tvIm.setText("拒绝借出");
		}else if(info.order_status.equals("1")){
			holder.tvGoBackProduct.setVisibility(View.VISIBLE);
			holder.tvIm.setVisibility(View.VISIBLE);
			holder.tvCancel.setVisibility(View.GONE);
			holder.tvImDe.setVisibility(View.GONE);
			holder.tvGoBackProduct.setText("修改租金");
			holder.tvIm.setText("联系TA");
		}else if(info.order_status.equals("2")){//待发货
			holder.tvGoBackProduct.setVisibility(View.VISIBLE);
			holder.tvIm.setVisibility(View.VISIBLE);
			holder.tvCancel.setVisibility(View.GONE);
			holder.tvImDe.setVisibility(View.VISIBLE);
			holder.tvGoBackProduct.setText("快速发货");
			holder.tvIm.setText("当面借出");
		}else if(info.order_status.equals("3")){
			holder.tvGoBackProduct.setVisibility(View.VISIBLE);
			holder.tvIm.setVisibility(View.GONE);
			holder.tvCancel.setVisibility(View.GONE);
			holder.tvImDe.setVisibility(View.GONE);
			holder.tvGoBackProduct.setText("联系TA");
		}else if(info.order_status.equals("4")){
			holder.tvGoBackProduct.setVisibility(View.VISIBLE);
			holder.tvIm.setVisibility(View.GONE);
			holder.tvCancel.setVisibility(View.GONE);
			holder.tvImDe.setVisibility(View.GONE);
			holder.tvGoBackProduct.setText("联系TA");
		}else if(info.order_status.equals("5")){
			holder.tvGoBackProduct.setVisibility(View.VISIBLE);
			holder.tvIm.setVisibility(View.VISIBLE);
			holder.tvCancel.setVisibility(View.GONE);
			holder.tvImDe.setVisibility(View.GONE);
			holder.tvGoBackProduct.setText("确认归还");
		}else if(info.order_status.equals("6")){
			// Only comment_flag values "0" and "1" are handled; the click handlers below follow
			// the same split.
			if(info.comment_flag.equals("0")){
				holder.tvGoBackProduct.setVisibility(View.VISIBLE);
				holder.tvIm.setVisibility(View.VISIBLE);
				holder.tvCancel.setVisibility(View.GONE);
				holder.tvImDe.setVisibility(View.VISIBLE);
				// For status 6 with comment_flag "0", tvImDe deletes while tvGoBackProduct opens
				// the comment dialog.
				holder.tvImDe.setText("删除");
				holder.tvGoBackProduct.setText("评价");
			}else if(info.comment_flag.equals("1")){
				holder.tvGoBackProduct.setVisibility(View.VISIBLE);
				holder.tvIm.setVisibility(View.VISIBLE);
				holder.tvCancel.setVisibility(View.GONE);
				holder.tvImDe.setVisibility(View.GONE);
				holder.tvGoBackProduct.setText("删除");
				holder.tvIm.setText("联系TA");
			}
		}else if(info.order_status.equals("8")){
			holder.tvGoBackProduct.setVisibility(View.VISIBLE);
			holder.tvIm.setVisibility(View.VISIBLE);
			holder.tvCancel.setVisibility(View.GONE);
			holder.tvImDe.setVisibility(View.GONE);
			holder.tvGoBackProduct.setText("确认取消");
			holder.tvIm.setText("联系TA");
		}else if(info.order_status.equals("10")){
			holder.tvGoBackProduct.setVisibility(View.VISIBLE);
			holder.tvIm.setVisibility(View.VISIBLE);
			holder.tvCancel.setVisibility(View.GONE);
			holder.tvImDe.setVisibility(View.GONE);
			holder.tvGoBackProduct.setText("删除");
			holder.tvIm.setText("联系TA");
		}else if(info.order_status.equals("-1")){
			holder.tvGoBackProduct.setVisibility(View.VISIBLE);
			holder.tvIm.setVisibility(View.VISIBLE);
			holder.tvCancel.setVisibility(View.GONE);
			holder.tvImDe.setVisibility(View.GONE);
			holder.tvGoBackProduct.setText("删除");
			holder.tvIm.setText("联系TA");
		}else{
			holder.tvGoBackProduct.setVisibility(View.GONE);
			holder.tvIm.setVisibility(View.VISIBLE);
			holder.tvCancel.setVisibility(View.GONE);
			holder.tvImDe.setVisibility(View.GONE);
		}
		
		
		
		// Listeners are set again on every getView call, so each one captures the info of the
		// row's current position rather than the row it was first built for.
		holder.layoutPhone.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// ACTION_DIAL only opens the dialer with the number filled in and does not place
				// the call; NEW_TASK lets the start work from a non-activity context.
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+info.mobile));
		        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        mContext.startActivity(intent);
				
			}
		});
		
		// Status 6 with comment_flag "0" deletes; with any other flag in status 6 the click does
		// nothing. Every other status opens a chat.
		holder.tvImDe.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(info.order_status.equals("6")){
					if(info.comment_flag.equals("0")){
						deleteMsgInfo(info.id);
					}
				}else{
					IM(info);
				}
			}
		});
		// Mirrors the labels chosen above. Statuses with no branch here (7, 9 and unknown values)
		// do nothing, and the button is hidden for them.
		holder.tvGoBackProduct.setOnClickListener(new OnClickListener() {
			
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				// Passes "1" to agree; the tvIm handler passes "-1" for the same call to refuse.
				if(info.order_status.equals("0")){
					((RelatedtoRentActivity)mContext).agreeRentInfo(info.id,"1");
				}else if(info.order_status.equals("1")){
					RentChangeDialog mDialog = new RentChangeDialog(mContext,info.id);						
					Window dialogWindow = mDialog.getWindow();
					DisplayMetrics dm =new DisplayMetrics();
					((RelatedtoRentActivity)mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
					// Dialog width is the screen width minus 60dp as converted by dp2px, e.g.
					// 1080px wide at 3x density gives 1080 − 180 = 900px; the height wraps its
					// content.
					dialogWindow.setLayout(dm.widthPixels - CommonUtil.dp2px(mContext, 60), LayoutParams.WRAP_CONTENT); 
					dialogWindow.setGravity(Gravity.CENTER);
					mDialog.showDialog();
				}else if(info.order_status.equals("2")){
					// Opens the shipping screen with the order id and type "1".
					Intent intent = new Intent();
					intent.putExtra("id", info.id);
					intent.putExtra("type", "1");
					intent.setClass(mContext, ReturnGoodsActivity.class);
					((RelatedtoRentActivity)mContext).startActivity(intent);
				}else if(info.order_status.equals("3")){
					// Statuses 3 and 4 label this button as chat, so it opens the chat here.
					IM(info);
				}else if(info.order_status.equals("4")){
					IM(info);
				}else if(info.order_status.equals("5")){
					((RelatedtoRentActivity)mContext).enterGuiHuan(info.id);
				}else if(info.order_status.equals("6")){
					if(info.comment_flag.equals("0")){
						CommentsDialog mDialog = new CommentsDialog(mContext,info.id,info.product_name,info.status_msg);						
						Window dialogWindow = mDialog.getWindow();
						DisplayMetrics dm =new DisplayMetrics();
						((RelatedtoRentActivity)mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
						dialogWindow.setLayout(dm.widthPixels - CommonUtil.dp2px(mContext, 60), LayoutParams.WRAP_CONTENT); 
						dialogWindow.setGravity(Gravity.CENTER);
						mDialog.showDialog();
					}else{
						// Reached for comment_flag "1", whose label is delete.
						deleteMsgInfo(info.id);
					}
				}else if(info.order_status.equals("8")){
					((RelatedtoRentActivity)mContext).enterCancel(info.id);
				}else if(info.order_status.equals("10")){
					deleteMsgInfo(info.id);
				}else if(info.order_status.equals("-1")){
					deleteMsgInfo(info.id);
				}
			}
		});
		
		// Refuses for status 0 and hands the item over in person for status 2. Every other status,
		// including those where the label was set back to the chat text, opens a chat.
		holder.tvIm.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(info.order_status.equals("0")){
					((RelatedtoRentActivity)mContext).agreeRentInfo(info.id,"-1");
				}else if(info.order_status.equals("2")){
					//当面借出
					((RelatedtoRentActivity)mContext).choseSendProduct(info.id);
				}else{
					IM(info);
				}
			}
		});
		
		
		return convertView;
	}

	private class ViewHolder{
		private TextView tvTime;
		private TextView tvStatusDesc;
		private RoundImageView roundImg;
		private TextView tvName;
		private TextView tvRentTime;
		private TextView tvAddress;
		private TextView tvCancel;
		private TextView tvGoBackProduct;
		private TextView tvIm;
		private TextView tvRentMoney;
		private TextView tvYaJin;
		private TextView tvImDe;
		private TextView tvKuaiDiCompany;
		private TextView tvKuaiDanHao;
		private RelativeLayout layoutPhone;
	}
	
	/**
	 * Opens a confirmation dialog carrying the prompt, the code "6" and the order id. The adapter
	 * itself performs no deletion; the dialog is sized the same way as the others.
	 */
	private void deleteMsgInfo(String id){
		SubmitDialog mDialog = new SubmitDialog(mContext,"是否删除","6",id);						
		Window dialogWindow = mDialog.getWindow();
		DisplayMetrics dm =new DisplayMetrics();
		((RelatedtoRentActivity)mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
		dialogWindow.setLayout(dm.widthPixels - CommonUtil.dp2px(mContext, 60), LayoutParams.WRAP_CONTENT); 
		dialogWindow.setGravity(Gravity.CENTER);
		mDialog.showDialog();
	}
	
	/**
	 * Refuses to chat with the user's own mobile. Otherwise it may append the partner to the saved
	 * record, drops an older entry when it sits next to a newer one for the same mobile, saves the
	 * record and starts ChatActivity with the partner's mobile as userId.
	 */
	private void IM(RelatiRentInfo infos){
		if (!user.getMobile().equals(infos.mobile)) {
			// 存入IM列表
			if (!CommonUtil.isEmpty(infos.headimgurl) && !infos.headimgurl.equals(user.getHeadUrl())) {
				String sub = infos.mobile + "," + infos.nickname + "," + infos.headimgurl + ";";
				// Matches the whole entry text, so the same mobile with a new nickname or image is
				// appended as a second entry.
				if (!saveIMListHeaderUrl.contains(sub)) {
					saveIMListHeaderUrl += sub;
				}
			}
			// 同一用户相邻的旧记录去掉
			String[] urls = saveIMListHeaderUrl.split(";");
			for(int i=1;i<urls.length;i++){
				if(urls[i].split(",")[0].equals(urls[i-1].split(",")[0])){
					// The split array is built once before the loop, so removals do not shift
					// later indexes; replace drops every occurrence of that exact entry text.
					saveIMListHeaderUrl = saveIMListHeaderUrl.replace(urls[i-1]+";", "");
				}
			}
			editor.putString("SaveIMListHeaderUrl", saveIMListHeaderUrl);
			// commit writes synchronously before the chat activity is started.
			editor.commit();
			// 开始聊天
			Intent intent = new Intent();
			intent.putExtra("userId", infos.mobile);
			intent.putExtra("name", infos.nickname);
			intent.setClass(mContext, ChatActivity.class);
			mContext.startActivity(intent);
		}else{
			// Shown when the partner's mobile equals the user's own mobile; no record change or
			// chat happens.
			CommonUtil.toast("不允许自己跟自己聊天", mContext);
		}
	
	}
}
