/*
 * Shows a dialog along the bottom of the screen with one wheel of five fixed delivery method
 * labels, and preselects the label passed in if it matches one of them. The choice is reported
 * through an OnDialogListener. Confirm sends the chosen label in a Bundle under "result". Cancel
 * dismisses the dialog and hands back the string the dialog was created with.
 */
package com.daldanex.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import java.util.Arrays;

import com.daldanex.R;
import com.daldanex.listener.OnDialogListener;

import kankan.wheel.widget.ArrayWheelAdapter;
import kankan.wheel.widget.WheelView;

public class DeliveryMethodDialog extends Dialog implements View.OnClickListener {
    private Button btn_cancel;
    private Button btn_confirm;
    private WheelView wv_deliveryMethod;
    private Context mContext;
    private String data;
    /**
     * The wheel index is used directly as an index into this array on confirm.
     */
    private String[] DeliveryMethodList = { "不限", "公交", "电动车", "轿车", "货车" };
    /**
     * Stays null when data is empty.
     */
    private String deliverymethod;
    private ArrayWheelAdapter<String> deliveryMethodAdapter;
    public OnDialogListener onDialogListener;

    public DeliveryMethodDialog(Context context, String data) {
        super(context, R.style.custom_dialog);
        mContext = context;
        this.data = data;

        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setWindowAnimations(R.style.Theme_Dialog_inout);
        setContentView(R.layout.dialog_delivery_method);
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        // Full display width plus bottom gravity lays the dialog out as a sheet along the bottom
        // edge.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        Point size = new Point();
        getWindow().getWindowManager().getDefaultDisplay().getSize(size);
        int width = size.x;
        int height = size.y;
        lp.width =(int)width;
        lp.gravity= Gravity.BOTTOM;
        getWindow().setAttributes(lp);

        initView();

    }

    private void initView() {

        btn_confirm = (Button) findViewById(R.id.btn_confirm);
        wv_deliveryMethod = (WheelView) findViewById(R.id.wv_delivery_method);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);

        if (!TextUtils.isEmpty(data)) {
            deliverymethod = data;
        }
        deliveryMethodAdapter = new ArrayWheelAdapter<String>(mContext,
                DeliveryMethodList);

        wv_deliveryMethod.setViewAdapter(deliveryMethodAdapter);
        // indexOf uses equals, so a null or unknown value gives -1 and the wheel keeps its default
        // item; "轿车" gives 3.
        int initialIndex = Arrays.asList(DeliveryMethodList).indexOf(deliverymethod);
        if (initialIndex >= 0) {
            wv_deliveryMethod.setCurrentItem(initialIndex);
        }

        btn_confirm.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.btn_confirm:
                // With no listener set, confirm does nothing and the dialog stays open.
                if (onDialogListener != null) {
                    Bundle mBundle = new Bundle();
                    int index = wv_deliveryMethod.getCurrentItem();
                    mBundle.putString("result", DeliveryMethodList[index]);
                    onDialogListener.dialog(mBundle);
                    dismiss();
                }
                break;
            case R.id.btn_cancel:
                // The listener gets back the original constructor string, which may be null or
                // empty.
                dismiss();
                if (onDialogListener != null) {
                    onDialogListener.cancel(data);
                }
                break;
        }
    }

    /**
     * The field is also public, so it can be assigned directly.
     */
    public void setOnDialogListener(OnDialogListener onDialogListener) {
        this.onDialogListener = onDialogListener;
    }
}
