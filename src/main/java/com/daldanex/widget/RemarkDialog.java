/*
 * Shows a full-width dialog anchored to the bottom of the screen, where the user writes an order
 * remark by typing or by tapping preset phrases read from preferences under
 * "common_const_remark_items". Tapping a phrase in the grid toggles its selection in the adapter,
 * then puts "phrase " at the front of the text or removes it. Confirm trims the text, hands it to
 * the listener in a Bundle under "result", then dismisses. If no listener is set before confirm,
 * the text is dropped and the dialog still closes.
 */
package com.daldanex.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.lidroid.xutils.util.LogUtils;
import com.daldanex.R;
import com.daldanex.adapter.RemarkItemAdapter;
import com.daldanex.listener.OnDialogListener;
import com.daldanex.utils.EditTextUtils;
import com.daldanex.utils.PreferencesUtils;

import java.util.ArrayList;

/**
 * 创建订单备注对话框
 */
public class RemarkDialog extends Dialog implements android.view.View.OnClickListener {

    public OnDialogListener onDialogListener;
    private int state = 2;
    private Button btn_confirm;
    private Button btn_cancel;
    private EditText et_remark;
    private TextView tv_title;
    private GridView gv_remark_items;
    private Context mContext;
    private RemarkItemAdapter mRemarkItemAdapter;
    /**
     * Preset phrases are loaded once, in the constructor, and the same list backs the grid
     * adapter.
     */
    private ArrayList<String> remark_items;

    public RemarkDialog(Context context, String title) {
        this(context, title, true);
    }

    public RemarkDialog(Context context, String title, boolean isVisiableButton) {
        this(context, title, isVisiableButton, null);
    }

    /**
     * @param title      标题
     * @param content     传递的值
     */
    public RemarkDialog(Context context, String title, boolean isVisiableButton, String content) {
        super(context, R.style.custom_dialog);
        mContext = context;
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setWindowAnimations(R.style.Theme_Dialog_inout);

        View dlgView = View.inflate(context, R.layout.dialog_order_remark, null);
        setContentView(dlgView);
        setCanceledOnTouchOutside(true);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        Point size = new Point();
        getWindow().getWindowManager().getDefaultDisplay().getSize(size);

        int width = size.x;
        int y = size.y;
        // Width is set to the full display width and gravity to bottom, so the dialog spans the
        // screen along its lower edge.
        lp.width = width;
        lp.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(lp);

        remark_items = PreferencesUtils.getArrayList(mContext, "common_const_remark_items");
        LogUtils.e("remak_Items=" + remark_items.toString());

        btn_confirm = (Button) findViewById(R.id.btn_confirm);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        et_remark = (EditText) findViewById(R.id.et_remark);
        tv_title = (TextView) findViewById(R.id.tv_title);
        gv_remark_items = (GridView) findViewById(R.id.gv_remark_items);

        mRemarkItemAdapter = new RemarkItemAdapter(mContext, remark_items);
        gv_remark_items.setAdapter(mRemarkItemAdapter);
        // A colour value of 0 is fully transparent, so the grid draws no selector highlight when
        // an item is touched.
        gv_remark_items.setSelector(new ColorDrawable(0x0000000));
        gv_remark_items.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // changeState runs first, so getSelectStatus returns the state after the tap.
                // Example: the text is "ok" and "Fast" is tapped, giving "Fast ok". Tapping "Fast"
                // again removes "Fast ", leaving "ok".
                mRemarkItemAdapter.changeState(position);
                if (mRemarkItemAdapter.getSelectStatus(position)) {
                    if (!TextUtils.isEmpty(et_remark.getText().toString())) {
                        et_remark.setText(mRemarkItemAdapter.getItem(position) + " " + et_remark.getText().toString());
                    } else {
                        et_remark.setText(mRemarkItemAdapter.getItem(position) + " ");
                    }
                } else {
                    String temp = et_remark.getText().toString();
                    // replace strips every occurrence of "phrase ", including copies the user
                    // typed by hand.
                    temp = temp.replace(mRemarkItemAdapter.getItem(position) + " ", "");
                    et_remark.setText(temp);
                }
            }
        });


        // Filters also apply to setText, so phrases added to a long remark are cut off at 50
        // characters, and emoji are filtered out.
        InputFilter[] remark_inputFilter = new InputFilter[]{EditTextUtils.emojiFilter,new InputFilter.LengthFilter(50)};
        et_remark.setFilters(remark_inputFilter);

        // The initial content is set after the filters, so it is also capped at 50 characters.
        if (!TextUtils.isEmpty(content)) {
            //将传递值显示
            et_remark.setText(content);
        }

        //显示要更新的标题
        tv_title.setText(title);

        btn_cancel.setOnClickListener(this);//添加监听器
        btn_confirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Bundle mbundle = null;
        switch (v.getId()) {
            case R.id.btn_confirm:
                if (onDialogListener != null) {
                    mbundle = new Bundle();
                    // Trimming drops the trailing space that follows the last inserted phrase.
                    mbundle.putString("result", et_remark.getText().toString().trim());
                    onDialogListener.dialog(mbundle);//订单备注点击确定
                }
                dismiss();
                break;

            case R.id.btn_cancel:
                dismiss();
                break;
        }
    }

    /**
     * Sets the same public field that callers can also assign directly.
     */
    public void setOnDialogListener(OnDialogListener onDialogListener) {
        this.onDialogListener = onDialogListener;
    }
}
