package com.garnorex.yz.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnorex.yz.R;
import com.garnorex.yz.manger.BegBorrowProductActivity;
import com.garnorex.yz.wheel.NewWheelView;
import com.garnorex.yz.wheel.OnWheelChangedListener;
import com.garnorex.yz.wheel.adapter.ArrayWheelAdapter;

import java.util.HashMap;

/**
 * timeInfo is keyed 0..n-1, each entry holding "max" (highest count), "value" (label) and "id"; every
 * key in that range must exist.
 */
public class ChoseTimeDialog {
	private Dialog dialog;
	private Context mContext;
	private View view;
	private NewWheelView yearWheel;
	private NewWheelView monthWheel;
	private RelativeLayout layoutCancel;
	private RelativeLayout layoutEnter;
	private String units[];
	private DateArrayAdapter countAdapter;
	private DateArrayAdapter unitAdapter;
	private HashMap<Integer, HashMap<String, String>> timeInfo;

	public ChoseTimeDialog(final Context context,
			final HashMap<Integer, HashMap<String, String>> timeInfo) {
		super();
		this.mContext = context;
		this.timeInfo = timeInfo;
		dialog = new Dialog(context, R.style.dialog_submit);
		view = LayoutInflater.from(context).inflate(
				R.layout.act_chose_time_dialog, null);
		yearWheel = (NewWheelView) view.findViewById(R.id.yearWheel);
		monthWheel = (NewWheelView) view.findViewById(R.id.monthWheel);
		layoutEnter = (RelativeLayout) view.findViewById(R.id.layoutEnter);
		layoutCancel = (RelativeLayout) view.findViewById(R.id.layoutCancel);

		// Count labels run 1..max, e.g. max "30" gives "1".."30"; a non-numeric max throws
		// NumberFormatException and an empty map throws on get(0).
		String[] counts = new String[Integer.parseInt(timeInfo.get(0).get("max"))];
		for (int i = 0; i < counts.length; i++) {
			counts[i] = (i + 1) + "";
		}
		// units[i] mirrors timeInfo.get(i), so a month wheel index also indexes timeInfo.
		units = new String[timeInfo.size()];
		for (int i = 0; i < timeInfo.size(); i++) {
			units[i] = timeInfo.get(i).get("value");
		}
		countAdapter = new DateArrayAdapter(context, counts, 0);
		yearWheel.setViewAdapter(countAdapter);
		yearWheel.setCurrentItem(0);
		// Moving the wheel only re-highlights; the selected value is read from getCurrentItem on
		// confirm.
		yearWheel
				.addChangingListener(new OnWheelChangedListener() {
					@Override
					public void onChanged(NewWheelView wheel, int oldValue,
							int newValue) {
						countAdapter.setCurrentItem(wheel.getCurrentItem());
					}
				});

		unitAdapter = new DateArrayAdapter(context, units, 0);
		monthWheel.setViewAdapter(unitAdapter);
		monthWheel.setCurrentItem(0);
		monthWheel
				.addChangingListener(new OnWheelChangedListener() {
					@Override
					public void onChanged(NewWheelView wheel, int oldValue,
							int newValue) {
						// Highlight the new unit before swapping the count adapter.
						unitAdapter.setCurrentItem(wheel.getCurrentItem());
						// rebuild the count list for the selected unit
						for (int i = 0; i < timeInfo.size(); i++) {
							if (i == wheel.getCurrentItem()) {
								String[] counts = new String[Integer
										.parseInt(timeInfo.get(i).get("max"))];
								for (int j = 0; j < counts.length; j++) {
									counts[j] = (j + 1) + "";
								}
								// A fresh adapter replaces countAdapter, so the count listener above,
								// which reads the field, highlights on the new one.
								countAdapter = new DateArrayAdapter(context,
										counts, 0);
								yearWheel.setViewAdapter(countAdapter);
								yearWheel.setCurrentItem(0);

							}
						}
					}
				});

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
		layoutCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismissDialog();
			}
		});
		layoutEnter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passes count+unit label, the unit id, and the count alone, e.g. count index 4 and
				// unit "月" give "5月", id, "5"; mContext must be a BegBorrowProductActivity.
				dismissDialog();
				((BegBorrowProductActivity) mContext)
						.setTime(
								(yearWheel.getCurrentItem() + 1)
										+ units[monthWheel.getCurrentItem()],
								timeInfo.get(monthWheel.getCurrentItem()).get(
										"id"), (yearWheel.getCurrentItem() + 1)
										+ "");
			}
		});

	}

	/**
	 * Highlights the row whose index equals currentValue; currentItem is set by getItem just
	 * before configureTextView styles that row.
	 */
	private class DateArrayAdapter extends ArrayWheelAdapter<String> {
		// Index of current item
		int currentItem;
		// Index of item to be highlighted
		int currentValue;

		/**
		 * Despite the name, this sets the highlighted index, not the item index.
		 */
		public void setCurrentItem(int currentValue) {
			this.currentValue = currentValue;
			this.notifyDataChangedEvent();
		}

		public DateArrayAdapter(Context context, String[] items,
				int current) {
			super(context, items);
			this.currentValue = current;

		}

		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			// Relies on getItem having recorded the index of the row being configured.
			if (currentItem == currentValue) {
				view.setTextColor(mContext.getResources().getColor(
						R.color.black));
				view.setTextSize(21);
			} else {
				view.setTextColor(mContext.getResources().getColor(
						R.color.gray));
				view.setTextSize(16);
			}
			view.setTypeface(Typeface.SANS_SERIF);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			currentItem = index;
			return super.getItem(index, cachedView, parent);
		}
	}

}
