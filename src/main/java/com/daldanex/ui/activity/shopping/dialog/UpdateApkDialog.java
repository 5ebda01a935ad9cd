/*
 * Builds a version-update prompt that shows the new version name and its change notes. Once shown,
 * the dialog cannot be cancelled, so it closes only through its two buttons. The update button
 * starts an UpdateVersionService download with the stored URL, and the cancel button just
 * dismisses the dialog.
 */
package com.daldanex.ui.activity.shopping.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldanex.R;
import com.daldanex.ui.activity.shopping.tools.UpdateVersionService;

/**
 * 版本更新
 */
public class UpdateApkDialog {

	private Context mContext;
	private Dialog dialog;
	
	private LinearLayout layoutUpdate;
	private RelativeLayout layoutCancel;
	
	private TextView tvDesc,tvTitle;
	
	private LayoutInflater inflater;
	private View view;
	private String updateUrl;
	
	public UpdateApkDialog(Context mContext,String versionName,String updateStr,String updateUrl) {
		
		this.mContext = mContext;
		this.updateUrl = updateUrl;
		dialog = new Dialog(mContext, R.style.dialog_submit);
		inflater = LayoutInflater.from(mContext);
        view = inflater.inflate(R.layout.act_update_dialog_view, null);
        
        layoutUpdate = (LinearLayout) view.findViewById(R.id.layoutUpdate);//立即更新
        layoutCancel = (RelativeLayout) view.findViewById(R.id.layoutCancel);//取消
        
        tvDesc = (TextView) view.findViewById(R.id.tvDesc);
        tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        
        tvDesc.setText(updateStr);
        // The version name is placed between fixed text, for example "2.1" gives "发现新版本，2.1来啦！！！".
        tvTitle.setText("发现新版本，"+versionName+"来啦！！！");
        
        dialog.setContentView(view);
    }
	
	public void showDialog() {
		// Setting cancelable to false blocks the back key, so the user must pick one of the two
		// buttons.
		dialog.setCancelable(false);
        dialog.show();
        
        // Click listeners are attached only here, so the buttons do nothing until showDialog has
        // been called. Calling it again replaces the listeners.
        initListener();
	}
	
	private void initListener(){
		
		layoutUpdate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismissDialog();
				// A new service is built on each click from the URL and Context given to the
				// constructor. The dialog is dismissed before the download starts.
				UpdateVersionService updateVersionService=new UpdateVersionService(updateUrl, mContext);
				updateVersionService.downloadApk();
			}
		});
		
		layoutCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismissDialog();
			}
		});
		
	}
	
	public void dismissDialog() {
		dialog.dismiss();
	}
	
	public Window getWindow() {
		return dialog.getWindow();
	}

	public Dialog getDialog() {
		return dialog;
	}
}
