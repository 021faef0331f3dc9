/*
 * Offers to start navigation in the AMap app to a LatLng fixed at construction, or to close.
 * showDialog shows the dialog and then attaches both handlers. The navigation handler dismisses
 * first, builds a NaviPara aimed at latlng and asks AMapUtils to launch the app. If that throws
 * AMapException, it shows a toast asking the user to install the app.
 */
package com.garnorex.yz.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.amap.api.maps.AMapException;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.NaviPara;
import com.garnorex.yz.R;
import com.garnorex.yz.tools.CommonUtil;

/**
 * 更多的Dialog
 */

public class MoreDialog {

    private Context mContext;
    private View view;
    private Dialog dialog;
    private TextView tvGaoDe;
    private TextView tvCancel;
    /**
     * The navigation destination, passed unchanged to NaviPara.
     */
    private LatLng latlng;

    public MoreDialog(Context mContext, LatLng latlng) {
        this.mContext = mContext;
        this.latlng = latlng;
        dialog = new Dialog(mContext, R.style.dialog_submit);
        view = LayoutInflater.from(mContext).inflate(R.layout.act_more_location_dialog_view, null);
        tvGaoDe = (TextView) view.findViewById(R.id.tvGaoDe);
        tvCancel = (TextView) view.findViewById(R.id.tvCancel);
        dialog.setContentView(view);
    }

    /**
     * Handlers are attached after show and replaced, not stacked, on later calls.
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
        tvGaoDe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissDialog();
                // The dialog is already closed whether or not the launch below succeeds.
                NaviPara naviPara = new NaviPara();
                // 设置终点位置
                naviPara.setTargetPoint(latlng);
                // 设置导航策略
                naviPara.setNaviStyle(4);
                try {
                    // 调起高德地图导航
                    AMapUtils.openAMapNavi(naviPara, mContext.getApplicationContext());
                } catch (AMapException e) {
                    // 如果没安装会进入异常
                    CommonUtil.toast("请先安装高德地图", mContext);
                }
            }
        });
        // 关闭dialog
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissDialog();
            }
        });
    }
}
