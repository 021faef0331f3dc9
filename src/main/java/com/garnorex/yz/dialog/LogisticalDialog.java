/*
 * Presents one wheel of caller-supplied option strings and reports the chosen string back to the
 * hosting activity. The constructor builds the wheel, starts it at the first option and keeps the
 * highlight following the selection. showDialog displays the dialog and then attaches the button
 * handlers. Confirm dismisses the dialog and passes types[selected index] to
 * ReturnGoodsActivity.setName, so the Context must be that activity; cancel only dismisses.
 */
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
import com.garnorex.yz.manger.ReturnGoodsActivity;
import com.garnorex.yz.wheel.NewWheelView;
import com.garnorex.yz.wheel.OnWheelChangedListener;
import com.garnorex.yz.wheel.adapter.ArrayWheelAdapter;

/**
 * 提货方式Dialog
 */

public class LogisticalDialog {

    private Context mContext;
    private View view;
    private NewWheelView dayWheel;
    private DateArrayAdapter dayAdapter;
    private RelativeLayout layoutEnter;
    private RelativeLayout layoutCancel;
    private Dialog dialog;
    /**
     * This is the same array the adapter displays; it is indexed by the wheel position when the
     * user confirms.
     */
    private String[] Logistical;

    public LogisticalDialog(Context mContext, String[] types) {
        this.mContext = mContext;
        this.Logistical = types;
        dialog = new Dialog(mContext, R.style.dialog_submit);
        view = LayoutInflater.from(mContext).inflate(R.layout.act_logistical_dialog_view, null);
        dayWheel = (NewWheelView) view.findViewById(R.id.dayWheel);
        layoutCancel = (RelativeLayout) view.findViewById(R.id.layoutCancel);
        layoutEnter = (RelativeLayout) view.findViewById(R.id.layoutEnter);
        // Highlights index 0 from the start, to match setCurrentItem(0) below.
        dayAdapter = new DateArrayAdapter(mContext, types, 0);
        dayWheel.setViewAdapter(dayAdapter);
        dayWheel.setCurrentItem(0);
        // The highlight changes only through this listener, so without it the first row would stay
        // emphasized while the selection moved.
        dayWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(NewWheelView newWheelView, int oldValue, int newValue) {
                dayAdapter.setCurrentItem(newWheelView.getCurrentItem());
            }
        });
        dialog.setContentView(view);
    }

    /**
     * Handlers are attached after show and set again on every call. setOnClickListener replaces
     * the previous handler, so repeated shows do not stack them.
     */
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
            public void onClick(View view) {
                dismissDialog();
            }
        });
        layoutEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses before notifying. The cast of mContext throws ClassCastException if
                // the dialog was built from any other Context.
                dismissDialog();
                ((ReturnGoodsActivity) mContext).setName(Logistical[dayWheel.getCurrentItem()]);
            }
        });
    }

    /**
     * Adapter for string based wheel. Highlights the current value.
     */
    private class DateArrayAdapter extends ArrayWheelAdapter<String> {
        /**
         * currentValue is the highlighted index. currentItem is the last index passed to getItem,
         * and configureTextView compares the two.
         */
        int currentValue;
        int currentItem;

        public void setCurrentItem(int currentValue) {
            this.currentValue = currentValue;
            notifyDataChangedEvent();
        }

        public DateArrayAdapter(Context context, String[] items, int current) {
            super(context, items);
            currentValue = current;
        }

        @Override
        protected void configureTextView(TextView view) {
            super.configureTextView(view);

            // The highlighted row is black at 21sp; every other row is gray at 16sp.
            if (currentItem == currentValue) {
                view.setTextColor(mContext.getResources().getColor(R.color.black));
                view.setTextSize(21);
            } else {

                view.setTextColor(mContext.getResources().getColor(R.color.gray));
                view.setTextSize(16);
            }
            view.setTypeface(Typeface.SANS_SERIF);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            // Recorded before delegating, so styling during the base call sees this row's index.
            currentItem = index;
            return super.getItem(index, cachedView, parent);
        }
    }
}
