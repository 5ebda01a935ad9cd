/*
 * Renders coupons in a list and styles each row by the list's coupon status; for usable coupons,
 * the coupon's type also sets the style. Title, usage and description texts come from maps that
 * the five-argument constructor builds from CouponWords. Those maps are keyed by each word entry's
 * id as a string and looked up with the coupon's type. The other constructors leave the maps
 * empty, so their rows show no title or usage text and hide the description row. When selection is
 * on, each row shows a checked or unchecked mark from the coupon's select flag. A tap on the
 * description row opens or closes its detail text.
 */
package com.daldanex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.daldanex.R;
import com.daldanex.bean.Coupon;
import com.daldanex.bean.CouponWords;
import com.daldanex.utils.DateUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// 优惠券的适配器
public class CouponAdapter extends Common2Adapter<Coupon> {

	private static final int COUPON_TYPE_ALL = 1; // 通用类型
	private static final int COUPON_TYPE_MALL = 2; // 商圈商家类型
	private static final int COUPON_TYPE_DALDANEX = 3; // 官方类型

	// 优惠券的状态
	private int stat;

	/**
	 * When true, each row shows a check mark reflecting coupon.select; when false, the mark is
	 * made invisible.
	 */
	private boolean isSelect = false;

    /**
     * These maps map a word entry id, as a string, to its text; getView reads them with the coupon
     * type converted the same way.
     */
    private Map<String,String> mMapTitle = new HashMap<>();

    private Map<String,String> mMapUse = new HashMap<>();


    private Map <String,String> mMapDescription = new HashMap<>();


    private ArrayList<CouponWords> mCouponWords;

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文
	 * @param mDatas
	 *            数据
	 * @param stat
	 *            优惠券的状态
	 */
	public CouponAdapter(Context context, List<Coupon> mDatas, int stat) {
		// This form delegates with selection turned off.
		this(context, mDatas, stat, false);
	}

	/**
	 * The word list is iterated right away, so it must not be null; when two entries share an id,
	 * the later one overwrites the earlier in each map.
	 */
	public CouponAdapter(Context context, List<Coupon> mDatas,int stat,
			boolean select, ArrayList<CouponWords> CouponWords) {
		super(context, mDatas);
		this.stat = stat;
		this.isSelect = select;
        mCouponWords = CouponWords;
        LogUtils.e("CouponAdapter");
        for (CouponWords couponwords :mCouponWords )
        {
            mMapTitle.put(String.valueOf(couponwords.id),couponwords.title);
            mMapUse.put(String.valueOf(couponwords.id),couponwords.use);
            mMapDescription.put(String.valueOf(couponwords.id),couponwords.description);
            LogUtils.e("couponwords"+couponwords.title+couponwords.use);
        }
	}
	

	public CouponAdapter(Context context, List<Coupon> mDatas,
			int stat, boolean select) {
		super(context, mDatas);
		this.stat = stat;
		this.isSelect = select;
	}

	public final class ViewHolder {

		@ViewInject(R.id.ll_coupon_bg)
		private LinearLayout ll_coupon_bg;

		@ViewInject(R.id.iv_coupon_use)
		private ImageView iv_coupon_icon;// 图标

		@ViewInject(R.id.tv_coupon_money)
		private TextView tv_coupon_money;// 金额

		@ViewInject(R.id.iv_coupon_title)
		private ImageView iv_coupon_title;// 标题的背景

		@ViewInject(R.id.tv_coupon_title)
		private TextView tv_coupon_title;// 标题

		@ViewInject(R.id.tv_coupon_use)
		private TextView tv_coupon_use;// 用法

		@ViewInject(R.id.tv_coupon_code)
		private TextView tv_coupon_code;// 编号

		@ViewInject(R.id.tv_coupon_period)
		private TextView tv_coupon_period;// 日期的范围

		@ViewInject(R.id.iv_coupon_check)
		public ImageView iv_coupon_check;// 对号

		@ViewInject(R.id.tv_money_pre)
		private TextView tv_money_pre;// 货币

		@ViewInject(R.id.iv_description_indicator)
		private ImageView iv_description_indicator;// 优惠券的描述的标志

