/*
 * Confirms pickup of an express order by posting the order id, the app's stored coordinates, the
 * current time and a user-entered confirm code to the shipper-sending endpoint. The caller
 * supplies the order id as the orderid intent extra. A non-null response object sets RESULT_OK and
 * closes the screen. bSubmitting blocks further submits while a request is in flight; it is
 * cleared in every response callback and on an exception thrown while sending.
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

/**
 * 确认取件
 */
public class ExpressPickupOrderActivity extends BaseActivity {
	@ViewInject(R.id.iv_title_left)
	private ImageView iv_title_left;
	@ViewInject(R.id.tv_title_center)
	private TextView tv_title_center;

	@ViewInject(R.id.et_confirm_code)
	private EditText et_confirm_code;

	private Context mContext;
	private boolean bSubmitting = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_express_pickup_order);
		mContext = this;
		ViewUtils.inject(this);
		initView();
	}

	@OnClick({ R.id.btn_submit })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			// Taps are ignored while a request is pending.
			if (!bSubmitting) {
				submit();
			}
			break;
		default:
			break;
		}
	}

	// 初始化控件
	private void initView() {
		try {
			tv_title_center.setText("确认取件");
			// The back arrow is wired here by hand; only btn_submit goes through the @OnClick
			// annotation.
			iv_title_left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			// 取件码不允许输入表情
			et_confirm_code.setFilters(EditTextUtils.emojiFilters);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 上传订单
	 */
	private void submit() {
		bSubmitting = true;
		String url = Constant.URL.GOODS_SHIPPER_SENDING;
		Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("orderid", getIntent().getStringExtra("orderid"));
		// Coordinates come from TGApplication, which location callbacks such as
		// ChangeCityActivity's fill in; if none has run, whatever TGApplication starts with is
		// sent.
		dataMap.put("lng", TGApplication.getInstance().getLongitude());
		dataMap.put("lat", TGApplication.getInstance().getLatitude());

		// The pattern gives device-local time to the minute, with no seconds.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String sendOrderTime = sdf.format(new Date());
		dataMap.put("sendtime", sendOrderTime);
		// Trimmed so surrounding spaces are not sent; an empty code is still submitted and left
		// for the server to judge.
		String confirm_code = et_confirm_code.getText().toString().trim();
		dataMap.put("receive_code", confirm_code);

		try {
			RequestApi.postCommon(this, url, dataMap,
					new SimpleResultListener<GoodsInit>() {
						@Override
						public void onSuccess(GoodsInit obj) {
							bSubmitting = false;
							// A null object leaves the screen open with the flag cleared, so the
							// user can submit again.
							if (obj != null) {
								setResult(RESULT_OK);
								finish();
							}
						}

						@Override
						public void onSuccess(int code, String msg) {
							bSubmitting = false;
							if (!TextUtils.isEmpty(msg)) {
								ToastUtils.showTextToast(mContext, msg);
							}
						}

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
			bSubmitting = false;
			e.printStackTrace();
		}
	}
}
