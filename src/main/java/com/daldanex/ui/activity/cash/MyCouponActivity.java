/*
 * Shows a coupon picker. On create it requests the coupon word list from the server, and only when
 * that reply arrives is a CouponFragment built from it and added into the content frame, carrying
 * any "fromOrderPay" bundle from the starting intent. The title bar's right button reads the
 * fragment's coupons, joins the selected codes, sums their values and returns them as "card" and
 * "card_money" with RESULT_OK. The unselect view returns an empty code string and zero instead.
 * Because the fragment exists only after the network reply, the confirm button does nothing until
 * then.
 */
package com.daldanex.ui.activity.cash;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.daldanex.R;
import com.daldanex.base.BaseFragmentActivity;
import com.daldanex.bean.Coupon;
import com.daldanex.bean.CouponWords;
import com.daldanex.bean.GetCouponWordsBean;
import com.daldanex.http.RequestApi;
import com.daldanex.http.SimpleResultListener;
import com.daldanex.ui.fragement.cash.CouponFragment;
import com.daldanex.utils.Constant;
import com.daldanex.utils.Utils;
import com.daldanex.view.SystemBarTintManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的优惠券
 */
public class MyCouponActivity extends BaseFragmentActivity {

	@ViewInject(R.id.iv_title_left)
	private ImageView iv_title_left;
	@ViewInject(R.id.tv_title_center)
	private TextView tv_title_center;
	@ViewInject(R.id.tv_title_right)
	private TextView tv_title_right;

	@ViewInject(R.id.fl_content)
	private FrameLayout fl_content;
	/**
	 * Looked up by id rather than injected; it must be assigned before init() attaches its
	 * listener.
	 */
	private TextView tv_unselect_couponse;

	private Context mContext;

	private CouponFragment mCouponFragment;
	private ArrayList<CouponWords> mCouponWords = new ArrayList<CouponWords>();

	/**
	 * Bundle passed under "fromOrderPay" by the caller; when it is null the fragment gets no such
	 * entry.
	 */
	private Bundle bundleFromOrderPay;
	/**
	 * Filled by the confirm button and reset by the unselect view before either is returned.
	 */
	private Double money_coupon = 0.0;
	private String ids = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_coupon);
		SystemBarTintManager tintManager = new SystemBarTintManager(this);

		tintManager.setStatusBarTintEnabled(true);
		tintManager.setNavigationBarTintEnabled(true);
		tintManager.setTintColor(getResources()
				.getColor(R.color.transparent));
		ViewUtils.inject(this);
		tv_unselect_couponse = (TextView) findViewById(R.id.tv_unselect_coupons);
		// mContext must be set before loadCouponWords() runs, because that call passes it to the
		// request.
		this.mContext = this;
		Intent intent = getIntent();
		if(intent != null) {
			bundleFromOrderPay = intent.getBundleExtra("fromOrderPay");
		}
		loadCouponWords();
		init();
	}

	private void init() {
		iv_title_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_title_center.setText("选择优惠券");
		tv_title_right.setVisibility(View.VISIBLE);
		tv_title_right.setText("确定");
		tv_title_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The fragment is null until the coupon request succeeds; in that case, or when
				// its list is empty, the click does nothing and the activity stays open.
				List<Coupon> couponList = mCouponFragment == null ? null : mCouponFragment.getCoupon();
				if (couponList != null && couponList.size() > 0) {
					for (Coupon coupon : couponList) {
						if (coupon.select) {
							money_coupon += Double.valueOf(Utils
									.moneyFormat(coupon.value));
							// Each selected code is followed by a comma, so selected codes A and B
							// give "A,B,", while money_coupon adds each value after
							// Utils.moneyFormat and parsing.
							ids += coupon.code + ",";
						}
					}
					// An empty ids string means no coupon was selected, so the activity closes
					// without setting a result.
					if (!TextUtils.isEmpty(ids)) {
						Intent mIntent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("card", ids);
						bundle.putDouble("card_money", money_coupon);
						mIntent.putExtras(bundle);
						setResult(RESULT_OK, mIntent);
						finish();
					} else
						finish();
				}
			}
		});
		
		tv_unselect_couponse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent();
				Bundle bundle = new Bundle();
				ids = "";
				money_coupon = 0d;
				bundle.putString("card", ids);
				bundle.putDouble("card_money", money_coupon);
				mIntent.putExtras(bundle);
				setResult(RESULT_OK, mIntent);
				finish();
			}
		});
		

	}

	private void loadCouponWords() {
		String Url = Constant.URL.GOODS_COUPON_LIST;
		Map<String, Object> parameters = new HashMap<String, Object>();
		// use=1 is the only parameter; the reply's words list is handed whole to the fragment.
		parameters.put("use", "1");
		RequestApi.postCommon(mContext, Url, parameters,
				new SimpleResultListener<GetCouponWordsBean>() {

					@Override
					public void onSuccess(GetCouponWordsBean obj) {
						if (obj != null) {
							mCouponWords = obj.words;
							// Only the log line needs a first element; the fragment below is still
							// created for an empty or null list.
							if (mCouponWords != null && !mCouponWords.isEmpty())
							LogUtils.e("mCouponWords"+"" + mCouponWords.get(0).id + 
									mCouponWords.get(0).title + mCouponWords.get(0).description);
							FragmentManager fm = getSupportFragmentManager();
							mCouponFragment = CouponFragment.newInstace(1,
									"没有未使用的优惠券", "多去关注官方活动吧",
									R.drawable.icon_coupon_empty, true,
									mCouponWords);
							// The arguments set by newInstace are extended in place, so the
							// order-pay bundle is added without replacing them.
							Bundle args = mCouponFragment.getArguments();
							if(bundleFromOrderPay != null) {
								args.putBundle("fromOrderPay", bundleFromOrderPay);
							}
							mCouponFragment.setArguments(args);
							fm.beginTransaction()
									.add(R.id.fl_content, mCouponFragment)
									.commit();
						} else {
							LogUtils.e("mCouponWords can't be got");
						}
					}

					// Only the object callback acts; code/message, failure and exception replies
					// leave the content frame empty.
					@Override
					public void onSuccess(int code, String msg) {
					}

					@Override
					public void onFailure(String obj) {
					}

					@Override
					public void onException(String exception) {
					}
				}, new GetCouponWordsBean());
	}
}
