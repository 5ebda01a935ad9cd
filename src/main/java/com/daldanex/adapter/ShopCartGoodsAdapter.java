/*
 * Shows the cart's goods rows with name, price, attribute tags and an amount editor, and checks
 * each edit against stock before passing it on. An edit is summed over every row sharing the goods
 * id, so the stock limit applies to the goods as a whole, not to one row. Accepted amounts go to
 * the ShopCartChangeListener by row position. Rejected ones reset the editor and show a toast.
 */
package com.daldanex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.daldanex.R;
import com.daldanex.bean.ShopCartGoodsInfo;
import com.daldanex.utils.ToastUtils;
import com.daldanex.utils.Utils;
import com.daldanex.view.AmountView;
import com.daldanex.view.TagsLayout;

import java.util.List;

public class ShopCartGoodsAdapter extends Common2Adapter<ShopCartGoodsInfo> {
	public ShopCartChangeListener mShopCartChangeListener;

	public void setShopCartChangeListener(ShopCartChangeListener shopcartchangeListener) {
		mShopCartChangeListener = shopcartchangeListener;
	}

	public ShopCartGoodsAdapter(Context context, List<ShopCartGoodsInfo> mDatas) {
		super(context, mDatas);
	}

	@Override
	public ShopCartGoodsInfo getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.view_shopcart_goods_item, null);
			holder = new ViewHolder();
			// Set only when the view is first inflated, so after reuse it holds the first position
			// this view showed, which is what the log line below prints.
			holder.position = position;
			ViewUtils.inject(holder, convertView); // 注入view和事件
			convertView.setTag(holder); // 给View添加一个格外的数据
		} else {
			holder = (ViewHolder) convertView.getTag(); // 把数据取出来
		}

		if (mDatas.size() > 0) {
			LogUtils.e("position=" + position + "holder.position=" + holder.position);
			holder.tv_goods_name.setText(mDatas.get(position).goods_name);
			holder.tv_goods_price.setText(Utils.fen2yuanpre(mDatas.get(position).goods_price));
			holder.av_edit_num.setGoods_storage(mDatas.get(position).stock_num);
			holder.av_edit_num.setAmount(mDatas.get(position).num);
			final ViewHolder holder1 = holder;
			// A new listener is set on each bind, so the callback refers to the position and
			// holder of the row now shown.
			holder.av_edit_num.setOnAmountChangeListener(new AmountView.OnAmountChangeListener() {
				@Override
				public void onAmountChange(View view, int amount) {
					/*
					 * 即：先计算购物车中与这个商品相同的数量,再減去this
					 * .mDatas.get(position).num，再加上Amount得出实际章数量
					 */
					int totalamount = 0;
					// 记录该条目原有的数量
					int current_buy_num = mDatas.get(position).num;
					for (ShopCartGoodsInfo shopCartGoodsInfo : mDatas) {
						if (mDatas.get(position).id.equals(shopCartGoodsInfo.id)) {
							totalamount = totalamount + shopCartGoodsInfo.num;
						}
					}
					LogUtils.e("totalamount=" + totalamount + "amount=" + amount + "current_buy_num" + current_buy_num);
					// The new total is the other rows' amounts plus the new one. E.g. stock 10 and
					// two rows of this id holding 3 and 4: changing the 3 to 6 gives 7 - 3 + 6 =
					// 10, accepted; changing it to 7 gives 11, so the editor goes back to 3.
					if (mDatas.get(position).stock_num < totalamount - current_buy_num + amount) {
						holder1.av_edit_num.setAmount(current_buy_num);
						ToastUtils.showTextToast(mContext, "库存不足!");
					} else {
						// Uses the listener given to setShopCartChangeListener, passing the
						// position captured at bind time and the new amount.
						mShopCartChangeListener.changeShopCartGoodsAmount(position, amount);
					}
				}
			});

			if (mDatas.get(position).standard != null) {
				// Each standard entry contributes its gsd_name as one tag; rows without standard
				// hide the tag layout so a reused view shows none.
				String[] attributes = new String[mDatas.get(position).standard.length];
				for (int i = 0; i < mDatas.get(position).standard.length; i++) {
					attributes[i] = mDatas.get(position).standard[i].gsd_name;
				}
				holder.ll_attributes_view.setTabs(attributes);
				holder.ll_attributes_view.setVisibility(View.VISIBLE);
			} else {
				holder.ll_attributes_view.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	/** 利用ViewHolder复用条目控件 */
	public final class ViewHolder {
		@ViewInject(R.id.ll_attributes_view)
		private TagsLayout ll_attributes_view;
		@ViewInject(R.id.tv_goods_name)
		private TextView tv_goods_name;
		@ViewInject(R.id.tv_goods_price)
		private TextView tv_goods_price;
		@ViewInject(R.id.av_edit_num)
		private AmountView av_edit_num;
		int position;
	}
}
