/*
 * Turns each WheelMoudle in the given list into one centered WheelTextView row that shows the
 * entry's time text and is styled by its select flag. The list is stored, not copied, so later
 * changes to it show up in the next getCount or getView.
 */
package com.garnorex.yz.wheel.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garnorex.yz.R;
import com.garnorex.yz.tools.CommonUtil;
import com.garnorex.yz.wheel.TosGallery;
import com.garnorex.yz.wheel.WheelTextView;
import com.garnorex.yz.wheel.moudle.WheelMoudle;

import java.util.List;

public class MonthAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Row height in pixels, computed once by CommonUtil.dp2px from 35 and set on the layout params
     * of each newly made row.
     */
    private int mHeight;
    private List<WheelMoudle> wheelMoudles;

    public MonthAdapter(Context context, List<WheelMoudle> wheelMoudles) {
        this.mHeight = CommonUtil.dp2px(context, 35);
        this.wheelMoudles = wheelMoudles;
        mContext = context;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows rather than throwing.
        return wheelMoudles != null ? wheelMoudles.size() : 0;
    }

    @Override
    public View getItem(int position) {
        // Passes no view to reuse, so every call builds a new row.
        return getView(position, null, null);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WheelTextView item = null;
        // Only a new row gets layout params and centered gravity. A reused convertView keeps the
        // ones it was given when it was made.
        if (convertView == null) {
            convertView = new WheelTextView(mContext);
            convertView.setLayoutParams(new TosGallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mHeight));
            item = (WheelTextView) convertView;
            item.setGravity(Gravity.CENTER);
        }

        final String text = wheelMoudles.get(position).time;
        if (null == item) item = (WheelTextView) convertView;
        item.setText(text);


        WheelMoudle wheelMoudle = wheelMoudles.get(position);
        // Selected entries show orange_new at size 16 and the rest text_weak at size 15. Both
        // branches set colour and size, so a recycled row never keeps the previous entry's look.
        if (wheelMoudle.select) {
            item.setTextColor(mContext.getResources().getColor(R.color.orange_new));
            item.setTextSize(16);
        } else {
            item.setTextColor(mContext.getResources().getColor(R.color.text_weak));
            item.setTextSize(15);
        }

        return convertView;
    }
}
