package com.daldanex.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.daldanex.R;
import com.daldanex.listener.OnDialogListener;

/**
 * Offers a newer app version. "立即更新" hands the APK's address to the system to download (the
 * settings screen that checks is no MainActivity, which UpdateVersionService needs) and calls the
 * listener's dialog(null); "以后再说" calls cancel(null) and is hidden for a forced update, which
 * cannot be dismissed otherwise.
 */
public class AppUpdateDialog extends Dialog implements View.OnClickListener {

    private final Context mContext;
    private TextView tvTitle;
    private TextView tvDesc;
    private View layoutCancel;
    private String mApkUrl;
    private OnDialogListener onDialogListener;

    public AppUpdateDialog(Context context) {
        super(context, R.style.custom_dialog);
        mContext = context;
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.act_update_dialog_view);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvDesc = (TextView) findViewById(R.id.tvDesc);
        layoutCancel = findViewById(R.id.layoutCancel);
        layoutCancel.setOnClickListener(this);
        findViewById(R.id.layoutUpdate).setOnClickListener(this);
    }

    public void init(String updateInfo, String versionName, String apkUrl, boolean forceUpdate) {
        mApkUrl = apkUrl;
        tvTitle.setText("发现新版本 " + versionName);
        tvDesc.setText(updateInfo);
        layoutCancel.setVisibility(forceUpdate ? View.GONE : View.VISIBLE);
        setCancelable(!forceUpdate);
    }

    public void setOnDialogListener(OnDialogListener onDialogListener) {
        this.onDialogListener = onDialogListener;
    }

    @Override
    public void onClick(View v) {
        if (v == layoutCancel) {
            if (onDialogListener != null) {
                onDialogListener.cancel(null);
            }
            return;
        }
        mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mApkUrl)));
        if (onDialogListener != null) {
            onDialogListener.dialog(null);
        }
    }
}
