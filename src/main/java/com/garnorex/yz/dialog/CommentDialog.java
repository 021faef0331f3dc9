/*
 * Rates an order with three star bars and a text box, then reports back to a MyBegActivity, which
 * mContext must be. Touching a bar sets its rate from the touch x position, and the bar's
 * rate-change listener stores half that rate in the matching stare field. The submit button
 * refuses to send until the text is non-empty and all three halves are non-zero; it checks in that
 * order and toasts the first gap. The default button skips validation and sends a fixed comment
 * with three scores of "5". Listeners are attached only in showDialog.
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
import com.garnorex.yz.manger.MyBegActivity;
import com.garnorex.yz.tools.CommonUtil;
import com.garnorex.yz.tools.StarRatingView;

public class CommentDialog {
	private Dialog dialog;
	private Context mContext;
	private StarRatingView srvOne;
	private StarRatingView srvTwo;
	private StarRatingView srvThree;
	private TextView tvDefault;
	private TextView tvEnter, tvNames, tvStatu;
	private EditText etComment;
	private View view;
	/**
	 * Scores start at 0, which means unrated, until a rate change arrives.
	 */
	private int stareOne = 0;
	private int stareTwo = 0;
	private int stareThree = 0;
	private String orderId;

	public CommentDialog(Context context, String orderId, String tvName,
			String tvStatus) {
		super();
		this.mContext = context;
		this.orderId = orderId;
		dialog = new Dialog(context, R.style.dialog_submit);
		view = LayoutInflater.from(context).inflate(
				R.layout.act_comment_dialog_view, null);
		srvOne = (StarRatingView) view.findViewById(R.id.srvOne);
		srvTwo = (StarRatingView) view.findViewById(R.id.srvTwo);
		srvThree = (StarRatingView) view.findViewById(R.id.srvThree);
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
		srvOne.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves the event unconsumed, so the view still gets its own
				// touch handling after the rate is set.
				srvOne.setRate(srvOne.calculateStar(event.getX()));
				return false;
			}
		});

		srvOne.setOnRateChangeListener(new StarRatingView.OnRateChangeListener() {

			@Override
			public void onRateChange(int rate) {
				// Integer division halves the rate, e.g. 7 gives 3 and 1 gives 0, so a rate below
				// 2 still counts as unrated at submit.
				stareOne = rate / 2;
			}
		});
		srvTwo.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				srvTwo.setRate(srvTwo.calculateStar(event.getX()));
				return false;
			}
		});

		srvTwo.setOnRateChangeListener(new StarRatingView.OnRateChangeListener() {

			@Override
			public void onRateChange(int rate) {
				stareTwo = rate / 2;
			}
		});
		srvThree.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				srvThree.setRate(srvThree.calculateStar(event.getX()));
				return false;
			}
		});

		srvThree.setOnRateChangeListener(new StarRatingView.OnRateChangeListener() {

			@Override
			public void onRateChange(int rate) {
				stareThree = rate / 2;
			}
		});
		tvDefault.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dismisses before the callback, which receives the order id, the fixed text and
				// "5" for each of the three scores.
				dismissDialog();
				((MyBegActivity) mContext).getCommentInfo(orderId, "很好", "5",
						"5", "5");
			}
		});
		tvEnter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the first failing check shows a toast, and the dialog stays open so the
				// user can correct it.
				if (CommonUtil.isEmpty(etComment.getText().toString())) {
					CommonUtil.toast("请输入您的评价", mContext);
				} else if (stareOne == 0) {
					CommonUtil.toast("请为物品描述打分", mContext);
				} else if (stareTwo == 0) {
					CommonUtil.toast("请为予物准时打分", mContext);
				} else if (stareThree == 0) {
					CommonUtil.toast("请为物主态度打分", mContext);
				} else {
					// Scores are sent as decimal strings in the order one, two, three, after the
					// typed text.
					dismissDialog();
					((MyBegActivity) mContext).getCommentInfo(orderId,
							etComment.getText().toString(), stareOne + "",
							stareTwo + "", stareThree + "");
				}
			}
		});

	}
}
