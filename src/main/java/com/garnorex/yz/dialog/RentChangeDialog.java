/*
 * Asks for a new rent amount for the record identified by id and hands it to
 * RelatedtoRentActivity.chgRentMoney, so the Context must be that activity. showDialog shows the
 * dialog and then attaches the handlers. Submit rejects blank input with a toast and leaves the
 * dialog open; otherwise it forwards id and the text, then dismisses. Cancel only dismisses.
 */
package com.garnorex.yz.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.garnorex.yz.R;
import com.garnorex.yz.manger.RelatedtoRentActivity;
import com.garnorex.yz.tools.CommonUtil;

public class RentChangeDialog {

    private Context mContext;
    private View view;
    private Dialog dialog;
    private TextView submit;
    private TextView cancel;
    private EditText et_code;
    /**
     * The identifier passed through unchanged to chgRentMoney.
     */
    private String id;

    public RentChangeDialog(Context mContext, String id) {
        this.mContext = mContext;
        this.id = id;
        dialog = new Dialog(mContext, R.style.dialog_submit);
        view = LayoutInflater.from(mContext).inflate(R.layout.yue_pay_view_dialog, null);
        submit = (TextView) view.findViewById(R.id.submit);
        cancel = (TextView) view.findViewById(R.id.cancel);
        et_code = (EditText) view.findViewById(R.id.et_code);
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
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only emptiness is checked here; the text goes on as typed, with no trimming or
                // number parsing.
                if (CommonUtil.isEmpty(et_code.getText().toString())) {
                    CommonUtil.toast("请输入您要修改的租金", mContext);
                } else {
                    ((RelatedtoRentActivity) mContext).chgRentMoney(id, et_code.getText().toString());
                    // Dismissed only after the activity call returns; if that call throws, the
                    // dialog stays open.
                    dismissDialog();
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissDialog();
            }
        });
    }
}
