/*
 * Collects a confirmation code and submits it to the shipper-sending endpoint. The request also
 * carries the order id from the launching intent, the application's current longitude and
 * latitude, and the current local time. On a non-null success body it sets RESULT_OK and finishes.
 * The bSubmitting flag is set before the request and cleared in each callback and in the catch, so
 * only one submission is in flight at a time.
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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class PaiDuiFinishActivity extends BaseActivity {
	@ViewInject(R.id.et_confirm_code)
	private EditText et_confirm_code;

	@ViewInject(R.id.iv_title_left)
	private ImageView iv_title_left;

	@ViewInject(R.id.tv_title_center)
	private TextView tv_title_center;

	private Context mContext;
	/**
	 * True from the start of submit until a callback or the catch runs; onClick ignores the button
	 * while it is true.
	 */
	private boolean bSubmitting = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paidui_finish);
		mContext = this;
		ViewUtils.inject(this);

		initView();
	}

	@OnClick({ R.id.btn_submit })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:

			if (!bSubmitting) {
				submit();
			}
			break;
		default:
			break;
		}
	}

	private void initView() {

		try {
			tv_title_center.setText("完成排队");
			
			iv_title_left.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			
			// Applies the shared emoji filters so such characters cannot be typed into the code
			// field.
			et_confirm_code.setFilters(EditTextUtils.emojiFilters);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void submit() {

		bSubmitting = true;

		String url = Constant.URL.GOODS_SHIPPER_SENDING;
		Map<String, Object> dataMap = new HashMap<String, Object>();
		// Taken from the launching intent's "orderid" extra at submit time.
		dataMap.put("orderid", getIntent().getStringExtra("orderid"));
		dataMap.put("lng", TGApplication.getInstance().getLongitude());
		dataMap.put("lat", TGApplication.getInstance().getLatitude());

		// Minute precision with 24-hour hours, formatted in the device's default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String sendOrderTime = sdf.format(new Date());
		dataMap.put("sendtime", sendOrderTime);

		// Trimmed before sending; an empty code is still submitted, since nothing here checks it.
		String confirm_code = et_confirm_code.getText().toString().trim();

		dataMap.put("receive_code", confirm_code);
		try {
			RequestApi.postCommon(this, url, dataMap, new SimpleResultListener<GoodsInit>() {

				@Override
				public void onSuccess(GoodsInit obj) {
					bSubmitting = false;
					// A null body clears the flag but leaves the screen open with no message.
					if (obj != null) {
						setResult(RESULT_OK);
						finish();
					}
				}

				@Override
				public void onSuccess(int code, String msg) {
					// A non-data result lets the user submit again and shows the server message
					// when present.
					bSubmitting = false;
					if (!TextUtils.isEmpty(msg)) {
						ToastUtils.showTextToast(mContext, msg);
					}
				}

				// Failures show the error and allow another submit.
				@Override
				public void onException(String exception) {
					bSubmitting = false;
					ToastUtils.showTextToast(mContext, exception);
				}

				@Override
				public void onFailure(String obj) {
					bSubmitting = false;
					ToastUtils.showTextToast(mContext, obj);
				}

			}, new GoodsInit());
		} catch (Exception e) {
			// Covers exceptions thrown while posting, so a failed send does not leave the button
			// locked.
			bSubmitting = false;
			e.printStackTrace();
		}
	}
}
