/*
 * Shows the user's coupons in three swipeable tabs, each backed by a CouponFragment. onCreate sets
 * up the title bar, sizes the tab underline and posts the coupon-words request. Only a non-null
 * success response builds the fragments and attaches the ViewPager adapter, so the pager stays
 * empty until then. Selecting a page slides the underline from the old tab to the new one and
 * turns the active label red. currIndex remembers the previous page as the starting point of that
 * slide.
 */
package com.daldanex.ui.activity.cash;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.daldanex.R;
import com.daldanex.adapter.FragmentAdapter;
import com.daldanex.base.BaseFragmentActivity;
import com.daldanex.bean.CouponWords;
import com.daldanex.bean.GetCouponWordsBean;
import com.daldanex.http.RequestApi;
import com.daldanex.http.SimpleResultListener;
import com.daldanex.ui.activity.me.WebActivity;
import com.daldanex.ui.fragement.cash.CouponFragment;
import com.daldanex.utils.Constant;
import com.daldanex.utils.DensityUtil;
import com.daldanex.utils.ToastUtils;
import com.daldanex.utils.ZTDeviceInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CouponActivity extends BaseFragmentActivity{
	private Context mContext;
	@ViewInject(R.id.iv_title_left)
	private ImageView iv_title_left;
	@ViewInject(R.id.tv_title_center)
	private TextView tv_title_center;
	@ViewInject(R.id.tv_title_right)
	private TextView tv_title_right;
	@ViewInject(R.id.id_page_vp)
	private ViewPager mPageVp;


	@ViewInject(R.id.tv_tab_1)
	private TextView tv_tab_1;
	@ViewInject(R.id.tv_tab_2)
	private TextView tv_tab_2;
	@ViewInject(R.id.tv_tab_3)
	private TextView tv_tab_3;
	@ViewInject(R.id.id_tab_line_iv)
	private ImageView mTabLineIv;
	private FragmentAdapter mFragmentAdapter;
	/**
	 * Filled by init(); each call to init appends three more fragments.
	 */
	private List<Fragment> mFragmentList = new ArrayList<Fragment>();
	/**
	 * Replaced by the response's words list, which may be null, and then handed unchanged to every
	 * fragment.
	 */
	private ArrayList<CouponWords> mCouponWords = new ArrayList<CouponWords>();
	/**
	 * Not the raw screen width: it is the device width minus 30dp, the space the three tabs share.
	 */
	private int screenWidth;
	/**
	 * Left inset of 15dp, used as the start X when the underline animates away from the first tab.
	 */
	private int offset = 0;
	/**
	 * 动画图片宽度
	 */
	private int bmpW;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_coupon);
		ViewUtils.inject(this);
		// Every callback branch of loadCouponWords dismisses this dialog.
		ToastUtils.showLoadingDialog(mContext);
		tv_title_center.setText("优惠券");
		tv_title_right.setVisibility(View.VISIBLE);
		tv_title_right.setText("使用说明");
		tv_title_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(CouponActivity.this,WebActivity.class);
				mIntent.putExtra("title","优惠券使用说明");
				mIntent.putExtra("url",Constant.getHostWx()+
						"html/coupon.html");
				startActivity(mIntent);
			}
		});
		iv_title_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		initTabLineWidth();
		loadCouponWords();
	}
	private void loadCouponWords() {
		String Url = Constant.URL.GOODS_COUPON_LIST;

		Map<String,Object> parameters = new HashMap<String,Object>();
		parameters.put("use","1");

		RequestApi.postCommon(mContext, Url, parameters, new SimpleResultListener<GetCouponWordsBean>() {
			@Override
			public void onSuccess(GetCouponWordsBean obj) {
				ToastUtils.cancelLoadingDialog();
				// With a null body the pager never gets an adapter, and only a log entry records
				// it.
				if (obj != null){
					mCouponWords = obj.words;
					if (mCouponWords != null && !mCouponWords.isEmpty()) {
						LogUtils.e("mCouponWords"+mCouponWords.get(0).id+
								mCouponWords.get(0).title+
								mCouponWords.get(0).description);
					}
					// init() runs even when the word list is null or empty, so the fragments can
					// show their empty-state text.
					init();
				}else {
					LogUtils.e("mCouponWords can't be got");
				}

			}

			@Override
			public void onSuccess(int code, String msg) {
				ToastUtils.cancelLoadingDialog();
				if (!TextUtils.isEmpty(msg)) {
					ToastUtils.showTextToast(mContext, msg);
				}
			}

			@Override
			public void onFailure(String obj) {
				ToastUtils.cancelLoadingDialog();
			}

			@Override
			public void onException(String exception) {
				ToastUtils.cancelLoadingDialog();
			}
		}, new GetCouponWordsBean());
	}

	private void init() {
		// Each fragment gets its own first argument (1, 2 or 3) and empty-state text, and all
		// three share the same mCouponWords list.
		mFragmentList.add(CouponFragment.newInstace(1,"您没有未使用的优惠券","多去关注官方活动吧", R.drawable.icon_coupon_empty,mCouponWords));
		mFragmentList.add(CouponFragment.newInstace(2,"您没有已使用的优惠券哦","多去关注官方活动吧", R.drawable.icon_coupon_empty,mCouponWords));
		mFragmentList.add(CouponFragment.newInstace(3,"您没有过期优惠券哦","多去关注官方活动吧", R.drawable.icon_coupon_empty,mCouponWords));
		mFragmentAdapter = new FragmentAdapter(getSupportFragmentManager(), mFragmentList);
		mPageVp.setAdapter(mFragmentAdapter);
		mPageVp.setCurrentItem(0);
		// The listener is built here, after initTabLineWidth has set bmpW, because its one and two
		// fields copy bmpW at construction.
		mPageVp.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	/**
	 * 初始化头标
	 */
	private void initTabLineWidth() {
		// Example: on a 1080px-wide device at density 3 this gives 1080 - 90 = 990, so each tab
		// and the underline get 330px.
		screenWidth = ZTDeviceInfo.getInstance().getWidthDevice().intValue() -  DensityUtil.dip2px(this, 30);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mTabLineIv.getLayoutParams();
		lp.width = screenWidth / 3;
		mTabLineIv.setLayoutParams(lp);
		bmpW = screenWidth / 3;
		offset = DensityUtil.dip2px(this, 15);
	}

	/**
	 * 页卡切换监听
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Copied once from bmpW when the listener is created; later changes to bmpW are not seen.
		 */
		int one = bmpW;// 页卡1 -> 页卡2 偏移量
		int two = bmpW * 2;// 页卡1 -> 页卡3 偏移量

		public void onPageScrollStateChanged(int arg0) {

		}

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		public void onPageSelected(int position) {
			// Every label is reset to black first, so only the selected one ends up red.
			resetTextView();
			// The slide starts at the old tab's X and ends at the new one; leaving tab 0 starts
			// from offset rather than 0.
			Animation animation = null;
			switch (position) {
				case 0:
					if (currIndex == 1) {
						animation = new TranslateAnimation(one, 0, 0, 0);
					} else if (currIndex == 2) {
						animation = new TranslateAnimation(two, 0, 0, 0);
					}
					break;
				case 1:
					if (currIndex == 0) {
						animation = new TranslateAnimation(offset, one, 0, 0);
					} else if (currIndex == 2) {
						animation = new TranslateAnimation(two, one, 0, 0);
					}
					break;
				case 2:
					if (currIndex == 0) {
						animation = new TranslateAnimation(offset, two, 0, 0);
					} else if (currIndex == 1) {
						animation = new TranslateAnimation(one, two, 0, 0);
					}
					break;
			}
			// Updated only after the switch, because the switch needs the previous page to pick
			// the start X.
			currIndex = position;
			// setFillAfter keeps the underline at its end position after the 300 ms slide, since a
			// TranslateAnimation does not move the view's layout.
			animation.setFillAfter(true);
			animation.setDuration(300);
			mTabLineIv.startAnimation(animation);
			switch (position) {
				case 0:
					tv_tab_1.setTextColor(getResources().getColor(R.color.red));
					break;
				case 1:
					tv_tab_2.setTextColor(getResources().getColor(R.color.red));
					break;
				case 2:
					tv_tab_3.setTextColor(getResources().getColor(R.color.red));
					break;
			}
		}
	}
	/**
	 * Previously selected page; it starts at 0 to match setCurrentItem(0) in init.
	 */
	private int currIndex = 0;

	private void resetTextView() {
		tv_tab_1.setTextColor(Color.BLACK);
		tv_tab_2.setTextColor(Color.BLACK);
		tv_tab_3.setTextColor(Color.BLACK);
	}

	/**
	 * Tab labels only change the pager page; the highlight and the underline move follow through
	 * onPageSelected.
	 */
	@OnClick({R.id.tv_tab_1, R.id.tv_tab_2, R.id.tv_tab_3 })
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_tab_1:
				mPageVp.setCurrentItem(0);
				break;
			case R.id.tv_tab_2:
				mPageVp.setCurrentItem(1);
				break;
			case R.id.tv_tab_3:
				mPageVp.setCurrentItem(2);
				break;
			default:
				break;
		}
	}
}
