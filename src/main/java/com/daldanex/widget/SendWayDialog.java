/*
 * Bottom-anchored, full-width dialog for picking a shipping way from a horizontal list. The
 * selection lives in SendWayAdapter, which starts at default_selected and changes on each tap.
 * Confirm looks up the title at the adapter's getLastPosition and sends it under "result". Cancel
 * dismisses and then calls the listener's cancel with an empty string.
 */
package com.daldanex.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;

import com.lidroid.xutils.util.LogUtils;
import com.daldanex.R;
import com.daldanex.adapter.SendWayAdapter;
import com.daldanex.bean.SendWayBean;
import com.daldanex.listener.OnDialogListener;
import com.daldanex.view.HorizontalListView;

import java.util.ArrayList;

/**
 * 发货方式选择
 */
public class SendWayDialog extends Dialog implements android.view.View.OnClickListener {


    private Button btn_confirm;
    private Button btn_cancel;
    private Context mContext;
    public OnDialogListener onDialogListener;
    private ArrayList<SendWayBean> mSendWayList;
    private HorizontalListView hlv_sendway;
    private SendWayAdapter sendWayAdapter;
    private String mSendway;
    private int mSelected = 0;

    public SendWayDialog(Context context, int default_selected, ArrayList<SendWayBean> SendWayList) {

        super(context, R.style.custom_dialog);
        mContext = context;

        LogUtils.e(" default_selected =" + default_selected);

        // Handed to the adapter as the position that starts out selected.
        mSelected = default_selected;
        mSendWayList = SendWayList;
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setWindowAnimations(R.style.Theme_Dialog_inout);
        setContentView(R.layout.dialog_order_sendway);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        Point size = new Point();
        getWindow().getWindowManager().getDefaultDisplay().getSize(size);

        int width = size.x;
        int y = size.y;
        lp.width = width;
        lp.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(lp);
        initView();
    }

    private void initView() {
        btn_confirm = (Button) findViewById(R.id.btn_confirm);
        hlv_sendway = (HorizontalListView) findViewById(R.id.hlv_sendway);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        sendWayAdapter = new SendWayAdapter(mContext, mSendWayList, mSelected);
        hlv_sendway.setAdapter(sendWayAdapter);
        hlv_sendway.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog keeps no selection of its own. Confirm later reads the position back
                // from the adapter.
                sendWayAdapter.changeState(position);
            }
        });


        btn_confirm.setOnClickListener(this);//添加监听器
        btn_cancel.setOnClickListener(this);//添加监听器
    }

    @Override
    public void onClick(View v) {
        Bundle mBundle = null;
        switch (v.getId()) {
            case R.id.btn_confirm:
                // dismiss is inside this check, so with no listener set, confirm leaves the dialog
                // open.
                if (onDialogListener != null) {//点击确定，传递选中的发货方式
                    mBundle = new Bundle();
                    // Example: for the list [Express, Pickup] with last position 1, "Pickup" is
                    // sent.
                    String selectedSendWay = mSendWayList.get(sendWayAdapter.getLastPosition()).getTitle();
                    mBundle.putString("result", selectedSendWay);
                    onDialogListener.dialog(mBundle);
                    dismiss();
                }
                break;
            case R.id.btn_cancel:
                // The dialog is dismissed before the listener is told about the cancel.
                dismiss();
                if (onDialogListener != null) {//点击取消，通知监听器
                    onDialogListener.cancel("");
                }
                break;
        }

    }

    public void setOnDialogListener(OnDialogListener onDialogListener) {
        this.onDialogListener = onDialogListener;
    }
}
