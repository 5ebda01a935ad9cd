/*
 * Binds a list of shop entries to the rows of a list view. A row layout is inflated only when no
 * recycled view is offered, and its child views are cached in a holder that xUtils fills from the
 * annotations. Each row shows the shop's logo, name, address, estimated delivery time and
 * distance. A cart-count badge is hidden when the count is zero.
 */
package com.daldanex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.daldanex.R;
import com.daldanex.bean.BuyGoodsShopInfo;
import com.daldanex.utils.DateUtils;
import com.daldanex.utils.ImageLoaderUtils;
import com.daldanex.utils.Utils;

import java.util.List;

public class BuyShopInfoAdapter extends Common2Adapter<BuyGoodsShopInfo> {

	private BuyGoodsShopInfo shopInfo;
	private static int mIntOrderPosition = 0;

	public BuyShopInfoAdapter(Context context, List<BuyGoodsShopInfo> mDatas) {
		super(context, mDatas);

	}

	@Override
	public long getItemId(int position) {
		// The row id is the position itself, so ids move with the items whenever entries are
		// inserted or removed.
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		return 1;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	/**
	 * Holder fields are filled by ViewUtils.inject from the annotated view ids of
	 * view_buy_shop_item, so each id must exist in that layout.
	 */
	public class ViewHolder {
		@ViewInject(R.id.tv_num_in_shopcart)
		private TextView tv_num_in_shopcart;

		@ViewInject(R.id.iv_shop_logo)
		private ImageView iv_shop_logo;// 商店的logo

		@ViewInject(R.id.tv_shop_name)
		private TextView tv_shop_name;// 商店名
		@ViewInject(R.id.tv_estimate_minutes)
		private TextView tv_estimate_minutes;// 预计送达时间

		@ViewInject(R.id.tv_shop_address)
		private TextView tv_shop_address;// 商店地址

		@ViewInject(R.id.tv_shop_distance)
		private TextView tv_shop_distance;// 商店与用户的距离

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		getItemViewType(position);
		ViewHolder viewHolder = null;
		// Only a new row inflates the layout; the holder is stored as the view's tag so that later
		// binds of a recycled row skip the view lookups.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.view_buy_shop_item, null);
			viewHolder = new ViewHolder();
			convertView.setTag(viewHolder);
			ViewUtils.inject(viewHolder, convertView);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		BuyGoodsShopInfo shopInfo = getItem(position);
		// A zero count hides the badge entirely; any other value, negatives included, is shown as
		// plain text.
		if (shopInfo.numInShopCarts != 0) {
			viewHolder.tv_num_in_shopcart.setVisibility(View.VISIBLE);
			viewHolder.tv_num_in_shopcart.setText(shopInfo.numInShopCarts + "");
		} else {
			viewHolder.tv_num_in_shopcart.setVisibility(View.GONE);
		}
		// The logo URL and the shop_default_img drawable are handed to the image loader together
		// with the holder's image view.
		ImageLoaderUtils.displayImage(shopInfo.logo, viewHolder.iv_shop_logo,
				R.drawable.shop_default_img);
		viewHolder.tv_shop_name.setText(shopInfo.shop_name);
		viewHolder.tv_estimate_minutes.setText(DateUtils
				.minute2HourFormat(shopInfo.estimate_minute) + "送达");
		viewHolder.tv_shop_address.setText(shopInfo.address);
		// The distance is turned into a string before Utils.distanceFormat formats it, then
		// wrapped between the prefix 距您 and the suffix km.
		viewHolder.tv_shop_distance.setText("距您"
				+ Utils.distanceFormat(String.valueOf(shopInfo.distance))
				+ "km");
		return convertView;
	}

	// 通过View获取其绑定的ViewHolder对象
	private ViewHolder getViewHolder(View v) {
		// The recursion climbs parent views until it meets the first one carrying a non-null tag,
		// and that tag is cast to ViewHolder.
		if (v.getTag() == null) {
			return getViewHolder((View) v.getParent());
		}
		return (ViewHolder) v.getTag();
	}

}
