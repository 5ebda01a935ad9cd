/*
 * Sends a purchase amount for an order to the server. onCreate injects the views, then initView
 * sets the title, the back arrow and input filters on the amount field. Pressing submit while no
 * request is pending posts the intent's order id, the app's current longitude and latitude, and
 * the typed amount to the shipper-shop endpoint. A non-null reply sets RESULT_OK and closes the
 * screen, and bSubmitting blocks duplicate requests until an answer arrives.
 */
package com.daldanex.ui.activity.order;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.daldanex.R;
import com.daldanex.TGApplication;
import com.daldanex.base.BaseActivity;
import com.daldanex.bean.GoodsInit;
import com.daldanex.http.RequestApi;
import com.daldanex.http.SimpleResultListener;
import com.daldanex.utils.Constant;
import com.daldanex.utils.EditTextUtils;
import com.daldanex.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class ShoppingConfirmActivity extends BaseActivity {
    @ViewInject(R.id.tv_title_center)
    private TextView tv_title_center;
    @ViewInject(R.id.iv_title_left)
    private ImageView iv_title_left;

    @ViewInject(R.id.et_shopping_fee)
    private EditText et_shopping_fee;

    private Context mContext;

    /**
     * Set at the start of submit and cleared on the empty-amount path, in every listener branch
     * and in the catch, so the button works again after any outcome.
     */
    private boolean bSubmitting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping_confirm);
        mContext = this;
        ViewUtils.inject(this);
        initView();
    }

    /**
     * xUtils binds this to btn_submit; clicks while a request is pending are ignored.
     */
    @OnClick({R.id.btn_submit})
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                if (!bSubmitting) {
                    submit();
                }
                break;
        }
    }

    private void initView() {
        try {
            tv_title_center.setText("确认购物");
            iv_title_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            et_shopping_fee.setFilters(EditTextUtils.emojiFilters);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void submit() {
        bSubmitting = true;

        // Only emptiness is checked; the text is sent as typed, so "12.5" goes out as the string
        // "12.5".
        if (TextUtils.isEmpty(et_shopping_fee.getText().toString())) {
            ToastUtils.showTextToast(mContext, "请输入购物金额");
            bSubmitting = false;
            return;
        }

        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("orderid", getIntent().getStringExtra("orderid"));
        // Coordinates are read from the application singleton at the moment of submitting.
        dataMap.put("lng", TGApplication.getInstance().getLongitude());
        dataMap.put("lat", TGApplication.getInstance().getLatitude());
        dataMap.put("goods_price", et_shopping_fee.getText().toString());
        String url = Constant.URL.GOODS_BUY_SHIPPER_SHOP;
        try {
            RequestApi.postCommon(this, url, dataMap, new SimpleResultListener<GoodsInit>() {
                @Override
                public void onSuccess(GoodsInit obj) {
                    bSubmitting = false;
                    // The screen closes with RESULT_OK only when the reply yields a non-null
                    // object; otherwise it stays open.
                    if (obj != null) {
                        setResult(RESULT_OK);
                        finish();
                    }
                }

                @Override
                public void onSuccess(int code, String msg) {
                    // The server answered with a code and message; the screen stays and a
                    // non-empty message is toasted.
                    bSubmitting = false;

                    if (!TextUtils.isEmpty(msg)) {
                        ToastUtils.showTextToast(mContext, msg);
                    }
                }

                @Override
                public void onException(String exception) {
                    // Exception and failure only re-enable submitting.
                    bSubmitting = false;
                }

                @Override
                public void onFailure(String obj) {
                    bSubmitting = false;

                }
            }, new GoodsInit());
        } catch (Exception e) {
            // Thrown before any callback runs, so the flag is cleared here to allow another try.
            bSubmitting = false;
            e.printStackTrace();
        }
    }
}