		@ViewInject(R.id.tv_description_title)
		private TextView tv_description_title;// 优惠券的描述标题

		@ViewInject(R.id.tv_detail_description)
		private TextView tv_detail_description;

		@ViewInject(R.id.ll_detail_description)
		private LinearLayout ll_detail_description;// 详情描述item

		// 默认没有点击详情描述
		private boolean tv_description_show = false;// 点击详情描述的标志

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			// Inflating against the parent without attaching lets the row take layout parameters
			// from the list.
			convertView = mInflater.inflate(R.layout.coupon_item, parent, false);
			holder = new ViewHolder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Coupon coupon = mDatas.get(position);

		// Status 2 or 3 greys out every text and swaps the icons for their unusable versions;
		// status 1 colors by coupon type; any other status leaves the styling of a recycled row
		// unchanged.
		if (stat == 2 || stat == 3) {
			// 不可用优惠券列表
			holder.iv_coupon_icon
					.setImageResource(R.drawable.coupon_icon_use_unusable);
			holder.iv_coupon_title.setBackground(mContext.getResources()
					.getDrawable(R.drawable.coupon_unusable_title));
			holder.tv_coupon_code.setTextColor(Color.parseColor("#C1C2C2"));
			holder.tv_coupon_money.setTextColor(Color.parseColor("#C1C2C2"));
			holder.tv_coupon_title.setTextColor(Color.parseColor("#C1C2C2"));
			holder.tv_coupon_period.setTextColor(Color.parseColor("#C1C2C2"));
			holder.tv_coupon_use.setTextColor(Color.parseColor("#C1C2C2"));
			holder.tv_description_title.setTextColor(Color.parseColor("#C1C2C2"));
			holder.tv_money_pre.setTextColor(Color.parseColor("#C1C2C2"));
			holder.iv_description_indicator
					.setImageResource(R.drawable.coupon_detail_more_unusable);
			holder.tv_detail_description.setTextColor(Color.parseColor("#C1C2C2"));
			holder.tv_detail_description.setVisibility(View.GONE);
		} else if (stat == 1) {
			// 优惠券状态时未使用的时候可用优惠券列表
			// 设置规则，背景颜色
			if (coupon.type == 1) {
				// 通用
				holder.iv_coupon_icon.setBackground(mContext.getResources()
						.getDrawable(R.drawable.coupon_icon_use_all));
				// Type 1 takes blue #2EB2EA, type 2 green #3EBA9B and type 3 red #FF6D6D. A type
				// outside 1 to 3 keeps the icon and colors of whatever row was recycled.
				holder.iv_coupon_title.setBackground(mContext.getResources()
						.getDrawable(R.drawable.coupon_all_title));
				holder.tv_coupon_money.setTextColor(Color.parseColor("#2EB2EA"));
				holder.tv_coupon_title.setTextColor(Color.parseColor("#2EB2EA"));
				holder.tv_money_pre.setTextColor(Color.parseColor("#2EB2EA"));
			} else if (coupon.type == 2) {
				// 商圈商家
				holder.iv_coupon_icon
						.setBackground(mContext.getResources().getDrawable(
								R.drawable.coupon_icon_use_mall));
				holder.iv_coupon_title.setBackground(mContext.getResources()
						.getDrawable(R.drawable.coupon_mall_title));
				holder.tv_coupon_money.setTextColor(Color.parseColor("#3EBA9B"));
				holder.tv_coupon_title.setTextColor(Color.parseColor("#3EBA9B"));
				holder.tv_money_pre.setTextColor(Color.parseColor("#3EBA9B"));
			} else if (coupon.type == 3) {
				// 官方
				holder.iv_coupon_icon
						.setBackground(mContext.getResources().getDrawable(
								R.drawable.coupon_icon_use_daldanex));
				holder.iv_coupon_title.setBackground(mContext.getResources()
						.getDrawable(R.drawable.coupon_daldanex_title));
				holder.tv_coupon_money.setTextColor(Color.parseColor("#FF6D6D"));
				holder.tv_coupon_title.setTextColor(Color.parseColor("#FF6D6D"));
				holder.tv_money_pre.setTextColor(Color.parseColor("#FF6D6D"));
			}
			// These colors apply to every usable coupon regardless of its type.
			holder.tv_coupon_use.setTextColor(Color.parseColor("#000000"));
			holder.tv_coupon_code.setTextColor(Color.parseColor("#858585"));
			holder.tv_coupon_period.setTextColor(Color.parseColor("#858585"));
			holder.tv_description_title.setTextColor(Color.parseColor("#858585"));
			holder.tv_coupon_period.setTextColor(Color.parseColor("#858585"));
			holder.iv_description_indicator
					.setImageResource(R.drawable.coupon_detail_more);
			// The detail text is collapsed on every bind, so a recycled row never starts out
			// expanded.
			holder.tv_detail_description.setVisibility(View.GONE);
		}
		if (isSelect) {
			// 优惠券可选
			holder.iv_coupon_check.setVisibility(View.VISIBLE);
			if (coupon.select) {
				// 选中
				holder.iv_coupon_check.setImageResource(R.drawable.checked);
			} else {
				// 未选中
				holder.iv_coupon_check.setImageResource(R.drawable.unchecked);
			}
		} else {
			// INVISIBLE rather than GONE keeps the check mark's space, so the row layout stays the
			// same with or without selection.
			holder.iv_coupon_check.setVisibility(View.INVISIBLE);
		}
		holder.tv_coupon_code.setText(coupon.code);
		// The stored value is divided by 100 before display.
		holder.tv_coupon_money.setText(String.valueOf(coupon.value/100));
		// The period is the formatted start time and the formatted expiry, joined by a dash.
		holder.tv_coupon_period.setText(DateUtils.periodDateFormat(coupon.time)
				+ "-" + DateUtils.periodDateFormat(coupon.expire));
        // Lookup uses the coupon's type, not its own id, so all coupons of one type share the same
        // title, usage and description.
        holder.tv_coupon_title.setText(mMapTitle.get(String.valueOf(coupon.type)));
		holder.tv_coupon_use.setText(mMapUse.get(String.valueOf(coupon.type)));

