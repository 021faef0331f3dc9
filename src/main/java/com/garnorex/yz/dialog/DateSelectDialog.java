/*
 * Shows a modal year/month/day picker made of three wheels whose adapters enlarge and darken the
 * highlighted row. The constructor inflates the layout and looks up the views. showDialog wires
 * the caller's two click listeners, shows the dialog and optionally parses a preset date string,
 * then installs the month, year and day adapters in that order. One shared change listener sends
 * every wheel movement into updateDays, which rebuilds the day adapter for the chosen month,
 * clamps the day, records the picked date and refreshes every highlight. Callers read the result
 * through getSettingDay.
 */
package com.garnorex.yz.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnorex.yz.R;
import com.garnorex.yz.wheel.NewWheelView;
import com.garnorex.yz.wheel.OnWheelChangedListener;
import com.garnorex.yz.wheel.adapter.ArrayWheelAdapter;
import com.garnorex.yz.wheel.adapter.NumericWheelAdapter;

import java.util.Calendar;

/**
 * 时间选择Dialog
 */
public class DateSelectDialog {

    private Context mContext;
    private LayoutInflater inflater;
    private Dialog dialog;
    private View view;
    private NewWheelView yearWheel, monthWheel, dayWheel;
    private DayDateNumericAdapter dayAdapter;
    private DateArrayAdapter monthAdapter;
    private YearDateNumericAdapter yearAdapter;
    /**
     * Current calendar year. It is set in showDialog and read by updateDays when it computes
     * datePosition.
     */
    private int curYear;
    private RelativeLayout layoutEnter;
    private RelativeLayout layoutCancel;
    /**
     * Filled by updateDays as {full year, zero-based month index, zero-based day index}. It stays
     * null until showDialog has run.
     */
    private int[] date;// 用户要设置的时间
    private int[] datePosition;// 选择的当前位置

    /**
     * Inflates with a null parent, so the layout's root layout params are not applied, and keeps
     * the wheel and button views. Nothing is shown and no adapter exists until showDialog runs.
     */
    public DateSelectDialog(Context mContext) {
        this.mContext = mContext;
        dialog = new Dialog(mContext, R.style.dialog_submit);
        inflater = LayoutInflater.from(mContext);
        view = inflater.inflate(R.layout.act_date_dialog, null);
        yearWheel = (NewWheelView) view.findViewById(R.id.yearWheel);
        monthWheel = (NewWheelView) view.findViewById(R.id.monthWheel);
        dayWheel = (NewWheelView) view.findViewById(R.id.dayWheel);
        layoutEnter = (RelativeLayout) view.findViewById(R.id.layoutEnter);
        layoutCancel = (RelativeLayout) view.findViewById(R.id.layoutCancel);
        dialog.setContentView(view);
    }

