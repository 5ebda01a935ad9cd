/*
 * A two-button dialog built from the order_info_dialog layout. init fills the title and message,
 * and setButtonText renames the buttons. A single onClick serves both buttons: it closes the
 * dialog, then tells the listener which one was pressed.
 */
package com.daldanex.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.daldanex.R;
import com.daldanex.listener.OnDialogListener;

/**
 * Confirmation dialog with a title, a message and two buttons. Either button closes it; the right
 * one then calls the listener's dialog(null), the left one its cancel(null).
 */
public class OrderInfoDialog extends Dialog implements View.OnClickListener {

    private TextView tv_title;
    private TextView tv_info;
    private Button btn_cancel;
    private Button btn_ok;
    private OnDialogListener onDialogListener;

    public OrderInfoDialog(Context context) {
        super(context, R.style.custom_dialog);
        // A transparent window background leaves only the layout's own drawing visible.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.order_info_dialog);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_info = (TextView) findViewById(R.id.tv_info);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        btn_ok = (Button) findViewById(R.id.btn_ok);
        btn_cancel.setOnClickListener(this);
        btn_ok.setOnClickListener(this);
    }

    public void init(String title, String info) {
        tv_title.setText(title);
        tv_info.setText(info);
    }

    public void setButtonText(String left, String right) {
        btn_cancel.setText(left);
        btn_ok.setText(right);
    }

    public void setOnDialogListener(OnDialogListener onDialogListener) {
        this.onDialogListener = onDialogListener;
    }

    @Override
    public void onClick(View v) {
        // Dismissing comes first, so the dialog closes even without a listener and before the
        // listener runs.
        dismiss();
        if (onDialogListener == null) {
            return;
        }
        if (v == btn_ok) {
            onDialogListener.dialog(null);
        } else {
            onDialogListener.cancel(null);
        }
    }
}
