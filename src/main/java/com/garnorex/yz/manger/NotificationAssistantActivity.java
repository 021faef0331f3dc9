/*
 * Shows locally stored notifications from the chat SDK's admin conversation and lets the user open
 * or delete them. UserService returns the records as one string: ~@;@~ separates records, and 逗
 * separates the five fields in each, in the order time, type, id, content, msgId. initData parses
 * them into a map keyed by position that the inner adapter reads. A long press stores the pressed
 * record's text in deleteData and opens a confirm dialog. deleteData() then cuts that record from
 * the stored string, rebuilds the map and removes the matching chat message.
 */
package com.garnorex.yz.manger;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnorex.yz.BaseActivity;
import com.garnorex.yz.R;
import com.garnorex.yz.dialog.SubmitDialog;
import com.garnorex.yz.http.Constants;
import com.garnorex.yz.tools.CommonUtil;
import com.garnorex.yz.tools.UserService;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;

import java.text.SimpleDateFormat;
import java.util.HashMap;

/**
 * 通知助手
 */
public class NotificationAssistantActivity extends BaseActivity {

    private RelativeLayout mBack;
    private ListView mListNotic;
    private NoticficationAsAdapter noAdapter;
    /**
     * Formats stored millisecond timestamps as yyyy-MM-dd HH:mm:ss in the device's default time
     * zone.
     */
    private SimpleDateFormat sdf;
    /**
     * Preferences under Constants.loginInfo; deleteData() writes the shortened record string to
     * their IMInfo key.
     */
    private SharedPreferences shared;
    private SharedPreferences.Editor editor;
    private UserService us;
    /**
     * Text of the last long-pressed record, joined field by field so it matches its stored form;
     * empty until a long press.
     */
    private String deleteData = "";