    /**
     * This must run before getSettingDay returns anything, because updateDays uses yearAdapter and
     * monthAdapter, which are created only here. A non-empty dateStr must hold at least three
     * dash-separated integers in year-month-day order. A non-numeric part makes Integer.parseInt
     * throw NumberFormatException, and fewer parts make the index reads below throw.
     */
    public void showDialog(String dateStr, View.OnClickListener canleListener, View.OnClickListener sureListener) {
        layoutCancel.setOnClickListener(canleListener);
        layoutEnter.setOnClickListener(sureListener);
        // Back presses and outside touches cannot close the dialog, so closing is left to the two
        // supplied listeners unless setCancelable is called later.
        dialog.setCancelable(false);
        dialog.show();
        Calendar calendar = Calendar.getInstance();
        // All three wheels share this listener, so moving any of them recalculates the day range.
        // For example, switching the month wheel from index 0 to 1 shrinks the day wheel to 28 or
        // 29 entries.
        OnWheelChangedListener listener = new OnWheelChangedListener() {

            @Override
            public void onChanged(NewWheelView wheel, int oldValue, int newValue) {
                updateDays(yearWheel, monthWheel, dayWheel);
            }
        };
        int[] userSetDate = null;
        // A null or empty dateStr leaves userSetDate null, and each wheel then starts at index 0.
        if (!TextUtils.isEmpty(dateStr)) {
            String[] arrrayTime = dateStr.split("-");
            userSetDate = new int[arrrayTime.length];
            for (int i = 0; i < arrrayTime.length; i++) {
                userSetDate[i] = Integer.parseInt(arrrayTime[i]);
            }
        }
        // month
        int curMonth = calendar.get(Calendar.MONTH);
        String months[] = new String[]{"01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12"};
        // The first highlight is the real current month (Calendar.MONTH is zero-based), but
        // updateDays later moves it to the wheel's selected index.
        monthAdapter = new DateArrayAdapter(mContext, months, curMonth);
        monthWheel.setViewAdapter(monthAdapter);
        // Month numbers 1-12 map to indices 0-11, so a preset month of 3 selects index 2.
        monthWheel.setCurrentItem(userSetDate == null ? 0 : userSetDate[1] - 1);
        monthWheel.addChangingListener(listener);
        // year
        curYear = calendar.get(Calendar.YEAR);
        // The wheel lists 1970 through 2045 inclusive, which is 76 items. The highlight value
        // given here is overwritten by the updateDays calls below.
        yearAdapter = new YearDateNumericAdapter(mContext, 1970, 2045, userSetDate == null ? curYear : userSetDate[0] - curYear);
        yearWheel.setViewAdapter(yearAdapter);
        // The index is the year minus 1970, so 1970 is index 0 and 2045 is index 75. With no
        // preset, the wheel starts at 1970 rather than at the current year.
        yearWheel.setCurrentItem(userSetDate == null ? 0 : userSetDate[0] - 1970);
        yearWheel.addChangingListener(listener);
        // day
        updateDays(yearWheel, monthWheel, dayWheel);
        // A preset day d becomes index d - 1.
        dayWheel.setCurrentItem(userSetDate == null ? 0 : userSetDate[2] - 1);
        dayWheel.addChangingListener(listener);
        // The second pass clamps that day to the month's length, records date and moves the day
        // highlight onto the chosen index.
        updateDays(yearWheel, monthWheel, dayWheel);
    }

    /**
     * 设置的日期
     *
     * @param year
     * @param month
     * @param day
     */
    void setSettingDay(int year, int month, int day) {
        // A fresh array is built on each call, so an array returned earlier by getSettingDay keeps
        // its old values.
        date = new int[3];
        date[0] = year;
        date[1] = month;
        date[2] = day;
    }

    public int[] getSettingDay() {
        return date;
    }

    /**
     * 选择的位置
     *
     * @param year
     * @param month
     * @param day
     */
    void setSettingPosition(int year, int month, int day) {
        datePosition = new int[3];
        datePosition[0] = year;
        datePosition[1] = month;
        datePosition[2] = day;
    }

    /**
     * Anchors a Calendar on day 1 of the chosen year and month, so getActualMaximum returns that
     * month's length, for example 29 for February in a leap year and 30 for April. A new 1..dmax
     * adapter replaces the old one, and the previous day index is clamped. If the wheel was on
     * index 30 (day 31) and the month becomes April, curDay = min(30, 31) = 30 and the wheel moves
     * to index 29.
     */
    void updateDays(NewWheelView year, NewWheelView month, NewWheelView day) {
        Calendar calendar = Calendar.getInstance();
        // 年份滚轮从1970开始
        calendar.set(1970 + year.getCurrentItem(), month.getCurrentItem(), 1);
        int dmax = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // DAY_OF_MONTH is 1 here, so the new adapter highlights index 0 until setCurrentItem below
        // moves it.
        dayAdapter = new DayDateNumericAdapter(mContext, 1, dmax, calendar.get(Calendar.DAY_OF_MONTH) - 1);
        day.setViewAdapter(dayAdapter);
        // Adding 1 turns the wheel index into a day number, and Math.min caps it at the new
        // month's length.
        int curDay = Math.min(dmax, day.getCurrentItem() + 1);
        day.setCurrentItem(curDay - 1, true);
        // 天 adapter
        dayAdapter.setCurrentItem(curDay - 1);
        // Stores the full year, the zero-based month index and curDay - 1. A reader that wants
        // calendar numbers adds 1 to the last two.
        setSettingDay(year.getCurrentItem() + 1970, month.getCurrentItem(), curDay - 1);
        // 设置的当前的位置
        setSettingPosition(calendar.get(Calendar.YEAR) - curYear, month.getCurrentItem() - 1, curDay - 1);
        // Keeps the year and month highlights in step with their wheels. Each call notifies its
        // adapter so the rows are restyled.
        yearAdapter.setCurrentItem(year.getCurrentItem());
        monthAdapter.setCurrentItem(month.getCurrentItem());
    }

