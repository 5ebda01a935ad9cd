/*
 * Shows a paged, pull-to-refresh list of coupons for one state, with an optional selection mode
 * used when paying an order. The factory methods pack the state, header labels, icon, select flag
 * and coupon words into the fragment arguments. setContentViewId reads those arguments into the
 * request parameters and sets the request URL and bean class. Refresh and load-more set
 * from/last/size paging values, and load-more continues from the last loaded coupon's id. In
 * selection mode, codes chosen earlier are marked again when data arrives, and taps toggle coupons
 * while keeping the summed value within the order's allowed amount.
 */
package com.daldanex.ui.fragement.cash;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.lidroid.xutils.util.LogUtils;
import com.daldanex.adapter.CouponAdapter;
import com.daldanex.base.PtrListViewFragment;
import com.daldanex.bean.Coupon;
import com.daldanex.bean.CouponWords;
import com.daldanex.utils.Constant;
import com.daldanex.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class CouponFragment extends PtrListViewFragment<Coupon> {

	/**
	 * These state codes match the "stat" argument sent as a request parameter; stat starts at 1,
	 * the unused state.
	 */
	public static final int STATE_UNUSED = 1;

	public static final int STATE_USED = 2;

	public static final int STATE_EXPIRED = 3;

	private CouponAdapter mAdapter;

	private int stat = 1;

	private boolean select = false;
	
	/**
	 * Upper bound for the summed value of the selected coupons; it stays 0.00 unless a
	 * fromOrderPay bundle supplies it.
	 */
	private Double can_use_coupon = 0.00;
	/**
	 * Comma-separated coupon codes chosen earlier, matched against Coupon.code in
	 * setDataDefaultStatus.
	 */
	private String selected_coupon_ids = null;

	ArrayList<CouponWords> mCouponWords = new ArrayList<CouponWords>();

	private int selectPos = -1;

	@Override
	protected void setContentViewId() {
		Bundle bundle = getArguments();
		LogUtils.e("CouponFragment setContentViewId");
		if (bundle != null) {
			paramMap.put("stat", bundle.getInt("stat"));
			stat = bundle.getInt("stat");
			select = bundle.getBoolean("select", false);
			mCouponWords = bundle.getParcelableArrayList("couponwords");
		}
		// In selection mode the fromOrderPay bundle gives the limit and the preselected codes;
		// otherwise use=1 is added to the request.
		if(select==true){
			Bundle fromOrderPay = bundle.getBundle("fromOrderPay");
			if(fromOrderPay!=null){
			this.can_use_coupon = fromOrderPay.getDouble("can_use_coupons");
			this.selected_coupon_ids = fromOrderPay.getString("selected_coupons");
			LogUtils.e("selected_coupon_ids"+this.selected_coupon_ids);
			LogUtils.e("can_use_coupon"+this.can_use_coupon);
			}
		}else{
			paramMap.put("use","1");
		}
		requestUrl = Constant.URL.GOODS_COUPON_LIST;
        beanName = "com.daldanex.bean.Coupon";

	}

	@Override
	protected BaseAdapter setAdapter() {
		// The coupon words go to the adapter only when the arguments carried a list.
		if (mCouponWords != null) {
			mAdapter = new CouponAdapter(getActivity(), mDatas, stat, select,
					mCouponWords);
		} else {
			mAdapter = new CouponAdapter(getActivity(), mDatas, stat, select);
		}

		return mAdapter;
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void setDataDefaultStatus(List<Coupon> obj) {
		if(select){
			LogUtils.e("CouponFragment setDataDefaultStatus"+this.selected_coupon_ids);
			if(this.selected_coupon_ids!=null){
				// Each code is compared with every loaded coupon, so with "a,b" the coupons coded
				// a and b both get select=true.
				String[] selected_coupon = this.selected_coupon_ids.split(",");
				LogUtils.e("selected_coupon length="+selected_coupon.length);
				if(selected_coupon.length>0){
					for(int i=0;i<selected_coupon.length;i++){
						LogUtils.e("mDatasSize"+obj.size());
						for(Coupon coupon : obj){
							LogUtils.e("coupon id="+coupon.code);
							if(selected_coupon[i].equals(coupon.code)){
								LogUtils.e("coupon set selected"+coupon.code);
								coupon.select=true;
							}
						}
					}
				}
			}

		}
	}

	@Override
	public void RefreshBeginHandler() {
		// A refresh restarts paging at from=0 with pages of 10.
		paramMap.put("from", 0);
		paramMap.put("last", 0);
		paramMap.put("size", 10);
		loadData(true, paramMap);
	}

	@Override
	public void OnLoadMoreHandler() {
		// from stays 0 when the list is empty or its last item is null; otherwise it becomes the
		// last coupon's id so the next page follows it.
		paramMap.put("from", 0);
		if (mDatas.size() > 0) {
			Coupon coupon = mDatas.get(mDatas.size() - 1);
			if (coupon != null) {
				paramMap.put("from", coupon.id);
			}
		}
		paramMap.put("last", 0);
		paramMap.put("size", 10);
		loadData(false, paramMap);
	}

	@Override
	protected AdapterView.OnItemClickListener setOnItemClickListener() {
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				if (select) {
					Double coupon_value = 0.0;
					// The tapped coupon is toggled first, and only a newly selected coupon is
					// checked against the limit; deselecting needs no check.
					mDatas.get(position).select = !mDatas
							.get(position).select;
					if(mDatas.get(position).select){
						for(Coupon coupon : mDatas){
							if(coupon.select){
								coupon_value += coupon.value/100;
							}
						}
						LogUtils.e("coupon_value"+coupon_value+"can_use_coupon"+String.valueOf(can_use_coupon));	
						// Example: limit 50 and selected values 30 and 30 give 60, which is over
						// the limit; without the current 30 the total is 30 < 50, so the tap is
						// still accepted.
						if(coupon_value<=can_use_coupon){
							selectPos = position;
						}else{
							//minus the current coupon value and judge again
							if((coupon_value-mDatas.get(position).value/100)<can_use_coupon){
								selectPos = position;
							}else{
								// The other selected coupons already reach the limit, so a toast
								// is shown and the toggle is undone.
								ToastUtils.showTextToast(getActivity(),"\u672c\u5355\u4f18\u60e0\u91d1\u989d\u5df1\u8fbe\u4e0a\u9650");
								mDatas.get(position).select = !mDatas
										.get(position).select;
							}
						}
					}
					// Redraws the rows so they show the changed select flags.
					mAdapter.notifyDataSetChanged();
				}

			}
		};
	}

	@Override
	public void initView(View contentView) {
		// Fills the header labels and icon from the factory arguments.
		Bundle bundle = getArguments();
		if (bundle != null) {
			tv_listview_info1.setText(bundle.getString("info1"));
			tv_listview_info2.setText(bundle.getString("info2"));
			iv_icon.setImageResource(bundle.getInt("iconResId"));
		}
	}

	public static CouponFragment newInstace(int stat, String info1,
			String info2, int iconResId, ArrayList<CouponWords> couponWords) {
		return CouponFragment.newInstace(stat, info1, info2, iconResId, false,
				couponWords);
	}

	public static CouponFragment newInstace(int stat, String info1,
			String info2, int iconResId) {
		return CouponFragment.newInstace(stat, info1, info2, iconResId, false,
				null);
	}

	public static CouponFragment newInstace(int stat, String info1,
			String info2, int iconResId, boolean select) {

		return newInstace(stat, info1, info2, iconResId, select, null);
	}
	/**
	 * All the overloads end here; a missing select flag becomes false and missing words become
	 * null.
	 */
	public static CouponFragment newInstace(int stat, String info1,
			String info2, int iconResId, boolean select,
			ArrayList<CouponWords> couponWord) {
		CouponFragment f = new CouponFragment();
		Bundle args = new Bundle();
		args.putInt("stat", stat);
		args.putString("info1", info1);
		args.putString("info2", info2);
		args.putInt("iconResId", iconResId);
		args.putBoolean("select", select);
		args.putParcelableArrayList("couponwords", couponWord);
		f.setArguments(args);
		return f;
	}

	private void updateItemView(int itemIndex) {
	}

	/**
	 * Returns the list backing the adapter, with the select flags set by taps.
	 */
	public List<Coupon> getCoupon(){
		return mDatas;
	}
}
