/*
 * Action sheet at the bottom of the screen for a phone number set through setPhoneText. It offers
 * call, copy and cancel. Call starts ACTION_CALL with "tel:" plus the trimmed text. On API 23 and
 * above, it does so only if PermissionUtils.checkCallPhonePermission returns true; otherwise
 * nothing happens and the sheet stays open. Copy puts the trimmed number on the clipboard and
 * shows a toast. Each completed action cancels the dialog.
 */
package com.daldanex.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.daldanex.R;
import com.daldanex.utils.PermissionUtils;
import com.daldanex.utils.ToastUtils;

public class TelephoneCallDialog extends Dialog {
    private TextView tv_call_phonenum;
    private TextView tv_call_cancel;
    private TextView tv_call_copy;
    private Context mContext;

    public TelephoneCallDialog(final Context context) {
        super(context, R.style.custom_dialog);
        mContext = context;
        View shareView = View.inflate(mContext, R.layout.dialog_call, null);
        setContentView(shareView);
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        Point size = new Point();
        this.getWindow().getWindowManager().getDefaultDisplay().getSize(size);

        int width = size.x;
        int y = size.y;
        //视图宽度
        lp.width = width;
        lp.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(lp);
        this.getWindow().setWindowAnimations(R.style.Theme_Dialog_inout);
        this.setCanceledOnTouchOutside(true);
        // Views are looked up on the inflated view, which is the dialog's content view.
        tv_call_phonenum = (TextView) shareView.findViewById(R.id.tv_call_phonenum);
        tv_call_cancel = (TextView) shareView.findViewById(R.id.tv_call_cancel);
        tv_call_copy = (TextView) shareView.findViewById(R.id.tv_call_copy);

        tv_call_phonenum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From API 23 (Android 6.0), CALL_PHONE is a runtime permission, so it is checked
                // before the call intent is sent.
                if (Build.VERSION.SDK_INT >= 23) {
                    if (PermissionUtils.checkCallPhonePermission(mContext)) {
                        // Example: the text " 12345 " becomes "tel:12345".
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tv_call_phonenum.getText().toString().trim()));  //利用带数据的构造器，传入电话号码
                        mContext.startActivity(intent);   //  调用intent盛放的电话地址打电话
                        TelephoneCallDialog.this.cancel();
                    }
                } else {
                    // Below API 23, the permission is granted at install, so the call starts with
                    // no check.
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tv_call_phonenum.getText().toString().trim()));  //利用带数据的构造器，传入电话号码
                    mContext.startActivity(intent);   //  调用intent盛放的电话地址打电话
                    TelephoneCallDialog.this.cancel();
                }
            }
        });
        tv_call_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TelephoneCallDialog.this.cancel();
            }
        });

        tv_call_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager cm = (ClipboardManager)mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                // The clip label is null, and only the trimmed number text is copied.
                ClipData mClipData = ClipData.newPlainText(null, tv_call_phonenum.getText().toString().trim());
                cm.setPrimaryClip(mClipData);
                ToastUtils.showTextToast(mContext,"电话己复制");
                TelephoneCallDialog.this.cancel();
            }
        });
    }

    /**
     * Builds an alert where OK runs okListener and Cancel has no listener, so it only closes the
     * alert.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(mContext)
            .setMessage(message)
            .setPositiveButton("OK", okListener)
            .setNegativeButton("Cancel", null)
            .create()
            .show();
    }

    /**
     * The number is stored only in the TextView, and getPhoneText reads it back trimmed.
     */
    public void setPhoneText(String phonenumber) {
        tv_call_phonenum.setText(phonenumber);
    }

    public String getPhoneText() {
        return tv_call_phonenum.getText().toString().trim();
    }
}
