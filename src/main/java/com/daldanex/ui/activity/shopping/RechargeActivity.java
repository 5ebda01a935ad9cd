/*
 * Tops up the user's balance through WeChat Pay (payment "4") or Alipay (payment "5"). Tapping
 * tvVip checks the inputs, then POSTs uid, payment and paycount to the balance-recharge endpoint.
 * The response body is stored in AliStr, and the network callback then posts message 17 or 18 to
 * the handler. The handler parses that JSON and either sends a WeChat PayReq or runs an Alipay
 * PayTask on a new thread, whose result returns as message 19. AliStr is shared state: it must be
 * assigned before the message is sent.
 */
package com.daldanex.ui.activity.shopping;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.daldanex.R;
import com.daldanex.base.BaseFragmentActivity;
import com.daldanex.pay.alipay.PayResult;
import com.daldanex.ui.activity.shopping.http.Constants;
import com.daldanex.ui.activity.shopping.http.HttpUtil;
import com.daldanex.ui.activity.shopping.tools.CommonUtil;
import com.daldanex.ui.activity.shopping.tools.UserService;
import com.daldanex.utils.ToastUtils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值页面
 */
public class RechargeActivity extends BaseFragmentActivity implements View.OnClickListener {
	private TextView tvVip;
	private EditText etMoney;
	private RelativeLayout layout_back, layoutDelete, layoutSelect, layoutSelect1;
	private ImageView imgSelect, imgSelect1;
	/**
	 * Stays empty until one of the two payment rows is tapped, and the submit checks refuse to
	 * proceed while it is empty.
	 */
	private String payType = "";
	/**
	 * Holds the raw body of the latest recharge response for both payment types, despite the name;
	 * the handler reads it for messages 17 and 18.
	 */
	private String AliStr;
	private UserService user;
	/**
	 * Created only on the WeChat path, using the appid that the server returns.
	 */
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_recharge_view);
		init();
		CommonUtil.addActivity(this);
	}

	/**
	 * Views must be looked up before initListener attaches listeners to them.
	 */
	private void init() {
		initView();
		initListener();
		initData();
	}

	private void initView() {
		user = UserService.getInstance(this);
		tvVip = (TextView) findViewById(R.id.tvVip);
		etMoney = (EditText) findViewById(R.id.etMoney);
		layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		imgSelect = (ImageView) findViewById(R.id.imgSelect);
		imgSelect1 = (ImageView) findViewById(R.id.imgSelect1);
		layoutSelect = (RelativeLayout) findViewById(R.id.layoutSelect);
		layoutSelect1 = (RelativeLayout) findViewById(R.id.layoutSelect1);
		layoutDelete = (RelativeLayout) findViewById(R.id.layoutDelete);
	}

	private void initListener() {
		tvVip.setOnClickListener(this);
		layout_back.setOnClickListener(this);
		layoutSelect.setOnClickListener(this);
		layoutSelect1.setOnClickListener(this);
		layoutDelete.setOnClickListener(this);
		etMoney.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// 金额最多保留两位小数
				if (s.toString().contains(".") && s.length() - 1 - s.toString().indexOf(".") > 2) {
					// Example: "12.345" has its point at index 2, and 6 - 1 - 2 = 3 is more than
					// 2, so it is cut to subSequence(0, 5), "12.34". The trimmed text passes the
					// test when the watcher fires again, so setText does not loop.
					s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
					etMoney.setText(s);
					// setText moves the caret to the start, so it is put back at the end.
					etMoney.setSelection(s.length());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String str = s.toString();
				// The clear button is visible only while the field holds text.
				if (CommonUtil.isEmpty(str)) {
					layoutDelete.setVisibility(View.GONE);
				} else {
					layoutDelete.setVisibility(View.VISIBLE);
				}
			}
		});

	}

	private void initData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			finish();
			break;

		case R.id.layoutSelect:
			// Only one row shows the selected icon at a time; the last tap sets payType.
			payType = "4";
			imgSelect.setImageResource(R.drawable.shopping_select);
			imgSelect1.setImageResource(R.drawable.shopping_unselect);
			break;
		case R.id.layoutSelect1:
			payType = "5";
			imgSelect1.setImageResource(R.drawable.shopping_select);
			imgSelect.setImageResource(R.drawable.shopping_unselect);
			break;
		case R.id.layoutDelete:
			etMoney.setText("");
			layoutDelete.setVisibility(View.GONE);
			break;
		case R.id.tvVip:
			// Checks run in order: payment type, then a non-empty amount, then an amount above
			// zero. A lone decimal point counts as zero.
			if (CommonUtil.isEmpty(payType)) {
				CommonUtil.toast("请选择您的支付方式", RechargeActivity.this);
				return;
			}
			if (CommonUtil.isEmpty(etMoney.getText().toString())) {
				CommonUtil.toast("请输入您的充值金额", RechargeActivity.this);
				return;
			}
			// The equality test runs first so that parseDouble never sees a bare ".", which it
			// cannot parse.
			if (".".equals(etMoney.getText().toString()) || Double.parseDouble(etMoney.getText().toString()) <= 0) {
				CommonUtil.toast("充值金额不能为0", RechargeActivity.this);
				return;
			}
			// The amount is sent as typed, so "5." is posted unchanged.
			banlacneRecharge(payType, etMoney.getText().toString());
			break;
		}
	}

	/*
	 * POST参数 uid 用户ID payment 支付类型(4:微信支付；5:支付宝支付) paycount 充值金额
	 */
	private void banlacneRecharge(final String payment, String paycount) {

		FormBody.Builder params = new FormBody.Builder();
		params.add("uid", user.getUserId());
		params.add("payment", payment);
		params.add("paycount", paycount);
		// Both callbacks close the dialog, whatever the outcome.
		ToastUtils.showLoadingDialog(RechargeActivity.this);
		HttpUtil.getInstance().post(Constants.balanceRecharge, params,
				new okhttp3.Callback() {

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				ToastUtils.cancelLoadingDialog();
				if (!CommonUtil.isEmpty(response)) {
					// The body is stored before the message is sent, so the handler reads this
					// response.
					AliStr = new String(response.body().bytes(), "utf-8");
					// Uses the captured payment argument, so dispatch follows the type chosen at
					// submit time even if payType changes later.
					if (payment.equals("4")) {
						handler.sendEmptyMessage(17);
					} else if (payment.equals("5")) {
						handler.sendEmptyMessage(18);
					}
				}

			}

			@Override
			public void onFailure(Call call, IOException e) {
				ToastUtils.cancelLoadingDialog();
				// A failed request closes the dialog and logs the error, but shows the user no
				// message.
				if (!CommonUtil.isEmpty(e)) {
					Log.e("error", e.toString());
				}
			}
		});

	}

	// 处理微信、支付宝支付的handler
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// 17 handles a WeChat order, 18 an Alipay order, and 19 the Alipay result posted back
			// from the worker thread.
			switch (msg.what) {
			case 17:

				try {
					JSONObject jsonObject = new JSONObject(AliStr);
					// Only a code equal to Constants.successCode continues; otherwise the server's
					// msg field is shown.
					if (jsonObject.optString("code").equals(Constants.successCode)) {
						api = WXAPIFactory.createWXAPI(RechargeActivity.this, jsonObject.optString("appid"));
						PayReq req = new PayReq();
						req.appId = jsonObject.optString("appid");
						req.partnerId = jsonObject.optString("partnerid");
						req.prepayId = jsonObject.optString("prepayid");
						req.nonceStr = jsonObject.optString("noncestr");
						req.timeStamp = jsonObject.optString("timestamp");
						req.packageValue = jsonObject.optString("package");
						req.sign = jsonObject.optString("sign");
						req.extData = "app data";
						// The payment outcome does not come back to this handler; only the Alipay
						// path posts a result here.
						api.sendReq(req);
						
						// Set only after the WeChat request has been sent.
						Constants.orderFlag = "2";
						CommonUtil.toast("正在调起支付", RechargeActivity.this);
					}else
					{
						CommonUtil.toast(jsonObject.optString("msg"), RechargeActivity.this);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			case 18:
				System.out.println("获取到的阿里回调参数是" + AliStr);
				try {
					JSONObject jsonObject = new JSONObject(AliStr);
					if (jsonObject.optString("code").equals(Constants.successCode)) {
						// The whole order string for Alipay is read from the "sign" field.
						final String payInfo = jsonObject.optString("sign");
						Runnable payRunnable = new Runnable() {
							@Override
							public void run() {
								PayTask alipay = new PayTask(RechargeActivity.this);
								// pay blocks until the Alipay flow ends, which is why it runs on
								// its own thread and reports back as message 19.
								String result = alipay.pay(payInfo, true);
								Message msg = new Message();
								msg.what = 19;
								msg.obj = result;
								handler.sendMessage(msg);
							}
						};
						Thread payThread = new Thread(payRunnable);
						payThread.start();
						
					}else
					{
						CommonUtil.toast(jsonObject.optString("msg"), RechargeActivity.this);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			case 19:
				PayResult payResult = new PayResult((String) msg.obj);
				Log.e("TAG", payResult.getMemo());
				String resultInfo = payResult.getResult();
				Log.e("TAG", resultInfo);
				String resultStatus = payResult.getResultStatus();
				Log.e("TAG", resultStatus);
				// "9000" shows success and calls removeActivity, "8000" shows that the result is
				// still being confirmed, and any other status counts as failure.
				if (TextUtils.equals(resultStatus, "9000")) {
					CommonUtil.toast("支付成功", RechargeActivity.this);
					CommonUtil.removeActivity();
				} else if (TextUtils.equals(resultStatus, "8000")) {
					CommonUtil.toast("支付结果确认中", RechargeActivity.this);
				} else {
					CommonUtil.toast("支付失败", RechargeActivity.this);
				}
				break;

			default:
				break;
			}
			// Returning false also passes the message on to the Handler's own handleMessage.
			return false;
		}
	});
}
