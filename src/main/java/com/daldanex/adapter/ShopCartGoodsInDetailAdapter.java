/*
 * Shows cart goods as read-only order rows: name, price, quantity written as "x" plus the count,
 * and the goods' attribute names as tags. It has no amount editor, so nothing in a row changes the
 * cart. Row views are reused through a ViewHolder whose fields xUtils injects from the layout by
 * id.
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
import com.daldanex.utils.Utils;
import com.daldanex.view.TagsLayout;

import java.util.List;

public class ShopCartGoodsInDetailAdapter extends Common2Adapter<ShopCartGoodsInfo> {
	public ShopCartChangeListener mShopCartChangeListener;

	public void setShopCartChangeListener(ShopCartChangeListener shopcartchangeListener) {
		mShopCartChangeListener = shopcartchangeListener;
	}

	public ShopCartGoodsInDetailAdapter(Context context, List<ShopCartGoodsInfo> mDatas) {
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
			convertView = mInflater.inflate(R.layout.view_mall_buy_order_goods_item, null);
			holder = new ViewHolder();
			// Recorded only on inflate, so after reuse it still holds the first position this view
			// was built for; it is only logged.
			holder.position = position;
			ViewUtils.inject(holder, convertView); // 注入view和事件
			convertView.setTag(holder); // 给View添加一个格外的数据
		} else {
			holder = (ViewHolder) convertView.getTag(); // 把数据取出来
		}

		// Nothing is bound when the list is empty; the view is returned as inflated.
		if (mDatas.size() > 0) {
			LogUtils.e("position=" + position + "holder.position=" + holder.position);
			holder.tv_goods_name.setText(mDatas.get(position).goods_name);
			holder.tv_goods_price.setText(Utils.fen2yuanpre(mDatas.get(position).goods_price));
			// E.g. num 3 shows as x3.
			holder.tv_order_goods_num.setText("x" + mDatas.get(position).num);

			if (mDatas.get(position).standard != null) {
				String[] attributes = new String[mDatas.get(position).standard.length];
				for (int i = 0; i < mDatas.get(position).standard.length; i++) {
					attributes[i] = mDatas.get(position).standard[i].gsd_name;
				}
				holder.ll_attributes_view.setTabs(attributes);
				holder.ll_attributes_view.setVisibility(View.VISIBLE);
			} else {
				// Hiding the tags when standard is null matters on reused views, which may still
				// hold another row's tags.
				holder.ll_attributes_view.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	public final class ViewHolder {
		@ViewInject(R.id.ll_attributes_view)
		private TagsLayout ll_attributes_view;
		@ViewInject(R.id.tv_goods_name)
		private TextView tv_goods_name;
		@ViewInject(R.id.tv_goods_price)
		private TextView tv_goods_price;
		@ViewInject(R.id.tv_order_goods_num)
		private TextView tv_order_goods_num;
		int position;
	}
}
