/*
 * Rates an order with a single star bar and a text box, then reports to a RelatedtoRentActivity,
 * which mContext must be. A touch on the bar sets its rate, and the rate listener keeps half of it
 * in stareTwo. The submit button sends the text and that score only when both are filled; the
 * default button sends a fixed text with score "5". Listeners attach in showDialog.
 */
package com.garnorex.yz.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.garnorex.yz.R;
import com.garnorex.yz.manger.RelatedtoRentActivity;
import com.garnorex.yz.tools.CommonUtil;
import com.garnorex.yz.tools.StarRatingView;

public class CommentsDialog {
	private Dialog dialog;
	private Context mContext;
	private StarRatingView srvTwo;
	private TextView tvDefault;
	private TextView tvEnter, tvNames, tvStatu;
	private EditText etComment;
	private View view;
	private int stareTwo = 0;
	private String orderId;

	public CommentsDialog(Context context, String orderId, String tvName,
			String tvStatus) {
		super();
		this.mContext = context;
		this.orderId = orderId;
		dialog = new Dialog(context, R.style.dialog_submit);
		view = LayoutInflater.from(context).inflate(
				R.layout.act_comments_dialog_view, null);
		srvTwo = (StarRatingView) view.findViewById(R.id.srvTwo);
		etComment = (EditText) view.findViewById(R.id.etComment);
		tvDefault = (TextView) view.findViewById(R.id.tvDefault);
		tvEnter = (TextView) view.findViewById(R.id.tvEnter);
		tvNames = (TextView) view.findViewById(R.id.tvNames);
		tvStatu = (TextView) view.findViewById(R.id.tvStatus);

		tvNames.setText(tvName);
		tvStatu.setText(tvStatus);
		dialog.setContentView(view);
	}

	public void showDialog() {
		dialog.show();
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

		srvTwo.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets the touch pass on to the view after the rate is set from
				// the x position.
				srvTwo.setRate(srvTwo.calculateStar(event.getX()));
				return false;
			}
		});

		srvTwo.setOnRateChangeListener(new StarRatingView.OnRateChangeListener() {

			@Override
			public void onRateChange(int rate) {
				// The rate is halved with integer division, e.g. rate 9 gives 4; rate 0 or 1 gives
				// 0, which submit rejects as unscored.
				stareTwo = rate / 2;
			}
		});
		tvDefault.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismissDialog();
				((RelatedtoRentActivity) mContext).getCommentInfo(orderId, "很好", "5");
			}
		});
		tvEnter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Text is checked before the score, so an empty comment is reported even when no
				// star is set.
				if (CommonUtil.isEmpty(etComment.getText().toString())) {
					CommonUtil.toast("请输入您的评价", mContext);
				} else if (stareTwo == 0) {
					CommonUtil.toast("请为予物准时打分", mContext);
				} else {
					// Dismisses before handing off the order id, the typed text and the score as a
					// string.
					dismissDialog();
					((RelatedtoRentActivity) mContext).getCommentInfo(orderId, etComment
							.getText().toString(), stareTwo + "");
				}
			}
		});

	}
}