    /**
     * Keys are the decimal positions "0" to n-1 with no gaps, because the adapter looks rows up by
     * position.
     */
    private HashMap<String, HashMap<String, String>> notifiInfoMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_notifi_ass_view);
        init();
        // Reset at each open; within this screen, only deleteData() sets it, and only when no
        // records are left.
        Constants.isDeleteAll = "";
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    protected void initView() {
        super.initView();
        us = UserService.getInstance(mContext);

        mBack = (RelativeLayout) findViewById(R.id.layout_back);
        mListNotic = (ListView) findViewById(R.id.listNotic);
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        shared = getSharedPreferences(Constants.loginInfo, MODE_PRIVATE);
        editor = shared.edit();
    }

    @Override
    protected void initListener() {
        super.initListener();
        mBack.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        super.initData();
        notifiInfoMap = new HashMap<String, HashMap<String, String>>();
        noAdapter = new NoticficationAsAdapter(mContext, notifiInfoMap);
        mListNotic.setAdapter(noAdapter);

        String data = us.getGovIMInfo();
        if (!CommonUtil.isEmpty(data)) {
            // Each record must split into at least five fields, or the lookups below throw
            // ArrayIndexOutOfBoundsException. A trailing separator yields no empty last record,
            // because split drops trailing empty strings. Example: "123逗order逗7逗text逗m1" becomes
            // one map with time 123, type order, id 7, content text and msgId m1.
            String[] datas = data.split("~@;@~");
            for (int i = 0; i < datas.length; i++) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("time", datas[i].split("逗")[0]);
                map.put("type", datas[i].split("逗")[1]);
                map.put("id", datas[i].split("逗")[2]);
                map.put("content", datas[i].split("逗")[3]);
                map.put("msgId", datas[i].split("逗")[4]);
                notifiInfoMap.put(i + "", map);
            }
            noAdapter.setMap(notifiInfoMap);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.layout_back:
                finish();
                break;

            default:
                break;
        }

    }

    private class NoticficationAsAdapter extends BaseAdapter {

        private Context mContext;
        private HashMap<String, HashMap<String, String>> map;

        /**
         * Holds the activity's map by reference; the activity fills and clears that same map.
         */
        public NoticficationAsAdapter(Context mContext, HashMap<String, HashMap<String, String>> map) {
            this.mContext = mContext;
            this.map = map;
        }

        /**
         * notifyDataSetChanged runs even when the same map is passed back, which is how
         * deleteData() redraws the list.
         */
        public void setMap(HashMap<String, HashMap<String, String>> map) {
            this.map = map;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return map.size();
        }

        @Override
        public Object getItem(int position) {
            // Rows are looked up by turning the position into a string key.
            return map.get(position + "");
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                // Each row is inflated once and its views are cached in a ViewHolder on the tag,
                // so recycled rows skip findViewById.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.notic_assiant_adapter_view, null);
                holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
                holder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
                holder.layoutContainer = (LinearLayout) convertView.findViewById(R.id.layoutContainer);
                holder.viewLine = convertView.findViewById(R.id.viewLine);
                holder.layoutViewB = (RelativeLayout) convertView.findViewById(R.id.layoutViewB);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final HashMap<String, String> info = map.get(position + "");

            holder.tvTime.setText(getTime(info.get("time")));
            holder.tvContent.setText(info.get("content"));
            // The divider and layoutViewB show only for records with a non-empty type.
            holder.viewLine.setVisibility(CommonUtil.isEmpty(info.get("type")) ? View.GONE : View.VISIBLE);
            holder.layoutViewB.setVisibility(!CommonUtil.isEmpty(info.get("type")) ? View.VISIBLE : View.GONE);
            holder.layoutContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // product opens RelatedtoRentActivity with the record's id; order opens
                    // MyBegActivity; any other type only shows a toast.
                    if (info.get("type").equals("product")) {

                        Intent intent = new Intent();
                        intent.putExtra("id", info.get("id"));
                        intent.setClass(NoticficationAsAdapter.this.mContext, RelatedtoRentActivity.class);
                        NoticficationAsAdapter.this.mContext.startActivity(intent);

                    } else if (info.get("type").equals("order")) {//订单
                        Intent intent = new Intent(NoticficationAsAdapter.this.mContext, MyBegActivity.class);
                        NoticficationAsAdapter.this.mContext.startActivity(intent);

                    } else {
                        CommonUtil.toast("该消息无法查看详情", NoticficationAsAdapter.this.mContext);
                    }
                }
            });
            holder.layoutContainer.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    // The fields are joined in stored order with 逗, so the result equals the
                    // stored record that deleteData() searches for.
                    deleteData = info.get("time") + "逗" + info.get("type") + "逗" + info.get("id") + "逗" + info.get("content") + "逗" + info.get("msgId");
                    SubmitDialog deleteDialog = new SubmitDialog(NoticficationAsAdapter.this.mContext, "确定删除", "4", "");
                    Window window = deleteDialog.getWindow();
                    DisplayMetrics dm = new DisplayMetrics();
                    ((NotificationAssistantActivity) NoticficationAsAdapter.this.mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
                    // The dialog is the screen width minus 60 dp.
                    int width = dm.widthPixels - CommonUtil.dp2px(NoticficationAsAdapter.this.mContext, 60);
                    window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
                    window.setGravity(Gravity.CENTER);
                    deleteDialog.showDialog();

                    // Returning true consumes the long press, so the click listener does not also
                    // fire.
                    return true;
                }
            });
            return convertView;
        }

        private class ViewHolder {
            private TextView tvTime;
            private TextView tvContent;
            private LinearLayout layoutContainer;
            private View viewLine;
            private RelativeLayout layoutViewB;
        }
    }

    /**
     * Acts only if the text in deleteData occurs in the stored string. The record plus its
     * trailing separator is cut and the rest is saved. The map is then cleared and rebuilt from
     * what is left, parsed the same way as in initData.
     */
    public void deleteData() {
        String data = us.getGovIMInfo();
        if (data.contains(deleteData)) {
            // literal replacement: entries may contain regex metacharacters
            data = data.replace(deleteData + "~@;@~", "");
            // commit writes synchronously, before the map is rebuilt.
            editor.putString("IMInfo", data);
            editor.commit();
            notifiInfoMap.clear();
            if (!CommonUtil.isEmpty(data)) {
                String[] datas = data.split("~@;@~");
                for (int i = 0; i < datas.length; i++) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("time", datas[i].split("逗")[0]);
                    map.put("type", datas[i].split("逗")[1]);
                    map.put("id", datas[i].split("逗")[2]);
                    map.put("content", datas[i].split("逗")[3]);
                    map.put("msgId", datas[i].split("逗")[4]);
                    notifiInfoMap.put(i + "", map);
                }
            }
            // With no records left, the whole admin conversation is deleted and isDeleteAll is set
            // to "1"; otherwise only the message whose id is the record's fifth field is removed.
            if (notifiInfoMap.size() == 0) {
                EMClient.getInstance().chatManager().deleteConversation("admin", true);
                Constants.isDeleteAll = "1";
            } else {
                EMConversation conversation = EMClient.getInstance().chatManager().getConversation("admin");
                conversation.removeMessage(deleteData.split("逗")[4]);

            }
            // setMap redraws the list from the rebuilt map.
            noAdapter.setMap(notifiInfoMap);
        }
    }

    private String getTime(String time) {
        // time must hold a decimal millisecond count; a non-numeric value throws
        // NumberFormatException.
        return sdf.format(Long.parseLong(time));
    }
}
