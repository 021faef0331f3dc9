/*
 * Collects a price and a choice from a wheel of caller-supplied type strings, then hands both to
 * RentOutActivity.setZuJin, so the Context must be that activity. The constructor builds the wheel
 * at index 0, with a change listener that moves the highlight along with the selection. showDialog
 * displays the dialog and then attaches the buttons. Confirm requires non-empty price text and
 * passes the selected index rather than the string, so the receiver maps the index back into its
 * own array.
 */
package com.garnorex.yz.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.garnorex.yz.R;
import com.garnorex.yz.manger.RentOutActivity;
import com.garnorex.yz.tools.CommonUtil;
import com.garnorex.yz.wheel.NewWheelView;
import com.garnorex.yz.wheel.OnWheelChangedListener;
import com.garnorex.yz.wheel.adapter.ArrayWheelAdapter;

public class RentChoseTypeDialog {

    private Context mContext;
    private View view;
    private NewWheelView dayWheel;
    private DateArrayAdapter dayAdapter;
    private TextView tvEnter;
    private TextView tvCancel;
    private EditText etNum;
    private Dialog dialog;
    /**
     * The same array the adapter displays; the index sent on confirm is a position in it.
     */
    private String[] types;

    public RentChoseTypeDialog(Context mContext, String[] types) {
        this.mContext = mContext;
        this.types = types;
        dialog = new Dialog(mContext, R.style.dialog_submit);
        view = LayoutInflater.from(mContext).inflate(R.layout.act_rent_dialog_view, null);
        dayWheel = (NewWheelView) view.findViewById(R.id.dayWheel);
        tvEnter = (TextView) view.findViewById(R.id.tvEnter);
        tvCancel = (TextView) view.findViewById(R.id.tvCancel);
        etNum = (EditText) view.findViewById(R.id.etNum);
        // Highlights index 0 from the start, matching setCurrentItem(0) below.
        dayAdapter = new DateArrayAdapter(mContext, types, 0);
        dayWheel.setViewAdapter(dayAdapter);
        dayWheel.setCurrentItem(0);
        // The highlight moves only through this listener, so it is what keeps the emphasized row
        // on the current selection.
        dayWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(NewWheelView newWheelView, int oldValue, int newValue) {
                dayAdapter.setCurrentItem(newWheelView.getCurrentItem());
            }
        });
        dialog.setContentView(view);
    }

    public void showDialog() {
        dialog.show();
        // Handlers are set after show, and each call replaces the earlier ones instead of adding
        // more.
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
        tvEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A blank price shows a toast and keeps the dialog open for another try.
                if (CommonUtil.isEmpty(etNum.getText().toString())) {
                    CommonUtil.toast("请输入价格", mContext);
                } else {
                    ((RentOutActivity) mContext).setZuJin(etNum.getText().toString(), dayWheel.getCurrentItem());
                    dismissDialog();
                }
            }
        });
    }

    /**
     * Adapter for string based wheel. Highlights the current value.
     */
    private class DateArrayAdapter extends ArrayWheelAdapter<String> {
        /**
         * currentValue is the highlighted index. currentItem is the index most recently passed to
         * getItem, which configureTextView compares against it.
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

            // The highlighted row is black at 21sp; every other row is gray at 16sp. These
            // override the base styling applied just above.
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
            // Set before delegating, so that styling during the base call sees the index of the
            // row being built.
            currentItem = index;
            return super.getItem(index, cachedView, parent);
        }
    }
}
