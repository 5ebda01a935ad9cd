/*
 * Bottom sheet dialog with two text rows, inflated from its own layout and shown full width at the
 * bottom of the screen with the in/out animation. Both rows cancel the dialog, and setCopyText
 * stores a string in copy_text.
 */
package com.daldanex.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.daldanex.R;

public class CopyAddressDialog extends Dialog{

	private TextView tv_copy_address,tv_copy_cancel;
	private Context mContext;
	private String copy_text;
	
	public CopyAddressDialog(Context		 context) {
		super(context, R.style.custom_dialog);
		mContext = context;
		// The inflated view is kept so that both rows can be looked up on it.
		View shareView = View.inflate(mContext, R.layout.dialog_copy_address, null);
		setContentView(shareView);
		WindowManager.LayoutParams lp = getWindow().getAttributes();   
		Point size = new Point();
		 getWindow().getWindowManager().getDefaultDisplay().getSize(size);
		 int width = size.x;
		 int height = size.y;
		 lp.width = width ;
		 lp.gravity = Gravity.BOTTOM;
		getWindow().setAttributes(lp);
		getWindow().setWindowAnimations(R.style.Theme_Dialog_inout);
		setCanceledOnTouchOutside(true);
		
		tv_copy_address = (TextView)shareView.findViewById(R.id.tv_copy_address);
		tv_copy_cancel = (TextView)shareView.findViewById(R.id.tv_copy_cancel);
		
		// Both rows call cancel rather than dismiss, so any cancel listener registered on the
		// dialog also fires.
		tv_copy_address.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CopyAddressDialog.this.cancel();
			}
		});
		
		tv_copy_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CopyAddressDialog.this.cancel();
			}
		});
		
	}

	public void setCopyText(String copy_text){
		this.copy_text = copy_text;
	}
}
