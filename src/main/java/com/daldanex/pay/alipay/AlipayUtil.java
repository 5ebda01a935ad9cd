/*
 * Builds an Alipay order string from the query fields of a Pay object, appends the URL-encoded
 * signature and the sign type, and runs the Alipay SDK PayTask on a background thread. The raw
 * result string is posted back through a Handler and parsed into a PayResult. Status "9000" opens
 * RepayResultActivity with success true, and "8000" only shows a pending toast. Any other status
 * opens the same screen with success false. The constructor fills every field that the worker
 * thread and the Handler later read, so it must finish before pay() is called.
 */
package com.daldanex.pay.alipay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.daldanex.bean.Pay;
import com.daldanex.ui.activity.cash.RepayResultActivity;
import com.daldanex.utils.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class AlipayUtil {
	/**
	 * Message.what value the worker thread uses to post the SDK result; the Handler ignores any
	 * other value.
	 */
	private static final int SDK_PAY_FLAG = 1;

	private static final int SDK_PAY_EMPTY = 2;
    private Activity activity;
    private String order;
    private String id;
    private String money;
    private boolean isCreateOrder;//是否为创建订单的支付
	private int order_kind;
    public AlipayUtil(Activity activity, Pay pay,boolean isCreateOrder,
					  int order_kind){
    	this.activity = activity;
    	this.money = pay.query.total_fee;
    	this.isCreateOrder = isCreateOrder;
    	this.order_kind = order_kind;
    	String orderInfo = getOrderInfo(pay);
		String sign = pay.query.sign;
		try {
			// The signature is URL-encoded as UTF-8 before it is embedded; if the encoding throws,
			// the raw signature is used unchanged.
			sign = URLEncoder.encode(sign,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Produces partner="..."&...&return_url="..."&sign="..."&sign_type="RSA", with each value
		// wrapped in double quotes.
		order =  orderInfo + "&sign=" + "\"" + sign + "\""
				+ "&" + getSignType();
		id = pay.id;
	}
	/**
	 * 获取签名方式
	 */
	public String getSignType() {
		return "sign_type=\"RSA\"";
	}

	/**
	 * 支付
	 */
	public void pay() {

		/**
		 * 纯前端调取支付
		 */
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				PayTask alipay = new PayTask(activity);
				//请求支付
				String result = alipay.pay(order, true);

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/*
	 * 支付结果返回
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
					try {
						PayResult payResult = new PayResult((String) msg.obj);
						// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
						String resultStatus = payResult.getResultStatus();

						// 判断resultStatus 为9000则代表支付成功
						if (TextUtils.equals(resultStatus, "9000")) {
							// 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
							ToastUtils.showTextToast(activity, "支付成功");
							Intent mIntent = new Intent(activity,RepayResultActivity.class);
							mIntent.putExtra("money", money);
							mIntent.putExtra("create_order", isCreateOrder);
							if (isCreateOrder) {
								// order_kind is added only for create-order payments, so otherwise
								// the result screen receives no order_kind extra.
								mIntent.putExtra("order_kind", order_kind);
							}
							mIntent.putExtra("orderid", id);
							mIntent.putExtra("success", true);
							// The success and failure branches both use request code 11, so the
							// caller must read the "success" extra to tell them apart.
							activity.startActivityForResult(mIntent, 11);
						} else {
							// 判断resultStatus 为非“9000”则代表可能支付失败
							// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
							if (TextUtils.equals(resultStatus, "8000")) {
								Toast.makeText(activity, "支付结果确认中", Toast.LENGTH_SHORT).show();

							} else {
								// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
								Toast.makeText(activity, "支付失败。交易状态码:" +resultStatus, Toast.LENGTH_SHORT).show();
								Intent mIntent = new Intent(activity,RepayResultActivity.class);
								mIntent.putExtra("money", money);
								mIntent.putExtra("success", false);
								mIntent.putExtra("orderid", id);
								mIntent.putExtra("create_order", isCreateOrder);
								if (isCreateOrder) {
									mIntent.putExtra("order_kind", order_kind);
								}
								activity.startActivityForResult(mIntent, 11);
							}
						}

					} catch (Exception e) {
						// An exception while parsing the result or launching the screen is only
						// printed, and the user gets no toast.
						e.printStackTrace();
					}
				break;
			}
			default:
				break;
			}
		};
	};
	/**
	 * create the order info. 创建订单信息
	 * 
	 */
	public String getOrderInfo(Pay pay) {
		// 签约合作者身份ID
		String orderInfo = "partner=" + "\"" + pay.query.partner + "\"";

		// 签约卖家支付宝账号
		orderInfo += "&seller_id=" + "\"" + pay.query.seller_id + "\"";

		// 商户网站唯一订单号
		orderInfo += "&out_trade_no=" + "\"" + pay.query.out_trade_no + "\"";

		// 商品名称
		orderInfo += "&subject=" + "\"" + pay.query.subject + "\"";

		// 商品详情
		orderInfo += "&body=" + "\"" + pay.query.body + "\"";

		// 商品金额
		orderInfo += "&total_fee=" + "\"" + pay.query.total_fee + "\"";

		// 服务器异步通知页面路径
		orderInfo += "&notify_url=" + "\"" + pay.query.notify_url + "\"";

		// 服务接口名称
		orderInfo += "&service=" + "\"" + pay.query.service + "\"";

		// 支付类型
		orderInfo += "&payment_type=" + "\"" + pay.query.payment_type + "\"";

		// 参数编码
		orderInfo += "&_input_charset=" + "\"" + pay.query._input_charset + "\"";

		// 设置未付款交易的超时时间
		orderInfo += "&it_b_pay=" + "\"" + pay.query.it_b_pay + "\"";

		// 支付宝处理完请求后，当前页面跳转到商户指定页面的路径
		orderInfo += "&return_url=" + "\"" + pay.query.return_url + "\"";

		return orderInfo;
	}
}
