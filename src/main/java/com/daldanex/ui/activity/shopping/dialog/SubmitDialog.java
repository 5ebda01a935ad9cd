/*
 * Shows a two-button confirmation dialog whose title text and submit action both depend on a type
 * code passed at construction. The constructor picks the title and wires the buttons; onClick then
 * dismisses the dialog and, on submit, casts the host Context to the activity tied to that type
 * and calls its method with the stored id. So the same type string must be used for both steps,
 * and the Context must be the matching activity.
 */
package com.daldanex.ui.activity.shopping.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.daldanex.R;
import com.daldanex.ui.activity.shopping.ChoseAddressActivity;
import com.daldanex.ui.activity.shopping.ExitMoneyActivity;
import com.daldanex.ui.activity.shopping.MyOrderActivity;
import com.daldanex.ui.activity.shopping.OrderDeatailActivity;

public class SubmitDialog implements View.OnClickListener {

    private Context mContext;
    private Dialog dialog;
    public TextView cancel, submit;
    private LayoutInflater inflater;
    private View view;
    private TextView title;
    private String type;

    private String id;

    /*
     * type：0为申请退款
     */
    public SubmitDialog(Context mContext, String type, String id) {
        // The id is kept only so that onClick can hand it to the host activity's method after the
        // user confirms.
        this.id = id;
        this.type = type;
        this.mContext = mContext;
        dialog = new Dialog(mContext, R.style.dialog_submit);
        inflater = LayoutInflater.from(mContext);

        view = inflater.inflate(R.layout.dialog_submit, null);

        cancel = (TextView) view.findViewById(R.id.cancel);
        submit = (TextView) view.findViewById(R.id.submit);
        title = (TextView) view.findViewById(R.id.back);
        // The type code selects the title text: "1" and "3" ask to confirm receipt, "2" asks to
        // confirm a delete, and "4" also relabels both buttons. Types "99" and "0" keep whatever
        // title the layout defines.
        if (type.equals("1") || type.equals("3")) {
            title.setText("是否确认收货？");
            cancel.setOnClickListener(this);
            submit.setOnClickListener(this);
        } else if (type.equals("2")) {
            title.setText("是否确认删除？");
            cancel.setOnClickListener(this);
            submit.setOnClickListener(this);
        } else if (type.equals("4")) {
            title.setText("您确认要删除所有记录吗？");
            submit.setText("不考虑啦");
            cancel.setText("我在想想");
        } else if (type.equals("99")) {// 取消订单
            cancel.setOnClickListener(this);
            submit.setOnClickListener(this);
        } else if (type.equals("0")) {// 退款
            cancel.setOnClickListener(this);
            submit.setOnClickListener(this);
        }

        dialog.setContentView(view);
    }

    public void showDialog() {
        // The dialog is made cancelable on each show, so the back key can close it without running
        // any action.
        dialog.setCancelable(true);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // The buttons are told apart by object identity with the two stored TextViews, so only
        // those exact views trigger a branch.
        if (v == cancel) {
            dismissDialog();
        } else if (v == submit) {
            // The dialog is dismissed before the host method runs, so it is already closing even
            // if that call fails.
            dismissDialog();
            // Each type casts mContext to a fixed activity class. For example, type "2" requires a
            // ChoseAddressActivity and then calls deleteAddress(id); any other Context throws
            // ClassCastException here.
            if (type.equals("0")) {
                ((ExitMoneyActivity) mContext).exitMoney(id);
            } else if (type.equals("1")) {
                ((MyOrderActivity) mContext).enterOrderInfo(id);
            } else if (type.equals("2")) {
                ((ChoseAddressActivity) mContext).deleteAddress(id);
            } else if (type.equals("3")) {
                ((OrderDeatailActivity) mContext).enterOrderInfo(id);
            } else if (type.equals("99")) {
                ((MyOrderActivity) mContext).cancelOrder(id);
            }
        }
    }

    public void dismissDialog() {
        dialog.dismiss();
    }

    public boolean isShow() {
        return dialog.isShowing();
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

}
