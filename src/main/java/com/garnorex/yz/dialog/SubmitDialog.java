/*
 * Shows a two-button confirmation dialog and, on confirm, runs the action picked by a type code
 * from "0" to "8". Most codes cast the context to a particular activity and call its delete,
 * logout or clear-cache method, while "5" sends a "DeletMsgNotice" broadcast instead. The
 * constructor sets this object as the listener for both buttons and sets the title for some codes,
 * and showDialog then displays the dialog. Cancel only dismisses.
 */
package com.garnorex.yz.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.garnorex.yz.R;
import com.garnorex.yz.manger.AddressManagerActivity;
import com.garnorex.yz.manger.MyBegActivity;
import com.garnorex.yz.manger.MyBegBorrowActivity;
import com.garnorex.yz.manger.MySendActivity;
import com.garnorex.yz.manger.NotificationAssistantActivity;
import com.garnorex.yz.manger.RelatedtoRentActivity;
import com.garnorex.yz.manger.SettingActivity;

/**
 * 弹出对话框
 * 
 */

public class SubmitDialog implements android.view.View.OnClickListener {

	private Context mContext;
	private Dialog dialog;
	private View view;

	private TextView title;
	private TextView cancel;
	private TextView submit;
	private String id;
	private String IMId;
	/**
	 * Must be non-null, and a code outside "0" to "8" makes confirm only dismiss. Each code that
	 * calls an activity needs the context to be that activity; for example, "1" and "2" both need
	 * SettingActivity.
	 */
	private String type;
	private LayoutInflater inflater;

	/**
	 * The id doubles as title text for types 1, 2, 4, 6 and 7 and as the record id for types 0 and
	 * 3; IMId is the id for types 5, 6, 7 and 8.
	 */
	public SubmitDialog(Context context, String id, String type, String IMId) {
		this.id = id;
		this.IMId = IMId;
		this.type = type;
		this.mContext = context;
		dialog = new Dialog(context, R.style.dialog_submit);
		inflater = LayoutInflater.from(context);
		view = inflater.inflate(R.layout.dialog_submit, null);
		cancel = (TextView) view.findViewById(R.id.cancel);
		submit = (TextView) view.findViewById(R.id.submit);
		title = (TextView) view.findViewById(R.id.back);
		cancel.setOnClickListener(this);
		submit.setOnClickListener(this);
		// Type "5" leaves the layout's default title, and types 0, 3 and 8 do too.
		if (type.equals("1")) {
			title.setText(id);// 提示框标题
		} else if (type.equals("2")) {
			title.setText(id);
		} else if (type.equals("4")) {
			title.setText(id);
		} else if (type.equals("5")) {

		}else if (type.equals("6")) {
			title.setText(id);

		}else if (type.equals("7")) {
			title.setText(id);

		}
		dialog.setContentView(view);
	}

	public void showDialog() {
		// Cancelable is reset to true on every show, so setCancelable(false) only holds if it is
		// called after showDialog.
		dialog.setCancelable(true);
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		if (v == cancel) {
			dismissDialog();
		} else if (v == submit) {
			// The dialog is dismissed before the action runs, so the confirmed action always
			// starts with the dialog already closed.
			dismissDialog();

			if (type.equals("0")) {
				((MySendActivity) mContext).deleteMySend(id);
			} else if (type.equals("1")) {// 退出登录
				((SettingActivity) mContext).logout();
			} else if (type.equals("2")) {// 清除缓存
				((SettingActivity) mContext).setClearData();
			} else if (type.equals("3")) {
				((MyBegBorrowActivity) mContext).deleteMySend(id);
			} else if (type.equals("4")) {
				((NotificationAssistantActivity) mContext).deleteData();
			} else if (type.equals("5")) {// 删除消息
				// Type "5" does not depend on the context's class; a receiver registered for
				// "DeletMsgNotice" reads the IMId from the "DeletId" extra.
				Intent intent = new Intent();
				intent.putExtra("DeletId", IMId);
				intent.setAction("DeletMsgNotice");
				mContext.sendBroadcast(intent);
			}
			else if (type.equals("6")) {
				((RelatedtoRentActivity) mContext).deleteRelatRentInfo(IMId);
			}
			else if (type.equals("7")) {
				((MyBegActivity) mContext).deleteMyRentInfo(IMId);

			}
			else if (type.equals("8")) {// 删除收货地址
				((AddressManagerActivity) mContext).deletAddress(IMId);
			}

		}
	}




	public void dismissDialog() {
		dialog.dismiss();

	}

	/**
	 * Reports the wrapped Dialog's isShowing, which is true from showDialog until a dismiss.
	 */
	public boolean isShow() {
		return dialog.isShowing();
	}

	public Window getWindow() {
		return dialog.getWindow();
	}

	public Dialog getDialog() {
		return dialog;
	}

	/**
	 * Passes straight to the Dialog, but a later showDialog turns cancelable back on.
	 */
	public void setCancelable(boolean b) {
		dialog.setCancelable(b);
	}

}
