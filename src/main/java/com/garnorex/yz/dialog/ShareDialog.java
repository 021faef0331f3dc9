/*
 * Shows a share dialog with four targets and passes the chosen one to a WeChat entry activity, to
 * the hosting product screen, or out as a "shareNotice" broadcast. The constructor inflates the
 * layout and keeps the type, name and image url. showDialog shows the dialog and only then
 * attaches the click handlers, so no target responds until it has been called. Each handler
 * dismisses the dialog before handing off. A type of "0" means the context is a
 * ProductDescActivity and is cast to it.
 */
package com.garnorex.yz.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnorex.yz.R;
import com.garnorex.yz.manger.ProductDescActivity;
import com.garnorex.yz.manger.WeiboShareActivity;
import com.garnorex.yz.wxapi.WXEntryActivity;

/**
 * 分享弹出窗
 * 
 */

public class ShareDialog {
	private Context mContext;
	private Dialog dialog;
	private View view;

	private TextView tvCancel;

	private LinearLayout layoutWXFriend;
	private LinearLayout layoutWXQ;
	private LinearLayout layoutQQFriends;
	private LinearLayout layoutWb;

	/**
	 * Route selector: "0" calls into the hosting ProductDescActivity and other values broadcast.
	 * It must be non-null, because the QQ and Weibo handlers call type.equals on it.
	 */
	private String type;
	private String name;
	/**
	 * Image address passed on as the cover or headerUrl extra; the shared link itself is always
	 * the fixed download address.
	 */
	private String url;

	public ShareDialog(Context context, String type, String name, String url) {
		this.mContext = context;
		this.type = type;
		this.name = name;
		this.url = url;
		dialog = new Dialog(context, R.style.dialog_submit);
		view = LayoutInflater.from(context).inflate(
				R.layout.act_share_dialog_view, null);
		tvCancel = (TextView) view.findViewById(R.id.tvCancel);

		layoutWXFriend = (LinearLayout) view.findViewById(R.id.layoutWXFriend);
		layoutWb = (LinearLayout) view.findViewById(R.id.layoutWb);
		layoutQQFriends = (LinearLayout) view
				.findViewById(R.id.layoutQQFriends);
		layoutWXQ = (LinearLayout) view.findViewById(R.id.layoutWXQ);

		dialog.setContentView(view);
	}

	public void showDialog() {
		dialog.show();
		// Listeners are attached after show, and calling showDialog again just replaces them with
		// equivalent ones.
		initListener();
	}

	public Window getWindow() {
		return dialog.getWindow();
	}

	public Dialog getDialog() {
		return dialog;
	}

	public void dismissDialog() {
		dialog.dismiss();

	}

	private void initListener() {
		tvCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				dismissDialog();
			}
		});
		layoutWXFriend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismissDialog();
				// The code passed tells WXEntryActivity which WeChat target was tapped: "1" for
				// this layout, "2" for layoutWXQ.
				intentWX("1");

			}
		});
		
		layoutWXQ.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismissDialog();
				intentWX("2");				
			}
		});
		layoutQQFriends.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismissDialog();
				//0为产品信息界面
				if(type.equals("0")){
					((ProductDescActivity) mContext).shareQQFriends(name,  "http://share.example/index.php/download",  url);
				}else if(type.equals("1")){
					// Type "1" goes out as a "shareNotice" broadcast carrying name, link and image
					// for a receiver to share to QQ. Any type other than "0" or "1" makes this tap
					// only close the dialog.
					Intent intent = new Intent();
					intent.putExtra("type", "shareQQ"); 
					intent.putExtra("name", name); 
					intent.putExtra("url", "http://share.example/index.php/download"); 
					intent.putExtra("headerUrl", url); 
					intent.setAction("shareNotice");
					mContext.sendBroadcast(intent);
				}
			}
		});
		layoutWb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismissDialog();
				// Unlike the QQ branch, every type except "0" falls through to the broadcast. Type
				// "0" opens WeiboShareActivity with no extras, so name and url are not passed to
				// it.
				if(type.equals("0")){
					((ProductDescActivity) mContext).startActivity(new Intent(mContext,WeiboShareActivity.class));
				}else{
					Intent intent = new Intent();
					intent.putExtra("type", "shareWeibo"); 
					intent.putExtra("name", name); 
					intent.putExtra("url", "http://share.example/index.php/download"); 
					intent.putExtra("headerUrl", url); 
					intent.setAction("shareNotice");
					mContext.sendBroadcast(intent);
				}
					
			}
		});
	}
	
	/**
	 * This parameter shadows the type field, so the "type" extra carries the WeChat target code,
	 * not the dialog's route type.
	 */
	private void intentWX(String type){
		Intent intent = new Intent(mContext, WXEntryActivity.class);
		intent.putExtra("type",type );
		intent.putExtra("cover", url);
		intent.putExtra("shareUrl", "http://share.example/index.php/download");
		intent.putExtra("name", name);
		mContext.startActivity(intent);
	}
}