        // A missing or empty description hides the whole description row.
        if(!TextUtils.isEmpty(mMapDescription.get(String.valueOf(coupon.type))))
        {
            holder.ll_detail_description.setVisibility(View.VISIBLE);
            holder.tv_detail_description.setText(mMapDescription.get(String.valueOf(coupon.type)));
            final ViewHolder descHolder = holder;
            // The flag is synced to the real visibility of the detail text, so the first tap
            // always opens or closes it correctly, even for a status that skipped the collapse
            // above.
            descHolder.tv_description_show = descHolder.tv_detail_description.getVisibility() == View.VISIBLE;
            // A new listener is set on each bind and captures this row's holder, so taps always
            // act on the coupon currently shown; stat is read when the tap happens.
            holder.ll_detail_description.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {
                    // Each tap flips the flag and the detail visibility together, so the two stay
                    // in step.
                    if (descHolder.tv_description_show == false) {
                        // 没有点击，需要显示出三角形与具体的内容
                        descHolder.tv_description_show = true;
                        descHolder.tv_detail_description
                                .setVisibility(View.VISIBLE);
                        // The less-arrow icon has its own unusable version, chosen by the same
                        // status rule as the row styling.
                        if(stat == 2 || stat ==3){
                            descHolder.iv_description_indicator
                                    .setImageResource(R.drawable.coupon_detail_less_unusable);
                        }else {
                            descHolder.iv_description_indicator
                                    .setImageResource(R.drawable.coupon_detail_less);
                        }


                    } else {
                        // 已点击，需要隐藏
                        descHolder.tv_description_show = false;
                        descHolder.tv_detail_description.setVisibility(View.GONE);
                        // On collapse the indicator returns to the more-arrow icon that matches
                        // the row's status.
                        if(stat == 2 || stat ==3){
                            descHolder.iv_description_indicator
                                    .setImageResource(R.drawable.coupon_detail_more_unusable);
                        }else {
                            descHolder.iv_description_indicator
                                    .setImageResource(R.drawable.coupon_detail_more);
                        }

                    }
                }
            });
        }else
        {
            holder.ll_detail_description.setVisibility(View.GONE);
        }
		return convertView;
	}

}
