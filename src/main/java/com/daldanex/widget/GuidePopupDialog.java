/*
 * Shows a transparent guide overlay that fills the screen, chosen by a string key. The constructor
 * only prepares the window. Content appears once setContentView(String) maps the key to one of
 * five layouts and attaches it at full size. It then wires the layout's tv_ok view and the back
 * and home keys to close the dialog.
 */
package com.daldanex.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.lidroid.xutils.util.LogUtils;
import com.daldanex.R;

public class GuidePopupDialog extends Dialog {
    
    public Context mContext;
    
    public GuidePopupDialog(Context context){
        super(context, R.style.fullscreen_dialog);
        this.mContext = context;
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setGravity(Gravity.FILL);
    }
    
    /**
     * Overloads the Dialog method with a key. An unknown or null key fails every equals check and
     * returns before any content or listener is set.
     */
    public void setContentView(String guide_type){
        View view = null;
        if ("guide_apply_shipper".equals(guide_type)) {
            view = LayoutInflater.from(mContext).inflate(R.layout.guide_apply_shipper, null);
        } else if ("guide_normal_user".equals(guide_type)) {
            view = LayoutInflater.from(mContext).inflate(R.layout.guide_normal_user, null);
        } else if ("guide_shipper_user".equals(guide_type)){
            view = LayoutInflater.from(mContext).inflate(R.layout.guide_shipper_user, null);
        } else if ("guide_place_buyorder".equals(guide_type)){
            view = LayoutInflater.from(mContext).inflate(R.layout.guide_place_buyorder, null);
        } else if ("guide_place_bangban_order".equals(guide_type)){
            view = LayoutInflater.from(mContext).inflate(R.layout.guide_place_bangban_order, null);
        } else {
            return;
        }
        
        // Uses new params rather than the window's own, so the inflated guide fills the dialog in
        // both directions.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
        params.height = android.view.WindowManager.LayoutParams.MATCH_PARENT;
        params.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        setContentView(view, params);

        // Each guide layout inflated above must contain a view with id tv_ok, because its click
        // listener is set without a null check.
        final TextView tv_ok = (TextView)view.findViewById(R.id.tv_ok);
        view.setOnKeyListener(new View.OnKeyListener() {
            
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                LogUtils.e("OnKey");
                boolean ret = false;
                // For these two keys the listener closes the dialog and returns true to mark the
                // event handled. Any other key falls through and returns false.
                switch (keyCode) {
                case KeyEvent.KEYCODE_HOME:
                    GuidePopupDialog.this.dismiss();
                    ret = true;
                    break;
                case KeyEvent.KEYCODE_BACK:
                    GuidePopupDialog.this.dismiss();
                    ret = true;
                    break;
                }
                return ret;
            }
        });
        
        tv_ok.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                GuidePopupDialog.this.dismiss();
            }
        });

    }
}