    public void dismissDialog() {
        dialog.dismiss();
    }

    public Window getWindow() {
        return dialog.getWindow();
    }

    public Dialog getDialog() {
        return dialog;
    }

    public void setCancelable(boolean is) {
        dialog.setCancelable(is);
    }

    /**
     * Adapter for numeric wheels. Highlights the current value.
     */
    private class DayDateNumericAdapter extends NumericWheelAdapter {
        /**
         * currentValue is the index to highlight. currentItem is the index of the row most
         * recently requested through getItem.
         */
        int currentValue;
        int currentItem;

        /**
         * 设置Adapter的当前值
         * @param currentValue
         */
        public void setCurrentItem(int currentValue) {
            // After storing the new highlight, this fires the data-changed notification so that
            // the wheel's rows can be restyled.
            this.currentValue = currentValue;
            notifyDataChangedEvent();
        }

        /**
         * Constructor
         */
        public DayDateNumericAdapter(Context context, int minValue, int maxValue, int current) {
            super(context, minValue, maxValue);
            currentValue = current;
        }

        @Override
        protected void configureTextView(TextView view) {
            // The base styling runs first so the color, size and typeface set below override it.
            // The highlighted row gets black at 21sp and every other row gray at 16sp;
            // TextView.setTextSize(float) uses sp.
            super.configureTextView(view);
            if (currentItem == currentValue) {
                view.setTextColor(mContext.getResources().getColor(R.color.black));
                view.setTextSize(21);
            } else {

                view.setTextColor(mContext.getResources().getColor(R.color.gray));
                view.setTextSize(16);

            }
            view.setTypeface(Typeface.SANS_SERIF);
        }

        /**
         * currentItem is set before delegating, so any configureTextView call made while this row
         * is built compares the right index.
         */
        @Override
        public View getItem(int index, View convertView, ViewGroup parent) {
            // 记录当前绘制的项
            currentItem = index;
            return super.getItem(index, convertView, parent);
        }
    }

    /**
     * Adapter for numeric wheels. Highlights the current value.
     */
    private class YearDateNumericAdapter extends NumericWheelAdapter {
        /**
         * Indices here are positions in the 1970-2045 list, not year numbers, which is why
         * updateDays passes the wheel index.
         */
        int currentValue;
        int currentItem;

        public void setCurrentItem(int currentValue) {
            this.currentValue = currentValue;
            notifyDataChangedEvent();
        }

        public YearDateNumericAdapter(Context context, int minValue, int maxValue, int current) {
            super(context, minValue, maxValue);
            currentValue = current;
        }

        @Override
        protected void configureTextView(TextView view) {
            super.configureTextView(view);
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
        public View getItem(int index, View convertView, ViewGroup parent) {
            currentItem = index;
            return super.getItem(index, convertView, parent);
        }
    }

    /**
     * Adapter for string based wheel. Highlights the current value.
     */
    private class DateArrayAdapter extends ArrayWheelAdapter<String> {
        /**
         * currentValue is a zero-based month index that matches positions in the months array.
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
            currentItem = index;
            return super.getItem(index, cachedView, parent);
        }
    }
}
