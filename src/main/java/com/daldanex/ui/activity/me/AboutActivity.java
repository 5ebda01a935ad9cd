/*
 * Shows the about screen. The back arrow closes it, the website label opens WebViewActivity with a
 * title and URL in a Bundle, and the phone label shows a TelephoneCallDialog filled with a fixed
 * number. All wiring happens in onCreate after the xUtils view injection.
 */
package com.daldanex.ui.activity.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.daldanex.R;
import com.daldanex.base.BaseActivity;
import com.daldanex.widget.TelephoneCallDialog;

/**
 * 关于我们
 */
public class AboutActivity extends BaseActivity {
    @ViewInject(R.id.iv_title_left)
    private ImageView iv_title_left;
    @ViewInject(R.id.tv_title_center)
    private TextView tv_title_center;

    @ViewInject(R.id.about_web)
    private TextView about_web;
    @ViewInject(R.id.about_phone)
    private TextView about_phone;

    private Context mContext;
    /**
     * Created once in onCreate and shown again on each tap of the phone label.
     */
    private TelephoneCallDialog mDlgCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aboutus);
        ViewUtils.inject(this);
        // Kept so the anonymous click listeners can build the Intent without AboutActivity.this.
        mContext = this;
        mDlgCall = new TelephoneCallDialog(this);
        tv_title_center.setText("关于我们");
        iv_title_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AboutActivity.this.finish();
            }
        });
        about_web.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent=new Intent(mContext,WebViewActivity.class);
                // The title and URL are sent as extras under "webview_title" and "webview_url".
                Bundle bundle=new Bundle();
                bundle.putString("webview_title","文章详情");
                bundle.putString("webview_url","http://www.company.example");
                mIntent.putExtras(bundle);
                startActivity(mIntent);
            }
        });
        about_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDlgCall != null) {
                    // The number is set right after show, on every tap, so the dialog always shows
                    // this fixed number.
                    mDlgCall.show();
                    mDlgCall.setPhoneText("400-000-0000");
                }
            }
        });
    }

}
